package com.heytap.nearx.track.internal.cloudctrl.dao

import annotations.DataField

/** Cloud black list entry: events of this type and id are dropped for the operators listed (all when empty). */
data class EventBlackConfig(
    @DataField(index = 1) var eventType: String = "",
    @DataField(index = 2) var eventId: String = "",
    @DataField(index = 3) var operationBlackList: String = ""
)
