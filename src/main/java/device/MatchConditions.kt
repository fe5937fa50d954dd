/*
 * Holds the device and app values the config server matches configs against. The inner Conditions
 * reads the outer values on each call, plus the ROM version and SDK level taken from Build at call
 * time; conditionParams flattens the core fields into a string map.
 */
package device

import android.os.Build

/** The device and app conditions the config server matches configs against. */
class MatchConditions(
    private val clientId: String,
    private val region: String,
    private val packageName: String,
    private val versionCode: Int,
    private val model: String,
    private val brand: String,
    private val channel: String = "",
    private val appVersionName: String = "",
    private val buildVersion: Int = 0,
    private val customParams: Map<String, String> = emptyMap()
) {
    /** The conditions of one update check. */
    inner class Conditions {
        fun packageName(): String = packageName
        fun appVersionCode(): Int = versionCode
        fun buildNumber(): String = buildVersion.toString()
        fun channel(): String = channel
        fun brand(): String = brand
        fun model(): String = model
        fun romVersion(): String = Build.DISPLAY ?: ""
        fun sdkVersion(): Int = Build.VERSION.SDK_INT
        fun region(): String = region
        fun customConditions(): Map<String, String> = customParams
    }

    /**
     * The time argument is not read; each call gives a fresh Conditions over the same values.
     */
    fun forTime(time: Int): Conditions = Conditions()

    fun getCustomParams(): Map<String, String> = customParams

    fun customParams(): Map<String, String> = customParams

    /**
     * Channel and custom params are left out; numbers become text, so a buildVersion of 0 is sent
     * as "0".
     */
    fun conditionParams(): Map<String, String> = mapOf(
        "clientId" to clientId, "region" to region, "packageName" to packageName,
        "versionCode" to versionCode.toString(), "versionName" to appVersionName, "model" to model,
        "brand" to brand, "buildVersion" to buildVersion.toString()
    )

    override fun toString(): String = "MatchConditions(${conditionParams()}, custom=$customParams)"
}
