/*
 * Binds the real TranslateService under Robolectric as a client app and drives its offline engine
 * until the SDK licence check refuses. The test installs an offline language package, starts the
 * SDK's content provider, gives the app a known signature and publishes a supplier list whose
 * authcode carries that signature's digest. It then creates and binds the service and calls it
 * under the client's uid. Results and errors reach the test through the listener's queue, and the
 * refusal is also confirmed in the log.
 */
package com.coloros.translate.engine.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;

import com.coloros.translate.engine.ITranslateEngine;
import com.coloros.translate.engine.ITranslateListener;
import com.coloros.translate.engine.ITranslateServiceBinder;
import com.coloros.translate.engine.info.TranslateResult;
import com.coloros.translate.engine.service.TranslateService;
import com.oppo.library.SlpLibraryProvider;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;

import start.ClientApps;
import start.Offline;
import translate.util.SignatureUtils;

/** A client translates offline through the engine the bound service hands it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTranslateTest {
    /**
     * Uid the client app is installed under, and that later binder calls are made as.
     */
    private static final int CLIENT = 10100;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test takes listener callbacks from a blocking queue, polled with a timeout.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private ServiceController<TranslateService> controller;

    private final ITranslateListener listener = new ITranslateListener.Stub() {
        @Override
        public void onTranslateStart() {
        }

        @Override
        public void onResult(TranslateResult result) {
            heard.add("result " + result.translationList);
        }

        @Override
        public void onError(String message, int code) {
            heard.add("error " + code);
        }

        @Override
        public void onResultList(List<TranslateResult> results) {
            heard.add("results " + results.size());
        }
    };

    @After
    public void tearDown() {
        // controller is assigned inside the test; tearDown destroys the service it created.
        controller.destroy();
    }

    private boolean refusalLogged() {
        // Searches messages logged under the offline engine manager's tag for the code -10001.
        return ShadowLog.getLogsForTag("TranService-OfflineEngineManager").stream().anyMatch(l -> l.msg.contains("-10001"));
    }

    @Test
    public void offlineTranslationEndsInTheSdkLicenceRefusal() throws Exception {
        Offline.reset();
        // The zhen package at version 1 is what lets existsOfflinePackage report zh-CHS to en as
        // present, and ja as absent.
        Offline.install("zhen", 1);
        // The process starts the SDK's provider; the supplier list carries this app's credentials.
        Robolectric.setupContentProvider(SlpLibraryProvider.class, "com.coloros.translate.engine.SlpLibraryProvider");
        Signature own = new Signature("own".getBytes());
        // Sets the app's signature to own, so the SHA256 digest placed in the authcode is that of
        // this signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{own};
        // The authcode entry carries own's SHA256 digest with key, token and code attributes, and
        // the list is published for the client installed at uid CLIENT.
        ClientApps.publishSupplierList(2, "<authcode sha256=\"" + SignatureUtils.digestSignature(own, "SHA256")
                + "\" key=\"k\" token=\"t\" code=\"c\"/>", ClientApps.install(CLIENT, "com.example.client"));
        controller = Robolectric.buildService(TranslateService.class).create();
        ITranslateServiceBinder service = ITranslateServiceBinder.Stub.asInterface(controller.get().onBind(new Intent()));
        // Binder calls from here on appear to come from CLIENT's uid.
        ShadowBinder.setCallingUid(CLIENT);
        Offline.drain();

        ITranslateEngine engine = service.generateTranslateEngine("mix");
        assertTrue(engine.existsOfflinePackage("zh-CHS", "en"));
        assertFalse(engine.existsOfflinePackage("zh-CHS", "ja"));
        // Clearing the active network leaves the mix engine no online route.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        engine.translate("zh-CHS", "en", "你好", listener);
        // The SDK's native licence check refuses, so the offline-only request fails.
        assertEquals("error 102", heard.poll(10, TimeUnit.SECONDS));
        // The log line may appear after the error callback, so the test polls up to 100 times at
        // 50 ms, about five seconds.
        for (int i = 0; i < 100 && !refusalLogged(); i++) {
            Thread.sleep(50);
        }
        assertTrue(refusalLogged());
    }
}
