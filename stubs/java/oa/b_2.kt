// Stand-in for the obfuscated Retrofit Call (oa.b_2), its Callback (oa.d_2) and Response (oa.t_2): an okhttp3 call
// whose successful body the given converter turns into T.
package oa

import java.io.IOException
import java.util.function.Function
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody

class b_2<T>(private val call: Call, private val converter: Function<ResponseBody, T>) {
    /** enqueue */
    fun H(callback: d_2<T>) {
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback.a(this@b_2, e)

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                val result = try {
                    if (response.isSuccessful) t_2(response, body?.let(converter::apply), null) else t_2<T>(response, null, body)
                } catch (e: Throwable) {
                    body?.close()
                    return callback.a(this@b_2, e)
                }
                callback.b(this@b_2, result)
            }
        })
    }

    /** isExecuted */
    fun Q(): Boolean = call.isExecuted()

    fun cancel() = call.cancel()
}

interface d_2<T> {
    /** onResponse */
    fun b(call: b_2<T>, response: t_2<T>)

    /** onFailure */
    fun a(call: b_2<T>, t: Throwable)
}

class t_2<T> internal constructor(private val raw: Response, private val body: T?, private val errorBody: ResponseBody?) {
    /** body */
    fun a(): T? = body

    /** code */
    fun b(): Int = raw.code

    /** errorBody */
    fun d(): ResponseBody? = errorBody

    /** isSuccessful */
    fun e(): Boolean = raw.isSuccessful

    /** message */
    fun f(): String = raw.message
}
