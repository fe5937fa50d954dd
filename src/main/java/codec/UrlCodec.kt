package codec

import java.util.Base64

/** URL-safe Base64 (RFC 4648 §5, no padding) for bytes sent in a query string. */
object UrlCodec {
    class Encoder {
        fun encode(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    fun encoder(): Encoder = Encoder()
}
