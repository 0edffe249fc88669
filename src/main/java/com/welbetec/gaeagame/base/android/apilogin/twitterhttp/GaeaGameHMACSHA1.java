/*
 * Takes both the base string and the key as UTF-8 bytes and creates a fresh Mac on each call, so
 * calls share no state.
 */
package com.welbetec.gaeagame.base.android.apilogin.twitterhttp;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0a 签名：HMAC-SHA1 后 Base64
 */
public class GaeaGameHMACSHA1 {

    public static String computeHmac(String baseString, String key)
            throws NoSuchAlgorithmException, InvalidKeyException, IllegalStateException, UnsupportedEncodingException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        // A SHA-1 digest is 20 bytes, which the padded standard Base64 encoder turns into 28
        // characters.
        return Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes("UTF-8")));
    }
}
