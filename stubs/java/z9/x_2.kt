// Stand-in for the obfuscated OkHttp Interceptor (z9.x_2) and its Chain (x_2.a_2); a0_2.b_2.a() runs it in okhttp3.
package z9

import java.io.IOException

interface x_2 {
    /** intercept */
    @Throws(IOException::class)
    fun a(chain: a_2): f0_2

    interface a_2 {
        /** request */
        fun a(): d0_2

        /** proceed */
        @Throws(IOException::class)
        fun c(request: d0_2): f0_2
    }
}
