/*
 * Tracks whether the app has any started activity by counting start and stop callbacks. When the
 * count drops to zero or below, it notifies the state monitor, writes a log entry and calls each
 * registered listener. Pause and resume are forwarded to ActivityStateMonitor, and the other
 * callbacks do nothing. Only register hooks the tracker into the application, and it also starts
 * ReportManager.
 */
package tracker

import android.app.Activity
import android.app.Application
import android.os.Bundle
import monitor.ActivityStateMonitor
import report.ReportManager
import common.log

/**
 * @description 监听App是否退到后台
 */
class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    companion object {
        val instance : ActivityLifecycleTracker by lazy { ActivityLifecycleTracker() }
    }

    private val listeners = ArrayList<ActivityListener>()

    // 已start但未stop的页面个数
    private var activityCount = 0

    fun addListener(listener: ActivityListener) {
        listeners.add(listener)
    }

    /**
     * Zero or fewer started activities counts as background, so this is also true before the first
     * start.
     */
    fun isBackground() = activityCount <= 0

    override fun onActivityPaused(activity: Activity) {
        ActivityStateMonitor.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        ActivityStateMonitor.onActivityResumed(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        activityCount++
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Every stop that leaves the count at or below zero raises the background event again.
        activityCount--
        if (isBackground()) {
            onEnterBackground()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    private fun onEnterBackground() {
        ActivityStateMonitor.onBackground()
        "In background, upload all data".log("GotoBackground")
        listeners.forEach { it.onEnterBackground() }
    }

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
        ReportManager.start()
    }
}
