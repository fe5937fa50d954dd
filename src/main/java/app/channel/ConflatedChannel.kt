/*
 * Keeps at most one buffered element: a new element either goes straight to a waiting receiver or
 * replaces whatever sits in the single slot, so older undelivered elements are dropped. The lock
 * guards both the slot and the receiver queue. offerValue checks for closure, hands off or stores
 * under that lock, and finishes resuming the chosen receiver after releasing it. takeValue empties
 * the slot, or reports the closed node or POLL_FAILED when there is nothing to take.
 */
package app.channel

import app.coroutine.CoroutineTokens
import app.coroutine.DebugFlags
import app.sync.Symbol
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * 只缓存最后一个消息
 */
public open class ConflatedChannel<E> : AbstractChannel<E>() {


    val lock = ReentrantLock()

    var value: Any? = EMPTY

    final override fun isBufferAlwaysEmpty(): Boolean = false

    final override fun isBufferAlwaysFull(): Boolean = false

    final override fun isBufferFull(): Boolean = false

    final override fun isBufferEmpty(): Boolean = value === EMPTY

    /**
     * Enqueueing a receiver takes the same lock as offering, so the two cannot interleave.
     */
    override fun addToQueue(node: ReceiveNode<E>): Boolean = lock.withLock { super.addToQueue(node) }

    /**
     * 添加数据
     */
    override fun offerValue(element: E): Any? {
        var result: Resumable<E>? = null

        lock.withLock {
            closedNode()?.let { return it }

            // Receivers are only looked for while the slot is empty; a stored value is simply
            // overwritten below.
            if (value === EMPTY) {
                while (true) {
                    result = takeFirstReceiver()
                    if (result == null) break
                    if (result is ClosedNode<*>) {
                        return result as ClosedNode<*>
                    }
                    // A null token means this receiver did not accept the element, so the loop
                    // moves on to the next one.
                    val token = result!!.tryResume(element, otherOp = null)
                    if (token != null) {
                        if (DebugFlags.assertionsEnabled() && token !== CoroutineTokens.RESUME_TOKEN) {
                            throw AssertionError()
                        }
                        break
                    }

                }

                // No receiver accepted, so the element is parked in the slot.
                if (result == null) {
                    value = element
                    return OFFER_SUCCESS
                }
            } else {
                value = element
                return OFFER_SUCCESS
            }
        }


        // The receiver that accepted the element is completed outside the lock.
        result!!.completeResume(element)
        return result!!.getResult()
    }

    override fun takeValue(): Any? {
        var result: Any?

        lock.withLock {
            // The closed node takes priority over POLL_FAILED only once the slot is empty, so a
            // stored value is still handed out after close.
            if (value === EMPTY) {
                return closedNode() ?: POLL_FAILED
            }
            result = value
            value = EMPTY
        }


        return result
    }

    override fun bufferDebugString(): String = "(value=$value)"

    companion object {
        @JvmField
        val EMPTY = Symbol("EMPTY")
    }
}
