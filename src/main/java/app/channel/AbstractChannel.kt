package app.channel

import app.coroutine.CancellableContinuation
import app.coroutine.CoroutineTokens
import app.coroutine.DebugStrings
import app.coroutine.suspendCancellable
import app.sync.LinkedListNode
import app.sync.Symbol
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * A channel whose queue holds either waiting receivers or senders (queued or buffered), and
 * finally a [ClosedNode] once closed. The queue is changed only under its head's monitor.
 */
public abstract class AbstractChannel<E> : SuspendReceiver<E> {
    protected val queue = LinkedListNode()

    /** The buffer is always empty: elements only pass through the queue. */
    protected abstract fun isBufferAlwaysEmpty(): Boolean

    /** The buffer is always full: every sender waits for a receiver. */
    protected abstract fun isBufferAlwaysFull(): Boolean

    /** The buffer is full now. */
    protected abstract fun isBufferFull(): Boolean

    /** The buffer is empty now. */
    protected abstract fun isBufferEmpty(): Boolean

    protected open fun bufferDebugString(): String = ""

    /** The close marker, if the channel is closed. */
    protected fun closedNode(): ClosedNode<*>? = synchronized(queue) { queue.prev as? ClosedNode<*> }

    /** Removes and returns the first waiting receiver, or returns the close marker left in place. */
    @Suppress("UNCHECKED_CAST")
    protected fun takeFirstReceiver(): Resumable<E>? = synchronized(queue) {
        when (val first = queue.next) {
            is ClosedNode<*> -> first as Resumable<E>
            is ReceiveNode<*> -> first.also { it.remove() } as Resumable<E>
            else -> null
        }
    }

    /** Buffers [element] at the end of the queue; null if done, else the receiver or close marker found last. */
    protected fun sendBuffered(element: E): Any? = synchronized(queue) {
        val last = queue.prev
        if (last is Resumable<*>) return last
        queue.addLast(SendBuffered(element))
        null
    }

    /** Queues a waiting receiver; false if senders or the close marker are queued, or the buffer has elements. */
    protected open fun addToQueue(node: ReceiveNode<E>): Boolean = synchronized(queue) {
        if (queue.prev is SendOperation || !isBufferEmpty()) return false
        queue.addLast(node)
        true
    }

    /** Hands [element] to the first waiting receiver: OFFER_SUCCESS, OFFER_FAILED or the close marker. */
    protected open fun offerValue(element: E): Any? {
        while (true) {
            val receiver = takeFirstReceiver() ?: return OFFER_FAILED
            if (receiver.tryResume(element, null) != null) {
                receiver.completeResume(element)
                return receiver.getResult()
            }
        }
    }

    /** Takes from the first queued sender: its element, POLL_FAILED or the close marker. */
    protected open fun takeValue(): Any? {
        while (true) {
            val sender = synchronized(queue) {
                when (val first = queue.next) {
                    is ClosedNode<*> -> first
                    is SendOperation -> first.also { it.remove() }
                    else -> null
                }
            } ?: return POLL_FAILED
            if (sender.tryResume(null) != null) {
                sender.completeResume()
                return sender.getElement()
            }
        }
    }

    /** Queues a waiting sender: null if queued, else a receiver or close marker found, or ENQUEUE_FAILED. */
    private fun enqueueSend(send: SendOperation): Any? = synchronized(queue) {
        val last = queue.prev
        if (last is Resumable<*>) return last
        if (!isBufferAlwaysEmpty() && !isBufferFull()) return ENQUEUE_FAILED
        queue.addLast(send)
        null
    }

    public suspend fun send(element: E) {
        if (offerValue(element) === OFFER_SUCCESS) return
        suspendCancellable<Unit> { cont ->
            while (true) {
                val enqueued = enqueueSend(SendElement(element, cont))
                if (enqueued == null) return@suspendCancellable
                if (enqueued is ClosedNode<*>) return@suspendCancellable cont.resumeWithException(enqueued.sendException)
                val result = offerValue(element)
                if (result === OFFER_SUCCESS) return@suspendCancellable cont.resume(Unit)
                if (result is ClosedNode<*>) return@suspendCancellable cont.resumeWithException(result.sendException)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    public override suspend fun receive(): E {
        val result = takeValue()
        if (result !== POLL_FAILED && result !is ClosedNode<*>) return result as E
        return suspendCancellable { cont ->
            val node = ReceiveElement(cont)
            while (true) {
                if (addToQueue(node)) return@suspendCancellable
                val taken = takeValue()
                if (taken is ClosedNode<*>) return@suspendCancellable node.resumeClosed(taken)
                if (taken !== POLL_FAILED) return@suspendCancellable cont.resume(taken as E)
            }
        }
    }

    /** Closes the channel; waiting receivers fail, queued elements can still be received. False if already closed. */
    public fun close(cause: Throwable? = null): Boolean {
        val closed = ClosedNode<E>(cause)
        val receivers = ArrayList<ReceiveNode<*>>()
        synchronized(queue) {
            if (queue.prev is ClosedNode<*>) return false
            queue.addLast(closed)
            while (true) {
                val node = closed.prev as? ReceiveNode<*> ?: break
                node.remove()
                receivers.add(node)
            }
        }
        receivers.forEach { it.resumeClosed(closed) }
        return true
    }

    override fun toString(): String = "${javaClass.simpleName}@${DebugStrings.hexAddress(this)}${bufferDebugString()}"

    private class SendBuffered(private val element: Any?) : SendOperation() {
        override fun tryResume(otherOp: LinkedListNode.PrepareOp?): Symbol = CoroutineTokens.RESUME_TOKEN

        override fun completeResume() {}

        override fun getElement(): Any? = element
    }

    private class ReceiveElement<E>(private val cont: CancellableContinuation<E>) : ReceiveNode<E>() {
        override fun tryResume(element: E, otherOp: LinkedListNode.PrepareOp?): Symbol? =
            if (cont.tryResume(element, null) != null) CoroutineTokens.RESUME_TOKEN else null

        override fun completeResume(token: E) = cont.completeResume(CoroutineTokens.RESUME_TOKEN)

        override fun resumeClosed(closed: ClosedNode<*>) = cont.resumeWithException(closed.receiveException)
    }
}
