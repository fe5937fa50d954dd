/*
 * Builds an HMAC-SHA256 authorization header and computes hex digests of a package's signing
 * certificate or of a string. buildAuthHeader joins a prefix, the key-sorted custom params and the
 * body into the text to sign. getSignatureHash fetches signatures through getSignatures and hashes
 * the first one with digestSignature. Failures give the marker "error!" from the signature methods
 * and null from hashString.
 */
package translate.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import hmac.HmacAlgorithm;
import hmac.HmacSigner;

public class SignatureUtils {

    public static String buildAuthHeader(Map<String, String> customParams, String body, String accessKeyId, String accessSecret, long timestamp) {
        // The prefix carries the key id and timestamp; it starts both the signed text and the
        // returned header, and a fixed locale keeps the number format independent of the device
        // locale.
        String header = String.format(Locale.CHINA, "ai-auth-v1/%s/%d/", accessKeyId, timestamp);
        StringBuilder signature = new StringBuilder(header);
        if (customParams != null) {
            // TreeMap orders params by key, so the signature does not depend on map order; for
            // example {b=2, a=1} yields "a=1&b=2&" before the body.
            Map<String, String> sortedMap = new TreeMap<>(customParams);
            sortedMap.forEach((key, value) -> appendParam(signature, key, value));
        }
        signature.append(body);

        // The header is the prefix followed by the hex HMAC-SHA256 of the whole signed text, keyed
        // with accessSecret.
        return header + (new HmacSigner(HmacAlgorithm.HMAC_SHA_256, accessSecret)).signToHex(signature.toString());
    }

    public static String digestSignature(Signature sig, String algorithm) {
        byte[] hexBytes = sig.toByteArray();
        String fingerString = "error!";
        try {
            StringBuffer sb = new StringBuffer();
            MessageDigest msgDigest = MessageDigest.getInstance(algorithm);
            if (null != msgDigest) {
                msgDigest.reset();
                msgDigest.update(hexBytes);
                byte[] digestBytes = msgDigest.digest();
                // Single-digit bytes get a leading zero, so each byte becomes two hex characters;
                // for example 0x0A becomes "0a", then "0A" after the upper-casing below.
                for (int i = 0; i < digestBytes.length; i++) {
                    if (Integer.toHexString(
                            (0xFF & digestBytes[i])).length() == 1) {
                        sb.append("0").append(
                                Integer.toHexString((0xFF & digestBytes[i])));
                    } else {
                        sb.append(Integer.toHexString(0xFF & digestBytes[i]));
                    }
                }
                fingerString = sb.toString().toUpperCase();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fingerString;
    }

    public static Signature[] getSignatures(Context context,
                                                     String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    packagename, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package returns null, and getSignatureHash then keeps "error!".
            return null;
        }
        return packageInfo.signatures;
    }

    public static String getSignatureHash(Context context,
                                                   String packagename, String algorithmType) {
        String signatureHash = "error!";
        try {
            Signature[] signatures = getSignatures(context, packagename);
            if (signatures != null) {
                // Only the first signature is hashed; an unrecognised algorithmType leaves the
                // result as "error!".
                Signature signature = signatures[0];
                if ("MD5".equals(algorithmType)) {
                    signatureHash = digestSignature(signature, "MD5");
                } else if ("SHA1".equals(algorithmType)) {
                    signatureHash = digestSignature(signature, "SHA1");
                } else if ("SHA256".equals(algorithmType)) {
                    signatureHash = digestSignature(signature, "SHA256");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signatureHash;
    }

    /**
     * Writes key=value& with no escaping; the trailing ampersand is left in place just before the
     * body.
     */
    public static void appendParam(StringBuilder sb, String key, String value) {
        sb.append(key);
        sb.append("=");
        sb.append(value);
        sb.append("&");
    }

    public static String hashString(String input, String type) {
        // Only "MD5" and "SHA-256" are accepted; null or empty input, or any other type, returns
        // null.
        if (TextUtils.isEmpty(input) || !("MD5".equals(type) || "SHA-256".equals(type))) {
            return null;
        }

        MessageDigest messageDigest;
        byte[] result;
        try {
            messageDigest = MessageDigest.getInstance(type);
            // The input is hashed as UTF-8 bytes; the encoding exception from getBytes is caught
            // by the general catch below.
            result = messageDigest.digest(input.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (result == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(2 * result.length);
        for (byte aResult : result) {
            // Masking with 0xff maps a negative byte to 0..255, and values below 16 get a leading
            // zero, so the output is lowercase hex twice the digest length, for example 32
            // characters for MD5.
            int i = aResult & 0xff;
            if (i < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(i));
        }

        return sb.toString();
    }
}
