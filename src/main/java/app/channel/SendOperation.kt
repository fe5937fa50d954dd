package app.channel

import app.sync.LockFreeLinkedListNode
import app.sync.Symbol

public abstract class SendOperation : LockFreeLinkedListNode() {

    /**
     * Null means the sender could not be resumed; otherwise completeResume must follow.
     */
    abstract fun tryResume(otherOp: LockFreeLinkedListNode.PrepareOp?): Symbol?

    abstract fun completeResume()

    abstract fun getElement(): Any?

}
