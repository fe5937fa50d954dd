/*
 * Says how a cloud-config client sends a ServiceRequest and supplies a shared default on
 * HttpURLConnection. The default opens a new connection for each call and returns the whole body
 * as a byte array.
 */
package network

import http.ServiceRequest
import http.ServiceResponse
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Sends the requests of a cloud-config client. */
interface HttpClient {

    @Throws(IOException::class)
    fun execute(request: ServiceRequest): ServiceResponse

    companion object {
        private val DEFAULT = object : HttpClient {
            override fun execute(request: ServiceRequest): ServiceResponse {
                val connection = URL(request.url()).openConnection() as HttpURLConnection
                try {
                    // A timeout of -1 is skipped, so the connection keeps its own default.
                    if (request.connectTimeout >= 0) connection.connectTimeout = request.connectTimeout
                    if (request.readTimeout >= 0) connection.readTimeout = request.readTimeout
                    request.headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
                    // Reading responseCode sends the request, so the timeouts and headers must be
                    // set before this line.
                    val code = connection.responseCode
                    // For a code of 400 or above the body comes from errorStream, because
                    // inputStream throws for such codes. Either stream may be null, which gives a
                    // null body.
                    val stream = if (code >= 400) connection.errorStream else connection.inputStream
                    // headerFields lists the status line under a null key, which the filter drops.
                    return ServiceResponse(
                        code, connection.responseMessage ?: "",
                        connection.headerFields.filterKeys { it != null }, stream?.use { it.readBytes() }
                    )
                } finally {
                    // disconnect runs even when reading fails, which releases the connection.
                    connection.disconnect()
                }
            }
        }

        /** A client on HttpURLConnection. */
        fun defaultClient(): HttpClient = DEFAULT
    }
}
