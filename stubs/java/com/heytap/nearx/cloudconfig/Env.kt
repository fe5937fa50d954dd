// Stand-in for the cloud-config SDK's environment enum (outside code): RELEASE or TEST. The TEST
// update URL comes from the system property "cloudconfig.test.url".
package com.heytap.nearx.cloudconfig

enum class Env(val isDebug: Boolean) {
    RELEASE(false),
    TEST(true);

    fun testUpdateUrl(): String = System.getProperty("cloudconfig.test.url", "")
}
