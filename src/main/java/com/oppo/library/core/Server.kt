/*
 * Runs a two-stage pipeline. An Engine built on each start reads T items from dataAction, passes
 * them through dataInComponents into inQueue, and a writer coroutine hands each one to doWrite.
 * Subclasses push C results through dataOutComponents into outQueue, which dataRead drains. Start,
 * pause, resume and stop all go through runs: it takes a non-reentrant Mutex with tryLock and
 * leaves it held until a serverBaseListener callback calls unLock, so a transition requested in
 * the meantime is dropped. Failures from coroutines, transition bodies and the engine meet in
 * errCallback, which classifies them and stops and releases the engine.
 */
package com.oppo.library.core

import com.oppo.library.exception.ErrorInfo
import com.oppo.library.exception.ErrorType
import com.oppo.library.exception.SdkException
import com.oppo.library.exception.ServerNullException
import com.oppo.library.track.SlpTrack
import com.oppo.library.track.Track
import com.oppo.library.track.TrackHelpImp
import com.oppo.library.util.LogUtils
import com.oppo.library.util.ProxyListener
import java.io.ByteArrayOutputStream
import java.io.PrintWriter
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.plus
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex

abstract class Server<T, C, S : Server<T, C, S>> : IBase.IActionRead<C> {
    private var released = false
    private var mEngine: Engine<T, C, S>? = null
    object Dispatcher {
        /**
         * Shared by every server: ten threads named Slp-Work, on which each engine's default scope
         * runs.
         */
        val WORKS = newFixedThreadPoolContext(10, "Slp-Work")
    }

    internal var scopeCount:Int = 0

    private fun createCoroutineScope(): CoroutineScope{
        // Each default Engine scope takes the next count, and its handler keeps that number to
        // compare later.
        val count = ++scopeCount

        val handler = CoroutineExceptionHandler { context, exception ->
            LogUtils.e(this, serverTag, context, "println err: " + exception.message)

            // Engine.server throws ServerNullException after release, so coroutines still running
            // after release end without reporting an error.
            if(exception !is ServerNullException){

                exception.printStackTrace()

                // errors of a scope that has since been replaced are only logged
                if(count == scopeCount){
                    // Example: the first start creates scope 1 and a second start creates scope 2;
                    // a late failure in scope 1 then sees 1 against 2 and is only logged.
                    errCallback(exception)
                }else{
                    LogUtils.e("Get Error {" + scopeCount + "-" + count + "}: " + exception.message)
                }
            }
        }
        LogUtils.e("createCoroutineScope")
        // With the handler in the context, uncaught exceptions from launch in this scope come
        // here.
        return CoroutineScope(Dispatcher.WORKS) + handler
    }

    abstract val serverTag: String
    /**
     * Engine.put passes this flag to outQueue.put as its second argument.
     */
    var keepOutput = false
    private val lock = Mutex()
    open var listener: IListener? = null
        set(value) {
            // The stored value is whatever ProxyListener.proxy returns, not the object assigned.
            field = ProxyListener.proxy(value)
        }
    var dataAction: IBase.IActionRead<T> = createDefaultDataAction()
        set(value){
            // Assignments are ignored unless the server is stopped; an Engine copies dataAction
            // once, when it is built, so a change takes effect on the next start.
            if (getState() == IBase.STATE.STATE_STOP){
                field = value
            }
        }
    abstract fun createDefaultDataAction(): IBase.IActionReadObj<T>
    /**
     * Insertion order is the order in which exeComp chains the components, and a component added
     * twice runs once.
     */
    val dataInComponents = LinkedHashSet<IBase.IComponent<T>>()
    val dataOutComponents = LinkedHashSet<IBase.IComponent<C>>()

    val tracks: TrackHelpImp by lazy {
        SlpTrack.create(serverTag)
    }

