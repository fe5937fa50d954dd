/*
 * Names an HMAC algorithm by the string that Mac.getInstance and SecretKeySpec expect.
 */
package hmac;

public enum HmacAlgorithm {
    HMAC_SHA_256("HmacSHA256");

    public final String jcaName;

    HmacAlgorithm(String jcaName) {
        this.jcaName = jcaName;
    }
}
