/*
 * Builder collects the request and build freezes it into a request value. The url defaults to
 * empty, headers keep insertion order, and setting the same header name again replaces its value.
 */
package http

/** An HTTP GET of the cloud-config client: URL, headers and timeouts (ms, -1 unset). */
class ServiceRequest private constructor(
    private val url: String,
    val headers: Map<String, String>,
    val connectTimeout: Int,
    val readTimeout: Int
) {
    fun url(): String = url

    class Builder {
        private var url = ""
        private val headers = LinkedHashMap<String, String>()
        /**
         * -1 means unset: the default HttpClient applies a timeout only when it is zero or more.
         */
        private var connectTimeout = -1
        private var readTimeout = -1

        fun url(url: String) = apply { this.url = url }

        fun header(name: String, value: String) = apply { headers[name] = value }

        fun timeouts(connectTimeout: Int, readTimeout: Int, writeTimeout: Int) = apply {
            this.connectTimeout = connectTimeout
            this.readTimeout = readTimeout
        }

        fun build() = ServiceRequest(url, headers, connectTimeout, readTimeout)
    }
}
