package com.heytap.nearx.track.internal.cloudctrl.dao

/** One key/value row of the TrackGlobalConfig2 cloud config. */
data class GlobalConfig(var key: String = "", var value: String = "")
