/*
 * Pending send: a receiver claims it with tryResume, then calls completeResume.
 */
package app.channel

import app.sync.LinkedListNode
import app.sync.Symbol

public abstract class SendOperation : LinkedListNode() {

    abstract fun tryResume(otherOp: LinkedListNode.PrepareOp?): Symbol?

    abstract fun completeResume()

    abstract fun getElement(): Any?

}
