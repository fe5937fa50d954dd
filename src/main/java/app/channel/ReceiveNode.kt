/*
 * Base for queued receivers, whose resumption always reports OFFER_SUCCESS.
 */
package app.channel

import app.sync.LinkedListNode

public abstract class ReceiveNode<in E> : LinkedListNode(), Resumable<E> {

    override fun getResult(): Any? = OFFER_SUCCESS

    abstract fun resumeClosed(closed: ClosedNode<*>)
}
