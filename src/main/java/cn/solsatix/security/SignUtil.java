/*
 * Signs a header map by joining its entries, sorted by key and without the KEY_SIGN entry, and
 * hashing the result with MD5 into lowercase hex.
 */
package cn.solsatix.security;

import cn.solsatix.home.Constants;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class SignUtil {

    /**
     * MD5 hex of "k=v&k=v" over the headers other than KEY_SIGN, in key order.
     */
    public static String sign(Map<String, String> headers) {
        StringBuilder text = new StringBuilder();
        // Copying into a TreeMap fixes the order by key, so the input map's iteration order
        // doesn't change the sign; entries b=2 and a=1 give "a=1&b=2".
        for (Map.Entry<String, String> entry : new TreeMap<>(headers).entrySet()) {
            if (!Constants.KEY_SIGN.equals(entry.getKey())) {
                if (text.length() > 0) {
                    text.append('&');
                }
                text.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number, and %032x pads leading zeros, so the
            // result is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
