package app.track2.api

import app.track.TrackContext
import screen.ScreenProperties

/** An event that collects properties and is recorded by track(). */
interface Trackable {
    fun attach(target: ScreenProperties): Trackable

    fun add(key: String, o: Any?): Trackable

    fun track(context: TrackContext)
}
