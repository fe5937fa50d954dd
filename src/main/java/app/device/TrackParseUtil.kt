/*
 * Maps between JSON and objects by reflection, and builds the common property header attached to
 * track events. convertToInstance walks a class's declared fields and fills each one from
 * getValueFromJson, which reads a value by the field's type and returns null on any failure, so
 * that field is skipped. annotatedFieldsToJson and putAnnotatedFields go the other way, copying
 * the values of DbColumn- or TrackField-annotated fields into a JSONObject. fetchModuleInfo is
 * asynchronous: it waits for the module config and then a time value before handing the assembled
 * header to its callback.
 */
package app.device

import android.text.TextUtils
import app.db.annotation.DbColumn
import com.heytap.nearx.visulization_assist.TrackField
import common.getLogger
import common.getStackTraceString
import java.lang.reflect.Field
import org.json.JSONException
import org.json.JSONObject
import app.task.TaskExecutor
import tracker.SafeJsonObject
import track.core.ModuleRegistry
import track.core.TrackConfig

object TrackParseUtil {
    /**
     * Returns null only when the instance cannot be created; if the text fails to parse, the new
     * instance comes back with its constructor defaults. Only fields declared on convertType
     * itself are filled, not inherited ones.
     */
    fun <T : Any> convertToInstance(src: String, convertType: Class<T>): T? {
        val tInstance = ReflectUtil.newInstance(convertType)
        var jsonObject: SafeJsonObject? = null
        if (tInstance != null) {
            try {
                jsonObject = SafeJsonObject.parse(src)
            } catch (e: JSONException) {
                getLogger().logDebug("TrackParseUtil", "convertToClassInstanceByField error=[${getStackTraceString(e)}]")
            }
            if (jsonObject != null) {
                for (declaredField in convertType.declaredFields) {
                    val fieldName = declaredField.name
                    val cObject = getValueFromJson(jsonObject, fieldName, declaredField.type)
                    // A null here means the key was missing, the type is unsupported or the read
                    // failed, so the field keeps its default rather than being cleared.
                    if (cObject != null) {
                        try {
                            ReflectUtil.setFieldValue(convertType, fieldName, tInstance, cObject)
                        } catch (e: NoSuchFieldException) {
                            getLogger().logDebug("TrackParseUtil", "convertToClassInstanceByField NoSuchFieldException error=[${getStackTraceString(e)}]")
                        } catch (e: ClassNotFoundException) {
                            getLogger().logDebug("TrackParseUtil", "convertToClassInstanceByField ClassNotFoundException error=[${getStackTraceString(e)}]")
                        } catch (e: IllegalAccessException) {
                            getLogger().logDebug("TrackParseUtil", "convertToClassInstanceByField IllegalAccessException error=[${getStackTraceString(e)}]")
                        }
                    }
                }
            }
            return tInstance
        }
        return null
    }

    // Keys default to prefix + field name unless the annotation names a column.
    @Throws(IllegalAccessException::class, JSONException::class)
    fun annotatedFieldsToJson(target: Any, prefix: String = "$"): JSONObject {
        val json = JSONObject()
        target.javaClass.declaredFields.forEach { field ->
            val annotation = field.getAnnotation(DbColumn::class.java)
            if (annotation != null) {
                val fieldName = if (annotation.dbColumnName.isEmpty()) prefix + field.name else annotation.dbColumnName
                // Needed so private fields can be read; without it get throws
                // IllegalAccessException, which this method passes on to the caller.
                field.isAccessible = true
                val value = field.get(target)
                json.put(fieldName, value)
            }
        }
        return json
    }

    fun putAnnotatedFields(o: Any?, json: JSONObject) {
        // A null object produces no output and leaves the JSON untouched.
        var cls: Class<*> = o?.javaClass ?: return
        do {
            cls.declaredFields.forEach { field: Field ->
                val annotation = field.getAnnotation(TrackField::class.java)
                if (annotation != null) {
                    val fieldName = when {
                        annotation.value.isEmpty() -> field.name
                        else -> annotation.value
                    }
                    field.isAccessible = true
                    val value = field.get(o)
                    json.put(fieldName, value)
                }
            }
            // Subclass fields are written first, so a superclass field mapped to the same key
            // overwrites the subclass value; the walk ends before Object's own fields.
            cls = cls.superclass as Class<*>
        } while (cls != Any::class.java)
    }

