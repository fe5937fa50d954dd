package com.heytap.nearx.track.internal.cloudctrl.dao

/** Cloud visual white list entry: a view and an operation on it. */
data class WhiteListEntity(var viewId: String = "", var operationId: String = "")
