// Stand-in for Retrofit's Call (ApiCall), Callback (ApiCallback) and Response (ApiResponse): an okhttp3 call
// whose successful body the given converter turns into T.
package webapi

import java.io.IOException
import java.util.function.Function
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody

class ApiCall<T>(private val call: Call, private val converter: Function<ResponseBody, T>) {
    fun enqueue(callback: ApiCallback<T>) {
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback.onFailure(this@ApiCall, e)

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                val result = try {
                    // Any 2xx body is converted, 204 and 205 included, where Retrofit returns a
                    // null body without converting. An error body goes on unbuffered, where
                    // Retrofit buffers it.
                    if (response.isSuccessful) ApiResponse(response, body?.let(converter::apply), null)
                    else ApiResponse<T>(response, null, body)
                } catch (e: Throwable) {
                    body?.close()
                    return callback.onFailure(this@ApiCall, e)
                }
                callback.onResponse(this@ApiCall, result)
            }
        })
    }

    fun isExecuted(): Boolean = call.isExecuted()

    fun cancel() = call.cancel()
}

interface ApiCallback<T> {
    fun onResponse(call: ApiCall<T>, response: ApiResponse<T>)

    fun onFailure(call: ApiCall<T>, t: Throwable)
}

class ApiResponse<T> internal constructor(private val raw: Response, private val body: T?, private val errorBody: ResponseBody?) {
    fun body(): T? = body

    fun code(): Int = raw.code

    fun errorBody(): ResponseBody? = errorBody

    fun isSuccessful(): Boolean = raw.isSuccessful

    fun message(): String = raw.message
}
