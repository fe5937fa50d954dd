/*
 * Resolves an activity's screen name and properties: ScreenNameProvider activities supply both,
 * while others fall back to their class name and null properties.
 */
package app.device

import android.app.Activity
import screen.ScreenNameProvider
import screen.ScreenProperties

fun getScreenName(activity: Activity): String {
    return if (activity is ScreenNameProvider) activity.screenName else activity.javaClass.name
}

fun getScreenProperties(activity: Activity): ScreenProperties? {
    return if (activity is ScreenNameProvider) {
        activity.screenProperties
    } else {
        null
    }
}
