package com.oppo.library.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Utils {

    /**
     * Description MD5 encode
     * @param text to be encode string
     * @throws NoSuchAlgorithmException
     */
    @Throws(NoSuchAlgorithmException::class)
    fun md5(text: String): String {
        // Description format of conversion
        val builder = StringBuilder()
        // Description get MD5 instance
        MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .forEach {
                // Description format to hexadecimal formats
                val str = Integer.toHexString(0xFF and it.toInt())
                // Description less than two characters, should be supplemented with zero
                if (str.length < 2) builder.append(0)
                builder.append(str)
            }
        return builder.toString()
    }
}
