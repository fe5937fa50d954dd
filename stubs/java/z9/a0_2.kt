// Stand-in for the obfuscated OkHttp client (z9.a0_2) and its builder (a0_2.b_2): hands on to okhttp3.OkHttpClient.
package z9

import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

class a0_2 internal constructor(internal val real: OkHttpClient) {
    /** newCall */
    fun c(request: d0_2): e_2 = e_2(real.newCall(request.real))

    /** newWebSocket */
    fun y(request: d0_2, listener: k0_2): j0_2 = j0_2(real.newWebSocket(request.real, listener))

    class b_2 {
        private val real = OkHttpClient.Builder()

        /** addInterceptor */
        fun a(interceptor: x_2): b_2 = apply {
            real.addInterceptor { chain ->
                interceptor.a(object : x_2.a_2 {
                    override fun a() = d0_2(chain.request())
                    override fun c(request: d0_2) = f0_2(chain.proceed(request.real))
                }).real
            }
        }

        /** build */
        fun b(): a0_2 = a0_2(real.build())

        /** connectTimeout */
        fun c(timeout: Long, unit: TimeUnit): b_2 = apply { real.connectTimeout(timeout, unit) }

        /** readTimeout */
        fun f(timeout: Long, unit: TimeUnit): b_2 = apply { real.readTimeout(timeout, unit) }

        /** sslSocketFactory */
        fun h(factory: SSLSocketFactory, trustManager: X509TrustManager): b_2 =
            apply { real.sslSocketFactory(factory, trustManager) }

        /** writeTimeout */
        fun i(timeout: Long, unit: TimeUnit): b_2 = apply { real.writeTimeout(timeout, unit) }
    }
}
