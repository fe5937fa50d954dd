package app.channel

import app.sync.LockFreeLinkedListNode

public abstract class ReceiveNode<in E> : LockFreeLinkedListNode(), Resumable<E> {

    /**
     * Always OFFER_SUCCESS, which offerValue returns after completeResume.
     */
    override fun getResult(): Any? = OFFER_SUCCESS

    abstract fun resumeClosed(closed: ClosedNode<*>)
}
