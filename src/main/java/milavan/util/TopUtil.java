/*
 * Computes a request signature with no state of its own. The secret wraps the key-value text,
 * which is taken in the TreeMap's iteration order: natural key order unless the map was given a
 * comparator. The MD5 digest of that text comes back as hex, and any failure is rethrown as
 * IllegalStateException.
 */
package milavan.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * The gateway's request signature.
 */
public class TopUtil {

    /**
     * Upper-case hex MD5 of secret + each key and value in key order + secret. Entries with a null
     * value are left out, as the request's query string leaves them out.
     */
    public static String md5Signature(TreeMap<String, String> params, String secret) {
        StringBuilder text = new StringBuilder(secret);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                text.append(e.getKey()).append(e.getValue());
            }
        }
        text.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                // Masking keeps each byte in 0 to 255, so byte -1 prints as FF; the 16 digest
                // bytes give 32 characters.
                sign.append(String.format("%02X", b & 0xff));
            }
            return sign.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
