/*
 * Acts as both a queued sender and a waiting receiver that always resumes at once, so whichever of
 * takeValue or offerValue meets it gets the node itself back as its result.
 */
package app.channel

import app.coroutine.CoroutineTokens
import app.sync.LinkedListNode
import app.sync.Symbol
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.ClosedSendChannelException

/** The last node of a closed channel's queue; senders and receivers that meet it fail. */
class ClosedNode<in E>(val closeCause: Throwable?) : SendOperation(), Resumable<E> {
    /**
     * With no close cause, each read builds a new exception.
     */
    val sendException: Throwable
        get() = closeCause ?: ClosedSendChannelException("Channel was closed")

    val receiveException: Throwable
        get() = closeCause ?: ClosedReceiveChannelException("Channel was closed")

    override fun tryResume(otherOp: LinkedListNode.PrepareOp?): Symbol = CoroutineTokens.RESUME_TOKEN

    override fun completeResume() {}

    /**
     * Returning the node lets takeValue report the close to receive, which tests the result with
     * "is ClosedNode".
     */
    override fun getElement(): Any = this

    override fun tryResume(element: E, otherOp: LinkedListNode.PrepareOp?): Symbol = CoroutineTokens.RESUME_TOKEN

    override fun completeResume(token: E) {}

    override fun getResult(): Any = this

    override fun toString(): String = "Closed[$closeCause]"
}
