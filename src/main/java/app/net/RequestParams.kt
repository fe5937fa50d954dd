package app.net

/** The cloud-config device params, under the name the track SDK uses. */
typealias RequestParams = device.DeviceParams
