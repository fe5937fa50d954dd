/*
 * Chainable contract for collecting tracking data: entries, exceptions and logs are added per
 * TYPE, separate accumulate or duration trackers can be obtained, and push sends what was
 * collected.
 */
package com.oppo.library.track

interface ITrackHelp {
    fun add(key: String, obj: Any, typeEnum: Track.TYPE = Track.TYPE.DEFAULT): ITrackHelp

    fun add(maps: Map<String, Any?>, typeEnum: Track.TYPE = Track.TYPE.DEFAULT)

    fun obtain(typeEnum: Track.TYPE = Track.TYPE.DEFAULT): Track.INearxAccumulateTrack

    fun obtainDuration(typeEnum: Track.TYPE = Track.TYPE.DEFAULT): Track.INearxDurationTrack

    fun addException(exception: Throwable, maps: MutableMap<String, Any> = mutableMapOf()): ITrackHelp

    fun addLog(log: String)

    fun push()
}
