package com.heytap.nearx.track.internal.cloudctrl.dao

/**
 * The SDK's cloud settings; each field is filled from the key of the same name in the
 * TrackGlobalConfig2 config. Zero or empty means "use the SDK's default".
 */
data class SDKConfig(
    var uploadIntervalCount: Int = 0,
    var uploadIntervalTime: Long = 0,
    var troubleMsg: String = "",
    var uploadHost: String = "",
    var expirationDate: Int = 0,
    var accountIntervalTime: Long = 0,
    var cwrTimeout: Long = 0,
    var clearNotCoreTimeout: Int = 0,
    var accumulateIntervalCount: Int = 0,
    var accumulateIntervalTime: Long = 0,
    var secretKeyID: Long = -1,
    var secretKey: String = ""
)