    val serverBaseListener: IPauseListener = object : IPauseListener {

        override fun onError(err: ErrorInfo) {
            // Locks on the listener object, so error reports from several threads are handled one
            // at a time.
            synchronized(this) {
                tracks.addException(err.throwable, mutableMapOf<String, Any>(
                        "message" to err.message,
                        "errType" to err.type,
                        "server" to serverTag))

                // Read before the engine is stopped, so the log shows the state at the time of
                // failure.
                var state = getState()

                try {
                    // Failures here are printed and not rethrown, so unLock and the listener still
                    // run.
                    mEngine?.stop()
                    mEngine?.release()
                } catch (err: Throwable) {
                    err.printStackTrace()
                }

                // Frees the transition lock that runs may still hold when the error came from a
                // transition body.
                unLock()

                LogUtils.e("Error stack ".plus(state), getExceptionString(err.throwable))

                listener?.onError(err)
            }
        }

        override fun onCompleted() {
            // Each of these callbacks ends a transition begun by runs, so the lock is freed before
            // the listener is told and the listener may start another transition from inside it.
            unLock()

            listener?.onCompleted()
        }

        override fun onEnd() {
            unLock()

            listener?.onEnd()
        }

        override fun onStart() {
            unLock()

            listener?.onStart()
        }

        override fun onPause() {
            unLock()

            val l = listener
            // Pause and resume are forwarded only when the listener implements IPauseListener.
            if (l is IPauseListener) {
                l.onPause()
            }
        }

        override fun onResume() {
            unLock()

            val l = listener
            if (l is IPauseListener) {
                l.onResume()
            }
        }
    }

    internal fun errCallback(t: Throwable) {
        // Unwraps one level only: a RuntimeException wrapping a SocketTimeoutException is
        // classified as the SocketTimeoutException, that is, as a network error.
        var e = t
        if (e.cause != null) {
            e = e.cause!!
        }
        if (e is ExceptionInInitializerError) {
            e = e.exception
        }

        var errType = ErrorType.DEFAULT_ERROR

        if (e is SdkException) {
            errType = e.err
        } else {
            // Class-name prefixes also count, so java.net.ConnectException becomes a network
            // error; anything else stays DEFAULT_ERROR.
            if (e is CertPathValidatorException
                    || e is SocketTimeoutException
                    || e is UnknownHostException
                    || e.javaClass.name.indexOf("java.net") == 0
                    || e.javaClass.name.indexOf("java.security") == 0) {

                errType = ErrorType.DEFAULT_NETWORK_ERROR
            }
        }

        serverBaseListener.onError(ErrorInfo(errType, e))
    }

    private fun <P> exeComp(ls: Collection<IBase.IComponent<P>>, value: P): P {
        // Folds the value through the components in order, each getting the previous output; an
        // empty collection returns the value unchanged.
        var re = value
        ls.forEach {
            re = it.doComponent(re)
        }
        return re
    }

    private fun <P> exeCompFor(c: Collection<IBase.IComponent<P>>, action: (b: IBase.IComponent<P>) -> Unit) {
        c.forEach(action)
    }

    /**
     * Returns null while the state is STOP, even if mEngine still holds a stopped engine.
     */
    val engine: Engine<T, C, S>? get() = if (getState() == IBase.STATE.STATE_STOP) null else mEngine

    abstract fun createEngine(): Engine<T, C, S>

    private fun getExceptionString(exception: Throwable): String {
        // 10 KB is only the starting capacity; the stream grows for longer traces.
        val out = ByteArrayOutputStream(10 * 1024)
        val ps = PrintWriter(out)
        exception.printStackTrace(ps)
        ps.flush()

        ps.close()
        return String(out.toByteArray(), Charset.defaultCharset())
    }


    override fun getState(): IBase.STATE {
        // After release the state is always STOP; otherwise it comes from the engine, which asks
        // its data source.
        return if (released) {
            IBase.STATE.STATE_STOP
        } else {
            mEngine?.state ?: IBase.STATE.STATE_STOP
        }
    }

    /**
     * Waits until the mutex is free; Mutex is not reentrant, so the calling thread must not
     * already hold it.
     */
    fun lock() {
        runBlocking {
            LogUtils.e("lock Ok")
            lock.lock()
        }
    }

    private fun runs(state: IBase.STATE, a: () -> Unit) {
        LogUtils.e(serverTag + "-" + this + " - " + state + " call - " + getState())


        // tryLock does not wait: while another transition holds the lock, this request is only
        // logged and dropped.
        if (lock.tryLock()) {
            LogUtils.e("run lock Ok")

            val status = getState()

            // A request for the current state, for example start while started, unlocks at once
            // without running the body; resume also targets STATE_START, so resuming a running
            // server does nothing.
            if (!released && status != state) {
                LogUtils.e("Call " + status + " -> " + state)
                try {
                        // On success the lock stays held until the body's listener callback calls
                        // unLock; on failure errCallback reaches onError, which unlocks.
                        a.invoke()
                } catch (e: Throwable) {
                        errCallback(e)
                }
            } else {
                LogUtils.e("release::"+ released + " STATUS: state == status")
                unLock()
            }

        } else {
            LogUtils.e("Thread exe ing...")
        }
    }

