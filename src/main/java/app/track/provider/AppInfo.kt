package app.track.provider

import track.core.TrackConfig

/** The app's identity: its package name (the main process's name) and the process the providers run in. */
object AppInfo {
    val packageName: String
        get() = TrackConfig.application.packageName

    @Volatile
    var providerProcess: String = ""

    fun setProcessName(name: String) {
        providerProcess = name
    }
}
