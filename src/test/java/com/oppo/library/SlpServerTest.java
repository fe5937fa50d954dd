/*
 * Exercises the SDK's startup and its offline translation server under Robolectric. Credentials
 * come either from a supplier list inserted into an update provider or straight through the
 * translate service, after which the native parts are expected to refuse with a licence error.
 * Server and queue callbacks run on other threads, so the IPauseListener pushes markers and
 * ErrorInfo objects into one queue and until() skips ahead to the one wanted. waitingIn() parks a
 * blocking call on its own thread until that thread waits.
 */
package com.oppo.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.Signature;
import android.net.Uri;
import app.supplier.SupplierListParser;
import com.coloros.translate.engine.service.TranslateService;
import com.nearme.romupdate.RomUpdateProvider;
import com.oppo.library.component.AgcComponent;
import com.oppo.library.component.OpusComponent;
import com.oppo.library.core.IBase;
import com.oppo.library.core.Queue;
import com.oppo.library.core.Server;
import com.oppo.library.core.IPauseListener;
import com.oppo.library.exception.ErrorInfo;
import com.oppo.library.exception.ErrorType;
import com.oppo.library.exception.SdkException;
import com.oppo.library.mt.Language;
import com.oppo.library.mt.Parameters;
import com.oppo.library.mt.TranslateOfflineServer;
import com.oppo.library.track.SlpTrack;
import com.sybetro.library.SlpContextWrapper;
import com.sybetro.library.SlpSdk;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import translate.util.SignatureUtils;

