/*
 * Tests that create TranslateService with Robolectric and bind it through start(), which destroys
 * any previous service first. Calling uids are switched with ShadowBinder to act as listed and
 * unlisted clients, and the supplier list published by ClientApps or written into
 * RomUpdateProvider decides who is served. The tests check caller filtering and the foreground
 * notification, clearMap ending one client's engines, supplier list version and malformed-list
 * fallback, the record permission answer, leaving foreground on unbind with screen audio, the
 * worker threads' lifetime and the debug log switch.
 */
package com.coloros.translate.engine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import app.supplier.SupplierListParser;

import com.coloros.translate.engine.ITranslateEngine;
import com.coloros.translate.engine.ITranslateListener;
import com.coloros.translate.engine.ITranslateServiceBinder;
import com.coloros.translate.engine.info.TranslateResult;
import com.nearme.romupdate.RomUpdateProvider;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import start.ClientApps;
import translate.util.ThreadPoolUtil;

@RunWith(RobolectricTestRunner.class)
public class TranslateServiceTest {
    /**
     * Three uids: CLIENT and SECOND are put on supplier lists by some tests, OTHER is installed in
     * setUp and never listed.
     */
    private static final int CLIENT = 10100;
    private static final int OTHER = 10200;
    private static final int SECOND = 10300;
    /**
     * Engine name passed to generateRtasrEngine.
     */
    private static final String SCREEN = "short_rtasr_recorder_support_record_media";

    private ServiceController<TranslateService> controller;
    private ITranslateServiceBinder service;

    @Before
    public void setUp() {
        // OTHER is installed before every test, so its calls come from a known package that no
        // supplier list names.
        ClientApps.install(OTHER, "com.example.unlisted");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private void start(Intent intent) {
        // Reusing tearDown lets start run more than once in a test without leaving the first
        // service alive.
        tearDown();
        // The same intent goes to buildService and onBind so extras such as open_screen_audio
        // reach both.
        controller = Robolectric.buildService(TranslateService.class, intent).create();
        service = ITranslateServiceBinder.Stub.asInterface(controller.get().onBind(intent));
    }

    /**
     * The service counts as in foreground once it has posted a foreground notification.
     */
    private boolean foreground() {
        return shadowOf(controller.get()).getLastForegroundNotification() != null;
    }

    @Test
    public void listedClientIsServedAndUnlistedCallerGetsNull() throws RemoteException {
        ClientApps.publishSupplierList(2, ClientApps.install(CLIENT, "com.example.client"));
        start(new Intent());

        ShadowBinder.setCallingUid(OTHER);
        // All four engine kinds are refused for the unlisted caller, and no foreground
        // notification is posted.
        assertNull(service.generateTtsEngine("tts"));
        assertNull(service.generateAsrEngine("asr"));
        assertNull(service.generateRtasrEngine(SCREEN));
        assertNull(service.generateTranslateEngine("mix"));
        assertFalse(foreground());

        ShadowBinder.setCallingUid(CLIENT);
        assertNotNull(service.generateTranslateEngine("mix"));
        // The returned engine is not checked; this call only has to put the service in foreground.
        service.generateTtsEngine("tts");
        assertTrue(foreground());
    }

    @Test
    public void clearMapDestroysOnlyThatClientsEngines() throws Exception {
        ClientApps.publishSupplierList(2, ClientApps.install(CLIENT, "com.example.client"),
                ClientApps.install(SECOND, "com.example.second"));
        start(new Intent());
        ShadowBinder.setCallingUid(CLIENT);
        ITranslateEngine mine = service.generateTranslateEngine("mix");
        ShadowBinder.setCallingUid(SECOND);
        ITranslateEngine theirs = service.generateTranslateEngine("mix");

        // Only engines created under CLIENT should be ended; the SECOND engine must keep working.
        service.clearMap("com.example.client");
        // With no active network the long text of firstAnswer runs offline, so each engine gives a
        // first answer without a server.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        assertTrue(firstAnswer(mine).contains("died"));
        assertFalse(firstAnswer(theirs).contains("died"));
    }

    /** What a listener hears first for a long text, which runs offline without a network. */
    private static String firstAnswer(ITranslateEngine engine) throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        // Sixty 'x' characters; a result is recorded as "result" or "results", an error as its
        // message.
        engine.translate("en", "zh", "x".repeat(60), new ITranslateListener.Stub() {
            public void onTranslateStart() {
            }

            public void onResult(TranslateResult result) {
                heard.add("result");
            }

            public void onError(String message, int code) {
                heard.add(message);
            }

            public void onResultList(List<TranslateResult> results) {
                heard.add("results");
            }
        });
        // A missing answer after five seconds fails the test.
        String answer = heard.poll(5, TimeUnit.SECONDS);
        assertNotNull(answer);
        return answer;
    }

