package app.config.task

import cloudconfig.update.ConfigData
import cloudconfig.update.ConfigTrace
import datasource.ConfigSettings
import java.io.InputStream
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Properties
import java.util.zip.ZipInputStream

/**
 * Reads a config package: a zip of `manifest.properties` (config_code, type, version), `content`
 * (the payload) and `signature` (hex SHA256withECDSA over manifest and content bytes, by the key
 * whose public half is [signatureKey], hex X.509). A package is valid when it verifies and is
 * newer than the stored version of its config.
 */
class ConfigUnzipTask(
    private val dir: ConfigSettings,
    private val input: InputStream,
    private val signatureKey: String,
    private val trace: (String) -> ConfigTrace
) {
    fun unzip(): ConfigPackage {
        val entries = HashMap<String, ByteArray>()
        ZipInputStream(input).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                entries[entry.name] = zip.readBytes()
            }
        }
        val manifest = entries[MANIFEST] ?: ByteArray(0)
        val content = entries[CONTENT] ?: ByteArray(0)
        val props = Properties().apply { load(manifest.inputStream()) }
        val code = props.getProperty("config_code").orEmpty()
        val type = props.getProperty("type")?.toIntOrNull() ?: 0
        val version = props.getProperty("version")?.toIntOrNull() ?: 0
        val data = if (code.isNotEmpty() && type > 0 && version > 0) ConfigData(code, type, version) else null
        val reason = when {
            data == null -> "incomplete manifest"
            !verify(manifest + content, String(entries[SIGNATURE] ?: ByteArray(0)).trim()) -> "bad signature"
            dir.localVersion(code) >= version -> "not newer than stored version ${dir.localVersion(code)}"
            else -> ""
        }
        data?.let { trace(it.configId()) }
        return ConfigPackage(dir, data, content, reason.isEmpty(), reason)
    }

    private fun verify(signed: ByteArray, signatureHex: String): Boolean = try {
        val key = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(hex(signatureKey)))
        Signature.getInstance("SHA256withECDSA").run {
            initVerify(key)
            update(signed)
            verify(hex(signatureHex))
        }
    } catch (e: Exception) {
        false
    }

    private fun hex(s: String): ByteArray = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    companion object {
        const val MANIFEST = "manifest.properties"
        const val CONTENT = "content"
        const val SIGNATURE = "signature"
    }
}
