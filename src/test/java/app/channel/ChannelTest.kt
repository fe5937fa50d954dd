/*
 * Checks the receive, send and close behaviour of three channel kinds inside runBlocking.
 * Rendezvous sends wait for a receiver, and offer channels buffer everything and still drain after
 * close. Conflated channels keep only the latest element, and a close with a cause fails both
 * waiting receivers and later senders. Waits that could hang are bounded by a five-second
 * withTimeout.
 */
package app.channel

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.ClosedSendChannelException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: kotlinx probes android.os.Build when it rebuilds an exception, which must not
// happen outside the sandbox where later Robolectric tests would find that class broken.
@RunWith(RobolectricTestRunner::class)
class ChannelTest {
    /**
     * Returns the exception that block throws, and fails the test if block finishes normally. The
     * trailing throw only gives the compiler a Throwable-typed exit, since fail is not known to
     * never return.
     */
    private suspend fun <T> failure(block: suspend () -> T): Throwable {
        try {
            block()
        } catch (e: Throwable) {
            return e
        }
        fail("no failure")
        throw AssertionError()
    }

    @Test
    fun rendezvousSenderWaitsForReceiver() = runBlocking {
        val channel = RendezvousChannel<Int>()
        // UNDISPATCHED runs the sender at once on this thread up to its first suspension, so it is
        // already parked in send(1) when isCompleted is checked.
        val sent = launch(start = CoroutineStart.UNDISPATCHED) { for (i in 1..3) channel.send(i) }
        assertFalse(sent.isCompleted)
        withTimeout(5000) {
            assertEquals(listOf(1, 2, 3), List(3) { channel.receive() })
            sent.join()
        }
        assertTrue(channel.close())
        assertTrue(failure { channel.send(4) } is ClosedSendChannelException)
    }

    @Test
    fun offerChannelBuffersAllAndDrainsAfterClose() = runBlocking {
        val channel = OfferChannel<String>()
        for (s in listOf("a", "b", "c")) channel.send(s)
        assertTrue(channel.close())
        // Only the first close reports true; a repeated close returns false.
        assertFalse(channel.close())
        assertEquals(listOf("a", "b", "c"), List(3) { channel.receive() })
        assertTrue(failure { channel.receive() } is ClosedReceiveChannelException)
    }

    @Test
    fun conflatedChannelKeepsTheLastElement() = runBlocking {
        val channel = ConflatedChannel<Int>()
        // Each send overwrites the held element, so of 1, 2 and 3 only 3 is received.
        for (i in 1..3) channel.send(i)
        assertEquals(3, channel.receive())
        // The channel is empty again, so this receiver suspends until send(4) below wakes it.
        val waiting = async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) { channel.receive() }
        channel.send(4)
        assertEquals(4, withTimeout(5000) { waiting.await() })
    }

    @Test
    fun closeFailsWaitingReceivers() = runBlocking {
        val channel = OfferChannel<Int>()
        val cause = IllegalStateException("stop")
        // Started undispatched, the receiver is already suspended in receive before close runs, so
        // close has a waiter to fail.
        val waiting = async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) { failure { channel.receive() } }
        assertTrue(channel.close(cause))
        // kotlinx may hand over a copy of the cause with the receiver's stack trace
        assertEquals("stop", withTimeout(5000) { waiting.await() }.message)
        // After a close with a cause, send fails with that cause's message too.
        assertEquals("stop", failure { channel.send(1) }.message)
    }
}
