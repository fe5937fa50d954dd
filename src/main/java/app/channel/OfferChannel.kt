package app.channel

public open class OfferChannel<E> : AbstractChannel<E>() {

    final override fun isFull(): Boolean = true

    final override fun isClosedForSend(): Boolean = false

    final override fun isClosedForReceive(): Boolean = false

    final override fun isEmptyValue(): Boolean = true

    /**
     * Loops until the element is accepted or handed over, no receiver is found, or a closed node
     * is returned.
     */
    override fun offerValue(element: E): Any? {
        while (true) {
            val result = super.offerValue(element)
            when {
                result === OFFER_SUCCESS -> return OFFER_SUCCESS
                result === OFFER_FAILED -> {

                    // A null from findReceiver counts as success; any other result that is not a
                    // closed node retries the offer.
                    val sendResult = findReceiver(element) ?: return OFFER_SUCCESS
                    if (sendResult is ClosedNode<*>) {
                        return sendResult
                    }
                }
                result is ClosedNode<*> -> return result
                else -> error("Invalid offerInternal result $result")
            }
        }
    }
}
