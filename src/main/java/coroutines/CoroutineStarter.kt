/*
 * Starts coroutines through their context's dispatcher by wrapping the block or continuation in an
 * intercepted continuation and resuming it cancellably with Unit. If starting throws, the
 * exception is passed to completion as a failure instead of reaching the caller.
 */
@file:OptIn(InternalCoroutinesApi::class)

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * @param start 需要启动的协程
 */
// ============ Start a coroutine with completion ===============
fun startSuspend(start: Continuation<Unit>, completion: Continuation<*>) {
    try {
        start.intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}

/**
 * 根据传入的参数启动协程
 * @param start 启动逻辑
 * @param completion 运行结果的回调（成功/失败）
 */
fun <T> startCoroutine(start: suspend () -> T, completion: Continuation<T>) {
    try {
        // createCoroutineUnintercepted makes completion the coroutine's completion, so the block's
        // eventual result or exception is delivered to it.
        start.createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}

/**
 * 启动协程，并将泛型为R的参数传入
 */
fun <R, T> startCoroutineWithReceiver(start: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    try {
        start.createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}
