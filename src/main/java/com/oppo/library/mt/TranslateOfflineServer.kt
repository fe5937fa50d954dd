/*
 * Runs offline machine translation through a native library behind one worker engine. Callers pass
 * batches of Parameters to translateList, which queues them and blocks; batches taken from the
 * queue through readData are handled in doWrite. doWrite finds the language-pair model file,
 * authorizes and loads the model on a cache miss, translates each query, and sends the collected
 * Translate list back over a rendezvous channel to the waiting caller. A lock shared by doWrite
 * and stop guards the cached model handle, and stop closes the channel and queue before destroying
 * it.
 */
package com.oppo.library.mt

import android.content.Context
import com.oppo.library.core.Queue
import com.oppo.library.core.Server
import com.oppo.library.core.SingleInstanceImp
import com.oppo.library.exception.ErrorType
import com.oppo.library.exception.SdkException
import com.oppo.library.track.SlpTrack
import com.oppo.library.util.LogUtils
import com.oppo.library.util.StateUtils
import com.oppo.slp.BaseSlpLaodso
import com.oppo.yyyy.mt.LibMt
import com.sybetro.library.SlpSdk
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.util.HashMap
import java.util.concurrent.locks.ReentrantLock

class TranslateOfflineServer() : MtBuild(), IServerAction {
    /**
     * Shared instance, built by the factory lambda handed to SingleInstanceImp.
     */
    companion object INSTANCE : SingleInstanceImp<TranslateOfflineServer>({
        TranslateOfflineServer()
    })

    /**
     * Native library created on first use; doWrite loads models and translates with it, and stop
     * destroys their handles.
     */
    private val mtlib by lazy {
        LibMt()
    }

    override fun createEngine(): Server.Engine<List<Parameters>, String, TranslateOfflineServer> {
        return MtEngine(this)
    }

    override fun translate(params: Parameters, listener: ITranslateResultListener): Boolean {
        return translateList(listOf(params), listener)
    }

    override fun translateList(params: List<Parameters>, listener: ITranslateResultListener): Boolean {
        // Returns false only when no engine has been created; otherwise the call blocks inside
        // MtEngine.translateList.
        return (engine as MtEngine?)?.translateList(params, listener) ?: false
    }

