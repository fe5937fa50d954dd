/*
 * Adapts OkHttp's WebSocketListener into onWs callbacks that subclasses implement, routing any
 * exception a callback throws into onFailure. With the new format each text frame must be JSON
 * with an action field. An "error" action is raised as a failure, and a "final" action marks the
 * stream complete. If the server starts closing before a final frame, a synthetic final message is
 * fed through onMessage before the socket is closed. Timing marks go to the track that
 * getDurationTrack returns.
 */
package com.oppo.library.util

import com.google.gson.JsonParser
import com.oppo.library.exception.ErrorType
import com.oppo.library.exception.SdkException
import com.oppo.library.track.Track
import java.io.EOFException
import java.net.SocketException
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

abstract class WebSocketResultListenerProxy(private val newformat: Boolean = true) : WebSocketListener() {
    //final是否是最后一行，否再服务端返回的有错误的json字符串，否则为非服务端错误
    private var isFinal = false

    /**
     * The lazy block runs on first access only, so the mark is recorded for the first text frame
     * and later reads do nothing.
     */
    private val firstTextTrack by lazy {
        LogUtils.e("onMessageText First")
        getDurationTrack()?.addTimes("onMessageText")
    }

    private val firstByteTrack by lazy {
        LogUtils.e("onMessageByte First")
        getDurationTrack()?.addTimes("onMessageByte")
    }

    abstract fun onWsOpen(webSocket: WebSocket, response: Response)

    abstract fun onWsMessage(webSocket: WebSocket, bytes: ByteString)

    abstract fun onWsMessage(webSocket: WebSocket, text: String)

    abstract fun onWsError(webSocket: WebSocket, t: Throwable, response: Response?)

    abstract fun onWsClosed(webSocket: WebSocket, code: Int, reason: String)

    val jsonParse by lazy { JsonParser() }

    open fun getDurationTrack(): Track.INearxAccumulateTrack? {
       return null
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        // Reading the property triggers the one-time first-frame mark.
        this.firstByteTrack
        try {
            onWsMessage(webSocket, bytes)
        } catch (t: Throwable) {
            t.printStackTrace()
            onFailure(webSocket, t, null)
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        LogUtils.e("onMessage Text::${text}")
        this.firstTextTrack

        try {
            if (newformat) {
                if (!GsonUtils.isJson(text)) throw SdkException(ErrorType.DEFAULT_NETWORK_ERROR, "parser json failure")
                val json = jsonParse.parse(text)
                // A frame without an action field throws here and is reported through onFailure.
                val action = json.asJsonObject.get("action").asString
                if (action == "error") throw SdkException(ErrorType.DEFAULT_NETWORK_ERROR, text)
                if (action == "final") isFinal = true
            }
            onWsMessage(webSocket, text)
        } catch (t: Throwable) {
            t.printStackTrace()
            onFailure(webSocket, t, null)
        }
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        LogUtils.e("websocket onOpen")
        getDurationTrack()?.addTimes("onOpen")
        try {
            onWsOpen(webSocket, response)
        } catch (t: Throwable) {
            t.printStackTrace()
            onFailure(webSocket, t, response)
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        t.printStackTrace()
        // The socket is cancelled before any branch runs, so it is dropped whichever callback
        // follows.
        webSocket.cancel()
        try {
            // Socket and EOF errors are reported as closes with codes 3002 and 3004; every other
            // throwable goes to onWsError.
            when(t) {
                is SocketException -> {
                    onClosed(webSocket, 3002, "cancel Socket close finish")
                }
                is EOFException -> {
                    onClosed(webSocket, 3004, "cancel Socket close eofException finish")
                }
                else -> {
                    onWsError(webSocket, t, response)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            // Rethrown to OkHttp's calling thread after being printed.
            throw e
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        LogUtils.e("onClosing WSProxy $code $reason")
        // In new-format mode this sets isFinal and passes the synthetic frame to onWsMessage.
        // Without the new format isFinal stays false, so every closing handshake injects the
        // frame.
        if (!isFinal) this.onMessage(webSocket, "{\"action\":\"final\",\"code\":200,\"msg\":\"send Final\"}")
        // Answers the peer's close with code 3003 and carries the original code and reason in the
        // text.
        webSocket.close(3003, "$code Closeing close finish：$reason ")
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        this.getDurationTrack()?.addTimes("onClosed")
        LogUtils.e("onClosed WSProxy $code $reason")
        try {
            this.onWsClosed(webSocket, code, reason)
        } catch (t: Throwable) {
            t.printStackTrace()
            // Errors from onWsClosed go straight to onWsError rather than through onFailure, so
            // the socket is not cancelled again.
            this.onWsError(webSocket, t, null)
        }
    }
}
