/*
 * Encrypts text with a key phrase through one shared instance, created lazily under a lock;
 * encrypt keeps no state and builds a fresh Cipher on each call.
 */
package com.lanvelor.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts report payloads: AES/ECB/PKCS5Padding with the md5 of the key text as the 128-bit key,
 * the result Base64 (no wrap).
 */
public class CipherUtil {

    private static CipherUtil instance = null;

    private CipherUtil() {
    }

    public static synchronized CipherUtil getInstance() {
        if (instance == null) {
            instance = new CipherUtil();
        }
        return instance;
    }

    public String encrypt(String plainText, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        // ECB with PKCS5 padding: a 5-byte text fills one 16-byte block, giving 24 Base64
        // characters, and equal texts under one key always give equal output.
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
