package com.heytap.nearx.track.internal.cloudctrl.dao

import annotations.DataField

/** One key/value row of the TrackGlobalConfig2 cloud config. */
data class GlobalConfig(
    @DataField(index = 1) var key: String = "",
    @DataField(index = 2) var value: String = ""
)
