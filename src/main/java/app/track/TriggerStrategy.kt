package app.track

/** Upload trigger set through TrackConfigBuilder.setTriggerStrategy. */
class TriggerStrategy(val intervalTime: Long, val intervalCount: Int) : Storage {
    override fun uploadIntervalCount(): Int = intervalCount

    override fun uploadIntervalTime(): Long = intervalTime
}
