/*
 * Wraps an optional TrackObjs.Duration, forwarding start, put and commit when it is present and
 * skipping them when it is null; start and add return this for chaining.
 */
package com.oppo.library.track

import com.oppo.library.util.LogUtils

import tracker.TrackObjs

class NearxDurationTrackImp(val objs: TrackObjs.Duration?) : Track.INearxDurationTrack {
    override fun start(): Track.INearxDurationTrack {
        objs?.start()
        return this
    }

    override fun add(key: String, value: Any): Track.ITrack {
        objs?.put(key, value)
        return this
    }

    override fun commit() {
        // Logged on every commit, even when objs is null.
        LogUtils.e("endCommit")
        objs?.commit()
    }

}
