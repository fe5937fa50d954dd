package app.track

/**
 * The request a Converter sends: url g(), method f(), headers d(), query parameters e(), body a()
 * with its encoder b(), and settings c() handed back in the response.
 */
class ReflectUtil(
    private val url: String,
    private val method: String = "GET",
    private val headers: Map<String, String> = emptyMap(),
    private val params: Map<String, String> = emptyMap(),
    private val body: Any? = null,
    private val encoder: ((Any) -> ByteArray)? = null,
    private val configs: Map<String, Any> = emptyMap()
) {
    fun g(): String = url
    fun f(): String = method
    fun d(): Map<String, String> = headers
    fun e(): Map<String, String> = params
    fun a(): Any? = body
    fun b(): ((Any) -> ByteArray)? = encoder
    fun c(): Map<String, Any> = configs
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
