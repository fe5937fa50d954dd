package app.channel

/**
 * Sending side of a channel; close defaults to a null cause and reports whether this call closed
 * it.
 */
public interface SendChannel<in E> {
    /**
     * Returns `true` if this channel is closed for sending.
     */
    public val isClosedForSend: Boolean

    suspend fun send(element: E)

    /**
     * Closes this channel with an optional exceptional [cause].
     *
     * @return `true` if the channel was closed by this invocation, or `false` if it was already closed.
     */
    public fun close(cause: Throwable? = null): Boolean
}
