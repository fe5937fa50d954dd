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

    fun toJsonObject(any: Any): JSONObject {
        val jsonObject = JSONObject()
        for (field in any::class.java.declaredFields) {
            field?.let {
                val name = it.name
                it.isAccessible = true
                val value = it.get(any)
                jsonObject.put(name, value)
            }
        }
        return jsonObject
    }

    fun toJsonString(any: Any): String {
        val clzName = any.javaClass.name
        val jsonObject = toJsonObject(any)
        jsonObject.put("ClassName", clzName)
        return jsonObject.toString()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> parseObject(str: String): T? {
        val jsonObject = JSONObject(str)
        var clz: Class<*> = TrackCoreAllNetBean::class.java
        try {
            val clzName = jsonObject.getString("ClassName")
            clz = Class.forName(clzName)
        } catch (e: Exception) {

        }
        jsonObject.remove("ClassName")
        return TrackParseUtil.convertToInstance(str, clz) as T?
    }

    fun trackConfigToValues(trackConfig: TrackConfig): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("buildInfo", TrackConfigJson.toJsonString(trackConfig.buildInfo))
        contentValues.put("isRelease", trackConfig.env == Environment.RELEASE)
        contentValues.put("logLevel", trackConfig.logLevel.ordinal)
        contentValues.put("timeout", trackConfig.timeout)
        if (trackConfig.triggerStrategy != null) {
            contentValues.put("intervalTime", trackConfig.triggerStrategy?.intervalTime)
            contentValues.put("intervalCount", trackConfig.triggerStrategy?.intervalCount)
        }
        return contentValues
    }

    fun valuesToTrackAccountData(values: ContentValues): TrackAccountData {
        val longValue = values.getAsLong("_id")
        val longValue1 = values.getAsLong("startTime")
        val longValue2 = values.getAsLong("endTime")
        val longValue3 = values.getAsLong("postCount")
        val longValue4 = values.getAsLong("successRequestCount")
        val longValue5 = values.getAsLong("failRequestCount")
        val asString = values.getAsString("failRequestReason")
        return TrackAccountData(longValue, longValue1, longValue2, longValue3, longValue4, longValue5, asString)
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
        val longValue = values.getAsLong("_id")
        val longValue1 = values.getAsLong("moduleId")
        val longValue2 = values.getAsLong("createTime")
        val longValue3 = values.getAsLong("updateTime")
        return ModuleIdData(longValue, longValue1, longValue2, longValue3)
    }

    fun moduleIdDataToValues(moduleId: ModuleIdData): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("_id", moduleId._id)
        contentValues.put("moduleId", moduleId.moduleId)
        contentValues.put("createTime", moduleId.createTime)
        contentValues.put("updateTime", moduleId.updateTime)
        return contentValues
    }

    fun valuesToModuleConfig(values: ContentValues): ModuleConfig {
        val longValue = values.getAsLong("_id")
        val longValue1 = values.getAsLong("moduleId")
        val asString = values.getAsString("url")
        val asString2 = values.getAsString("channel")
        val asString3 = values.getAsString("headProperty")
        val asString4 = values.getAsString("eventProperty")
        return ModuleConfig(longValue, longValue1, asString, asString2, asString3!!, asString4!!)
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

    fun toTrackConfig(cursor: ContentValues): TrackConfig {
        val builder = TrackConfig.TrackConfigBuilder()
        val isRelease = cursor.getAsBoolean("isRelease")
        builder.setEnv(if (isRelease) Environment.RELEASE else Environment.TEST)
        val logLevel = cursor.getAsInteger("logLevel")
        builder.setLogLevel(TrackConfigJson.toLogLevel(logLevel))
        val timeout = cursor.getAsInteger("timeout")
        builder.setTimeout(timeout)
        if (cursor.containsKey("intervalTime")) {
            val intervalTime = cursor.getAsLong("intervalTime")
            val intervalCount = cursor.getAsInteger("intervalCount")
            builder.setTriggerStrategy(TriggerStrategy(intervalTime, intervalCount))
        }
        val buildInfoJson = cursor.getAsString("buildInfo");
        val buildInfo = TrackConfigJson.parseApkBuildInfo(buildInfoJson)
        return builder.setBuildInfo(buildInfo);
    }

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
