/*
 * Health levels with integer codes 0 to 3, used to persist and compare module health; fromValue
 * maps unknown codes to HEALTH, and healthName gives a lowercase label.
 */
package health

/**
 * 资源级别
 */


enum class HealthLevel(private val level: Int) {
    /**
     * 健康的资源
     */
    HEALTH(0),

    LIGHT(1),

    /**
     * 严重不健康
     */
    SERIOUS(2),

    /**
     * 资源屏蔽
     */
    BLOCK(3);

    companion object {
        fun fromValue(value: Int): HealthLevel {
            values().forEach {
                if (it.level == value) {
                    return it
                }
            }
            // The fallback for any unmatched code, e.g. 7 yields HEALTH.
            return HEALTH
        }
    }

    fun value() = level
    fun healthName(): String {
        return when (level) {
            1 -> "light"
            2 -> "serious"
            3 -> "block"
            else -> {
                "health"
            }
        }
    }

}
