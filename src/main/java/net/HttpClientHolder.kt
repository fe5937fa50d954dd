package net

import track.core.TrackConfig
import z9.a0_2
import java.util.concurrent.TimeUnit

/** The okhttp client of the track SDK's adapter, built once with TrackConfig.timeout (ms). */
class HttpClientHolder private constructor() {
    private val client by lazy {
        val timeout = TrackConfig.timeout.toLong()
        a0_2.b_2().c(timeout, TimeUnit.MILLISECONDS).f(timeout, TimeUnit.MILLISECONDS).i(timeout, TimeUnit.MILLISECONDS).b()
    }

    fun createClient(): a0_2 = client

    companion object {
        private val instance = HttpClientHolder()

        @JvmStatic
        fun getInstance(): HttpClientHolder = instance
    }
}
