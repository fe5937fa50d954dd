package app.track

/**
 * Holder of the device's open ids.
 */
data class OpenId(val udid: String?, val vaid: String?, val oaid: String?)
