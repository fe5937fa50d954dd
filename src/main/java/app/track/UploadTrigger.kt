package app.track

/** The app's own upload trigger: upload after this many events or this many ms. */
interface UploadTrigger {
    fun uploadIntervalCount(): Int

    fun uploadIntervalTime(): Long
}
