package common

import app.device.LogUtil
import track.core.TrackConfig

/** The SDK's logger, as read by the files that use a top-level `logger`. */
val logger: LogUtil
    get() = TrackConfig.getLogger()
