/*
 * Groups the tracking interfaces: ITrack collects key/value pairs and commits them, and addTimes
 * stores the current epoch milliseconds. The duration variant adds start, and TYPE names the
 * channels.
 */
package com.oppo.library.track

class Track {

    interface ITrack {
        fun add(key: String, value: Any): ITrack

        fun addTimes(key: String) {
            add(key, System.currentTimeMillis())
        }

        fun commit()
    }

    interface INearxAccumulateTrack : ITrack

    interface INearxDurationTrack : ITrack {
        fun start(): INearxDurationTrack
    }

    enum class TYPE {
        DEFAULT,
        EXCEPTION,
        LOG
    }
}
