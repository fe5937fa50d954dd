/*
 * Adapts an optional TrackObjs.Accumulate to ITrack; when it is null, every call does nothing.
 */
package com.oppo.library.track

import tracker.TrackObjs

class NearxAccumulateTrackImp(val objs: TrackObjs.Accumulate?) : Track.INearxAccumulateTrack {
    override fun add(key: String, value: Any): Track.ITrack {
        objs?.add(key, value)
        return this
    }

    override fun commit() {
        objs?.commit()
    }

}
