/*
 * Packs incoming bytes into chunks of bufferSize and stores each full chunk in a bounded Queue.
 * When the queue is full, the oldest chunk is dropped. putBytes fills a partial buffer, queues a
 * copy when it fills, and queues whole chunks straight from the input. getBytes drains and joins
 * the queued chunks.
 */
package com.oppo.library.core

import java.io.ByteArrayOutputStream
import java.io.IOException

class ByteQueue(size: Int, bufferSize: Int) : Queue<ByteArray>(size) {

    private val buffer: ByteArray = ByteArray(bufferSize)

    private var postion = 0

    /**
     * Drops the oldest chunk at cacheMax, so producers keep the newest data instead of waiting for
     * space.
     */
    private fun removePut(bs: ByteArray) {
        if (size() >= cacheMax) get()
        put(bs)
    }

    override fun clear() {
        buffer.fill(0)
        postion = 0
        super.clear()
    }

    @Throws(IOException::class)
    fun getBytes(): ByteArray? {
        // Drains only the chunks present at entry. Bytes still in the partial buffer are not
        // returned, and an empty queue gives null.
        var count = size()
        val buffer = if (count > 0) {
            val bos = ByteArrayOutputStream()
            while (count > 0 && count-- > 0) {
                bos.write(get()!!)
            }
            bos.toByteArray()
        } else null

        return buffer
    }

    @Throws(Exception::class)
    fun putBytes(byteArray: ByteArray, offset: Int = 0, length: Int = byteArray.size) {
        if (length + offset > byteArray.size) throw Exception("out Index")
        if (length == 0) return
        var offset_p = offset
        var length_p = length
        if (length < (buffer.size - postion)) {
            System.arraycopy(byteArray, offset_p, buffer, postion, length_p)
            postion += length_p
            //满载
            if (postion == buffer.size) {
                removePut(buffer.copyOf())
                postion = 0
            }
        } else {
            //塞满之前
            if (postion != 0) {
                // Example with bufferSize 320, postion 100 and length 900: 220 bytes complete the
                // buffer, two 320-byte chunks follow, and the recursive call stores the last 40 at
                // postion 0.
                val up = buffer.size - postion
                System.arraycopy(byteArray, offset_p, buffer, postion, up)
                length_p -= up
                offset_p += up
                postion += up
                //满载
                if (postion == buffer.size) {
                    removePut(buffer.copyOf())
                    postion = 0
                }
            }
            //放了N个byte
            var count = length_p / buffer.size
            for (i in 0 until count) {
                val bs = ByteArray(buffer.size)
                System.arraycopy(byteArray, offset_p, bs, 0, bs.size)
                length_p -= bs.size
                offset_p += bs.size

                removePut(bs)
                postion = 0
            }
            putBytes(byteArray, offset_p, length_p)
        }
    }
}
