/*
 * Encrypts and decrypts UTF-8 text with DESede in ECB mode and PKCS5 padding. The UTF-8 bytes of
 * the key string serve as the key, and the ciphertext travels as Base64.
 */
package com.sysaren.linkme.immutable.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding），24位密钥，密文为 Base64
 */
public class Des3 {

    public static String encode(String plainText, String key) throws Exception {
        return Base64.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes("UTF-8")));
    }

    public static String decode(String encryptText, String key) throws Exception {
        byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(java.util.Base64.getDecoder().decode(encryptText));
        return new String(data, "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // A fresh Cipher is built on each call, so the static methods share no state; ECB takes no
        // IV, so equal plaintexts under one key give equal ciphertexts.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "DESede"));
        return cipher;
    }
}
