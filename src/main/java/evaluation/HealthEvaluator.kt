package evaluation

import health.HealthChecker
import health.HealthLevel

/** The health of an upload host not yet seen: healthy, from now. */
object HealthEvaluator {
    fun evaluate(moduleId: Long, uploadHost: String): HealthChecker.HealthState =
        HealthChecker.HealthState(HealthLevel.HEALTH, System.currentTimeMillis())
}
