// Stand-in for the obfuscated OkHttp MediaType (z9.y_2): holds an okhttp3.MediaType.
package z9

import okhttp3.MediaType

class y_2 internal constructor(internal val real: MediaType) {
    override fun toString(): String = real.toString()
}
