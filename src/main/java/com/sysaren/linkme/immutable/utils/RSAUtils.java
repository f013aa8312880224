/*
 * Produces random alphanumeric nonces from SecureRandom. It also encrypts text under the server
 * public key from PAWifiConfig, logging any failure and returning an empty string instead of
 * throwing.
 */
package com.sysaren.linkme.immutable.utils;

import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.immutable.log.Lg;

import java.security.SecureRandom;

public class RSAUtils {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * n 位随机字母和数字
     */
    public static String nonce(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            // Each character is drawn uniformly from the 62 in CHARS, so n = 16 gives 16
            // characters; a negative n makes the StringBuilder constructor throw.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 用服务器公钥加密，失败时为空串
     */
    public static String encrypt(String text) {
        try {
            return RSAHelper.encryptByPublicKey2(text, PAWifiConfig.getRsaPublicKey());
        } catch (Exception e) {
            Lg.e("RSA encrypt", e);
            return "";
        }
    }
}
