/*
 * Builds the socket factory and trust manager used for TLS connections. createSslConfig turns
 * optional CA certificate streams into trust managers through createTrustManagers, and an optional
 * BKS client key store into key managers through createKeyManagers. It then picks
 * ChainedTrustManager when custom trust managers exist and UnsafeTrustManager otherwise. Both
 * trust managers check each certificate's validity period and self-signature, then pass the chain
 * to an X509TrustManager: the one from the custom store or the platform default. The SSLContext's
 * socket factory and that same trust manager instance are returned together in an SslConfig.
 */
package com.coloros.translate.engine.common.net

import android.annotation.SuppressLint
import com.coloros.translate.engine.common.utils.IOCloseUtil
import translate.util.LogUtils
import java.io.IOException
import java.io.InputStream
import java.security.InvalidKeyException
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SignatureException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * SSL工具类，提供安全连接的SSL
 * 导入CA证书用于信任验证
 * 导入BKS证书用于客户端载验证。
 */
class SslUtils {

    class SslConfig {
        @JvmField
        var socketFactory: SSLSocketFactory? = null

        @JvmField
        var trustManager: X509TrustManager? = null
    }

    /**
     * 先校验证书有效期，再交由导入的CA证书校验，校验失败则抛出异常。
     */
    @SuppressLint("CustomX509TrustManager")
    class ChainedTrustManager @Throws(KeyStoreException::class, NoSuchAlgorithmException::class) constructor(
        checker: X509TrustManager?
    ) : X509TrustManager {
        /**
         * Delegate that receives the whole chain after the per-certificate checks. It is null only
         * if no checker was passed and the platform default factory yields no X509TrustManager; in
         * that case delegation is skipped.
         */
        private val checker: X509TrustManager?

        init {
            // Initialising the factory with a null KeyStore loads the platform's default trust
            // store, so the fallback delegate works from the system CA certificates.
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)

            // The default delegate is built even when a checker is supplied, so the constructor
            // can throw KeyStoreException or NoSuchAlgorithmException in either case.
            val x509TrustManager = selectX509(trustManagerFactory.trustManagers)
            // 未找到导入证书的校验器时，使用系统默认的校验器
            this.checker = checker ?: x509TrustManager
        }

