/*
 * Runs TranslateService under Robolectric against a local recognition server whose URL goes in
 * through translate.asr.url, with scripted microphone audio and calls made as an installed client
 * uid. Each test builds an engine through the service binder, sets zh to en with a mode and slice
 * time, registers the Client listener, drives recording and waits for the listener's text events.
 * Timeouts and retries advance by idling the main looper. Recognition runs on real threads, so
 * each wait polls with a 20 s limit.
 */
package app.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Looper;

import asr.AsrServer;

import com.coloros.translate.engine.IRtasrEngine;
import com.coloros.translate.engine.IRtasrListener;
import com.coloros.translate.engine.ITranslateServiceBinder;
import com.coloros.translate.engine.asr.SubtitleRecordPermissionActivity;
import com.coloros.translate.engine.info.AsrParams;
import com.coloros.translate.engine.info.AsrResult;
import com.coloros.translate.engine.info.AsrTranslateResult;
import com.coloros.translate.engine.service.TranslateService;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBinder;

import start.ClientApps;
import translate.util.RouteHelper;
import translate.util.ThreadPoolUtil;

/**
 * A client app binds TranslateService and recognises speech through the engines it hands out; the
 * recognition server is the stand-in AsrServer. Every call and callback crosses the binder through
 * the Proxy classes, so params and results are parcelled on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionTest {
    /**
     * Uid of the client app: setUp installs a package under it and makes binder calls report it as
     * the caller.
     */
    private static final int CLIENT = 10100;

    private final Client client = new Client();
    private final Voice voice = new Voice();
    private AsrServer server;
    private ServiceController<TranslateService> controller;
    private ITranslateServiceBinder service;
    /**
     * The engine binder as the service returned it, kept so tests can cast it to the RtAsrEngine
     * behind it.
     */
    private IBinder raw;

    @Before
    public void setUp() throws Exception {
        server = new AsrServer();
        // Points the service at this test's server; tearDown clears the property again.
        System.setProperty(RouteHelper.ASR_URL, server.url());
        ClientApps.publishSupplierList(2, ClientApps.install(CLIENT, "com.example.client"));
        ShadowAudioRecord.setSource(voice);
        controller = Robolectric.buildService(TranslateService.class).create();
        service = new ITranslateServiceBinder.Stub.Proxy(controller.get().onBind(new Intent()));
        // From here on, the service sees the installed client's uid as the calling uid.
        ShadowBinder.setCallingUid(CLIENT);
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        server.close();
        System.clearProperty(RouteHelper.ASR_URL);
        ShadowAudioRecord.clearSource();
    }

    private IRtasrEngine engine(String type, int mode, int sliceTime) throws Exception {
        // The type picks the audio source: recorder is the microphone, no recorder takes bytes
        // from the client, and screen needs projection consent.
        raw = service.generateRtasrEngine(type).asBinder();
        IRtasrEngine engine = new IRtasrEngine.Stub.Proxy(raw);
        AsrParams params = new AsrParams();
        params.fromLanguage = "zh";
        params.toLanguage = "en";
        params.mode = mode;
        // Silence limit in ms: with 300, idling 299 ms of looper time gives no timeout, and 1 ms
        // more gives status -3.
        params.sliceTime = sliceTime;
        engine.setConfig(params);
        engine.registerRtasrListener("client", new IRtasrListener.Stub.Proxy(client));
        return engine;
    }

    @Test
    public void microphoneSpeechIsRecognisedAndTranslatedWithPauseAndStop() throws Exception {
        IRtasrEngine engine = engine(AsrEngineFactoryImpl.TYPE_RECORDER, 0, 10000);
        engine.startRecord();
        client.await("start");
        // Script: 5 frames at 750 Hz, 5 at 850 Hz, then 3 silent frames, 13 × 40 ms = 520 ms. The
        // server answers this pair of tones with hi, showing h first as a partial.
        voice.say(750, 5, 850, 5, 0, 3);
        client.await("final 0 hi");
        client.await("translation 0 [en] HI");
        assertTrue(client.events.contains("partial 0 h"));
        // The microphone wrapper translates whole sentences only.
        assertFalse(client.events.contains("translation 0 [en] H"));
        // A volume is reported per read; tones of amplitude 8000 must peak above 60.
        assertTrue(client.loudest > 60);

        long paused = System.nanoTime();
        engine.pauseRecord();
        // Paused: the volume reports (one per 40 ms read) stop.
        for (int volumes = -1; volumes != client.volumes.get(); sleep(300)) {
            volumes = client.volumes.get();
            assertTrue(System.nanoTime() < paused + 20_000_000_000L);
        }
        engine.resumeRecord();
        // Second sentence, with no trailing silence: a partial ok arrives, but only stop() closes
        // the sentence.
        voice.say(1450, 5, 1050, 5);
        client.await("partial 1 ok");
        // stop() finalises the open sentence as final 1 ok and ends with onStop.
        engine.stop();
        client.await("final 1 ok");
        client.await("stop");
        assertTrue(server.commands.get(0).contains("\"language\":\"zh\""));
    }

    @Test
    public void audioPushedByTheClientIsRecognised() throws Exception {
        IRtasrEngine engine = engine(AsrEngineFactoryImpl.TYPE_NO_RECORDER, 0, 10000);
        engine.startRecord();
        client.await("start");
        // Pushed bytes are the same 16-bit PCM frames the scripted microphone produces.
        engine.sendAudioBytes(Voice.tone(750, 5));
        engine.sendAudioBytes(Voice.tone(850, 5));
        engine.stop();
        client.await("final 0 hi");
        client.await("translation 0 [en] HI");
        client.await("stop");
    }

    @Test
    public void aDeadListenerIsDroppedAndTheOthersStillHear() throws Exception {
        IRtasrEngine engine = engine(AsrEngineFactoryImpl.TYPE_NO_RECORDER, 0, 10000);
        AtomicInteger sends = new AtomicInteger();
        // A binder whose every call counts itself and throws DeadObjectException, as a client
        // whose process has died would.
        IBinder dead = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[]{IBinder.class},
                (proxy, method, args) -> {
                    sends.incrementAndGet();
                    throw new DeadObjectException();
                });
        ((RtAsrEngine) raw).registerRtasrListener("a", new IRtasrListener.Stub.Proxy(dead));
        engine.startRecord();
        client.await("start");
        engine.stop();
        client.await("stop");
        // Only the onStart call reaches the dead binder; after that failure the listener is
        // dropped, so onStop never reaches it.
        assertEquals(1, sends.get());
    }

    @Test
    public void silenceTimesOutAndNoNetworkIsReported() throws Exception {
        engine(AsrEngineFactoryImpl.TYPE_NO_RECORDER, 0, 300).startRecord();
        client.await("start");
        // 1 ms short of the 300 ms slice time; the real sleep gives the background threads time to
        // report a timeout if one were due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        sleep(200);
        assertFalse(client.events.contains("status -3"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        client.await("status -3");

        Context app = RuntimeEnvironment.getApplication();
        // With no active network, a new microphone session reports status -2.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        engine(AsrEngineFactoryImpl.TYPE_RECORDER, 0, 10000).startRecord();
        client.await("status -2");
    }

    @Test
    public void lostServerIsRetriedThenTheSessionStops() throws Exception {
        server.close();
        engine(AsrEngineFactoryImpl.TYPE_NO_RECORDER, 0, 10000).startRecord();
        // Each failed connection attempt reports status -1, and the next attempt comes after 2000
        // ms of looper time; no stop may arrive before the third failure.
        for (int retry = 1; retry <= 3; retry++) {
            client.await("status -1", retry);
            assertFalse(client.events.contains("stop"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        }
        client.await("stop");
        // Exactly three failures, then stop, with no fourth attempt.
        assertEquals(3, client.events.stream().filter("status -1"::equals).count());
    }

    @Test
    public void screenAudioAsksConsentAndReportsTheProjectionsEnd() throws Exception {
        engine(AsrEngineFactoryImpl.TYPE_SCREEN, 3, 10000).startRecord();
        Intent consent = null;
        // The consent activity may start after startRecord returns, so this polls for it for up to
        // 20 s.
        for (long end = System.nanoTime() + 20_000_000_000L; consent == null && System.nanoTime() < end; ) {
            consent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            sleep(20);
        }
        assertEquals(SubtitleRecordPermissionActivity.class.getName(), consent.getComponent().getClassName());
        SubtitleRecordPermissionActivity activity =
                Robolectric.buildActivity(SubtitleRecordPermissionActivity.class, consent).create().get();
        // The consent activity asks for a projection with startActivityForResult; the answer is a
        // Grant.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        Grant grant = new Grant();
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, grant.intent());
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // The capture record needs the system's audio policy, which this host refuses; the
        // projection is still watched, and its end from outside is reported as silence.
        CountDownLatch received = new CountDownLatch(1);
        ThreadPoolUtil.postRequest(received::countDown);
        assertTrue(received.await(20, TimeUnit.SECONDS));
        // The screen wrapper has registered a projection callback, and the helper holds the
        // granted projection.
        assertTrue(((ScreenAsrWrapper) ((RtAsrEngine) raw).wrapper).projectionCallback != null);
        assertTrue(MediaProjectionHelper.getCaptureConfig().getMediaProjection() != null);
        // Ends the projection from outside through the callback the fake projection captured in
        // start.
        grant.callback.onStop();
        client.await("status -3");
    }

    /** Real time: the recognizer, its server and the recorder run on their own threads. */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The client app's listener: each event as a line of text. */
    static class Client extends IRtasrListener.Stub {
        final List<String> events = new CopyOnWriteArrayList<>();
        final AtomicInteger volumes = new AtomicInteger();
        volatile double loudest;

        void await(String event) {
            await(event, 1);
        }

        void await(String event, int times) {
            // Polls every 10 ms for up to 20 s until event appears at least times times; events
            // are matched by equality, regardless of order.
            for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; ) {
                if (events.stream().filter(event::equals).count() >= times) {
                    return;
                }
                sleep(10);
            }
            fail("no \"" + event + "\" in " + events);
        }

        public void onRtasrResult(AsrResult r) {
            // sliceType 2 counts as final, anything else as partial; the line is followed by the
            // sentence index and the text.
            events.add((r.sliceType == 2 ? "final " : "partial ") + r.index + " " + r.voiceResult);
        }

        public void onTranslateResult(AsrTranslateResult r) {
            events.add("translation " + r.index + " " + r.translateResult);
        }

        public void onStart() {
            events.add("start");
        }

        public void onStop() {
            events.add("stop");
        }

        public void onStatus(int code, String message) {
            events.add("status " + code);
        }

        public void onVoiceData(byte[] buffer) {
        }

        public void onVoiceVolume(double volume) {
            volumes.incrementAndGet();
            loudest = Math.max(loudest, volume);
        }
    }

    /** What the microphone hears, 40 ms a read: the tones asked for, then silence. */
    static class Voice implements ShadowAudioRecord.AudioRecordSource {
        private final Queue<Integer> frames = new ArrayDeque<>();

        /** Pairs of pitch (Hz, 0 for silence) and number of 40 ms frames. */
        synchronized void say(int... script) {
            // Queues each pitch once per frame: say(750, 5, 0, 3) adds 750 five times, then 0
            // three times.
            for (int i = 0; i < script.length; i += 2) {
                for (int n = 0; n < script[i + 1]; n++) {
                    frames.add(script[i]);
                }
            }
        }

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            // One read every 40 ms, the real-time length of one 1280-byte frame.
            sleep(40);
            Integer hz;
            synchronized (this) {
                hz = frames.poll();
            }
            byte[] pcm = tone(hz == null ? 0 : hz, 1);
            System.arraycopy(pcm, 0, buffer, offset, Math.min(size, pcm.length));
            return size;
        }

        static byte[] tone(int hz, int frames) {
            // 1280 bytes per frame is 640 16-bit samples at 16000 per second, so one frame lasts
            // 40 ms.
            byte[] pcm = new byte[1280 * frames];
            for (int i = 0; i < pcm.length / 2; i++) {
                // Amplitude 8000; sample i falls at time i / 16000 s.
                int sample = (int) (8000 * Math.sin(2 * Math.PI * hz * i / 16000.0));
                pcm[2 * i] = (byte) sample;
                pcm[2 * i + 1] = (byte) (sample >> 8);
            }
            return pcm;
        }
    }

    /** The system's answer to the consent: a granted screen projection that may capture audio. */
    static class Grant {
        volatile IMediaProjectionCallback callback;

        Intent intent() {
            IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(Grant.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                        if (method.getName().equals("start")) {
                            // Keeps the callback passed to start, so the test can end the
                            // projection later.
                            callback = (IMediaProjectionCallback) args[0];
                        }
                        // Every other method returns true, 0 or null according to its return type,
                        // so the service's calls on the projection succeed.
                        return method.getReturnType() == boolean.class ? Boolean.TRUE
                                : method.getReturnType() == int.class ? (Object) 0 : null;
                    });
            Binder binder = new Binder();
            // attachInterface makes queryLocalInterface return the proxy, so the binder in the
            // extra unwraps to it within this process.
            binder.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
            return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        }
    }
}
