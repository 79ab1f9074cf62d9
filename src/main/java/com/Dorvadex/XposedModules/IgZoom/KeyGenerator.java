/*
 * Computes an HMAC-SHA256 of a text under a key, encoding both as UTF-8, and returns the result as
 * fixed-width hex.
 */
package com.Dorvadex.XposedModules.IgZoom;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class KeyGenerator {

    /**
     * The HMAC-SHA256 of the text under the key, as lower-case hex.
     */
    public static String generate(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // A signum of 1 makes BigInteger read the digest as unsigned, and %064x pads to 64 hex
        // digits, two per byte of the 32-byte digest, so leading zero bytes are kept.
        return String.format("%064x", new BigInteger(1, digest));
    }
}
