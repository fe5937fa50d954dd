/*
 * Forwards each ITrackHelp call to an optional TrackUtils.Tracks and does nothing when it is null;
 * Track.TYPE is converted to TrackUtils.TYPE by constant name.
 */
package com.oppo.library.track

class TrackHelpImp(val track: TrackUtils.Tracks?) : ITrackHelp {

    override fun add(key: String, obj: Any, typeEnum: Track.TYPE): ITrackHelp {
        track?.add(key, obj)
        return this
    }

    override fun add(maps: Map<String, Any?>, typeEnum: Track.TYPE) {
        // Null values are dropped before forwarding, e.g. {a=1, b=null} becomes {a=1}; valueOf
        // throws if TrackUtils.TYPE has no constant with the same name.
        track?.add(maps.mapNotNull { (k, v) -> v?.let { k to it } }.toMap(), TrackUtils.TYPE.valueOf(typeEnum.name))
    }

    override fun obtain(typeEnum: Track.TYPE): Track.INearxAccumulateTrack {
        // A null track still yields a wrapper, so callers can use the returned tracker, but it
        // records nothing.
        return NearxAccumulateTrackImp(track?.obtain(TrackUtils.TYPE.valueOf(typeEnum.name)))
    }

    override fun obtainDuration(typeEnum: Track.TYPE): Track.INearxDurationTrack {
        return NearxDurationTrackImp(track?.obtainDuration(TrackUtils.TYPE.valueOf(typeEnum.name)))
    }

    override fun addException(exception: Throwable, maps: MutableMap<String, Any>): ITrackHelp {
        track?.addException(exception, maps)
        return this
    }

    override fun addLog(log: String) {
        track?.addLog(log)
    }

    override fun push() {
        track?.push()
    }
}
