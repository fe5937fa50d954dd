/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex, 32 characters
 * for the 16-byte digest.
 */
package com.oppo.library.openid

import java.security.MessageDigest

object Md5Utils {
    fun md5(text: String): String {
        val digest: MessageDigest = MessageDigest.getInstance("MD5")
        val result: ByteArray = digest.digest(text.toByteArray())
        val sb = StringBuilder()
        for (b in result) {
            // two hex digits per byte, zero-padded
            val indexValue: Int = b.toInt() and 0xff
            val hexString: String = Integer.toHexString(indexValue)
            if (hexString.length < 2) {
                sb.append(0)
            }
            sb.append(hexString)
        }
        return sb.toString()
    }
}