    @Synchronized
    fun unLock() {
        if (lock.isLocked) {
            lock.unlock()
            LogUtils.e("unLock Ok")
        }
    }

    override fun dataRead(): C? {
        return mEngine?.dataRead()
    }

    final override fun start() {
        runs(IBase.STATE.STATE_START) {
            // The old engine is only detached and its duration track committed here; its
            // coroutines are cancelled only by its stop.
            mEngine?.release()
            // The new engine's default scope raises scopeCount, so errors from the old scope no
            // longer reach errCallback.
            val newEngine = createEngine()
            mEngine = newEngine
            newEngine.start()

            LogUtils.e("Starts")

            serverBaseListener.onStart()
        }
    }

    fun pause() {
        runs(IBase.STATE.STATE_PAUSE) {
            val eg = mEngine

            if (eg != null) {
                eg.pause()
                serverBaseListener.onPause()
            } else {
                // No listener callback will follow without an engine, so the lock is freed here.
                unLock()
            }
        }
    }

    fun resume() {
        runs(IBase.STATE.STATE_START) {
            val eg = mEngine

            if (eg != null) {
                eg.resume()
                serverBaseListener.onResume()
            } else {
                unLock()
            }
        }
    }

    final override fun stop() {
        runs(IBase.STATE.STATE_STOP) {
            val eg = mEngine

            if (eg != null) {
                eg.stop()
                LogUtils.e("Stop")

                // onCompleted frees the lock taken by runs.
                serverBaseListener.onCompleted()
            }
        }
    }

    override fun release() {
        LogUtils.e(serverTag + " release " + released)

        // A second call returns at once.
        if (released)
            return
        released = true
        mEngine?.release()
        mEngine = null

        exeCompFor(dataInComponents) {
            it.release()
        }
        exeCompFor(dataOutComponents) {
            it.release()
        }

        dataInComponents.clear()
        dataOutComponents.clear()

        // a singleton subclass exposes its holder through a static INSTANCE field; other subclasses
        // declare none and have no holder to drop
        val field =  this.javaClass.declaredFields.firstOrNull { it.name == "INSTANCE" } ?: return
        // The field may be private; get(null) needs it to be static.
        field.isAccessible = true
        // get(null) reads a static field; a Kotlin object declaration exposes its instance this
        // way.
        val s = field.get(null)
        if(s is SingleInstanceImp<*>){
            s.releaseInstance()
        }
    }

