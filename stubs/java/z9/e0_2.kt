// Stand-in for the obfuscated OkHttp RequestBody (z9.e0_2): holds an okhttp3.RequestBody.
package z9

import java.io.IOException
import okio.BufferedSink
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

open class e0_2 internal constructor(internal val real: RequestBody) {
    /** writeTo */
    @Throws(IOException::class)
    fun i(sink: BufferedSink) = real.writeTo(sink)

    companion object {
        /** create */
        @JvmStatic
        fun e(contentType: y_2?, content: ByteArray): e0_2 = e0_2(content.toRequestBody(contentType?.real))
    }
}
