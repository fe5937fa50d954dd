package app.track

/**
 * The request a Converter sends: url, method, headers, query parameters, body with its encoder,
 * and settings handed back in the response.
 */
class TrackRequest(
    private val url: String,
    private val method: String = "GET",
    private val headers: Map<String, String> = emptyMap(),
    private val params: Map<String, String> = emptyMap(),
    private val body: Any? = null,
    private val encoder: ((Any) -> ByteArray)? = null,
    private val configs: Map<String, Any> = emptyMap()
) {
    fun url(): String = url
    fun method(): String = method
    fun headers(): Map<String, String> = headers
    fun params(): Map<String, String> = params
    fun body(): Any? = body
    fun encoder(): ((Any) -> ByteArray)? = encoder
    fun configs(): Map<String, Any> = configs
}

/** A Converter's answer; the body is read on first use. */
class TrackResponse(
    val code: Int,
    val msg: String,
    val headers: MutableMap<String, String>,
    bodyProvider: () -> ByteArray?,
    lengthProvider: () -> Long?,
    val configs: Map<String, Any>
) {
    val body: ByteArray? by lazy(bodyProvider)
    val contentLength: Long? by lazy(lengthProvider)
    val isSuccessful: Boolean
        get() = code in 200..299
}
