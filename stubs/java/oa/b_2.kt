// Stand-in for the obfuscated Retrofit Call (oa.b_2), its Callback (oa.d_2) and Response (oa.t_2): a z9 call run
// by okhttp3, whose successful body the given converter turns into T.
package oa

import java.io.IOException
import java.util.function.Function
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import z9.f0_2
import z9.g0_2

class b_2<T>(private val call: z9.e_2, private val converter: Function<g0_2, T>) {
    /** enqueue */
    fun H(callback: d_2<T>) {
        call.real.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback.a(this@b_2, e)

            override fun onResponse(call: Call, response: Response) {
                val raw = f0_2(response)
                val body = raw.a()
                val result = try {
                    if (response.isSuccessful) t_2(raw, body?.let(converter::apply), null) else t_2<T>(raw, null, body)
                } catch (e: Throwable) {
                    body?.close()
                    return callback.a(this@b_2, e)
                }
                callback.b(this@b_2, result)
            }
        })
    }

    /** isExecuted */
    fun Q(): Boolean = call.real.isExecuted()

    fun cancel() = call.real.cancel()
}

interface d_2<T> {
    /** onResponse */
    fun b(call: b_2<T>, response: t_2<T>)

    /** onFailure */
    fun a(call: b_2<T>, t: Throwable)
}

class t_2<T> internal constructor(private val raw: f0_2, private val body: T?, private val errorBody: g0_2?) {
    /** body */
    fun a(): T? = body

    /** code */
    fun b(): Int = raw.d()

    /** errorBody */
    fun d(): g0_2? = errorBody

    /** isSuccessful */
    fun e(): Boolean = raw.real.isSuccessful

    /** message */
    fun f(): String = raw.R()
}
