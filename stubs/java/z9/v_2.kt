// Stand-in for the obfuscated OkHttp Headers (z9.v_2): holds an okhttp3.Headers.
package z9

import okhttp3.Headers

class v_2 internal constructor(private val real: Headers) {
    /** toMultimap */
    fun i(): Map<String, List<String>> = real.toMultimap()
}
