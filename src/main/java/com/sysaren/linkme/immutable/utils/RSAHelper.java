/*
 * Encrypts UTF-8 text with an RSA public key given as Base64 X.509 data. Input too long for one
 * RSA block is split into chunks, each chunk is encrypted separately, and the concatenated
 * ciphertext is returned as Base64.
 */
package com.sysaren.linkme.immutable.utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAHelper {

    /**
     * RSA/ECB/PKCS1Padding 公钥加密，按块分段，结果为 Base64
     */
    public static String encryptByPublicKey2(String data, String publicKey) throws Exception {
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(java.util.Base64.getDecoder().decode(publicKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] bytes = data.getBytes("UTF-8");
        // PKCS#1 v1.5 padding takes 11 bytes per block, so a 1024-bit key carries 128 - 11 = 117
        // plaintext bytes; 250 bytes go as 117, 117 and 16, giving three 128-byte blocks.
        int block = key.getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < bytes.length; offset += block) {
            out.write(cipher.doFinal(bytes, offset, Math.min(block, bytes.length - offset)));
        }
        return Base64.encode(out.toByteArray());
    }
}
