package z9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Test;

/** A request and a WebSocket message sent through the z9/ka/oa stand-ins reach a loopback server and come back. */
public class LoopbackTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void requestThroughInterceptorAndCallComesBack() throws Exception {
        server.enqueue(new MockResponse().setBody("pong").setHeader("Content-Type", "audio/mpeg"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("bad"));
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // As HttpClientFactory: an interceptor reads the body into a buffer and adds a header from it.
        a0_2 client = new a0_2.b_2().f(5L, TimeUnit.SECONDS).a(chain -> {
            d0_2 request = chain.a();
            ka.e_2 buffer = new ka.e_2();
            if (request.a() != null) request.a().i(buffer);
            return chain.c(request.g().a("len", "" + buffer.w0().length()).a("path", request.i().h()).b());
        }).b();
        // As NetBuild.post: a multipart form with one field.
        d0_2 post = new d0_2.a_2().g(new z_2.a_2().e(z_2.f).a("params", "ping").d()).j(server.url("/tts?b=1").toString()).b();
        f0_2 response = client.c(post).d();
        assertEquals(200, response.d());
        assertEquals("pong", response.a().U());
        RecordedRequest recorded = server.takeRequest();
        assertTrue(recorded.getBody().readUtf8().contains("ping"));
        assertEquals("/tts", recorded.getHeader("path"));
        assertEquals("" + recorded.getBodySize(), recorded.getHeader("len"));

        // As OnlineTtsWrapper: an oa call run asynchronously, its error body read on failure.
        AtomicReference<String> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        new oa.b_2<g0_2>(client.c(new d0_2.a_2().j(server.url("/tts").toString()).b()), body -> body).H(new oa.d_2<g0_2>() {
            @Override
            public void b(oa.b_2<g0_2> call, oa.t_2<g0_2> response) {
                try {
                    error.set(response.e() + " " + response.b() + " " + response.d().U());
                } catch (java.io.IOException e) {
                    error.set(e.toString());
                }
                done.countDown();
            }

            @Override
            public void a(oa.b_2<g0_2> call, Throwable t) {
                error.set(t.toString());
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("false 500 bad", error.get());
    }

    @Test
    public void webSocketMessagesComeBack() throws Exception {
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                webSocket.send("echo " + text);
            }

            @Override
            public void onMessage(WebSocket webSocket, okio.ByteString bytes) {
                webSocket.send(bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }
        }));
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        StringBuilder got = new StringBuilder();
        CountDownLatch done = new CountDownLatch(3);
        // As NetBuild.createWebSocket: a request with headers and a k0_2 listener.
        j0_2 ws = new a0_2.b_2().b().y(new d0_2.a_2().a("appKey", "k").j(server.url("/ws").toString()).b(), new k0_2() {
            @Override
            public void onOpen(j0_2 webSocket, f0_2 response) {
                got.append(response.d()).append(';');
                webSocket.send("hi");
                done.countDown();
            }

            @Override
            public void onMessage(j0_2 webSocket, String text) {
                got.append(text).append(';');
                webSocket.send(new ka.h_2(new byte[] {1, 2}));
                done.countDown();
            }

            @Override
            public void onMessage(j0_2 webSocket, ka.h_2 bytes) {
                got.append(bytes.hex());
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        ws.close(1000, null);
        assertEquals("101;echo hi;0102", got.toString());
        assertEquals("k", server.takeRequest().getHeader("appKey"));
    }
}
