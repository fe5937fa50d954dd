/*
 * Describes one real-time tracking event row stored in the track_realtime table, implementing
 * TrackMetaBean so that each event field is a mutable property with an empty-string or zero
 * default.
 */
package com.heytap.nearx.track.internal.storage.data

import app.db.annotation.DbColumn
import app.db.annotation.DbTable
import trackdata.TrackMetaBean

/**
 * Every property except _id carries DbColumn, and because all of them have defaults the class can
 * be built with no arguments and filled in field by field.
 */
@DbTable(tableName = "track_realtime")
data class TrackRealTimeBean(
    override var _id: Long = 0,
    @DbColumn
    override var eventType: String = "",

    @DbColumn
    override var eventId: String = "",

    @DbColumn
    override var eventTime: Long = 0,

    @DbColumn
    override var eventCount: Long = 0,

    @DbColumn
    override var appVersion: String = "",

    @DbColumn
    override var access: String = "",

    @DbColumn
    override var sequenceId: String = "",

    @DbColumn
    override var uploadTryCount: Long = 0,
    @DbColumn
    override var sessionId: String = "",

    @DbColumn
    override var eventInfo: String = "",

    @DbColumn
    override var eventExtField: String = ""
) : TrackMetaBean
