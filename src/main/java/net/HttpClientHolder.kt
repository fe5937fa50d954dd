package net

import track.core.TrackConfig
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** The okhttp client of the track SDK's adapter, built once with TrackConfig.timeout (ms). */
class HttpClientHolder private constructor() {
    private val client by lazy {
        val timeout = TrackConfig.timeout.toLong()
        OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build()
    }

    fun createClient(): OkHttpClient = client

    companion object {
        private val instance = HttpClientHolder()

        @JvmStatic
        fun getInstance(): HttpClientHolder = instance
    }
}
