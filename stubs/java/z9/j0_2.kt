// Stand-in for the obfuscated OkHttp WebSocket (z9.j0_2): a real okhttp3.WebSocket that hands every call on.
package z9

import okhttp3.WebSocket

class j0_2 internal constructor(private val real: WebSocket) : WebSocket by real {
    override fun equals(other: Any?): Boolean = other is j0_2 && other.real == real

    override fun hashCode(): Int = real.hashCode()
}
