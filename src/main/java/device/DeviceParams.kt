package device

import android.os.Build

/**
 * Device values sent with each update check. [deviceInfo] holds extra device fields from the
 * caller; they travel with the custom params.
 */
class DeviceParams @JvmOverloads constructor(
    private val region: String = "",
    private val model: String = Build.MODEL ?: "",
    private val brand: String = Build.BRAND ?: "",
    private val buildVersion: Int = 0,
    private val customParams: Map<String, String> = emptyMap(),
    private val deviceInfo: Map<String, String> = emptyMap()
) {
    fun getRegion(): String = region

    fun getModel(): String = model

    fun getBrand(): String = brand

    fun getBuildVersion(): Int = buildVersion

    fun getCustomParams(): Map<String, String> = deviceInfo + customParams

    fun buildKey(productId: String): BuildKey = BuildKey(productId, region.trim().uppercase())
}
