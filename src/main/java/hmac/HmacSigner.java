/*
 * Signs text with HMAC. The key and the text are UTF-8 encoded, a new Mac is obtained and
 * initialised on each call, and every digest byte is written as two lowercase hex digits.
 */
package hmac;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC of UTF-8 text with a UTF-8 key, as lowercase hex.
 */
public class HmacSigner {

    private final HmacAlgorithm algorithm;
    private final String key;

    public HmacSigner(HmacAlgorithm algorithm, String key) {
        this.algorithm = algorithm;
        this.key = key;
    }

    public String signToHex(String data) {
        try {
            Mac mac = Mac.getInstance(algorithm.jcaName);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm.jcaName));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // b & 0xff gives a value from 0 to 255, so byte -1 prints as ff. A 32-byte SHA-256
                // result gives 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a rejected key comes out as an unchecked
            // IllegalStateException that carries the cause.
            throw new IllegalStateException(e);
        }
    }
}
