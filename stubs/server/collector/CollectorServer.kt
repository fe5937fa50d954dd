// Stand-in for the track SDK's event collector (outside): on 127.0.0.1 it takes the POSTed
// {"head": {..., "$moduleId"}, "body": [events]} JSON, keeps the events of the modules it was opened
// for and answers {"code": 200, "count": <events stored>}; a module it does not know gets code 403,
// a body that is not such JSON HTTP 400.
package collector

import loopback.LoopbackServer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class CollectorServer : LoopbackServer(), Closeable {
    private val modules = ConcurrentHashMap<Long, MutableList<JSONObject>>()

    /** The upload URL, for a module config's url. */
    val url: String

    init {
        start()
        url = server.url("/track/upload").toString()
    }

    /** Accepts uploads of [moduleId] from now on. */
    fun open(moduleId: Long) {
        modules.putIfAbsent(moduleId, CopyOnWriteArrayList())
    }

    /** The events stored for [moduleId], in the order they came. */
    fun events(moduleId: Long): List<JSONObject> = modules[moduleId].orEmpty()

    override fun answer(request: RecordedRequest): MockResponse {
        val (moduleId, events) = try {
            val json = JSONObject(request.body.readUtf8())
            val body = json.getJSONArray("body")
            json.getJSONObject("head").getString("\$moduleId").toLong() to List(body.length()) { body.getJSONObject(it) }
        } catch (e: Exception) {
            return MockResponse().setResponseCode(400).setBody("bad upload: $e")
        }
        val stored = modules[moduleId]
            ?: return MockResponse().setBody(JSONObject().put("code", 403).put("msg", "unknown module $moduleId").toString())
        stored.addAll(events)
        return MockResponse().setBody(JSONObject().put("code", 200).put("count", events.size).toString())
    }

    override fun close() = shutdown()
}
