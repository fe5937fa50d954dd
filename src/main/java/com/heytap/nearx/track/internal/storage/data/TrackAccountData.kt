package com.heytap.nearx.track.internal.storage.data

import app.db.annotation.DbColumn
import app.db.annotation.DbTable

/** Upload tally of one time bucket: events posted, successful and failed requests, and the failure reason. */
@DbTable(tableName = "track_account")
data class TrackAccountData(
    var _id: Long = 0,
    @DbColumn
    var startTime: Long = 0,
    @DbColumn
    var endTime: Long = 0,
    @DbColumn
    var postCount: Long = 0,
    @DbColumn
    var successRequestCount: Long = 0,
    @DbColumn
    var failRequestCount: Long = 0,
    @DbColumn
    var failRequestReason: String? = null
) {
    constructor(startTime: Long, endTime: Long, totalCount: Long, act: Long, failCount: Long, reasons: String?) :
            this(0, startTime, endTime, totalCount, act, failCount, reasons)
}
