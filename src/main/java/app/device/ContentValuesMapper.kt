/*
 * Maps tracking records and configuration between their data classes and ContentValues rows, and
 * also offers a reflective JSON round trip. Each toValues-style method is paired with a reader
 * that uses the same column keys, so renaming a key means changing both sides. Build info is
 * stored as a nested JSON string through TrackConfigJson. The trigger-strategy columns exist only
 * when a strategy was set.
 */
package app.device

import android.content.ContentValues
import android.text.TextUtils
import app.track.TrackSdk.TrackConfig
import app.track.TriggerStrategy
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import org.json.JSONObject
import tracker.Environment

object ContentValuesMapper {

    /**
     * Walks the declared fields of the object's runtime class, including private and static ones,
     * and puts each under its own name. Inherited fields are not included, because
     * getDeclaredFields lists only the class's own fields.
     */
    fun toJsonObject(any: Any): JSONObject {
        val jsonObject = JSONObject()
        for (field in any::class.java.declaredFields) {
            field?.let {
                val name = it.name
                // Required to read private fields; without it, get throws IllegalAccessException.
                it.isAccessible = true
                val value = it.get(any)
                jsonObject.put(name, value)
            }
        }
        return jsonObject
    }

    /**
     * Adds the runtime class name under "ClassName" so that parseObject can choose the type to
     * rebuild.
     */
    fun toJsonString(any: Any): String {
        val clzName = any.javaClass.name
        val jsonObject = toJsonObject(any)
        jsonObject.put("ClassName", clzName)
        return jsonObject.toString()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> parseObject(str: String): T? {
        // Only the class lookup is guarded, so input that is not a JSON object throws
        // JSONException here.
        val jsonObject = JSONObject(str)
        // Falls back to TrackCoreAllNetBean when "ClassName" is missing or Class.forName cannot
        // load the named class.
        var clz: Class<*> = TrackCoreAllNetBean::class.java
        try {
            val clzName = jsonObject.getString("ClassName")
            clz = Class.forName(clzName)
        } catch (e: Exception) {

        }
        jsonObject.remove("ClassName")
        return TrackParseUtil.convertToInstance(str, clz) as T?
    }

    /**
     * Stores the environment as a boolean and the log level by ordinal. toTrackConfig reverses the
     * ordinal with TrackConfigJson.toLogLevel.
     */
    fun trackConfigToValues(trackConfig: TrackConfig): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("buildInfo", TrackConfigJson.toJsonString(trackConfig.buildInfo))
        contentValues.put("isRelease", trackConfig.env == Environment.RELEASE)
        contentValues.put("logLevel", trackConfig.logLevel.ordinal)
        contentValues.put("timeout", trackConfig.timeout)
        // The interval columns are written only when a strategy is present. toTrackConfig checks
        // for intervalTime to decide whether to rebuild one.
        if (trackConfig.triggerStrategy != null) {
            contentValues.put("intervalTime", trackConfig.triggerStrategy?.intervalTime)
            contentValues.put("intervalCount", trackConfig.triggerStrategy?.intervalCount)
        }
        return contentValues
    }

    /**
     * Reads back the columns written by trackAccountDataToValues. getAsLong yields null for an
     * absent or unconvertible key.
     */
    fun valuesToTrackAccountData(values: ContentValues): TrackAccountData {
        val id = values.getAsLong("_id")
        val startTime = values.getAsLong("startTime")
        val endTime = values.getAsLong("endTime")
        val postCount = values.getAsLong("postCount")
        val successRequestCount = values.getAsLong("successRequestCount")
        val failRequestCount = values.getAsLong("failRequestCount")
        val failRequestReason = values.getAsString("failRequestReason")
        return TrackAccountData(id, startTime, endTime, postCount, successRequestCount, failRequestCount, failRequestReason)
    }

    fun trackAccountDataToValues(bean: TrackAccountData): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("_id", bean._id)
        contentValues.put("endTime", bean.endTime)
        contentValues.put("startTime", bean.startTime)
        contentValues.put("postCount", bean.postCount)
        contentValues.put("successRequestCount", bean.successRequestCount)
        contentValues.put("failRequestCount", bean.failRequestCount)
        contentValues.put("failRequestReason", bean.failRequestReason)

