/*
 * createToken joins time, nonce, method, path, host and port with newlines and signs the result
 * with HMAC-SHA1 under macKey. It returns a header value that carries the kid, ts, nonce and the
 * Base64 MAC.
 */
package com.xd.cn.common.net.rest;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the MAC token of the Authorization header.
 */
public class SignHelper {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String createToken(String method, String path, String host, int port, String kid, String macKey) {
        // Timestamp in whole seconds; for example, 12345678 ms becomes "12345".
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        // Random nonce below Integer.MAX_VALUE, written in base 36; for example, 35 gives "z" and
        // 36 gives "10".
        String nonce = Integer.toString(RANDOM.nextInt(Integer.MAX_VALUE), 36);
        // The field order, the separators and the trailing blank line are all signed, so any
        // change alters the MAC. Upper-casing makes "get" and "GET" sign alike.
        String normalized = ts + "\n" + nonce + "\n" + method.toUpperCase() + "\n" + path + "\n"
                + host + "\n" + port + "\n\n";
        return "MAC id=\"" + kid + "\",ts=\"" + ts + "\",nonce=\"" + nonce + "\",mac=\"" + hmacSha1(macKey, normalized) + "\"";
    }

    private static String hmacSha1(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Turns a missing algorithm or an invalid key into an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
