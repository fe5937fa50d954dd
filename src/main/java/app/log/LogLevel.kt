package app.log

/** The cloud-config log level, under the name the track SDK imports. */
typealias LogLevel = log.LogLevel
