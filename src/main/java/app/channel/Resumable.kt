/*
 * Two-step handoff: tryResume yields a token, then completeResume receives the element.
 */
package app.channel

import app.sync.LinkedListNode
import app.sync.Symbol

public interface Resumable<in E> {

    fun tryResume(element: E, otherOp: LinkedListNode.PrepareOp?): Symbol?

    fun completeResume(token: E)

    fun getResult(): Any?
}
