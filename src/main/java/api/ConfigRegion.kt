package api

import impl.UrlAreaHost

/**
 * Release regions. The check-update URL of each comes from the system property
 * "cloudconfig.area.<REGION>" (empty when unset: no update check is made).
 */
internal enum class ConfigRegion {
    CN, SEA, EU, SA;

    fun areaHost(): AreaHost = UrlAreaHost(System.getProperty("cloudconfig.area.$name", ""))
}
