/*
 * Queued sender that holds its element and suspended continuation. A receiver calls tryResume to
 * claim the sender, which yields RESUME_TOKEN or null when the continuation cannot be resumed. It
 * then calls completeResume to resume the sender with Unit.
 */
package app.channel

import app.coroutine.CancellableContinuation
import app.coroutine.CoroutineTokens
import app.coroutine.DebugFlags
import app.coroutine.DebugStrings
import app.sync.LinkedListNode
import app.sync.Symbol

class SendElement(
    private val element: Any?,
    val continuation: CancellableContinuation<Unit>
) : SendOperation() {

    override fun tryResume(otherOp: LinkedListNode.PrepareOp?): Symbol? {
        val token = continuation.tryResume(Unit, null) ?: return null
        // The token check runs only when debug assertions are enabled.
        if (DebugFlags.assertionsEnabled() && token !== CoroutineTokens.RESUME_TOKEN) {
            throw AssertionError()
        }
        return CoroutineTokens.RESUME_TOKEN
    }

    override fun completeResume() = continuation.completeResume(CoroutineTokens.RESUME_TOKEN)

    override fun getElement(): Any? = element

    override fun toString(): String = "SendElement@${DebugStrings.hexAddress(this)}($element)"
}
