// Stand-in for the test-environment settings of the maker's build (outside code): the public key
// that signs config packages in the debug env, read from the system property
// "cloudconfig.test.signature.key" (hex X.509 SubjectPublicKeyInfo). Unset, no package verifies.
package com.heytap.env

object TestEnv {
    @JvmStatic
    fun cloudConfigSignatureKey(): String = System.getProperty("cloudconfig.test.signature.key", "")
}
