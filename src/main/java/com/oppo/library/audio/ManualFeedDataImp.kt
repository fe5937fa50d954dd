/*
 * Turns bytes pushed in by the caller into a readable action. feedData adds chunks to a ByteQueue,
 * and dataRead takes them back out. Start re-initialises the queue, and stop exits and empties it.
 * With cacheEnable false, the first dataRead after each start drops anything fed before it.
 */
package com.oppo.library.audio

import com.oppo.library.core.ByteQueue
import com.oppo.library.core.IBase
import com.oppo.library.util.LogUtils

internal open class ManualFeedDataImp(private val cacheEnable: Boolean, private val bufferSize: Int) :
    ActionReadObjImp<ByteArray?>() {

    constructor(cacheEnable: Boolean = true) : this(cacheEnable, 1280)

    private val queue: ByteQueue = ByteQueue(100, bufferSize)

    /**
     * Reset by start and set by the first dataRead, so lazyClear acts at most once per start.
     */
    private var isLazyClear = false

    private fun lazyClear() {
        if (isLazyClear) return
        isLazyClear = true
        //不缓存则清空原数据
        if (!cacheEnable)
            queue.clear()
    }

    fun clear() {
        queue.clear()
    }

    @Throws(Exception::class)
    fun feedData(byteArray: ByteArray, off: Int, size: Int) {

        // Data fed while stopped or paused is discarded without error.
        if (getState() != IBase.STATE.STATE_START) return

        // size bytes are copied from off, as in IReceiverByte.onReceiveByte.
        queue.putBytes(
            byteArray.copyOfRange(off,off + size)
        )
    }

    fun getSize(): Int {
        return queue.size()
    }

    override fun release() {
        stop()
    }

    override fun start() {
        super.start()
        isLazyClear = false
        queue.init()
    }

    override fun stop() {
        super.stop()
        queue.exit()
        queue.clear()
    }

    fun stopEx() {
        LogUtils.e("feed stopEx")
        // Unlike stop, this leaves the state and any queued bytes in place.
        queue.exit()
    }

    override fun dataRead(): ByteArray?{

        lazyClear()
        val bs = queue.get()
        if (bs == null) {
            LogUtils.e("feedData Read " + queue.isExit)
        }

        // A null from the queue is passed on to the caller unchanged.
        return bs
    }
}
