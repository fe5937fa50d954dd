/*
 * Drives awaitCollect on an OfferChannel through the raw continuation protocol, with a
 * hand-written callback standing in for a coroutine. On an empty channel the call returns
 * COROUTINE_SUSPENDED, and the later send resumes that callback. A buffered element comes straight
 * back as the return value. Closing the channel fails a suspended collector.
 */
package app.channel;

import static org.junit.Assert.*;

import app.callback.ResultCallback;
import kotlin.Result;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.ClosedReceiveChannelException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric, as in ChannelTest: the close below makes kotlinx probe android.os.Build.
@RunWith(RobolectricTestRunner.class)
public class AwaitCollectTest {
    /**
     * Keeps whatever resumeWith hands it, unchanged: a plain element on success or a
     * Result.Failure box on failure, so the assertions inspect the raw object.
     */
    static class Callback<T> implements ResultCallback<T> {
        Object result;

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
        }
    }

    @Test
    public void awaitCollectSuspendsUntilAnElementComes() {
        OfferChannel<String> channel = new OfferChannel<>();
        Callback<String> callback = new Callback<>();
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), FlowUtilsKt.awaitCollect(channel, callback));
        assertNull(callback.result);

        // The send goes straight to the suspended collector, so the callback holds the bare
        // element rather than a wrapper.
        channel.send("first", new Callback<>());
        assertEquals("first", callback.result);

        channel.send("second", new Callback<>());
        // An element already waiting in the channel comes back as the call's return value, and the
        // call does not suspend.
        assertEquals("second", FlowUtilsKt.awaitCollect(channel, new Callback<String>()));

        Callback<String> closed = new Callback<>();
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), FlowUtilsKt.awaitCollect(channel, closed));
        channel.close(null);
        assertTrue(closed.result instanceof Result.Failure);
        assertTrue(((Result.Failure) closed.result).exception instanceof ClosedReceiveChannelException);
    }
}
