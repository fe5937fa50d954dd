/*
 * Converts strings to and from URL-safe Base64 using Android's codec. Any exception, such as
 * malformed input, returns an empty string instead of propagating.
 */
package app.device

import android.util.Base64

object Base64UrlCodec {

    fun decodeUrlSafe(str: String?): String {
        return try {
            val decode = Base64.decode(str, Base64.URL_SAFE)
            String(decode)
        } catch (e: Exception) {
            ""
        }
    }

    fun encodeUrlSafe(str: String): String {
        return try {
            val bytes = str.toByteArray()
            val encode = Base64.encode(bytes, Base64.URL_SAFE)
            String(encode)
        } catch (e: Exception) {
            ""
        }
    }

}
