// Stand-in for the obfuscated OkHttp Request (z9.d0_2) and its builder (d0_2.a_2): holds an okhttp3.Request.
package z9

import java.net.URL
import okhttp3.Request

class d0_2 internal constructor(internal val real: Request) {
    /** body */
    fun a(): e0_2? = real.body?.let(::e0_2)

    /** method */
    fun f(): String = real.method

    /** newBuilder */
    fun g(): a_2 = a_2(real.newBuilder())

    /** url */
    fun i(): w_2 = w_2(real.url)

    override fun toString(): String = real.toString()

    class a_2 internal constructor(private val real: Request.Builder) {
        constructor() : this(Request.Builder())

        /** addHeader */
        fun a(name: String, value: String): a_2 = apply { real.addHeader(name, value) }

        /** build */
        fun b(): d0_2 = d0_2(real.build())

        /** get */
        fun c(): a_2 = apply { real.get() }

        /** post */
        fun g(body: e0_2): a_2 = apply { real.post(body.real) }

        /** url */
        fun j(url: String): a_2 = apply { real.url(url) }

        /** url */
        fun k(url: URL): a_2 = apply { real.url(url) }
    }
}
