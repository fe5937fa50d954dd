// Stand-in for the obfuscated OkHttp WebSocketListener (z9.k0_2): a real okhttp3.WebSocketListener whose events
// also arrive in the z9 types (j0_2, f0_2) through the overloads below.
package z9

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

abstract class k0_2 : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) = onOpen(j0_2(webSocket), f0_2(response))

    override fun onMessage(webSocket: WebSocket, text: String) = onMessage(j0_2(webSocket), text)

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) = onMessage(j0_2(webSocket), bytes)

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) =
        onClosing(j0_2(webSocket), code, reason)

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = onClosed(j0_2(webSocket), code, reason)

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) =
        onFailure(j0_2(webSocket), t, response?.let(::f0_2))

    open fun onOpen(webSocket: j0_2, response: f0_2) {}

    open fun onMessage(webSocket: j0_2, text: String) {}

    open fun onMessage(webSocket: j0_2, bytes: ByteString) {}

    open fun onClosing(webSocket: j0_2, code: Int, reason: String) {}

    open fun onClosed(webSocket: j0_2, code: Int, reason: String) {}

    open fun onFailure(webSocket: j0_2, t: Throwable, response: f0_2?) {}
}
