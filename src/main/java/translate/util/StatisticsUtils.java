/*
 * Thin wrappers that forward analytics events to StatisticsAgent, doing nothing but an optional
 * log when the Context is null.
 */
package translate.util;

import android.content.Context;

import java.util.Map;

import statistics.StatisticsAgent;

public class StatisticsUtils {

    public static void onEvent(Context context, String eventID, Map<String, String> eventMap) {
        if (context == null) return;
        LogUtils.logVerbose("StatisticsUtils", " NearMeStatistics.onEvent-eventID:" + eventID + " eventMap:" + eventMap);
        // Every event goes out with the same fixed first identifier, so callers supply only the
        // event id and map.
        StatisticsAgent.onEvent(context, "2014702", eventID, eventMap);
    }

    public static void onCommonLaunch(Context context) {
        if (null == context) {
            LogUtils.logError("StatisticsUtils", "onCommon, mContext == null");
        } else {
            // All arguments are fixed, so each call reports the same event.
            StatisticsAgent.onCommon(context, "21000", "210001", "bg_app_custom_launch", null);
        }
    }
}
