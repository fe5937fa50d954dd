/*
 * Holds a response as it was received. isSuccessful covers only 2xx, so 304 counts as
 * unsuccessful, and the body is null when the connection gave no stream.
 */
package http

/** Status, headers and body of an HTTP response. */
class ServiceResponse(
    private val code: Int,
    private val message: String,
    private val headers: Map<String, List<String>>,
    private val body: ByteArray?
) {
    val isSuccessful: Boolean get() = code in 200..299

    fun code(): Int = code

    fun message(): String = message

    fun headers(): Map<String, List<String>> = headers

    fun body(): ByteArray? = body
}
