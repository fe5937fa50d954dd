package app.sync

/**
 * Node of a doubly linked list whose head is a node linked to itself. Whoever changes the list
 * holds the head's monitor.
 */
open class LinkedListNode {
    var next: LinkedListNode = this
        private set
    var prev: LinkedListNode = this
        private set

    /** Links [node] in before this head, i.e. at the end of the list. */
    fun addLast(node: LinkedListNode) {
        node.prev = prev
        node.next = this
        prev.next = node
        prev = node
    }

    /** Unlinks this node; false if it was not linked. */
    fun remove(): Boolean {
        if (next === this) return false
        prev.next = next
        next.prev = prev
        next = this
        prev = this
        return true
    }

    /** The prepare step of a two-phase resume; the channels here resume in one step and pass null. */
    open class PrepareOp
}
