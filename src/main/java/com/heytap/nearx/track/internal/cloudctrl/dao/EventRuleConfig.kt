package com.heytap.nearx.track.internal.cloudctrl.dao

import annotations.DataField

/** Cloud rule: events of this type and id are stored at eventLevel (a DataLevel value). */
data class EventRuleConfig(
    @DataField(index = 1) var eventType: Int = 0,
    @DataField(index = 2) var eventId: String = "",
    @DataField(index = 3) var eventLevel: Int = 1
)
