package com.heytap.nearx.track

/** The area whose servers take the app's data. */
enum class AreaCode {
    CN
}
