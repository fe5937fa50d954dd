// Stand-in for the obfuscated OkHttp HttpUrl (z9.w_2): holds an okhttp3.HttpUrl.
package z9

import okhttp3.HttpUrl

class w_2 internal constructor(private val real: HttpUrl) {
    /** encodedPath */
    fun h(): String = real.encodedPath

    /** query */
    fun z(): String? = real.query

    override fun toString(): String = real.toString()
}
