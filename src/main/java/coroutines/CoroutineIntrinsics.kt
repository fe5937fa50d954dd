/*
 * Runs a suspend block directly on the calling thread instead of dispatching it, either with or
 * without a receiver. The block is invoked with a debug-probe proxy of the completion while the
 * completion's context is installed in the thread context. That context is restored in a finally
 * block even if the block throws. A direct result or a thrown exception is delivered to the proxy
 * at once; if the block suspends, resuming is left to it.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import threadcontext.restoreThreadContext
import threadcontext.updateThreadContext

// ============ Start a coroutine without dispatching ===============

/**
 * 被block（T的返回值）指向[completion]，并且value就是T的返回值
 * @param start 需要运行的协程
 */
internal fun <T> startCoroutineUndispatched(start: suspend () -> T, completion: Continuation<T>) {
    val proxy = debugprobes.probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val old = context.updateThreadContext(null)
        try {
            (start as Function1<Continuation<T>, Any?>).invoke(proxy)
        } finally {
            context.restoreThreadContext(old)
        }
    } catch (e: Throwable) {
        proxy.resumeWith(Result.failure(e))
        return
    }

    // COROUTINE_SUSPENDED means the block will resume the proxy later itself, so resuming here as
    // well would complete it twice.
    if (value !== COROUTINE_SUSPENDED) {
        proxy.resumeWith(Result.success(value as T))
    }
}

internal fun <R, T> startCoroutineUndispatchedWithReceiver(start: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    val proxy = debugprobes.probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val old = context.updateThreadContext(null)
        try {
            (start as Function2<R, Continuation<T>, Any?>).invoke(receiver, proxy)
        } finally {
            context.restoreThreadContext(old)
        }
    } catch (e: Throwable) {
        proxy.resumeWith(Result.failure(e))
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        proxy.resumeWith(Result.success(value as T))
    }
}
