package track.core

import java.util.UUID

/**
 * Session ID helper
 */
object SessionIdHelper {
    private var sessionId: String? = null

    /**
     * Get session ID
     * If it doesn't exist, create a new one
     */
    @Synchronized
    fun getSessionId(): String {
        // Created on first call; later calls return the same id until reset.
        return sessionId ?: run {
            UUID.randomUUID().toString().also { sessionId = it }
        }
    }

    /**
     * Reset session ID
     */
    @Synchronized
    fun resetSessionId() {
        TrackConfig.getLogger().log("SessionIdHelper", "updateSessionId")
        // Reset assigns a fresh id at once rather than clearing it.
        sessionId = UUID.randomUUID().toString()
    }
}
