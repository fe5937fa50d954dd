/*
 * Static entry point that passes awaitCollect straight to AccessHelper and returns its result.
 */
package app.channel;

import app.callback.ResultCallback;

public final class FlowUtilsKt {
    public static final <E> Object awaitCollect(SuspendReceiver<? extends E> receiver, ResultCallback<? super E> continuation) {
        return AccessHelper.awaitCollect(receiver, continuation);
    }
}
