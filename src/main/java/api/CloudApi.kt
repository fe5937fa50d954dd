package api

import android.content.Context

/** Statistics entry of a cloud-config client. */
interface CloudApi {
    fun trackEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)
}
