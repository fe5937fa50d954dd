/*
 * Holds one lazily built OkHttp client with 5-second timeouts. get and post block the calling
 * thread and return the body text, or null on any exception. createWebSocket adds signed
 * authentication headers and opens a socket only when the network is connected.
 */
package com.oppo.library.util

import com.oppo.library.exception.ErrorType
import com.oppo.library.exception.SdkException
import com.sybetro.library.SlpSdk
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

object NetBuild {

    private val okhttpClient by lazy {
        OkHttpClient.Builder()
            .readTimeout(5L, TimeUnit.SECONDS)
            .writeTimeout(5L, TimeUnit.SECONDS)
            .connectTimeout(5L, TimeUnit.SECONDS)
            .build()
    }

    fun build() = okhttpClient

    /**
     * The status code is not checked, so an error response still returns its body.
     */
    fun get(url: String): String?{
        return try {
            build().newCall(Request.Builder().get().url(url).build()).execute().body?.string()
        }catch (e: Exception){
            e.printStackTrace()
            null
        }
    }

    /**
     * The body is sent as the multipart form field "params".
     */
    fun post(url: String, body: String): String?{
        return try {
            build().newCall(Request.Builder()
                .post(MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("params", body).build())
                .url(url)
                .build().also {
                    LogUtils.e("Request", it)
                }
            ).execute().body?.string()
        }catch (e: Exception){
            e.printStackTrace()
            null
        }
    }

    @Throws(SdkException::class, NoSuchAlgorithmException::class)
    fun createWebSocket(url: String, listener: WebSocketListener): WebSocket{
        val authenticationMap: HashMap<String, String> = HashMap()
        // The sign is the MD5 hex of the appKey, secretKey and time query string. Because time is
        // the current epoch milliseconds, the sign differs on every call.
        val time: String = System.currentTimeMillis().toString()
        val appkey = SlpSdk.getAppKey()
        val secretKey = SlpSdk.getSecretKey()
        val source = "appKey=$appkey&secretKey=$secretKey&time=$time"
        LogUtils.e("appKey=$appkey&time=$time")
        authenticationMap["appKey"] = appkey
        authenticationMap["secretKey"] = secretKey
        authenticationMap["time"] = time
        authenticationMap["sign"] = Md5Utils.md5(source)

        return createWebSocket(url, authenticationMap, listener)
    }

    @Throws(SdkException::class)
    fun createWebSocket(url: String, headers: Map<String, String>, listener: WebSocketListener): WebSocket{
        val builder = Request.Builder().apply {
            headers.forEach {
                addHeader(it.key, it.value)
            }
        }
        val request = builder.url(url)
            .build()
        LogUtils.e("createWebsocket ", url)
        // With no network, this throws SdkException instead of attempting a connection.
        if(!StateUtils.isNetworkConnected()) {
            throw SdkException(ErrorType.DEFAULT_NETWORK_ERROR)
        } else {
            // OkHttp connects asynchronously; success, messages and failures arrive through the
            // listener.
            return build().newWebSocket(request, listener)
        }
    }
}
