/*
 * Defines the JSON key names for build info, converts BuildInfo to and from a JSON string, and
 * looks up a log level by ordinal. toJsonString writes the keys that parseApkBuildInfo reads back.
 * The parsed BuildInfo queries its JSON object on every getter call rather than copying values
 * out. The open-ID triple is written only when present, and on reading its presence is detected by
 * the udid key alone.
 */
package app.device

import app.track.BuildInfo
import app.track.OpenId
import com.heytap.nearx.track.AreaCode
import log.LogLevel
import org.json.JSONObject

internal object TrackConfigJson {

    private const val clientId = "clientId"
    private const val localId = "localId"
    private const val areaCode = "areaCode"
    private const val region = "region"
    private const val ssoId = "ssoId"
    private const val udid = "udid"
    private const val vaid = "vaid"
    private const val oaid = "oaid"


    fun getAreaCodeKey(): String {
        return areaCode
    }

    fun getClientIdKey(): String {
        return clientId
    }

    fun getLocalIdKey(): String {
        return localId
    }

    fun getOaidKey(): String {
        return oaid
    }

    fun getRegionKey(): String {
        return region
    }

    fun getSsoIdKey(): String {
        return ssoId
    }

    fun getUdidKey(): String {
        return udid
    }

    fun getVaidKey(): String {
        return vaid
    }


    fun parseApkBuildInfo(json: String): BuildInfo {
        return object : BuildInfo {

            /**
             * Invalid JSON becomes an empty object. Every getter then returns its empty or null
             * default instead of throwing.
             */
            private val buildInfo = try {
                JSONObject(json)
            } catch (e: Exception) {
                JSONObject()
            }

            override fun getAreaCode(): AreaCode? {
                val areaCode = this.buildInfo.optString(getAreaCodeKey())
                // optString gives "" for a missing key, which maps to null. A non-empty value must
                // equal an AreaCode constant name, or valueOf throws IllegalArgumentException.
                return if (areaCode.isEmpty()) null else AreaCode.valueOf(areaCode)
            }

            override fun getClientId(): String {
                val clientId = this.buildInfo.optString(getClientIdKey())
                return clientId ?: ""
            }

            override fun getLocalIdFromSD(): String {
                return this.buildInfo.optString(getLocalIdKey())
            }

            override fun getOpenId(): OpenId? {
                // The udid key decides whether an OpenId exists. If vaid or oaid is absent, it
                // reads as "".
                return if (buildInfo.has(getUdidKey())) {
                    val udid = this.buildInfo.optString(getUdidKey())
                    val vaid = this.buildInfo.optString(getVaidKey())
                    val oaid = this.buildInfo.optString(getOaidKey())
                    OpenId(udid, vaid, oaid)
                } else {
                    null
                }
            }

            override fun getRegion(): String {
                val region = this.buildInfo.optString(getRegionKey())
                return region ?: ""
            }

            override fun getSSOID(): String {
                return this.buildInfo.optString(getSsoIdKey())
            }

        }
    }


    fun toJsonString(buildInfo: BuildInfo): String {
        val jsonObject = JSONObject()
        jsonObject.put(clientId, buildInfo.getClientId())
        jsonObject.put(localId, buildInfo.getLocalIdFromSD())
        // org.json removes a key when put is given null, so a null area code is absent and
        // getAreaCode reads it back as null.
        jsonObject.put(areaCode, buildInfo.getAreaCode()?.name)
        jsonObject.put(region, buildInfo.getRegion())
        jsonObject.put(ssoId, buildInfo.getSSOID())
        val openId = buildInfo.getOpenId()
        // Without an OpenId none of the three keys is written, so getOpenId returns null after a
        // round trip.
        if (openId != null) {
            jsonObject.put(udid, openId.udid)
            jsonObject.put(vaid, openId.vaid)
            jsonObject.put(oaid, openId.oaid)
        }
        return jsonObject.toString()
    }


    /**
     * Matches by ordinal, reversing trackConfigToValues. Any value outside the ordinals, such as
     * -1, falls back to LEVEL_WARNING.
     */
    fun toLogLevel(value: Int): LogLevel {
        for (logLevel in LogLevel.values()) {
            if (logLevel.ordinal == value) {
                return logLevel
            }
        }
        return LogLevel.LEVEL_WARNING
    }


}
