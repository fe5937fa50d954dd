package network

/**
 * Tells the cloud-config client whether it may go to the network and whether it runs in debug.
 */
interface NetworkCallback {

    fun isNetworkAvailable(): Boolean = true

    fun isDebug(): Boolean = false

    companion object {
        private val DEFAULT = object : NetworkCallback {}

        fun defaultCallback(): NetworkCallback = DEFAULT
    }
}
