/*
 * Fixed UploadTrigger that returns the interval time and count it was built with.
 */
package app.track

/** Upload trigger set through TrackConfigBuilder.setTriggerStrategy. */
class TriggerStrategy(val intervalTime: Long, val intervalCount: Int) : UploadTrigger {
    override fun uploadIntervalCount(): Int = intervalCount

    override fun uploadIntervalTime(): Long = intervalTime
}
