package api

import android.content.Context

/** Receives the statistic events a cloud-config client reports. */
interface StatisticHandler {
    fun track(context: Context, appId: Int, categoryId: String, eventId: String, map: Map<String, String>)
}
