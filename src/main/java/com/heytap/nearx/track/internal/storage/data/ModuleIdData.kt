package com.heytap.nearx.track.internal.storage.data

import app.db.annotation.DbColumn
import app.db.annotation.DbTable

/** A module id that has recorded events. */
@DbTable(tableName = "module_id")
data class ModuleIdData(
    var _id: Long = 0,
    @DbColumn(isUnique = true)
    var moduleId: Long = 0,
    @DbColumn
    var createTime: Long = System.currentTimeMillis(),
    @DbColumn
    var updateTime: Long = System.currentTimeMillis()
)
