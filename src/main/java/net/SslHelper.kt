package net

import android.net.SSLSessionCache
import common.getLogger
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** TLS pieces of the track SDK's HttpsURLConnection adapter. */
object SslHelper {
    /** The platform's default X.509 trust manager, or null when there is none. */
    fun getTrustManager(): X509TrustManager? = try {
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(null as KeyStore?) }
            .trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
    } catch (e: GeneralSecurityException) {
        null
    }

    /** A TLS socket factory trusting [trustManager], keeping its sessions in [cache] where the platform can. */
    fun createSocketFactory(trustManager: X509TrustManager, cache: SSLSessionCache): SSLSocketFactory? = try {
        val context = SSLContext.getInstance("TLS")
        context.init(null, arrayOf(trustManager), null)
        try {
            SSLSessionCache.install(cache, context)
        } catch (e: IllegalArgumentException) {
            getLogger().debug("SslHelper", "no session cache for this TLS provider")
        }
        context.socketFactory
    } catch (e: GeneralSecurityException) {
        null
    }
}
