package retry

import android.content.Context
import cloudconfig2.CloudConfig

/** Three download attempts; keeps the time of the last failed check until a check succeeds. */
internal class DefaultRetryPolicy : RetryPolicy {
    override val retryTime: Long = 3

    @Volatile
    var lastFailedCheck: Long = 0
        private set

    override fun setup(cloudConfig: CloudConfig, context: Context, customParams: Map<String, String>) {}

    override fun clear() {
        lastFailedCheck = 0
    }

    override fun saveCheckTime(time: String) {
        lastFailedCheck = time.toLongOrNull() ?: 0
    }
}
