package monitor

import android.app.Activity
import app.device.getScreenName
import track.core.SessionIdHelper

/**
 * The page on screen and whether the app is in the foreground. Coming back from the background
 * starts a new session.
 */
object ActivityStateMonitor {
    @Volatile
    var currentScreen: String? = null
        private set

    @Volatile
    var isBackground = false
        private set

    fun onActivityResumed(activity: Activity) {
        currentScreen = getScreenName(activity)
        if (isBackground) {
            isBackground = false
            SessionIdHelper.resetSessionId()
        }
    }

    fun onActivityPaused(activity: Activity) {
        if (currentScreen == getScreenName(activity)) currentScreen = null
    }

    fun onBackground() {
        isBackground = true
    }
}
