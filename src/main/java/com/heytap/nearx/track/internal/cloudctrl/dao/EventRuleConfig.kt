package com.heytap.nearx.track.internal.cloudctrl.dao

/** Cloud rule: events of this type and id are stored at eventLevel (a DataLevel value). */
data class EventRuleConfig(var eventType: Int = 0, var eventId: String = "", var eventLevel: Int = 1)
