package app.channel

/**
 * A channel with no buffer: every sender waits until a receiver takes its element.
 */
public open class RendezvousChannel<E> : AbstractChannel<E>() {

    public final override fun isBufferAlwaysEmpty(): Boolean = true

    public final override fun isBufferAlwaysFull(): Boolean = true

    public final override fun isBufferFull(): Boolean = true

    public final override fun isBufferEmpty(): Boolean = true
}
