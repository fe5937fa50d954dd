/*
 * Replays a file as 1280-byte chunks. Each start reopens the file from its beginning, and stop
 * closes it.
 */
package com.oppo.library.audio

import java.io.File
import java.io.InputStream

class ReadFileServer(var sleepMic: Boolean = true, val blFile: File) :
    ActionReadObjImp<ByteArray?>() {
    var inputStream: InputStream? = null
    override fun release() {
        stop()
    }

    override fun start() {
        inputStream?.close()
        inputStream = blFile.inputStream()
        super.start()
    }

    @Synchronized
    override fun stop() {
        inputStream?.close()
        inputStream = null
        super.stop()
    }

    @Synchronized
    override fun dataRead(): ByteArray? {
        if (sleepMic)
            // With sleepMic set, a 40 ms wait comes before each read to pace the output.
            Thread.sleep(40)
        val bs = ByteArray(1280)
        // Before start, after stop or at end of file, this gives null. A short final chunk still
        // returns the full array.
        if ((inputStream?.read(bs, 0, bs.size) ?: 0) > 0)
            return bs
        return null
    }
}