/** The SDK's start, its offline translation server and the licence check of its native parts. */
@RunWith(RobolectricTestRunner.class)
public class SlpServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds lifecycle markers as strings and errors as ErrorInfo objects, so until() can match a
     * string by equality or an error by its class.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    private final IPauseListener listener = new IPauseListener() {
        public void onPause() { events.add("pause"); }
        public void onResume() { events.add("resume"); }
        public void onStart() { events.add("start"); }
        public void onCompleted() { events.add("completed"); }
        public void onEnd() { events.add("end"); }
        public void onError(ErrorInfo error) { events.add(error); }
    };

    @Before
    public void startSdk() {
        Robolectric.setupContentProvider(SlpLibraryProvider.class, "com.coloros.translate.engine.SlpLibraryProvider");
    }

    private Object next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    /** Callbacks arrive asynchronously: waits for the first one that is wanted, whatever came before it. */
    private Object until(Object wanted) throws InterruptedException {
        // Each pass polls once: a Class matches by isInstance and anything else by equals, values
        // that do not match are dropped, and a null after the ten-second timeout fails through
        // assertNotNull. Waiting for "pause" over the queue start, pause consumes both and returns
        // "pause".
        Object o;
        while (!(wanted instanceof Class ? ((Class<?>) wanted).isInstance(o = next()) : wanted.equals(o = next()))) assertNotNull(o);
        return o;
    }

    @Test
    public void sdkTakesItsContextFromTheProviderAndCredentialsFromTheSupplierList() {
        // The provider registered in startSdk is expected to have given the SDK its wrapped
        // context.
        assertTrue(SlpSdk.getCONTEXT() instanceof SlpContextWrapper);
        assertTrue(SlpTrack.INSTANCE.findGlobalData("base_version"));

        Signature own = new Signature("own".getBytes());
        // Gives the app a known signing certificate so that its SHA256 digest can be written into
        // the authcode entry below.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{own};
        // The list's version 2 matches the row's version column, and the authcode is keyed by the
        // app's signature digest; the credentials asserted below are expected to come from it.
        String xml = "<suppliers><version>2</version><item supplier=\"institute\" enable=\"true\" default=\"true\"/>"
                + "<authcode sha256=\"" + SignatureUtils.digestSignature(own, "SHA256") + "\" key=\"k1\" token=\"t1\" code=\"c1\"/></suppliers>";
        Robolectric.setupContentProvider(RomUpdateProvider.class, RomUpdateProvider.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("filtername", "apps_translate_service_supplier");
        row.put("version", 2);
        row.put("xml", xml);
        app.getContentResolver().insert(Uri.parse("content://" + RomUpdateProvider.AUTHORITY + "/update_list"), row);
        // Drops the shared parser instance so the next parse starts from the row just inserted.
        SupplierListParser.sInstance = null;
        // create() runs the service's onCreate before initVerifier reads the supplier list.
        Robolectric.buildService(TranslateService.class).create().get().initVerifier();
        assertEquals("k1 t1 c1", SlpSdk.getAppKey() + " " + SlpSdk.getSecretKey() + " " + SlpSdk.getCode());
    }

    @Test
    public void offlineTranslationEndsInTheLicenceRefusal() throws Exception {
        Robolectric.buildService(TranslateService.class).get().onAuthCredentials("key", "token", "code");
        // Places a model file under the directory later passed to setModelPath.
        File model = new File(app.getFilesDir(), "mt/model/zhen/model.conf");
        model.getParentFile().mkdirs();
        Files.write(model.toPath(), "model".getBytes());
        TranslateOfflineServer server = TranslateOfflineServer.INSTANCE.create();
        server.setModelPath(new File(app.getFilesDir(), "mt").getPath());
        server.setListener(listener);
        Parameters query = new Parameters("你好", Language.CHINESE, Language.ENGLISH);
        // Before start the server is expected to refuse the request without calling back.
        assertFalse(server.translate(query, results -> fail()));
        server.start();
        until("start");
        // Asked on another thread with a ten-second limit, so a translate that blocks fails the
        // test instead of hanging it.
        boolean translated = Executors.newSingleThreadExecutor()
                .submit(() -> server.translate(query, results -> fail())).get(10, TimeUnit.SECONDS);
        assertFalse(translated);
        // The refusal reaches the listener as an ErrorInfo whose type code is -10001; earlier
        // markers are skipped.
        assertEquals(-10001, ((ErrorInfo) until(ErrorInfo.class)).getType().getCode());
        // The code given to onAuthCredentials is expected as the first line of code.dl in the
        // app's data directory.
        assertEquals("code", Files.readAllLines(new File(app.getDataDir(), "code.dl").toPath()).get(0));
        server.release();
    }

    @Test
    public void agcAndOpusStopAtTheLicenceRefusal() {
        Robolectric.buildService(TranslateService.class).get().onAuthCredentials("key", "token", "code");
        for (IBase.IByteComponent c : new IBase.IByteComponent[]{new AgcComponent(), new OpusComponent()}) {
            try {
                // Each component is expected to throw on init; the cast below fails the test if
                // the exception is not an SdkException.
                c.initComponent();
                fail();
            } catch (Exception e) {
                assertEquals(ErrorType.DEFAULT_AUTH_ERROR, ((SdkException) e).getErr());
            }
        }
    }

    @Test
    public void serverGoesThroughItsLifecycleAndTellsTheListener() throws Exception {
        TranslateOfflineServer server = TranslateOfflineServer.INSTANCE.create();
        server.setListener(listener);
        // Pause and resume before start are expected not to move the server; until("start") skips
        // anything they report.
        server.pause();
        server.resume();
        server.start();
        until("start");
        assertEquals(IBase.STATE.STATE_START, server.getState());
        server.pause();
        until("pause");
        assertEquals(IBase.STATE.STATE_PAUSE, server.getState());
        server.resume();
        until("resume");
        server.stop();
        until("completed");
        assertEquals(IBase.STATE.STATE_STOP, server.getState());
        server.release();
        // After release, create() is expected to return a new instance.
        assertNotSame(server, TranslateOfflineServer.INSTANCE.create());
        // A bare Server with no engine and no default action is expected to release without
        // throwing.
        new Server() {
            public String getServerTag() { return "plain"; }
            public IBase.IActionReadObj createDefaultDataAction() { return null; }
            public Server.Engine createEngine() { return null; }
        }.release();
    }

    @Test
    public void translationAskedWhileStoppingReturnsFalse() throws Exception {
        TranslateOfflineServer server = TranslateOfflineServer.INSTANCE.create();
        server.setListener(listener);
        server.start();
        until("start");
        server.pause();
        until("pause");
        // Translating while paused blocks, and waitingIn returns once the calling thread waits.
        FutureTask<Boolean> asked = new FutureTask<>(() -> server.translate(new Parameters("你好", Language.CHINESE, Language.ENGLISH), results -> fail()));
        waitingIn(asked);
        server.stop();
        // stop() is expected to wake the waiting call, which then returns false.
        assertFalse(asked.get(10, TimeUnit.SECONDS));
        server.release();
    }

    @Test
    public void pausedQueueLetsOthersInWhileAConsumerWaits() throws Exception {
        Queue<String> queue = new Queue<>(2);
        queue.pause();
        FutureTask<String> got = new FutureTask<>(queue::get);
        waitingIn(got);
        // clear() from another thread has to finish within five seconds while the consumer waits,
        // so a waiting get() does not lock others out of the queue.
        Executors.newSingleThreadExecutor().submit(queue::clear).get(5, TimeUnit.SECONDS);
        queue.resume();
        queue.put("a");
        assertEquals("a", got.get(5, TimeUnit.SECONDS));
    }

    /** Runs the task on its own thread and returns once that thread waits. */
    private static void waitingIn(FutureTask<?> task) throws InterruptedException {
        Thread t = new Thread(task);
        t.start();
        // Polls up to 500 times at 10 ms, five seconds in all. Thread.State ranks NEW, RUNNABLE,
        // BLOCKED, WAITING, TIMED_WAITING, TERMINATED, so a thread blocked on a monitor keeps the
        // loop going.
        for (int i = 0; i < 500 && t.getState().compareTo(Thread.State.WAITING) < 0; i++) Thread.sleep(10);
        // TERMINATED also ranks above WAITING, so isAlive rules out a task that already finished;
        // the message shows the state seen.
        assertTrue(t.getState().toString(), t.isAlive() && t.getState().compareTo(Thread.State.WAITING) >= 0);
    }
}
