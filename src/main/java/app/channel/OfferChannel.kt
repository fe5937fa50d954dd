/*
 * Unbuffered channel: the buffer is always empty, so an offer either reaches a receiver through
 * the base offerValue or falls back to sendBuffered, looping until it succeeds or hits a closed
 * node.
 */
package app.channel

public open class OfferChannel<E> : AbstractChannel<E>() {

    final override fun isBufferAlwaysEmpty(): Boolean = true

    final override fun isBufferAlwaysFull(): Boolean = false

    final override fun isBufferFull(): Boolean = false

    final override fun isBufferEmpty(): Boolean = true

    override fun offerValue(element: E): Any? {
        while (true) {
            val result = super.offerValue(element)
            when {
                result === OFFER_SUCCESS -> return OFFER_SUCCESS
                result === OFFER_FAILED -> {

                    // A null from sendBuffered counts as success; any other result that is not a
                    // closed node retries the offer.
                    val sendResult = sendBuffered(element) ?: return OFFER_SUCCESS
                    if (sendResult is ClosedNode<*>) {
                        return sendResult
                    }
                }
                // A closed node from the direct offer is passed back unchanged.
                result is ClosedNode<*> -> return result
                else -> error("Invalid offerInternal result $result")
            }
        }
    }
}
