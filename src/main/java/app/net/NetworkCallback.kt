package app.net

/** The cloud-config network callback, under the name the track SDK uses. */
typealias NetworkCallback = network.NetworkCallback
