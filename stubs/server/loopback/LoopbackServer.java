// Base of the HTTP stand-in servers: an okhttp mockwebserver on 127.0.0.1 that hands each request to answer().
package loopback;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public abstract class LoopbackServer {
    protected final MockWebServer server = new MockWebServer();

    /** Starts listening on 127.0.0.1; answers the base URL for the client's setting. */
    public String start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return "http://127.0.0.1:" + server.getPort();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    protected abstract MockResponse answer(RecordedRequest request);
}