        @Throws(CertificateException::class)
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            // Each certificate must be inside its validity period. checkValidity throws
            // CertificateExpiredException or CertificateNotYetValidException, both
            // CertificateExceptions, and either one ends the check with an error.
            for (cert in chain) {
                cert.checkValidity()
                try {
                    // Verifies the certificate's signature with its own public key, which succeeds
                    // only for self-signed certificates. The four caught exceptions are only
                    // logged, so a CA-issued certificate does not stop the loop, while a
                    // CertificateException from verify still propagates.
                    cert.verify(cert.publicKey)
                } catch (e: InvalidKeyException) {
                    LogUtils.logDebug("SSLUtils", "checkClientTrusted()," + e.message)
                } catch (e: NoSuchAlgorithmException) {
                    LogUtils.logDebug("SSLUtils", "checkClientTrusted()," + e.message)
                } catch (e: NoSuchProviderException) {
                    LogUtils.logDebug("SSLUtils", "checkClientTrusted()," + e.message)
                } catch (e: SignatureException) {
                    LogUtils.logDebug("SSLUtils", "checkClientTrusted()," + e.message)
                }
            }
            // With an empty chain neither the loop nor the delegate runs, so the method returns
            // without throwing. A null checker also skips delegation.
            if (chain.isNotEmpty()) {
                checker?.checkClientTrusted(chain, authType)
            }
        }

        @Throws(CertificateException::class)
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            // Same sequence as checkClientTrusted: validity failures propagate and self-signature
            // failures are logged. A non-empty chain then goes to the delegate's server check, and
            // a CertificateException from it rejects the peer.
            for (cert in chain) {
                cert.checkValidity()
                try {
                    cert.verify(cert.publicKey)
                } catch (e: InvalidKeyException) {
                    LogUtils.logDebug("SSLUtils", "checkServerTrusted()," + e.message)
                } catch (e: NoSuchAlgorithmException) {
                    LogUtils.logDebug("SSLUtils", "checkServerTrusted()," + e.message)
                } catch (e: NoSuchProviderException) {
                    LogUtils.logDebug("SSLUtils", "checkServerTrusted()," + e.message)
                } catch (e: SignatureException) {
                    LogUtils.logDebug("SSLUtils", "checkServerTrusted()," + e.message)
                }
            }
            if (chain.isNotEmpty()) {
                checker?.checkServerTrusted(chain, authType)
            }
        }

        /**
         * Returns an empty array whatever the delegate accepts, so this manager reports no issuer
         * certificates.
         */
        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return arrayOf()
        }
    }

    @SuppressLint("CustomX509TrustManager")
    class UnsafeTrustManager : X509TrustManager {
        /**
         * Always the platform default X509TrustManager. It stays null when the factory setup
         * fails, which leaves only the validity and self-signature checks.
         */
        private var checker: X509TrustManager? = null

        init {
            // Failures during factory setup are caught and logged here, so they do not propagate
            // out of the constructor, and the delegate remains null.
            try {
                LogUtils.logDebug("SSLUtils", "UnSafeTrustManager init!")
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                trustManagerFactory.init(null as KeyStore?)

                checker = selectX509(trustManagerFactory.trustManagers)
            } catch (e: Exception) {
                LogUtils.logDebug("SSLUtils", "UnSafeTrustManager init failed!")
            }
        }

        @Throws(CertificateException::class)
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            LogUtils.logDebug("SSLUtils", "UnSafeTrustManager check client trusted!")
            // Same validity, self-signature and empty-chain handling as ChainedTrustManager, but
            // the delegate is always the system default trust manager.
            for (cert in chain) {
                cert.checkValidity()
                try {
                    cert.verify(cert.publicKey)
                } catch (e: InvalidKeyException) {
                    LogUtils.logDebug("SSLUtils", "checkClientTrusted()," + e.message)
                } catch (e: NoSuchAlgorithmException) {
                    LogUtils.logDebug("SSLUtils", "checkClientTrusted()," + e.message)
                } catch (e: NoSuchProviderException) {
                    LogUtils.logDebug("SSLUtils", "checkClientTrusted()," + e.message)
                } catch (e: SignatureException) {
                    LogUtils.logDebug("SSLUtils", "checkClientTrusted()," + e.message)
                }
            }
            if (chain.isNotEmpty()) {
                checker?.checkClientTrusted(chain, authType)
            }
        }

        @Throws(CertificateException::class)
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            // Server chains get the same per-certificate checks. A non-empty chain is then judged
            // against the platform default trust store.
            for (cert in chain) {
                cert.checkValidity()
                try {
                    cert.verify(cert.publicKey)
                } catch (e: InvalidKeyException) {
                    LogUtils.logDebug("SSLUtils", "checkServerTrusted()," + e.message)
                } catch (e: NoSuchAlgorithmException) {
                    LogUtils.logDebug("SSLUtils", "checkServerTrusted()," + e.message)
                } catch (e: NoSuchProviderException) {
                    LogUtils.logDebug("SSLUtils", "checkServerTrusted()," + e.message)
                } catch (e: SignatureException) {
                    LogUtils.logDebug("SSLUtils", "checkServerTrusted()," + e.message)
                }
            }
            if (chain.isNotEmpty()) {
                checker?.checkServerTrusted(chain, authType)
            }
        }

        /**
         * Empty, like ChainedTrustManager's, regardless of the system delegate.
         */
        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return arrayOf()
        }
    }

    companion object {
        /**
         * 获取SSL配置
         *
         * @param trustedCerts 信任的CA证书
         * @param pkcsCert     BKS证书，用于客户端校验
         * @param pkcsPsw      证书密码
         */
        @JvmStatic
        fun createSslConfig(trustedCerts: Array<InputStream>?, pkcsCert: InputStream?, pkcsPsw: String?): SslConfig {
            val sslConfig = SslConfig()
            val trustManagers: Array<TrustManager>?
            try {
                // A null array skips custom certificates. An empty array, or a stream that fails
                // to parse, also ends with null trust managers, because createTrustManagers
                // returns null in those cases.
                if (trustedCerts == null) {
                    trustManagers = null
                } else {
                    trustManagers = createTrustManagers(*trustedCerts)
                }

                // Returns null unless both the store stream and the password are given and load
                // without error. SSLContext.init then falls back to its default key managers.
                val keyManagers = createKeyManagers(pkcsCert, pkcsPsw)
                val sslContext = SSLContext.getInstance("TLS")
                val trustManager: X509TrustManager
                // Example: createSslConfig(null, null, null) takes the else branch, so the context
                // gets default key managers and the system trust store behind the validity and
                // self-signature checks.
                if (trustManagers != null) {
                    // selectX509 may return null if the custom factory produced no
                    // X509TrustManager, in which case ChainedTrustManager falls back to the system
                    // default delegate.
                    trustManager = ChainedTrustManager(selectX509(trustManagers))
                } else {
                    trustManager = UnsafeTrustManager() // 如果未导入CA证书，则使用系统默认的证书校验
                }

                // Only the chosen trust manager is installed. The null SecureRandom lets the
                // context use its default randomness source.
                sslContext.init(keyManagers, arrayOf<TrustManager>(trustManager), null)
                sslConfig.socketFactory = sslContext.socketFactory
                sslConfig.trustManager = trustManager
            } catch (e: NoSuchAlgorithmException) {
                // NoSuchAlgorithmException, KeyManagementException and KeyStoreException,
                // including those from the ChainedTrustManager constructor, are rethrown as
                // AssertionError. The caller therefore gets an unchecked error instead of a config
                // with null fields.
                throw AssertionError(e)
            } catch (e: KeyManagementException) {
                throw AssertionError(e)
            } catch (e: KeyStoreException) {
                throw AssertionError(e)
            }
            return sslConfig
        }

        /**
         * 如果是X509协议的，则返回。 否则返回null
         **/
        private fun selectX509(trustManagers: Array<TrustManager>?): X509TrustManager? {
            // Returns the first X509TrustManager in array order. A null array, or one with none,
            // yields null, which ChainedTrustManager replaces with the system default and
            // UnsafeTrustManager keeps as no delegate.
            if (trustManagers != null) {
                for (trustManager in trustManagers) {
                    if (trustManager is X509TrustManager) {
                        return trustManager
                    }
                }
            }
            return null
        }

        /**
         * 加载BKS格式的Android证书
         */
        fun createKeyManagers(clientStore: InputStream?, password: String?): Array<KeyManager>? {
            // Both inputs are required; if either is null nothing is loaded and null is returned.
            if (clientStore != null && password != null) {
                try {
                    // BKS is a Bouncy Castle key store type. Where no provider offers it,
                    // getInstance throws KeyStoreException, which is logged and turns into a null
                    // result.
                    val clientKeyStore = KeyStore.getInstance("BKS")
                    // The same password opens the store and, at keyManagerFactory.init, the
                    // private key entries. A key protected by a different password fails with
                    // UnrecoverableKeyException and yields null.
                    clientKeyStore.load(clientStore, password.toCharArray())
                    val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                    keyManagerFactory.init(clientKeyStore, password.toCharArray())
                    return keyManagerFactory.keyManagers
                } catch (e: KeyStoreException) {
                    LogUtils.logDebug("SSLUtils", "prepareKeyManager()," + e.message)
                } catch (e: NoSuchAlgorithmException) {
                    LogUtils.logDebug("SSLUtils", "prepareKeyManager()," + e.message)
                } catch (e: UnrecoverableKeyException) {
                    LogUtils.logDebug("SSLUtils", "prepareKeyManager()," + e.message)
                } catch (e: CertificateException) {
                    LogUtils.logDebug("SSLUtils", "prepareKeyManager()," + e.message)
                } catch (e: IOException) {
                    LogUtils.logDebug("SSLUtils", "prepareKeyManager()," + e.message)
                } catch (e: Exception) {
                    LogUtils.logDebug("SSLUtils", "prepareKeyManager()," + e.message)
                }
            }
            return null
        }

        /**
         * Create trust managers according to loaded certificates, then we can verify server is valid or invalid
         */
        fun createTrustManagers(vararg trustStores: InputStream): Array<TrustManager>? {
            // An empty vararg returns null, which createSslConfig handles the same way as no
            // custom certificates.
            if (trustStores.isEmpty()) {
                return null
            }

            try {
                val certificateFactory = CertificateFactory.getInstance("X.509")
                val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
                // load(null) initialises an empty in-memory store. Calling setCertificateEntry on
                // an unloaded KeyStore would throw KeyStoreException.
                keyStore.load(null)
                for (i in trustStores.indices) {
                    val trustedCertificate = trustStores[i]
                    // Aliases are stream indices, so three streams become entries "0", "1" and
                    // "2", and no two entries collide.
                    val certificateAlias = i.toString()
                    // generateCertificate reads one certificate from the stream. A parse failure
                    // throws CertificateException, and the whole method then returns null rather
                    // than a partial set.
                    val certificate = certificateFactory.generateCertificate(trustedCertificate)
                    keyStore.setCertificateEntry(certificateAlias, certificate)
                    // Each stream is closed right after its certificate is stored, so callers must
                    // not reuse these streams.
                    IOCloseUtil.closeInputStream(trustedCertificate, "prepareTrustManager")
                }
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // Initialising with this store makes the returned trust managers accept only
                // chains anchored at the loaded certificates, not the system CAs.
                trustManagerFactory.init(keyStore)

                return trustManagerFactory.trustManagers
            } catch (e: NoSuchAlgorithmException) {
                LogUtils.logDebug("SSLUtils", "prepareTrustManager()," + e.message)
            } catch (e: CertificateException) {
                LogUtils.logDebug("SSLUtils", "prepareTrustManager()," + e.message)
            } catch (e: KeyStoreException) {
                LogUtils.logDebug("SSLUtils", "prepareTrustManager()," + e.message)
            } catch (e: Exception) {
                LogUtils.logDebug("SSLUtils", "prepareTrustManager()," + e.message)
            }
            // Reached only after a caught exception, so callers get null instead of an error.
            return null
        }
    }
}
