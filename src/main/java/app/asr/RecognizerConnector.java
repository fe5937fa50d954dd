/*
 * Each connector owns one HandlerThread, started in the constructor, and one Handler on its
 * looper. createTask hands that Handler to every RecognizerTask it makes. The tasks post START,
 * STOP and DATA messages, and handleMessage dispatches them to startSync, stopSync and
 * sendAudioSync, so all tasks of one connector run serialized on that single thread. release ends
 * the thread; a connector is not reusable afterwards.
 */
package app.asr;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.coloros.translate.engine.asr.AbstractRtAsrWrapperListener;

/**
 * The connector of a recognition session: one thread on which every recognizer it creates starts,
 * stops and sends audio, in the order those were asked for.
 */
public class RecognizerConnector {
    public final Context context;
    public final HandlerThread thread;
    public final Handler handler;

    public RecognizerConnector(Context context) {
        this.context = context;
        thread = new HandlerThread("asr_connector");
        thread.start();
        // getLooper waits until the started thread has prepared its looper, so the handler is
        // always bound to a live looper.
        handler = new Handler(thread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    public RecognizerTask createTask(AbstractRtAsrWrapperListener listener) {
        return new RecognizerTask(context, listener, handler);
    }

    public Thread.State getThreadState() {
        return thread.getState();
    }

    /**
     * Work already due still runs; delayed work (slice timer, keep-alive) is dropped.
     */
    public void release() {
        // The flag is raised before quitting, so code that checks isQuit sees the handler as
        // finished once the thread stops accepting work.
        handler.isQuit = true;
        thread.quitSafely();
    }

    public static class Handler extends android.os.Handler {
        private static final int START = 1;
        private static final int STOP = 2;
        private static final int DATA = 3;

        public volatile boolean isQuit;

        public Handler(Looper looper) {
            super(looper);
        }

        public void sendStart(RecognizerTask recognizer) {
            obtainMessage(START, recognizer).sendToTarget();
        }

        public void sendStop(RecognizerTask recognizer) {
            obtainMessage(STOP, recognizer).sendToTarget();
        }

        public void sendData(RecognizerTask recognizer, byte[] data) {
            // A Message carries only one obj, so the task and its bytes travel together as a Pair.
            obtainMessage(DATA, new Pair<>(recognizer, data)).sendToTarget();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    ((RecognizerTask) msg.obj).startSync();
                    break;
                case STOP:
                    ((RecognizerTask) msg.obj).stopSync();
                    break;
                case DATA:
                    Pair<RecognizerTask, byte[]> data = (Pair<RecognizerTask, byte[]>) msg.obj;
                    data.first.sendAudioSync(data.second);
                    break;
                // Messages with an unknown what are ignored.
                default:
                    break;
            }
        }
    }
}
