/*
 * Maps four data priority levels to the codes 0 to 3. fromValue returns CORE_DATA for any
 * unmatched code, such as 9.
 */
package com.heytap.nearx.track.internal.cloudctrl

enum class DataLevel(private val level: Int) {
    REALTIME_DATA(0),
    CORE_DATA(1),
    SUB_CORE_DATA(2),
    NO_CORE_DATA(3);


    fun value(): Int {
        return level
    }

    companion object {
        fun fromValue(level: Int): DataLevel {
            for (dataLevel in values()) {
                if (dataLevel.level == level) {
                    return dataLevel
                }
            }
            return CORE_DATA
        }
    }
}
