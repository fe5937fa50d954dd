package api

import app.track.NetworkAdapters
import app.track.TrackRequest
import app.track.TrackResponse
import track.core.TrackConfig

/**
 * Posts one batch of a module's events, the {head, body} JSON, to the collector: at the module's
 * own url, else at [uploadPath] on the cloud-given upload host. It goes through the host app's
 * TrackConfig.converter when one is set, else through the SDK's own adapter.
 */
object UploadApi {
    /** The collector's upload path under an upload host; %d is the module id. */
    var uploadPath = "/track/upload/%d"

    fun upload(uploadUrl: String?, uploadHost: String, moduleId: Long, body: String): TrackResponse {
        val url = if (!uploadUrl.isNullOrEmpty()) uploadUrl else
            (if (uploadHost.contains("://")) uploadHost else "https://$uploadHost").trimEnd('/') + uploadPath.format(moduleId)
        val request = TrackRequest(url, "POST", mapOf("Content-Type" to "application/json; charset=utf-8"),
            body = body, encoder = { (it as String).toByteArray() })
        return (TrackConfig.converter ?: NetworkAdapters.getNetworkAdapter()).convert(request)
    }
}
