/*
 * Supplies the account, client, region and area identifiers that TrackSdk.init hands to
 * GlobalConfig; only getRegion is non-nullable.
 */
package app.track

import com.heytap.nearx.track.AreaCode

interface BuildInfo {
    /**获取openId**/
    fun getOpenId(): OpenId?
    /**
     * 账户信息
     */
    fun getSSOID(): String?

    /**
     * 区域信息
     */
    fun getRegion(): String

    /**
     * 客户端ID
     */
    fun getClientId(): String?

    /**
     * 获取localID
     */
    fun getLocalIdFromSD(): String?

    /**
     * 获取areaCode
     */
    fun getAreaCode(): AreaCode?
}