    /**
     * The default scope comes from the server, so launch runs on Slp-Work with the server's error
     * handler.
     */
    abstract class Engine<T, C, S : Server<T, C, S>>(ms: S, core: CoroutineScope = ms.createCoroutineScope()) : CoroutineScope by core,
            IBase.IReadData<C>, IBase.IRelease {

        val tracks: TrackHelpImp by lazy {
            ms.tracks
        }
        val trackDuration: Track.INearxAccumulateTrack by lazy{
            tracks.obtain()
        }
        /**
         * Copied once, when the engine is built; later changes to dataAction do not reach this
         * engine.
         */
        private var dataObj: IBase.IActionRead<T>? = ms.dataAction
        val state get() = dataObj?.getState() ?: IBase.STATE.STATE_STOP

        val inQueue = Queue<T>(100)
        val outQueue = Queue<C>(100)

        /**
         * A rendezvous channel: the reader waits for one value before it reads, and closing it in
         * stop releases a reader that is still waiting.
         */
        val channel: Channel<Boolean> = Channel()

        private val jobs = ArrayList<Job>()

        var server: S? = ms
            get() = field ?: throw ServerNullException()

        open fun pause(run: () -> Unit = {}) {
            val dataObj = dataObj
            // Only IActionReadObj sources support pausing; for any other source these calls do
            // nothing and the run callback is skipped.
            if (dataObj !is IBase.IActionReadObj<*>)
                return

            dataObj.pause()
            inQueue.pause()
            outQueue.pause()

            run.invoke()
        }

        open fun resume(run: () -> Unit = {}) {
            val dataObj = dataObj
            if (dataObj !is IBase.IActionReadObj<*>)
                return

            dataObj.resume()
            inQueue.resume()
            outQueue.resume()

            run.invoke()
        }

        open fun start(run: () -> Unit = {}) {
            LogUtils.e("Engine Call Start")

            trackDuration.addTimes("start")

            val dataObj = dataObj
            if (dataObj != null) {
                dataObj.start()
                // Both loops are launched before openDataStream, and the rendezvous send suspends
                // until the reader receives it.
                jobs.add(launch { startReadDataQueue() })
                jobs.add(launch { startWriteQueue() })

                run.invoke()

                LogUtils.e("openDataStream")

                launch{
                    openDataStream()
                }

                LogUtils.e("run done")
            }
        }

        open suspend fun openDataStream(){
            LogUtils.e("openDataStream")

            // stop closes the channel, and sending on a closed channel would throw.
            if(!channel.isClosedForSend) {
                LogUtils.e("openDataStream sendTrue")

                channel.send(true)
            }
        }

        open fun stop(run: () -> Unit = {}) {
            dataObj?.stop()

            LogUtils.e("Engine Call Stop")

            inQueue.exit()
            inQueue.clear()
            outQueue.exit()
            outQueue.clear()

            // Closing the channel makes receiveCatching yield null, so a reader still waiting
            // returns.
            channel.close()

            run.invoke()


            LogUtils.e(jobs.size)
            LogUtils.e("AACANCEL " + coroutineContext.isActive)

            // Cancels the whole scope, including both loops and any pending openDataStream, so
            // their isActive checks end them.
            coroutineContext.cancel()

            jobs.clear()

            LogUtils.e("eng coroutineContext cancel OK")
            LogUtils.e("eng Stop")
        }

        fun callError(t: Throwable) {
            try{
                // Once the engine is released, the getter throws ServerNullException, which is
                // caught here.
                server?.errCallback(t)
            }catch(e:ServerNullException){
                LogUtils.e("err " + e.message)
            }

        }

        override fun dataRead(): C? {
            return outQueue.get()
        }

        abstract suspend fun doWrite(data: T?)

        suspend fun startReadDataQueue() {

            LogUtils.e("startReadDataQueue...")

            server?.exeCompFor(server?.dataInComponents ?: return) {
                it.initComponent()
            }

            channel.receiveCatching().getOrNull() ?: return

            LogUtils.e("open stream")

            while (isActive) {
                // A null from readData means the input has ended.
                val obj = readData() ?: break
                if (!isActive) //break before write
                    break

                val t = server!!.exeComp(server!!.dataInComponents,  obj)
                inQueue.put(t)
            }

            LogUtils.e("inQueue finish...isActive-" + isActive + " size - " + inQueue.size() + " " + inQueue.isExit)

            // Marks the end of input; the writer loop stops when inQueue.get returns null.
            inQueue.exit()

            server?.exeCompFor(server?.dataInComponents ?: return) {
                it.stopComponent()
            }

            // onEnd frees the lock and notifies the listener.
            server?.serverBaseListener?.onEnd()
        }

        suspend fun startWriteQueue() {
            LogUtils.e("startWriteQueue...")

            server?.exeCompFor(server?.dataOutComponents ?: return) {
                it.initComponent()
            }

            while (isActive) {
                val p = inQueue.get()

                // doWrite also receives the terminating null, so a subclass can flush before the
                // loop breaks.
                doWrite(p)

                if(p == null)
                    break
            }

            LogUtils.e("outQueue finish...isActive-" + isActive + " size-" + inQueue.size() + " " + state)


            server?.exeCompFor(server?.dataOutComponents ?: return) {
                it.stopComponent()
            }

            // When the writer finishes by itself, the server is stopped through the usual stop
            // path.
            stopEx()
        }

        fun stopEx() {
            // Skips the stop when the source already reports STOP.
            if (state != IBase.STATE.STATE_STOP) {
                LogUtils.e("autoCompleted")
                server?.stop()
            }
        }

        open fun put(obj: C) {
            // Output put after stop is dropped.
            if (outQueue.isExit) {
                return
            }

            val r = server!!.exeComp(server!!.dataOutComponents, obj)

            outQueue.put(r, server!!.keepOutput)
        }

        open fun readData(): T? {
            return dataObj?.dataRead()
        }

        override fun release() {
            // Afterwards, reading server throws, state reports STOP and readData returns null.
            server = null
            dataObj = null

            trackDuration.addTimes("stop")
            // Commits the track after the "stop" mark, which pairs with the "start" mark made in
            // start.
            trackDuration.commit()
        }
    }

}
