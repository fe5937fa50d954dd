package app.config

import android.content.Context
import app.config.request.ConfigTask
import cloudconfig.update.ConfigItem

/** What the update task asks of its manager: download tasks, error and event reports. */
internal interface UpdateDelegate {
    fun createTask(configItem: ConfigItem): ConfigTask

    fun logError(msg: String, throwable: Throwable)

    fun logEvent(context: Context, categoryId: String, eventId: String, properties: Map<String, String>)
}
