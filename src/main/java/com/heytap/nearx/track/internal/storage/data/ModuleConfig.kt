package com.heytap.nearx.track.internal.storage.data

import app.db.annotation.DbColumn
import app.db.annotation.DbTable

/** A module's upload settings: its collector url, channel and the extra head and event properties. */
@DbTable(tableName = "module_config")
data class ModuleConfig(
    var _id: Long = 0,
    @DbColumn(isUnique = true)
    var moduleId: Long = 0,
    @DbColumn
    var url: String? = null,
    @DbColumn
    var channel: String? = null,
    @DbColumn
    var headProperty: String = "",
    @DbColumn
    var eventProperty: String = ""
)
