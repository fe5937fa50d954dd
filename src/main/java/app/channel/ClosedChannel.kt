package app.channel

/**
 * Every state check is fixed: always full, closed for sending and receiving, and empty.
 */
public open class ClosedChannel<E> : AbstractChannel<E>() {

    public final override fun isFull(): Boolean = true

    public final override fun isClosedForSend(): Boolean = true

    public final override fun isClosedForReceive(): Boolean = true

    public final override fun isEmptyValue(): Boolean = true
}
