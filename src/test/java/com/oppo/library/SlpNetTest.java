/*
 * Checks the SDK's network layer against a MockWebServer on loopback: a plain GET, a multipart
 * POST, a WebSocket upgrade signed from stored credentials, a pool that opens sockets ahead and
 * hands them over, and a listener proxy that turns JSON frames into callbacks. Each enqueued
 * response answers one incoming request, in enqueue order. Client and server listeners report
 * through the shared events queue, which next() drains with a timeout.
 */
package com.oppo.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import com.oppo.library.core.SlpWebSocketPool;
import com.oppo.library.exception.ErrorType;
import com.oppo.library.exception.SdkException;
import com.oppo.library.util.NetBuild;
import com.oppo.library.util.WebSocketResultListenerProxy;
import com.coloros.translate.engine.service.TranslateService;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NetBuild's HTTP calls and signed WebSocket, the WebSocket pool and the JSON protocol against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class SlpNetTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Written from OkHttp's threads and read on the test thread, hence a blocking, thread-safe
     * queue.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Registers the SDK's provider under its authority before NetBuild or the translate
        // service is used.
        Robolectric.setupContentProvider(SlpLibraryProvider.class, "com.coloros.translate.engine.SlpLibraryProvider");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String next() throws InterruptedException {
        // Returns null after five seconds with nothing queued, so a missing callback fails the
        // next assertEquals instead of hanging the test.
        return events.poll(5, TimeUnit.SECONDS);
    }

    /** A server socket that sends the given frames, closes if asked, and records the close code it gets. */
    private MockResponse socket(boolean close, String... frames) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                // Frames go out in the given order and the optional close with 1000 follows them,
                // which is why the JSON proxy test sees its text frame before the close.
                for (String f : frames) ws.send(f);
                if (close) ws.close(1000, "bye");
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                ws.send("echo " + text);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Records the code the client closed with: 1000 when the pool stops, 3003 from the
                // JSON proxy after the server's own close.
                events.add("server closing " + code);
                // Answers the close so that the closing handshake completes and the client's
                // closed callback can fire.
                ws.close(1000, null);
            }
        });
    }

    private WebSocket open(WebSocketListener l) {
        return new OkHttpClient().newWebSocket(new Request.Builder().url(server.url("/ws")).build(), l);
    }

    @Test
    public void getPostAndSignedWebSocket() throws Exception {
        server.enqueue(new MockResponse().setBody("got"));
        server.enqueue(new MockResponse().setBody("posted"));
        // Three responses, for the GET, the POST and the upgrade, in the order the calls below
        // make them.
        server.enqueue(socket(false, "hello"));
        assertEquals("got", NetBuild.INSTANCE.get(server.url("/get").toString()));
        assertEquals("posted", NetBuild.INSTANCE.post(server.url("/post").toString(), "{\"q\":1}"));
        assertEquals("GET", server.takeRequest().getMethod());
        RecordedRequest post = server.takeRequest();
        // (?s) lets the dot cross the line breaks of the multipart body, so the check only needs a
        // part named params that holds the JSON sent.
        assertTrue(post.getBody().readUtf8().matches("(?s).*name=\"params\".*\\{\"q\":1}.*"));

        // Stores the credentials that the upgrade request is expected to carry as headers.
        Robolectric.buildService(TranslateService.class).get().onAuthCredentials("key", "secret", "code");
        okhttp3.WebSocket ws = NetBuild.INSTANCE.createWebSocket(server.url("/ws").toString(), new okhttp3.WebSocketListener() {
            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                events.add(text);
            }
        });
        assertEquals("hello", next());
        ws.close(1000, null);
        RecordedRequest upgrade = server.takeRequest();
        assertEquals("key", upgrade.getHeader("appKey"));
        assertEquals("secret", upgrade.getHeader("secretKey"));
        // The time header is read back from the request, so the expected sign is rebuilt from the
        // same timestamp the client used.
        String source = "appKey=key&secretKey=secret&time=" + upgrade.getHeader("time");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(source.getBytes());
        // BigInteger(1, ...) reads the digest as positive and %032x pads it to 32 hex digits, so a
        // digest that begins with zero bytes still compares equal to a fixed-width lowercase sign.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), upgrade.getHeader("sign"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the SDK is expected to throw instead of returning a socket.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            NetBuild.INSTANCE.createWebSocket(server.url("/ws").toString(), new okhttp3.WebSocketListener() { });
            fail();
        } catch (SdkException e) {
            assertEquals(ErrorType.DEFAULT_NETWORK_ERROR, e.getErr());
        }
    }

    @Test
    public void poolHandsOverAnOpenSocketToTheCallersListener() throws Exception {
        server.enqueue(socket(false));
        // A pool of size 1 whose factory is open(), so the sockets it makes connect to this
        // server.
        SlpWebSocketPool pool = new SlpWebSocketPool(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), 1, this::open);
        pool.start();
        WebSocket ws = pool.get(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                events.add("open " + response.code());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                events.add(text);
            }
        });
        // The caller's listener is expected to get onOpen with the 101 upgrade response even
        // though the pool opened the socket before this listener existed.
        assertEquals("open 101", next());
        ws.send("ping");
        assertEquals("echo ping", next());
        // The only pooled socket is already handed out, so a second request gets null.
        assertNull(pool.get(new WebSocketListener() { }));
        ws.close(1000, null);
    }

    @Test
    public void poolClosesTheSocketItHoldsWhenStopped() throws Exception {
        server.enqueue(socket(false));
        // Wraps the pool's own listener l: after forwarding onOpen, "pooled" marks that the pool
        // holds an open socket, so stop() acts on a live connection.
        SlpWebSocketPool pool = new SlpWebSocketPool(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), 1, l -> open(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                l.onOpen(webSocket, response);
                events.add("pooled");
            }
        }));
        pool.start();
        assertEquals("pooled", next());
        pool.stop();
        assertEquals("server closing 1000", next());
    }

    @Test
    public void jsonProtocolEndsWithFinalAndReportsBadFrames() throws Exception {
        WebSocketResultListenerProxy proxy = new WebSocketResultListenerProxy() {
            public void onWsOpen(WebSocket ws, Response response) { }
            public void onWsMessage(WebSocket ws, ByteString bytes) { }
            public void onWsMessage(WebSocket ws, String text) { events.add(text); }
            public void onWsError(WebSocket ws, Throwable t, Response response) { events.add("error " + t.getMessage()); }
            public void onWsClosed(WebSocket ws, int code, String reason) { events.add("closed " + code); }
        };
        server.enqueue(socket(true, "{\"action\":\"text\",\"code\":200}"));
        open(proxy);
        assertEquals("{\"action\":\"text\",\"code\":200}", next());
        // After the server's close, the proxy is expected to deliver one more text message
        // carrying action final.
        assertTrue(next().contains("\"action\":\"final\""));
        // The server's record of the client's close code and the proxy's closed callback come from
        // different threads in no fixed order, so they are compared as a set.
        assertEquals(java.util.Set.of("server closing 3003", "closed 1000"), java.util.Set.of(next(), next()));

        // A second connection on the same proxy, where a frame that is not JSON is expected to
        // reach onWsError.
        server.enqueue(socket(false, "not json"));
        open(proxy);
        assertTrue(next().endsWith("parser json failure"));
    }
}
