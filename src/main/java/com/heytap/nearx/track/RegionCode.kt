package com.heytap.nearx.track

import app.device.DeviceInfo

/** The device's region, as the host app's BuildInfo gives it; [value] keys the region's upload host. */
class RegionCode private constructor(val value: String) {
    companion object {
        fun current(): RegionCode? = DeviceInfo.getRegion().takeIf { it.isNotEmpty() }?.let { RegionCode(it) }
    }
}
