// Stand-in for the track SDK's obfuscated area-host holder (outside code): a() gives the
// cloud-config check-update URL of the track configs, from system property "track.cloudconfig.url".
package com.heytap.nearx.track

import api.AreaHost
import impl.UrlAreaHost

class a_2 {
    companion object {
        internal fun a(): AreaHost = UrlAreaHost(System.getProperty("track.cloudconfig.url", ""))
    }
}
