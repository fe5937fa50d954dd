/*
 * Copies each byte buffer to a file and passes it on unchanged. initComponent opens a new stream,
 * truncating the file. Writes before init or after stop are skipped. release and stop close the
 * stream and clear it, so repeated calls do nothing more.
 */
package com.oppo.library.component

import com.oppo.library.core.IBase
import com.oppo.library.util.LogUtils
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class WriteComponent(var writeFile: File) : IBase.IByteComponent {

    var outputStream: OutputStream? = null
    override fun initComponent() {
        LogUtils.e("WriteComponent",writeFile.absolutePath)
        outputStream = FileOutputStream(writeFile)
    }

    override fun release() = stopComponent()

    override fun stopComponent() {
        outputStream?.close()
        outputStream = null
    }

    override fun doComponent(arg: ByteArray): ByteArray {
        outputStream?.write(arg)
        return arg
    }
}
