/*
 * Opens WebSocket connections ahead of time and holds them in a bounded Queue, so get can hand
 * over a socket that is already open. Each pooled socket carries a WebsocketListenerWrap whose
 * callListener stays null while it waits in the pool. The pool reacts to open, close and failure
 * during that phase. get later sets callListener and replays onOpen. start resets the attempt
 * counter and schedules a connect through createDelayJob, and stop ends the queue and closes what
 * it holds.
 */
package com.oppo.library.core

import com.oppo.library.util.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * 长链接管理器
 * 链接预连接
 * 预缓存链接失败重连
 */
open class SlpWebSocketPool(
    private val scope: CoroutineScope,
    cacheConnects: Int = 2,
    private val createWebSocket: (WebSocketListener) -> WebSocket
) : CoroutineScope by scope {
    private val queue = Queue<WsBean>(cacheConnects)

    private var connectSum = 0

    private fun createConnect() {
        LogUtils.e("start createConnect")
        // The wrapper starts with no callListener, so the checks below act only while the socket
        // waits in the pool.
        createWebSocket(object : WebsocketListenerWrap(null) {
            var pooledSocket: WsBean? = null
            override fun onOpen(webSocket: WebSocket, response: Response) {
                if (callListener == null) {
                    lastCreateTime = System.currentTimeMillis()
                    LogUtils.e("Loop websocket open")
                    pooledSocket = WsBean(webSocket, response, this).also {
                        queue.put(it)
                    }
                    LogUtils.e("open end")
                    Thread.sleep(10)
                    // Each open also counts as an attempt in createDelayJob, and the launched job
                    // does nothing while a socket is pooled.
                    createDelayJob()
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (callListener == null) {
                    LogUtils.e("Loop onFailure ${t} ${t.message}  ${response} ")

                    // pooledSocket is still null when opening fails, and removing null leaves the
                    // queue unchanged.
                    queue.remove(pooledSocket)
                    createDelayJob()
                }
                super.onFailure(webSocket, t, response)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (callListener == null) {
                    LogUtils.e("Loop onClosed ${code} ${reason}")

                }
                super.onClosed(webSocket, code, reason)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                if (callListener == null) {
                    LogUtils.e("Loop onClosing ${code} ${reason}")
                    // Replies to the peer's close, drops the socket from the pool and schedules a
                    // replacement.
                    webSocket.close(code, reason)
                    queue.remove(pooledSocket)
                    createDelayJob()
                }
                super.onClosing(webSocket, code, reason)
            }
        })
    }

    private var delayTask: Job? = null

    @Synchronized
    private fun createDelayJob() {
        delayTask?.cancel()
        delayTask = null
        LogUtils.e("createDelayJob ${connectSum} - ${queue.size()} ${queue.isExit}")
        if (queue.isExit) return
        // Calls with connectSum 0 to 4 go ahead, and the sixth call since start stops the pool.
        if (connectSum++ >= 5) {
            stop()
            return
        }
        if (queue.size() < queue.cacheMax)
            delayTask = launch {
                // Skips connecting while a socket is already pooled.
                if (queue.size() > 0) return@launch
                try {
                    createConnect()
                } catch (e: Exception) {
                    LogUtils.e("createConnect ERROR::${e.message}")
                    e.printStackTrace()
                    stop()
                }
            }
    }

    private var lastCreateTime: Long = 0L

    fun get(listener: WebSocketListener): WebSocket? {
        LogUtils.e("get Websocket")
        // Blocks until a pooled socket is available, and returns null when the queue is exited
        // while empty.
        return queue.get().apply {
            LogUtils.e("receve $this")
            this?.let {
                // Stopping after a hand-off closes any other pooled sockets and ends the queue, so
                // a later get returns null until start runs again.
                stop()
                LogUtils.e("get Websocket Ok")
                // From here the wrapper forwards later events to the caller's listener.
                it.listener.callListener = listener
                if (it.err == null)
                    listener.onOpen(it.webSocket, it.response!!)
                else
                    listener.onFailure(it.webSocket, it.err, it.response)
            }

        }?.webSocket
    }

    @Synchronized
    fun start() {
        connectSum = 0
        queue.init()
        createDelayJob()
    }

    /**
     * exit wakes any caller blocked in get; the pooled sockets are closed and dropped.
     */
    @Synchronized
    fun stop() {
        queue.exit()
        // Code 1000 is the WebSocket normal-closure status.
        while (queue.size() > 0) queue.remove(0)?.webSocket?.close(1000, null)
        queue.clear()
        delayTask?.cancel()
        delayTask = null
        LogUtils.e("channel close")
    }

    data class WsBean(
        val webSocket: WebSocket,
        val response: Response?,
        val listener: WebsocketListenerWrap,
        val err: Throwable? = null
    )

    /**
     * Forwards each event to callListener when it is set, and drops the event while callListener
     * is null.
     */
    open class WebsocketListenerWrap(var callListener: WebSocketListener?) : WebSocketListener() {
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            callListener?.onClosed(webSocket, code, reason)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            callListener?.onClosing(webSocket, code, reason)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            callListener?.onFailure(webSocket, t, response)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            callListener?.onMessage(webSocket, text)
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            callListener?.onOpen(webSocket, response)
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            callListener?.onMessage(webSocket, bytes)
        }
    }
}