    /**
     * Types are matched by exact class, so a field typed ArrayList or Short gets null. Any
     * exception, including a missing key, is logged and turned into null.
     */
    fun getValueFromJson(json: SafeJsonObject, key: String, type: Class<*>): Any? {
        return try {
            when {
                Int::class.javaPrimitiveType == type || Int::class.java == type -> json.getInt(key)
                Long::class.javaPrimitiveType == type || Long::class.java == type -> json.getLong(key)
                Double::class.javaPrimitiveType == type || Double::class.java == type -> json.getDouble(key)
                Float::class.javaPrimitiveType == type || Float::class.java == type -> json.getFloat(key)
                String::class.java == type -> json.getString(key)
                // Booleans are stored as integers: 1 gives true, and any other number such as 0 or
                // 2 gives false.
                Boolean::class.javaPrimitiveType == type || Boolean::class.java == type -> json.getInt(key) == 1
                List::class.java == type -> {
                    // Lists are stored as ';'-separated strings.
                    val text = json.getString(key)
                    val tArrays: List<String>? =
                        if (TextUtils.isEmpty(text)) null else {
                            // Trailing empty pieces are dropped, so "a;b;" becomes [a, b], while
                            // "a;;b" keeps its inner empty string as [a, , b].
                            listOf(*text!!.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
                        }
                    tArrays
                }
                else -> null
            }
        } catch (e: Exception) {
            getLogger().logWarning("TrackParseUtil", "getValueFromJson error=" + e)
            null
        }
    }

    fun fetchModuleInfo(moduleId: Long, callBack: (JSONObject) -> Unit) {
        ModuleRegistry.instance
            .fetchConfig(moduleId) { moduleConfig ->
                TaskExecutor.fetchTime { time ->
                    val propertyRootObj = JSONObject()
                    val application = TrackConfig.application
                    propertyRootObj.put("\$appVersion", DeviceInfo.getAppVersion())
                    propertyRootObj.put("\$appPackage", application.packageName)
                    propertyRootObj.put("\$moduleId", moduleId.toString())
                    propertyRootObj.put("\$clientId", DeviceInfo.getClientId())
                    propertyRootObj.put("\$localId", DeviceInfo.getLocalId())
                    propertyRootObj.put("\$ssoid", DeviceInfo.getSsoid())
                    propertyRootObj.put("\$appUuid", DeviceInfo.getAppUuid())
                    propertyRootObj.put("\$access", NetworkUtil.getNetworkTypeName(application))
                    propertyRootObj.put("\$multiUserId", DeviceInfo.getMultiUserId())
                    propertyRootObj.put("\$guid", DeviceInfo.getGuid())
                    propertyRootObj.put("\$duid", DeviceInfo.getDuid())
                    propertyRootObj.put("\$ouid", DeviceInfo.getOuid())
                    propertyRootObj.put("\$brand", DeviceInfo.getBrand())
                    propertyRootObj.put("\$model", DeviceInfo.getModel())
                    propertyRootObj.put("\$platform", DeviceInfo.getPlatform())
                    propertyRootObj.put("\$osVersion", DeviceInfo.getOsVersion())
                    propertyRootObj.put("\$romVersion", DeviceInfo.getRomVersion())
                    propertyRootObj.put(
                            "\$sdkPackageName",
                            "com.heytap.nearx.track"
                    )
                    propertyRootObj.put("\$sdkVersion", 10103)
                    // moduleConfig may be null, and putting a null value removes the key, so
                    // $channel and $headExtField are then simply omitted.
                    propertyRootObj.put(
                            "\$channel",
                            moduleConfig?.channel
                    )
                    propertyRootObj.put(
                            "\$androidVersion",
                            DeviceInfo.getAndroidVersion()
                    )
                    propertyRootObj.put(
                            "\$carrier",
                            DeviceInfo.getCarrier(application)
                    )
                    // $postTime is the value delivered by fetchTime, so the header is only
                    // complete once that callback fires.
                    propertyRootObj.put("\$postTime", time)
                    propertyRootObj.put("\$region", DeviceInfo.getRegion())
                    propertyRootObj.put("\$appName", DeviceInfo.getAppName())
                    propertyRootObj.put(
                            "\$headExtField",
                            moduleConfig?.headProperty
                    )
                    // $extraInfo is present only when TV device information is available;
                    // otherwise the key is absent rather than null.
                    if (TvDeviceInfo.isAvailable()) {
                        propertyRootObj.put(
                                "\$extraInfo",
                                TvDeviceInfo.toJson()
                        )
                    }
                    callBack.invoke(propertyRootObj)
                }
            }
    }
}
