/*
 * Holds one tracked event before storage; unless given, each instance gets count 1, the current
 * session id, core data level and a new random UUID sequence id.
 */
package record

import com.heytap.nearx.track.internal.cloudctrl.DataLevel
import java.util.UUID
import track.core.SessionIdHelper

data class TrackBean(
        val eventType: String,
        val eventId: String,
        val eventTime: Long,
        val eventInfo: String,
        val eventCount: Long = 1,
        val sessionId: String = SessionIdHelper.getSessionId(),
        var eventLevel: DataLevel = DataLevel.CORE_DATA,
        val sequenceId: String = UUID.randomUUID().toString()
)
