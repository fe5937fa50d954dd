/*
 * Covers small helpers: StatisticsUtils passing events to StatisticsAgent, CrashHandler logging a
 * crash and chaining to the handler it replaced, SignatureUtils hashing a package's certificate
 * and plain strings, and BundleCursor carrying a binder in its extras. Each test sets up the
 * process-wide state it reads.
 */
package translate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import app.binder2.BinderProvider;
import app.cursor2.BundleCursor;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import start.ClientApps;
import statistics.StatisticsAgent;

@RunWith(RobolectricTestRunner.class)
public class SmallUtilsTest {
    /**
     * Robolectric gives each test a new application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eventsGoToTheAgentUnderTheAppId() {
        // EVENTS is static and outlives a test, so it is emptied before counting.
        StatisticsAgent.EVENTS.clear();
        StatisticsUtils.onEvent(app, "translate_done", Collections.singletonMap("lang", "en"));
        // The null-context event and the launch call add nothing, so only translate_done is
        // expected.
        StatisticsUtils.onEvent(null, "dropped", null);
        StatisticsUtils.onCommonLaunch(null);

        assertEquals(1, StatisticsAgent.EVENTS.size());
        StatisticsAgent.Event event = StatisticsAgent.EVENTS.get(0);
        assertEquals("2014702", event.appId);
        assertEquals("translate_done", event.eventId);
        assertEquals("en", event.values.get("lang"));
    }

    @Test
    public void crashIsLoggedThenPassedToTheEarlierHandler() throws InterruptedException {
        // Saved so the finally block restores it; the default handler is shared by the whole JVM.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // Stands in for the earlier handler; a crash only reaches this list if CrashHandler passes
        // it on.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            new CrashHandler();
            IllegalStateException crash = new IllegalStateException("boom");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // The 5 s timeout makes a hung thread fail the assertion instead of blocking the run.
            thread.join(5000);
            assertEquals(Collections.singletonList(crash), passedOn);
            // The crash must be logged at ERROR level under this tag, with the very same throwable
            // attached.
            ShadowLog.LogItem logged = ShadowLog.getLogsForTag("TranService-CrashHandler").get(0);
            assertEquals(Log.ERROR, logged.type);
            assertSame(crash, logged.throwable);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void signatureHashIsUpperHexOfTheFirstCertificate() throws Exception {
        Signature signature = ClientApps.install(10300, "com.example.signed");
        // SHA-256 of the certificate bytes as 64 upper-case hex digits. Signum 1 reads the digest
        // as unsigned, and %064X restores the leading zeros that BigInteger drops.
        String expected = String.format("%064X",
                new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())));
        assertEquals(expected, SignatureUtils.getSignatureHash(app, "com.example.signed", "SHA256"));
        // An unaccepted algorithm name and an uninstalled package both give the text "error!"
        // rather than an exception.
        assertEquals("error!", SignatureUtils.getSignatureHash(app, "com.example.signed", "SHA-512"));
        assertEquals("error!", SignatureUtils.getSignatureHash(app, "com.example.missing", "SHA256"));
        // String hashes are lowercase and take the hyphenated names only.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                SignatureUtils.hashString("abc", "SHA-256"));
        // Unlike getSignatureHash, which accepts "SHA256", hashString gives null for it.
        assertNull(SignatureUtils.hashString("abc", "SHA256"));
    }

    @Test
    public void aBinderIsHandedOnInTheCursorExtras() {
        IBinder engine = new Binder();
        // Hands out the binder for "engine" only, and null for any other name.
        BinderProvider provider = name -> "engine".equals(name) ? engine : null;
        Bundle extras = new Bundle();
        extras.putBinder("engine", provider.getBinder("engine"));

        BundleCursor cursor = BundleCursor.withExtras(extras);
        // Removing the key from the caller's bundle after withExtras leaves the cursor's extras
        // intact, as the next assertion expects.
        extras.remove("engine");
        assertSame(engine, cursor.getExtras().getBinder("engine"));
        // The cursor has no rows; its content is only its extras.
        assertEquals(0, cursor.getCount());
    }
}
