/*
 * Buffers byte chunks in a Queue and optionally passes them through an IByteComponent, with stages
 * chained through an upstream `streams`. Writes reach only the innermost stage. Reads pull chunks
 * from upstream, regroup them into buffers of the component's bufferedSize and transform them.
 * start, stop, clear and release run on this stage and then pass down the chain. size counts the
 * bytes queued in this stage.
 */
package com.oppo.library.util

import com.oppo.library.core.IBase
import com.oppo.library.core.Queue
import kotlin.reflect.KProperty0

class ByteStreams(size: Int, component: IBase.IByteComponent? = null, private val streams: ByteStreams? = null) {

    companion object{
        /**
         * With components A then B, the returned stage holds B and wraps a stage holding A. Writes
         * land in A's queue, and each read goes through A and then B. With no components, a plain
         * stage with no component is returned.
         */
        fun build(vararg components: IBase.IByteComponent): ByteStreams{
            var streams: ByteStreams? = null
            for(component in components){
                streams = if(streams == null){
                    ByteStreams(10, component)
                } else{
                    ByteStreams(10, component, streams)
                }
            }
            return streams ?: ByteStreams(10)
        }
    }

    /**
     * Grows in put and shrinks in getByteArray, so it counts only bytes still queued here.
     */
    var size: Long = 0L
        private set

    private val queue = Queue<ByteArray>(size)

    // Set once the component has been initialized by its first access
    private var componentInitialized = false

    /**
     * The first access calls initComponent exactly once. read() touches compt, so the component is
     * initialized on the first read.
     */
    private val compt: IBase.IByteComponent? = component
        get() {
            if (!componentInitialized) {
                componentInitialized = true
                field?.initComponent()
            }
            return field
        }

    /**
     * Offset into the current chunk `bytes`; 0 means the next read must fetch a new chunk.
     */
    private var postion = 0

    private lateinit var bytes: ByteArray

    // Whether the component was already initialized, without initializing it
    private fun <T> KProperty0<T>.isLazy(): Boolean = componentInitialized

    private fun doComp(data: ByteArray): ByteArray{
        return compt?.run {
            doComponent(data)
        } ?: data
    }

    private fun put(bs: ByteArray){
        queue.put(bs)
        size += bs.size
    }

    private fun getByteArray(): ByteArray? = queue.get()?.also {
        size -= it.size
    }

    /**
     * Fills byteArray from offset up to length. Example: chunks of 3 and 5 bytes with a 6-byte
     * buffer copy 3 bytes, recurse with offset 3, copy 3 of the 5 (postion becomes 3) and return
     * 6. Returns -1 if no chunk is available at a chunk boundary.
     */
    private fun read(byteArray: ByteArray, offset: Int = 0, length: Int = byteArray.size): Int{
        val all = length - offset
        if(postion == 0){
            // At most one upstream chunk is pulled per fetch, and only when this stage holds fewer
            // bytes than requested.
            if(streams != null && size < all){
                streams.read()?.also {
                    put(it)
                }
            }
            bytes = getByteArray() ?: return -1
        }
        val remainder = bytes.size - postion
        if(remainder > all){
            System.arraycopy(bytes, postion, byteArray, offset, all)
            postion += all
            return all
        }else if(remainder < all){
            System.arraycopy(bytes, postion, byteArray, offset, remainder)
            postion = 0
            val nextBlock = read(byteArray, offset + remainder, length)
            // When the data runs out mid-buffer, only the bytes already copied are counted.
            if(nextBlock < 1){
                return remainder
            }
            return remainder + nextBlock
        }else{
            System.arraycopy(bytes, postion, byteArray, offset, all)
            postion = 0
            return all
        }
    }

    fun clear(){
        queue.clear()
        postion = 0
        size = 0
        streams?.clear()
    }

    fun release(){
        stop()
        // Releases the component only if it was initialized, so release never triggers
        // initComponent.
        if(::compt.isLazy()){
            compt?.release()
        }
        streams?.release()
    }

    fun start(){
        // The queue is initialized before clear resets counters; then the upstream chain starts.
        queue.init()
        clear()
        streams?.start()
    }

    fun stop(){
        queue.exit()
        queue.clear()
        if(::compt.isLazy()){
            compt?.stopComponent()
        }
        streams?.stop()
    }

    /**
     * Outer stages never receive written data directly; it reaches them only when read pulls from
     * upstream.
     */
    fun write(data: ByteArray) {
        if(streams == null) {
            put(data)
        }else{
            streams.write(data)
        }
    }

    /**
     * Without a component, queued chunks are returned unchanged. With one, a bufferedSize buffer
     * is filled across chunk boundaries; null means nothing could be read.
     */
    fun read(): ByteArray?{
        return if(compt == null){
            getByteArray()?.run{
                doComp(this)
            }
        }else{
            ByteArray(compt!!.bufferedSize()).takeIf {
                read(it) > 0
            }?.run{
                doComp(this)
            }
        }
    }

}
