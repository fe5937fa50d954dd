package app.device

import android.content.Context
import android.os.Build
import android.os.Process
import android.telephony.TelephonyManager
import app.config.GlobalConfig
import database.DbStoreManager
import track.core.TrackConfig
import java.util.UUID

/**
 * Facts about the device and the app for the upload head. Ids and region come from the host
 * app's BuildInfo (open ids: udid → guid, vaid → duid, oaid → ouid).
 */
object DeviceInfo {
    private val context: Context
        get() = TrackConfig.application

    private fun packageInfo() = context.packageManager.getPackageInfo(context.packageName, 0)

    fun getAppVersion(): String = try { packageInfo().versionName ?: "" } catch (e: Exception) { "" }

    fun appVersionCode(): Long = try { packageInfo().longVersionCode } catch (e: Exception) { 0L }

    fun getAppName(): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    fun getClientId(): String? = GlobalConfig.getBuildInfo()?.getClientId()

    fun getLocalId(): String? = GlobalConfig.getBuildInfo()?.getLocalIdFromSD()

    fun getSsoid(): String? = GlobalConfig.getBuildInfo()?.getSSOID()

    fun getRegion(): String = GlobalConfig.getBuildInfo()?.getRegion() ?: ""

    fun getGuid(): String? = GlobalConfig.getBuildInfo()?.getOpenId()?.udid

    fun getDuid(): String? = GlobalConfig.getBuildInfo()?.getOpenId()?.vaid

    fun getOuid(): String? = GlobalConfig.getBuildInfo()?.getOpenId()?.oaid

    /** A random id made on first use and kept in the SDK's preferences. */
    @Synchronized
    fun getAppUuid(): String {
        val preferences = DbStoreManager.getPreferences()
        return preferences.getString("app_uuid", null)
            ?: UUID.randomUUID().toString().also { preferences.putString("app_uuid", it) }
    }

    fun getMultiUserId(): Int = Process.myUid() / 100000

    fun getBrand(): String = Build.BRAND ?: ""

    fun getModel(): String = Build.MODEL ?: ""

    fun getPlatform(): String = Build.HARDWARE ?: ""

    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getRomVersion(): String = Build.DISPLAY ?: ""

    fun getAndroidVersion(): String = Build.VERSION.SDK_INT.toString()

    fun getCarrier(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName ?: ""

    /** The network operator's MCC+MNC, matched against the cloud black list. */
    fun operation(): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperator ?: ""

    /** Device fields sent with the cloud-config update checks. */
    fun cloudConfigDeviceInfo(): Map<String, String> =
        mapOf("osVersion" to getOsVersion(), "romVersion" to getRomVersion(), "androidVersion" to getAndroidVersion())

    /** Key of this device's entry in the cloud's upload-host table: its area code. */
    val uploadHostKey: String
        get() = GlobalConfig.getBuildInfo()?.getAreaCode()?.name ?: ""
}