        return contentValues;
    }

    fun valuesToModuleIdData(values: ContentValues): ModuleIdData {
        val id = values.getAsLong("_id")
        val moduleId = values.getAsLong("moduleId")
        val createTime = values.getAsLong("createTime")
        val updateTime = values.getAsLong("updateTime")
        return ModuleIdData(id, moduleId, createTime, updateTime)
    }

    fun moduleIdDataToValues(idData: ModuleIdData): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("_id", idData._id)
        contentValues.put("moduleId", idData.moduleId)
        contentValues.put("createTime", idData.createTime)
        contentValues.put("updateTime", idData.updateTime)
        return contentValues
    }

    fun valuesToModuleConfig(values: ContentValues): ModuleConfig {
        val id = values.getAsLong("_id")
        val moduleId = values.getAsLong("moduleId")
        val url = values.getAsString("url")
        val channel = values.getAsString("channel")
        val headProperty = values.getAsString("headProperty")
        val eventProperty = values.getAsString("eventProperty")
        // The row must contain headProperty and eventProperty, otherwise the non-null assertions
        // throw NullPointerException.
        return ModuleConfig(id, moduleId, url, channel, headProperty!!, eventProperty!!)
    }

    fun moduleConfigToValues(moduleConfig: ModuleConfig): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("_id", moduleConfig._id)
        contentValues.put("moduleId", moduleConfig.moduleId)
        contentValues.put("url", moduleConfig.url)
        contentValues.put("channel", moduleConfig.channel)
        contentValues.put("headProperty", moduleConfig.headProperty)
        contentValues.put("eventProperty", moduleConfig.eventProperty)
        return contentValues
    }

    /**
     * Inverse of trackConfigToValues. The row must hold isRelease, logLevel and timeout, because
     * their values are used as non-null.
     */
    fun toTrackConfig(values: ContentValues): TrackConfig {
        val builder = TrackConfig.TrackConfigBuilder()
        val isRelease = values.getAsBoolean("isRelease")
        builder.setEnv(if (isRelease) Environment.RELEASE else Environment.TEST)
        val logLevel = values.getAsInteger("logLevel")
        // A stored ordinal with no matching level, such as 99, becomes LEVEL_WARNING.
        builder.setLogLevel(TrackConfigJson.toLogLevel(logLevel))
        val timeout = values.getAsInteger("timeout")
        builder.setTimeout(timeout)
        // Keyed on intervalTime alone, so intervalCount is expected to be stored alongside it.
        if (values.containsKey("intervalTime")) {
            val intervalTime = values.getAsLong("intervalTime")
            val intervalCount = values.getAsInteger("intervalCount")
            builder.setTriggerStrategy(TriggerStrategy(intervalTime, intervalCount))
        }
        val buildInfoJson = values.getAsString("buildInfo");
        // Malformed build info JSON does not throw here, because parseApkBuildInfo falls back to
        // an empty object.
        val buildInfo = TrackConfigJson.parseApkBuildInfo(buildInfoJson)
        return builder.setBuildInfo(buildInfo);
    }

    /**
     * Turns a bracketed comma list into a set of ids. Tokens that fail to parse are dropped and
     * duplicates collapse, so "[137, x, 137, 592]" gives {137, 592}. Returns null for empty input,
     * for the literal "unknown", or when no token parses. For example, "[]" leaves one empty
     * token, which fails toLong and yields null.
     */
    fun parseIdSet(value: String): HashSet<Long>? {
        if (!TextUtils.isEmpty(value) && value != "unknown") {
            //类似 [137,592,593]
            return value.replace("[", "").replace("]", "").split(",").mapNotNull {
                try {
                    it.trim().toLong()
                } catch (e: Exception) {
                    null
                }
            }.let {
                if (it.isEmpty()) {
                    null
                } else {
                    it.toHashSet()
                }
            }
        } else {
            return null
        }
    }
}
