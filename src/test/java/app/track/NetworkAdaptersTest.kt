/*
 * Sends one request through each network adapter to a local MockWebServer that echoes back the
 * body, the X-Module header and the path. The OkHttp adapter is checked for the echo, for a URL it
 * cannot parse, and for a server that has shut down. The connection adapter runs over TLS, with
 * the server's key from a test PKCS12 file and a trust store holding only its certificate. It must
 * reject plain HTTP.
 */
package app.track

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

@RunWith(RobolectricTestRunner::class)
class NetworkAdaptersTest {
    private val server = MockWebServer().apply {
        // answers with the body it got, and the header and path it saw
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse()
                .addHeader("X-Seen", request.getHeader("X-Module")!!).addHeader("X-Seen", request.path!!).setBody(request.body.readUtf8())
        }
    }

    @After
    fun tearDown() {
        server.shutdown()
        // The adapter choice and trust store settings are JVM-wide, so they are reset for later
        // tests.
        NetworkAdapters.useOkHttp = true
        System.clearProperty("javax.net.ssl.trustStore")
        System.clearProperty("javax.net.ssl.trustStorePassword")
    }

    /**
     * The request carries the X-Module header, query parameters a=1 and b=2, a JSON body turned
     * into bytes by the given lambda, and a config map that must come back unchanged on the
     * response.
     */
    private fun send(url: String) = NetworkAdapters.getNetworkAdapter().convert(TrackRequest(url, "POST", mapOf("X-Module" to "7"),
        mapOf("a" to "1", "b" to "2"), "{\"k\":1}", { (it as String).toByteArray() }, mapOf("tag" to "t")))

    private fun checkEcho(response: TrackResponse) {
        assertEquals(200, response.code)
        assertEquals("{\"k\":1}", String(response.body!!))
        // several values of a header come joined (in the order the platform gives them)
        assertEquals(setOf("7", "/up?x=0&a=1&b=2"), response.headers.entries.single { it.key.equals("X-Seen", true) }.value.split(", ").toSet())
        assertEquals(mapOf("tag" to "t"), response.configs)
    }

    @Test
    fun okHttpAdapterSendsTheRequest() {
        // Port 0 lets the system pick a free port; server.url then reports the real one.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val url = server.url("/up?x=0").toString()
        checkEcho(send(url))

        // A string that is no URL yields code 1000 instead of an exception.
        assertEquals(1000, send("no url").code)
        server.shutdown()
        // With the server down the connection fails, and the adapter reports that as 400.
        assertEquals(400, send(url).code)
    }

    @Test
    fun connectionAdapterSendsOverHttpsOnly() {
        val keys = KeyStore.getInstance("PKCS12").apply { load(NetworkAdaptersTest::class.java.getResourceAsStream("/track/collector.p12"), PASSWORD) }
        val tls = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD) }.keyManagers, null, null)
        }
        server.useHttps(tls.socketFactory, false)
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // the platform trusts the collector's certificate
        val trusted = File.createTempFile("trusted", ".p12").apply { deleteOnExit() }
        // The trust store holds only the collector's certificate, so the handshake succeeds only
        // against this server.
        KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("collector", keys.getCertificate("collector")) }
            .store(trusted.outputStream(), PASSWORD)
        System.setProperty("javax.net.ssl.trustStore", trusted.path)
        System.setProperty("javax.net.ssl.trustStorePassword", String(PASSWORD))
        NetworkAdapters.useOkHttp = false

        checkEcho(send(server.url("/up?x=0").toString()))
        // The same server over plain http is refused with 400.
        assertEquals(400, send(server.url("/up").toString().replace("https:", "http:")).code)
    }

    companion object {
        val PASSWORD = "collector".toCharArray()
    }
}