    inner class MtEngine(server: TranslateOfflineServer) : Server.Engine<List<Parameters>, String, TranslateOfflineServer>(server), IServerAction {
        /**
         * Maps the absolute path of a model.conf to its native handle; an entry exists only for a
         * model that loaded with a non-zero handle.
         */
        internal val cacheModel = HashMap<String, Long>()
        val queue = Queue<List<Parameters>>(20)
        internal val lock = ProxyLock(ReentrantLock())
        val channels = Channel<List<Translate>>()
        override fun start(run: () -> Unit) {
            super.start {
            }
        }

        override fun stop(run: () -> Unit) {
            super.stop {
                // Closing the channel first makes a blocked translateList receive null and return
                // false.
                channels.close()
                queue.exit()
                queue.clear()
                // A blocking lock, unlike the tryLock in doWrite, so stop waits for a running
                // batch to release the lock before destroying handles.
                lock.lock()
                try {
                    cacheModel.forEach {
                        val handle = cacheModel[it.key]
                        if (handle != null) {
                            LogUtils.e(it.key, "un model ${mtlib.destory(handle)}")
                        }
                    }
                } finally {
                    // Cleared in finally so no destroyed handle stays in the map, even if destory
                    // throws.
                    cacheModel.clear()
                    lock.unlock()
                }
            }
        }

        override fun translate(params: Parameters, listener: ITranslateResultListener): Boolean {
            return translateList(listOf(params), listener)
        }

        /**
         * Blocks the calling thread until doWrite sends back a result for this batch; the channel
         * has no buffer, so each send waits for a matching receive. Callers take turns, so each gets
         * the result of its own batch; a channel closed by stop gives false.
         */
        @Synchronized
        override fun translateList(params: List<Parameters>, listener: ITranslateResultListener): Boolean = runBlocking {
            queue.put(params)
            // receiveCatching gives null for a closed channel instead of throwing.
            val list = channels.receiveCatching().getOrNull()
            if (list != null) {
                // An empty list means the batch was empty or its first item failed, so the
                // listener is not called.
                if (list.isEmpty()) {
                    return@runBlocking false
                }
            } else {
                return@runBlocking false
            }
            listener.onResult(list)
            return@runBlocking true
        }

        override fun readData(): List<Parameters>? {
            return queue.get()
        }

        override suspend fun doWrite(data: List<Parameters>?) {
            // A null batch is ignored and nothing is sent.
            data ?: return
            // tryLock rather than lock: while stop holds the lock, the batch is skipped without
            // translating or sending anything.
            if (lock.tryLock()) {
                val list = arrayListOf<Translate>()
                try {
                    data.forEach {
                        val path = server!!.modelPath
                        // The model folder name joins both codes. For example, from.pcode "zh" and
                        // to.pcode "en" lead to model/zhen/model.conf under modelPath.
                        val pcode = "${it.from.pcode}${it.to.pcode}"
                        val model = File(path, "/model/$pcode/model.conf")
                        LogUtils.e("model=${model.absolutePath}", it.query, it.from, it.to)
                        if (!model.exists()) throw SdkException(ErrorType.MT_OFFLINE_ERROR, "model path not exist! - ${model.absolutePath}")
                        val absolutePath = model.absolutePath
                        // The cache is keyed by absolute path, so each language pair keeps its own
                        // entry.
                        var handle = cacheModel[absolutePath]
                        if (handle == null) {
                            // Only one model is kept loaded: release the previous one first
                            cacheModel.forEach {
                                val oldHandle = cacheModel.remove(it.key)
                                if (oldHandle != null) {
                                    LogUtils.e(it.key, "un model ${mtlib.destory(oldHandle)}")
                                }
                            }

                            // Store the SDK code next to the cache dir and authorize the native library
                            val loader: BaseSlpLaodso = mtlib
                            val context: Context = SlpSdk.getCONTEXT()
                            val code = SlpSdk.getCode()
                            val dataFile = File(context.cacheDir.parentFile, "data.dl")
                            val codeFile = File(context.cacheDir.parentFile, "code.dl")
                            // The length checks run before readLines()[0], so that index is only
                            // read on a non-empty code.dl. Both files are rewritten with the same
                            // code text whenever either file is missing or empty, or the stored
                            // code differs from the current one.
                            if (!dataFile.exists() || dataFile.length() == 0L || !codeFile.exists() || codeFile.length() == 0L || codeFile.readLines()[0] != code) {
                                val codeWriter = OutputStreamWriter(FileOutputStream(codeFile), Charsets.UTF_8)
                                codeWriter.write(code)
                                codeWriter.flush()
                                codeWriter.close()
                                val dataWriter = OutputStreamWriter(FileOutputStream(dataFile), Charsets.UTF_8)
                                dataWriter.write(code)
                                dataWriter.flush()
                                dataWriter.close()
                                BaseSlpLaodso.isSaves = true
                            }
                            LogUtils.e("file exist ${codeFile.exists()}-${dataFile.exists()}")
                            val appKey = SlpSdk.getAppKey()
                            val secretKey = SlpSdk.getSecretKey()
                            // The last argument is 0 when the network is connected and 1 when it
                            // is not.
                            val init = loader.init(context, appKey, secretKey, code, if (StateUtils.isNetworkConnected(SlpSdk.getCONTEXT())) 0 else 1)
                            val simpleName = loader.javaClass.simpleName
                            // The auth result is tracked under the loader's class simple name.
                            SlpTrack.create(simpleName).add("${simpleName}Auth", init)
                            // A failed authorization throws before any model is loaded. The
                            // previous model has already been released at this point.
                            if (!init) throw SdkException(ErrorType.DEFAULT_AUTH_ERROR)

                            val loadStart = System.currentTimeMillis()
                            handle = mtlib.loadModel(absolutePath)
                            val loadModelTime = System.currentTimeMillis() - loadStart
                            // The load time is recorded together with the raw handle, including
                            // the zero value of a failed load.
                            tracks.add(mapOf("loadModelTime" to loadModelTime, "result" to handle))
                            // A zero handle is never cached, so the next item for the same pair
                            // tries the load again.
                            if (handle == 0L) throw SdkException(ErrorType.MT_OFFLINE_ERROR, "load model err:$absolutePath")
                            cacheModel[absolutePath] = handle
                        }

                        val translateStart = System.currentTimeMillis()
                        val result = mtlib.translate(handle, it.query)
                        val endTime = System.currentTimeMillis()
                        tracks.add(mapOf("translateTime" to endTime - translateStart, "from" to it.from, "to" to it.to, "queryLength" to it.query.length, "resultLength" to result.length))
                        // Each result keeps its source Parameters, so the caller can match outputs
                        // to queries in the order they were given.
                        list.add(Translate(result, it))
                        put(result)
                    }
                } finally {
                    // Sent in finally so a waiting translateList caller is released even when a
                    // model or auth error is thrown; the list then holds only the entries finished
                    // before the failure. The lock is freed first: it belongs to this thread,
                    // and the send may resume on another one. Once stop has closed the channel the
                    // result has no caller left.
                    lock.unlock()
                    try {
                        channels.send(list)
                    } catch (e: ClosedSendChannelException) {
                    }
                }
            }
        }
    }
}
