package tracker

/** Told when the app's last started activity stops. */
interface ActivityListener {
    fun onEnterBackground()
}
