package retry

import android.content.Context
import cloudconfig2.CloudConfig

/** Retry rules of a client: download attempts and the time of the last failed check. */
internal interface RetryPolicy {
    val retryTime: Long

    fun setup(cloudConfig: CloudConfig, context: Context, customParams: Map<String, String>)

    fun clear()

    fun saveCheckTime(time: String)
}
