package com.heytap.nearx.track.internal.storage.data

import app.db.annotation.DbColumn
import app.db.annotation.DbTable
import trackdata.TrackMetaBean

/** Row of core data, uploaded on any network. */
@DbTable(tableName = "track_core_all_net")
data class TrackCoreAllNetBean(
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
