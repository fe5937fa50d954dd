package record

import com.heytap.nearx.track.internal.cloudctrl.DataLevel as a_2
import java.util.UUID
import track.core.SessionIdHelper

/**
 * Default session and sequence ids are computed at each construction, so every bean gets a fresh
 * UUID.
 */
data class TrackBean(
        val eventType: String,
        val eventId: String,
        val eventTime: Long,
        val eventInfo: String,
        val eventCount: Long = 1,
        val sessionId: String = SessionIdHelper.getSessionId(),
        var eventLevel: a_2 = a_2.CORE_DATA,
        val sequenceId: String = UUID.randomUUID().toString()
)
