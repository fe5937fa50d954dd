/*
 * Checks the package's coroutine start helpers, with and without a receiver, dispatched and
 * undispatched. Completion is a Continuation whose context may carry a single-thread executor
 * dispatcher and whose future the test reads back. Each case shows which thread ran the block and
 * whether a value or an exception arrived.
 */
package coroutines

import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class CoroutineStarterTest {
    /**
     * The context defaults to empty, meaning no dispatcher; tests pass one whenever the running
     * thread matters.
     */
    private class Completion<T>(override val context: CoroutineContext = EmptyCoroutineContext) : Continuation<T> {
        val result = CompletableFuture<Result<T>>()
        override fun resumeWith(result: Result<T>) {
            this.result.complete(result)
        }

        /**
         * Waits at most five seconds, so a continuation that is never resumed fails with a
         * timeout.
         */
        fun get(): Result<T> = result.get(5, TimeUnit.SECONDS)
    }

    @Test
    fun startedCoroutinesCompleteWithValueOrFailure() {
        val executor = Executors.newSingleThreadExecutor()
        try {
            val dispatcher = executor.asCoroutineDispatcher()
            val caller = Thread.currentThread()
            val ran = Completion<Thread>(dispatcher)
            startCoroutine({ Thread.currentThread() }, ran)
            // The block returns its own thread, which is expected to be the executor's and not the
            // test thread.
            assertNotSame(caller, ran.get().getOrThrow())

            val withReceiver = Completion<Int>(dispatcher)
            // 41 becomes the receiver this, so the block returns 42.
            startCoroutineWithReceiver<Int, Int>({ this + 1 }, 41, withReceiver)
            assertEquals(42, withReceiver.get().getOrThrow())

            val failed = Completion<Int>()
            // The thrown exception is expected to arrive as a failed Result rather than escape the
            // call.
            startCoroutine<Int>({ throw IllegalArgumentException("bad") }, failed)
            assertEquals("bad", failed.get().exceptionOrNull()!!.message)
        } finally {
            executor.shutdown()
        }
    }

    @Test
    fun undispatchedCoroutinesRunInTheCallerThread() {
        val executor = Executors.newSingleThreadExecutor()
        try {
            val dispatcher = executor.asCoroutineDispatcher()
            val ran = Completion<Thread>(dispatcher)
            // The block never suspends, so when started undispatched it runs wholly in the
            // caller's thread despite the dispatcher.
            startCoroutineUndispatched({ Thread.currentThread() }, ran)
            assertSame(Thread.currentThread(), ran.get().getOrThrow())

            val withReceiver = Completion<String>(dispatcher)
            startCoroutineUndispatchedWithReceiver<String, String>({ "$this!" }, "hi", withReceiver)
            assertEquals("hi!", withReceiver.get().getOrThrow())

            val failed = Completion<Int>(dispatcher)
            startCoroutineUndispatched<Int>({ throw IllegalStateException("bad") }, failed)
            assertEquals("bad", failed.get().exceptionOrNull()!!.message)
        } finally {
            executor.shutdown()
        }
    }
}
