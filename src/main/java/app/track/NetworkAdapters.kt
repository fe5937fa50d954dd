/*
 * Sends a TrackRequest over HTTP and turns the outcome into a TrackResponse, using one of two
 * Converter implementations: one built on OkHttp and one on HttpsURLConnection. getNetworkAdapter
 * reads useOkHttp on every call, so changing the flag affects only later lookups. Both adapters
 * append params() to url() as a query string, copy headers(), and send the encoded body for POST.
 * Both fold response headers into one comma-joined string per name. Neither throws: failures are
 * logged and returned as a TrackResponse with an empty body, zero length and the request's
 * configs.
 */
package app.track

import android.net.SSLSessionCache
import app.device.LogUtil
import common.CommonUtil
import net.HttpClientHolder
import net.SslHelper
import track.core.TrackConfig
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.DataOutputStream
import java.net.MalformedURLException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

internal object NetworkAdapters {
    /** 是否使用okhttp3的适配器 */
    var useOkHttp = true

    private val okHttpAdapter = object : Converter {
        override fun convert(trackRequest: TrackRequest): TrackResponse {
            var separator = "?"
            var url = trackRequest.url()
            if (url.contains("?")) {
                separator = "&"
            }
            trackRequest.params().forEach { (key, value) ->
                url += "$separator$key=$value"
                separator = "&"
            }

            // An unparsable URL ends the call with code 1000, distinct from the 400 returned for
            // request failures below.
            val requestUrl = try {
                URL(url)
            } catch (e: MalformedURLException) {
                LogUtil.d(
                    CommonUtil.getContext(),
                    "URLError",
                    "sendRequest error " + CommonUtil.getStackTrace(e)
                )
                return TrackResponse(
                    1000,
                    e.message ?: "",
                    mutableMapOf(),
                    { byteArrayOf() },
                    { 0L },
                    trackRequest.configs()
                )
            }

            val requestBuilder = Request.Builder()
            trackRequest.headers().forEach { (key, value) ->
                requestBuilder.addHeader(key, value)
            }

            CommonUtil.logDebug("requestUrl=[$requestUrl]", "RequestNet_OKHttp")
            // Only the exact string "POST" takes this branch; every other method value is sent as
            // a GET.
            val clientRequest = if (trackRequest.method() == "POST") {
                requestBuilder
                    .url(requestUrl)
                    .apply {
                        // A POST carries a body only when both body() and encoder() are non-null;
                        // encoder() turns body() into the bytes that are sent.
                        val sos = trackRequest.body()?.let {
                            trackRequest.encoder()?.invoke(it)
                        }
                        if(sos != null){
                            post(sos.toRequestBody())
                        }
                    }
                    .build()
            } else {
                requestBuilder.url(requestUrl).get().build()
            }
            try {
                // execute() blocks the calling thread until the response arrives; an exception
                // from the call or from reading the body lands in the catch below.
                val clientResp = HttpClientHolder.getInstance().createClient().newCall(clientRequest).execute()
                // bytes() reads the whole body into memory, and the response lambdas just return
                // the values captured here.
                val body = clientResp.body?.bytes()
                val contentLength = clientResp.body?.contentLength()
                val responseCode = clientResp.code
                val responseMessage = clientResp.message
                val headers = clientResp.headers.toMultimap()
                // Names with an empty value list are dropped and the rest joined with ", "; e.g.
                // Set-Cookie values a and b become "a, b".
                val verifiedHeaders = headers
                    .filter { !it.value.isNullOrEmpty() }
                    .map { it.key to it.value.joinToString() }
                    .toMap()
                    .toMutableMap()


                return TrackResponse(
                    responseCode, responseMessage, verifiedHeaders,
                    { body }, { contentLength }, trackRequest.configs()
                )
            } catch (e: Exception) {
                LogUtil.d(
                    CommonUtil.getContext(), "TAPHTTP_DEFAULT_NetworkAdapter",
                    "Request error " +CommonUtil.getStackTrace(e)
                )
                return TrackResponse(
                    400,
                    e.message ?: "",
                    mutableMapOf(),
                    { byteArrayOf() },
                    { 0L },
                    trackRequest.configs()
                )
            }
        }
    }
    private val connectionAdapter = object : Converter {
        override fun convert(trackRequest: TrackRequest): TrackResponse {
            return try {

                // Default TLS context, used when SslHelper gives no trust managers or no factory.
                val sslContext = SSLContext.getInstance("TLS").apply {
                    init(null, null, null)
                }

                // With trust managers available, the factory shares an SSL session cache kept in
                // the app's private "track_sslcache" directory.
                val trustManagers = SslHelper.getTrustManager()
                val factory = trustManagers?.let {
                    SslHelper.createSocketFactory(
                        it,
                        SSLSessionCache(TrackConfig.application.getDir("track_sslcache", 0))
                    )
                }

                factory?.let {
                    // setDefaultSSLSocketFactory is static, so this choice applies to every
                    // HttpsURLConnection opened afterwards in the process, not just this request;
                    // it is set again on each call.
                    HttpsURLConnection.setDefaultSSLSocketFactory(it)
                } ?: run {
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory)
                }
                var separator = "?"
                var url = trackRequest.url()
                if (url.contains("?")) {
                    separator = "&"
                }
                trackRequest.params().forEach { (key, value) ->
                    url += "$separator$key=$value"
                    separator = "&"
                }
                val requestUrl = URL(url)
                // The cast needs an https URL; an http URL yields another connection class, and
                // the ClassCastException falls into the catch, giving code 400.
                val connection = requestUrl.openConnection() as HttpsURLConnection

                //默认是 GET 方式
                val isPost = trackRequest.method() == "POST"
                // Unlike the OkHttp adapter, the method string is passed through unchanged.
                connection.requestMethod = trackRequest.method()
                if (isPost) {
                    connection.doOutput = true
                    connection.doInput = true
                }

                trackRequest.headers().forEach {
                    connection.setRequestProperty(it.key, it.value)
                }
                CommonUtil.logDebug("requestUrl=[$requestUrl]", "RequestNet_HttpConnection")
                // The body is written after connect() through the output stream that doOutput
                // enables for POST.
                connection.connect()

                if (isPost) {
                    val sos = trackRequest.body()?.let { trackRequest.encoder()?.invoke(it) }
                    if (sos != null) {
                        DataOutputStream(connection.outputStream).run {
                            write(sos)
                            flush()
                            close()
                        }
                    }
                }
                var body: ByteArray? = null
                (if (connection.responseCode in 200..299) {
                    connection.inputStream
                } else {// 请求失败时读取错误响应
                    connection.errorStream
                }).use {
                    body = it.readBytes()
                }
                val responseCode = connection.responseCode
                val responseMessage = connection.responseMessage
                // headerFields holds the status line under a null key; that entry and empty lists
                // are dropped before joining, as in the OkHttp adapter.
                val headers = connection.headerFields.filter { it.key != null && it.value?.isNotEmpty() == true }.map { it.key!! to it.value.joinToString() }.toMap().toMutableMap()
                // The length lambda reads contentLength when invoked, which is -1 when the server
                // sent no length.
                TrackResponse(responseCode, responseMessage, headers, { body }, { connection.contentLength.toLong() }, trackRequest.configs())
            } catch (e: Exception) {
                LogUtil.d(
                    CommonUtil.getContext(), "TAPHTTP_DEFAULT_NetworkAdapter",
                    "Request error " +CommonUtil.getStackTrace(e)
                )
                // Any failure here, including the URL parse error that the OkHttp adapter reports
                // as 1000, becomes code 400.
                TrackResponse(
                    400,
                    e.message ?: "",
                    mutableMapOf(),
                    { byteArrayOf() },
                    { 0L },
                    trackRequest.configs()
                )
            }
        }
    }

    @JvmStatic
    fun getNetworkAdapter(): Converter = if (useOkHttp) okHttpAdapter else connectionAdapter
}
