// The tracking SDK's public event objects, handed out by trackapi.TrackApi: on commit they are recorded
// through the SDK in the repo (app.track2) into their module's store.
package tracker

import app.track.TrackContext
import app.track2.BaseEvent
import app.track2.TrackEvent

class TrackObjs private constructor() {

    /** An event whose identical commits are only counted. */
    class Accumulate(private val moduleId: Long, eventType: String, eventId: String) :
        TrackEvent<Accumulate>(eventType, eventId) {
        fun commit() = track(TrackContext.getInstance(moduleId))
    }

    /** An event that records the time from start() to commit(). */
    class Duration(private val moduleId: Long, eventType: String, eventId: String) :
        BaseEvent<Duration>(eventType, eventId) {
        fun add(key: String, value: Any) = put(key, value)

        fun commit() = flush(TrackContext.getInstance(moduleId))
    }
}
