// Stand-in for the obfuscated OkHttp Response (z9.f0_2): holds an okhttp3.Response.
package z9

import okhttp3.Response

class f0_2 internal constructor(internal val real: Response) {
    /** body */
    fun a(): g0_2? = real.body?.let(::g0_2)

    /** code */
    fun d(): Int = real.code

    /** headers */
    fun H(): v_2 = v_2(real.headers)

    /** message */
    fun R(): String = real.message

    override fun toString(): String = real.toString()
}
