package trackdata

/**
 * A stored event row; the beans of the four event tables (by data level) implement it.
 */
interface TrackMetaBean {
    var _id: Long
    var eventType: String
    var eventId: String
    var eventTime: Long
    var eventCount: Long
    var appVersion: String
    var access: String
    var sequenceId: String
    var uploadTryCount: Long
    var sessionId: String
    var eventInfo: String
    var eventExtField: String
}
