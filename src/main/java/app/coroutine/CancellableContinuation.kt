package app.coroutine

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** A suspended caller that a channel node resumes in two steps: tryResume, then completeResume. */
interface CancellableContinuation<in T> : Continuation<T> {
    /** RESUME_TOKEN if this call won the right to resume, null if already resumed or cancelled. */
    fun tryResume(value: T, idempotent: Any?): Any?

    fun completeResume(token: Any)
}

/** Suspends the caller and hands [block] a [CancellableContinuation] over kotlinx's own. */
suspend inline fun <T> suspendCancellable(crossinline block: (CancellableContinuation<T>) -> Unit): T =
    suspendCancellableCoroutine { block(CancellableContinuationAdapter(it)) }

@OptIn(InternalCoroutinesApi::class)
class CancellableContinuationAdapter<T>(private val delegate: kotlinx.coroutines.CancellableContinuation<T>) :
    CancellableContinuation<T> {
    private var token: Any? = null

    override val context: CoroutineContext
        get() = delegate.context

    override fun resumeWith(result: Result<T>) = delegate.resumeWith(result)

    override fun tryResume(value: T, idempotent: Any?): Any? {
        token = delegate.tryResume(value, idempotent) ?: return null
        return CoroutineTokens.RESUME_TOKEN
    }

    override fun completeResume(token: Any) = delegate.completeResume(this.token!!)
}
