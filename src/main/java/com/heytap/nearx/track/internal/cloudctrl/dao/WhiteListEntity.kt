package com.heytap.nearx.track.internal.cloudctrl.dao

import annotations.DataField

/** Cloud visual white list entry: a view and an operation on it. */
data class WhiteListEntity(
    @DataField(index = 1) var viewId: String = "",
    @DataField(index = 2) var operationId: String = ""
)
