// Stand-in for the obfuscated OkHttp ResponseBody (z9.g0_2): holds an okhttp3.ResponseBody.
package z9

import java.io.Closeable
import java.io.IOException
import okhttp3.ResponseBody

class g0_2 internal constructor(private val real: ResponseBody) : Closeable {
    /** bytes */
    @Throws(IOException::class)
    fun b(): ByteArray = real.bytes()

    /** contentType */
    fun E(): y_2? = real.contentType()?.let(::y_2)

    /** contentLength */
    fun m(): Long = real.contentLength()

    /** string */
    @Throws(IOException::class)
    fun U(): String = real.string()

    override fun close() = real.close()
}
