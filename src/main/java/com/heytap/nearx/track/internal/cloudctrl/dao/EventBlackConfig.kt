package com.heytap.nearx.track.internal.cloudctrl.dao

/** Cloud black list entry: events of this type and id are dropped for the operators listed (all when empty). */
data class EventBlackConfig(var eventType: String = "", var eventId: String = "", var operationBlackList: String = "")
