/*
 * Tests that bind TranslateService under Robolectric, point ServiceLocator at a local
 * TranslationServer, publish a supplier list naming the client uid and then call in as that
 * client. Each engine reports through the shared listener, which pushes results, result lists and
 * errors into the heard queue; next() waits up to five seconds for one entry. The tests cover
 * single and list translation, language registration, the language code table round trip,
 * per-request timeouts against a server that never answers, and the error codes that reach the
 * client.
 */
package com.coloros.translate.engine.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.RemoteException;

import com.coloros.translate.engine.IRegisterListener;
import com.coloros.translate.engine.ITranslateEngine;
import com.coloros.translate.engine.ITranslateListener;
import com.coloros.translate.engine.ITranslateServiceBinder;
import com.coloros.translate.engine.info.TranslateResult;
import com.coloros.translate.engine.service.TranslateService;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import network.ServiceLocator;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

import start.ClientApps;
import start.Offline;
import translation.TranslationServer;

/** A client app bound to TranslateService translates through the engines it is handed. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTranslateTest {
    /**
     * Uid of the client app: installed and listed in setUp, then set as the calling uid.
     */
    private static final int CLIENT = 10100;

    /**
     * A new server for each test instance; its start() URL becomes the base URL in setUp.
     */
    private final TranslationServer server = new TranslationServer();
    private ServiceController<TranslateService> controller;
    private ITranslateServiceBinder service;
    /** What the client's listener heard, one entry per callback other than the start notice. */
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();

    /**
     * Each callback adds a different type to heard (TranslateResult, List or String), so a test
     * tells which callback fired by its cast or string comparison.
     */
    private final ITranslateListener listener = new ITranslateListener.Stub() {
        @Override
        public void onTranslateStart() {
        }

        @Override
        public void onResult(TranslateResult result) {
            heard.add(result);
        }

        @Override
        public void onError(String message, int code) {
            // Errors are recorded as "error <code>"; the message is dropped.
            heard.add("error " + code);
        }

        @Override
        public void onResultList(List<TranslateResult> results) {
            heard.add(results);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The base URL is set before the service is created so its engines reach the local server.
        ServiceLocator.setBaseUrl(server.start());
        // Supplier list version 2 naming the client; TranslateServiceTest shows that a caller
        // missing from the list gets null engines.
        ClientApps.publishSupplierList(2, ClientApps.install(CLIENT, "com.example.client"));
        controller = Robolectric.buildService(TranslateService.class).create();
        // Binding through onBind in-process; asInterface wraps the returned binder so calls run
        // directly on the service.
        service = ITranslateServiceBinder.Stub.asInterface(controller.get().onBind(new Intent()));
        // Every later binder call is treated as coming from the listed client uid.
        ShadowBinder.setCallingUid(CLIENT);
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        server.shutdown();
    }

    /**
     * Waits up to five seconds for one callback and fails with a message when none arrives.
     */
    private Object next() throws InterruptedException {
        Object got = heard.poll(5, TimeUnit.SECONDS);
        assertNotNull("the listener heard nothing", got);
        return got;
    }

    @Test
    public void translatesOneText() throws Exception {
        ITranslateEngine engine = service.generateTranslateEngine("mix");
        engine.translate("en", "zh-CHS", "Hello world", listener);
        TranslateResult result = (TranslateResult) next();
        assertEquals("Hello world", result.rawText);
        assertEquals(Arrays.asList("你好 世界"), result.translationList);
        assertEquals(Arrays.asList("hello: 你好", "world: 世界"), result.explainList);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void translatesAListOnTheOnlineOnlyEngine() throws Exception {
        ITranslateEngine engine = service.generateTranslateEngine("institute");
        engine.translateList("zh-CHS", "fr", Arrays.asList("早上好", "谢谢"), listener);
        List<TranslateResult> results = (List<TranslateResult>) next();
        assertEquals(2, results.size());
        assertEquals("谢谢", results.get(1).rawText);
        assertEquals(Arrays.asList("matinbon"), results.get(0).translationList);
        assertEquals(Arrays.asList("merci"), results.get(1).translationList);
    }

    @Test
    public void registeredClientHearsTheServersLanguages() throws Exception {
        BlockingQueue<String> languages = new LinkedBlockingQueue<>();
        service.registerClient(new IRegisterListener.Stub() {
            @Override
            public void callback(int code, String data) {
                languages.add(code + " " + data);
            }
        });
        // Registration answers with code 100 and the comma-separated languages of the server.
        assertEquals("100 en,zh-CHS,fr", languages.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void everyCodeOfTheTableNamesItsLanguage() {
        // For every name-to-code entry, mapping the code back must give the same name, so no two
        // names may share a code.
        TranslateResultMapper.getLanguageCodes().forEach((name, code) ->
                assertEquals(name, TranslateResultMapper.toLanguageName(code)));
    }

    @Test
    public void eachRequestKeepsItsOwnTimeout() throws Exception {
        // No offline package: the offline retry answers with an error.
        Offline.reset();
        // Two NO_RESPONSE entries are queued, one for each request, so neither request ever gets
        // an HTTP answer; port 0 binds any free loopback port.
        try (MockWebServer silent = new MockWebServer()) {
            silent.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
            silent.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
            silent.start(InetAddress.getByName("127.0.0.1"), 0);
            ServiceLocator.setBaseUrl("http://127.0.0.1:" + silent.getPort());
            ITranslateEngine engine = service.generateTranslateEngine("mix");
            // One 12 s deadline covers both answers: with each offline retry at 8 s, two requests
            // handled one after the other would need 16 s and fail here.
            long end = System.nanoTime() + 12_000_000_000L;
            // Fifteen repeats of "cat " make a 60-character text.
            engine.translate("en", "zh-CHS", "cat ".repeat(15), listener);
            engine.translate("en", "zh-CHS", "dog ".repeat(15), listener);
            // Both are answered by their offline retry at 8 s, before the 15 s read timeout.
            for (int i = 0; i < 2; i++) {
                // The remaining time is recomputed on each pass so both polls share the single
                // deadline.
                assertNotNull(heard.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS));
            }
        }
    }

    @Test
    public void failingRequestsReachTheErrorCallback() throws Exception {
        ITranslateEngine engine = service.generateTranslateEngine("mix");
        // An empty text is answered with error code 102.
        engine.translate("en", "zh-CHS", "", listener);
        assertEquals("error 102", next());
        // An unsupported pair: the server answers its status code.
        engine.translateList("en", "de", Arrays.asList("cat"), listener);
        assertEquals("error 7001", next());
        // With the server shut down the next request cannot connect; the test only requires that
        // some error code arrives.
        server.shutdown();
        engine.translate("en", "zh-CHS", "cat", listener);
        assertEquals(true, next().toString().startsWith("error "));
    }
}
