package trackutil

import app.device.ReflectUtil
import app.device.TrackParseUtil
import org.json.JSONObject

/** Builds a bean from string key/values, field by field (numbers parsed by the field's type). */
object MapUtil {
    fun <T : Any> toInstance(map: Map<String, String>, clazz: Class<T>): T =
        TrackParseUtil.convertToInstance(JSONObject(map).toString(), clazz) ?: ReflectUtil.newInstance(clazz)!!
}
