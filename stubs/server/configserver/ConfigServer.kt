// Stand-in for the cloud-config server (outside): on 127.0.0.1 it answers the client's update check
// (GET ?body=URL-safe Base64 of gzip(CheckUpdateConfigRequest)) with gzip(CheckUpdateConfigResponse)
// computed from the configs it is given, and serves their packages, signed with its own EC key.
package configserver

import loopback.LoopbackServer
import cloudconfig.update.CheckUpdateConfigRequest
import cloudconfig.update.CheckUpdateConfigResponse
import cloudconfig.update.ConfigItem
import com.heytap.nearx.cloudconfig.bean.gunzip
import com.heytap.nearx.cloudconfig.bean.gzip
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ConfigServer : LoopbackServer(), Closeable {
    private class Config(val type: Int, val version: Int, val wifiOnly: Boolean, val pkg: ByteArray?)

    private class Product {
        @Volatile
        var version = 0
        val configs = ConcurrentHashMap<String, Config>()
    }

    private val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    private val products = ConcurrentHashMap<String, Product>()

    /** Hex X.509 public key that the packages verify with (the debug env's key). */
    val publicKey: String = hex(keys.public.encoded)

    /** The update-check URL, for the client's area host setting. */
    val checkUrl: String

    init {
        start()
        checkUrl = server.url("/v2/checkUpdate").toString()
    }

    /** Publishes [version] of a config (type 1 database, 2 file, 3 plugin); each change raises the product version. */
    fun publish(productId: String, code: String, type: Int, version: Int, content: ByteArray, wifiOnly: Boolean = false) =
        change(productId, code, Config(type, version, wifiOnly, pack(code, type, version, content)))

    /** Deletes a config (-1) or disables it (0) for its clients. */
    fun withdraw(productId: String, code: String, disable: Boolean) {
        val old = products[productId]?.configs?.get(code) ?: return
        change(productId, code, Config(old.type, if (disable) 0 else -1, false, null))
    }

    fun productVersion(productId: String): Int = products[productId]?.version ?: 0

    private fun change(productId: String, code: String, config: Config) = synchronized(products) {
        val product = products.getOrPut(productId) { Product() }
        product.configs[code] = config
        product.version++
    }

    override fun answer(request: RecordedRequest): MockResponse {
        val segments = request.requestUrl!!.pathSegments
        if (segments.first() == "package") {
            val (_, productId, code, version) = segments
            val pkg = products[productId]?.configs?.get(code)?.takeIf { it.version.toString() == version }?.pkg
            return if (pkg == null) MockResponse().setResponseCode(404) else MockResponse().setBody(Buffer().write(pkg))
        }
        val check = try {
            val body = Base64.getUrlDecoder().decode(request.requestUrl!!.queryParameter("body"))
            CheckUpdateConfigRequest.ADAPTER.decode(body.gunzip())
        } catch (e: Exception) {
            return MockResponse().setResponseCode(400).setBody("bad body: $e")
        }
        val productId = check.product_id.orEmpty()
        val product = products[productId]
        if (product == null || request.getHeader("cloud_conf_product_id") != productId) {
            return MockResponse().setResponseCode(404).setBody("unknown product $productId")
        }
        // codes the product does not hold are left out of the reply
        val items = check.item_list.mapNotNull { asked ->
            val config = product.configs[asked.config_code] ?: return@mapNotNull null
            val newer = config.version > (asked.version ?: 0)
            ConfigItem(
                asked.config_code, config.type, config.version,
                if (newer) server.url("/package/$productId/${asked.config_code}/${config.version}").toString() else null,
                if (config.wifiOnly) 1 else 0
            )
        }
        val reply = CheckUpdateConfigResponse(200, items, productId, product.version)
        return MockResponse().setBody(Buffer().write(CheckUpdateConfigResponse.ADAPTER.encode(reply).gzip()))
    }

    /** A package: manifest.properties, content and the hex signature over both. */
    private fun pack(code: String, type: Int, version: Int, content: ByteArray): ByteArray {
        val manifest = "config_code=$code\ntype=$type\nversion=$version\n".toByteArray()
        val signature = Signature.getInstance("SHA256withECDSA").run {
            initSign(keys.private)
            update(manifest + content)
            hex(sign())
        }
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            mapOf("manifest.properties" to manifest, "content" to content, "signature" to signature.toByteArray())
                .forEach { (name, bytes) -> zip.putNextEntry(ZipEntry(name)); zip.write(bytes); zip.closeEntry() }
        }
        return out.toByteArray()
    }

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    override fun close() = shutdown()
}