    @Test
    public void romUpdateListNoNewerThanTheAssetIsIgnored() throws RemoteException {
        // The asset's list (version 1) is used instead, and it names no client.
        ClientApps.publishSupplierList(1, ClientApps.install(CLIENT, "com.example.client"));
        start(new Intent());
        ShadowBinder.setCallingUid(CLIENT);
        service.generateTtsEngine("tts");
        assertFalse(foreground());
    }

    @Test
    public void malformedRomUpdateListFallsBackToTheAsset() throws RemoteException {
        // Version 2 naming no client, then the stored update_list row is overwritten with
        // truncated XML that cannot be parsed.
        ClientApps.publishSupplierList(2);
        ContentValues row = new ContentValues();
        row.put("xml", "<suppliers><version>2</version><item");
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(Uri.parse("content://" + RomUpdateProvider.AUTHORITY + "/update_list"), row, null, null);
        start(new Intent());
        // The returned engine is unused; the assertions read the SupplierListParser singleton
        // afterwards.
        service.generateAsrEngine("asr");
        // The asset's list sets institute as default and enables institute and ali.
        assertEquals("institute", SupplierListParser.getInstance().getDefaultSupplier());
        assertEquals(Arrays.asList("institute", "ali"), SupplierListParser.getInstance().enabledSuppliers);
    }

    @Test
    public void checkRecordPermissionReportsTheServicesGrant() throws RemoteException {
        start(new Intent());
        // The answer is the string "false" or "true", following the permissions granted to the
        // application.
        assertEquals("false", service.checkRecordPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("true", service.checkRecordPermission());
    }

    @Test
    public void unbindWithScreenAudioLeavesForeground() throws RemoteException {
        ClientApps.publishSupplierList(2, ClientApps.install(CLIENT, "com.example.client"));
        // The open_screen_audio extra is set on the intent used both to create and to bind the
        // service.
        start(new Intent().putExtra("open_screen_audio", true));
        ShadowBinder.setCallingUid(CLIENT);
        service.generateRtasrEngine(SCREEN);
        assertTrue(foreground());
        assertFalse(shadowOf(controller.get()).isForegroundStopped());

        controller.unbind();
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void serviceRunsTheWorkerThreadsWhileItLives() {
        start(new Intent());
        // The request handler exists only while the service lives: set after create, null after
        // destroy.
        assertNotNull(ThreadPoolUtil.getRequestHandler());
        tearDown();
        // Cleared so that @After does not destroy the service a second time.
        controller = null;
        assertNull(ThreadPoolUtil.getRequestHandler());
    }

    @Test
    public void debugLogFollowsTheSystemSwitch() throws RemoteException {
        start(new Intent());
        switchDebugLog("true");
        // With debug on, starting foreground must write at least one DEBUG line under the
        // service's tag.
        controller.get().startAsForeground(false);
        assertTrue(logged(Log.DEBUG));

        switchDebugLog("false");
        // Clearing ShadowLog makes only lines written after debug was switched off count.
        ShadowLog.clear();
        controller.get().startAsForeground(false);
        service.generateTranslateEngine("mix");
        // With debug off no DEBUG lines appear, while warnings are still logged.
        assertFalse(logged(Log.DEBUG));
        assertTrue(logged(Log.WARN));
    }

    /** Sets the debug property, then tells the service's observer that the log switch changed. */
    private static void switchDebugLog(String on) {
        // Overrides the system property, then notifies the log_switch_type settings URI; idling
        // the main looper delivers the observer callback before this method returns.
        ShadowSystemProperties.override("persist.sys.assert.panic", on);
        RuntimeEnvironment.getApplication().getContentResolver()
                .notifyChange(Settings.System.getUriFor("log_switch_type"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(int level) {
        // True when any line under the service's log tag has the given level.
        return ShadowLog.getLogsForTag("TranService-TranslateService").stream().anyMatch(l -> l.type == level);
    }
}
