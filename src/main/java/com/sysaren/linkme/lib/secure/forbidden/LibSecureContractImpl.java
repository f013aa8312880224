/*
 * Implements the secure contract with built-in key strings. DESede runs through Des3 with one of
 * two keys, picked by key type. Signatures are the SHA-256 lowercase hex digest of the values
 * followed by a signing key. Checked crypto exceptions are rethrown as IllegalStateException, so
 * callers only see unchecked failures.
 */
package com.sysaren.linkme.lib.secure.forbidden;

import com.sysaren.linkme.immutable.utils.Des3;
import com.sysaren.linkme.lib.secure.ILibSecureContract;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class LibSecureContractImpl implements ILibSecureContract {
    /**
     * Each key string's UTF-8 bytes become the DESede key in Des3.cipher.
     */
    private static final String APP_NEW_KEY = "Lk3a9Qw2Zx7Ce5Rt1Yu8Io4P";
    private static final String LINKME_KEY = "Ln8Mb2Vc6Xz0Sa4Df7Gh1Jk5";
    private static final String LINKME_SIGN_KEY = "sign-Linkme-7Hq2Wp9Ze4Rm";

    @Override
    public String des3Encode(Des3KeyType keyType, String plainText) {
        try {
            return Des3.encode(plainText, key(keyType));
        } catch (Exception e) {
            throw new IllegalStateException("des3 encode", e);
        }
    }

    @Override
    public String des3Decode(Des3KeyType keyType, String encryptText) {
        try {
            return Des3.decode(encryptText, key(keyType));
        } catch (Exception e) {
            throw new IllegalStateException("des3 decode", e);
        }
    }

    private static String key(Des3KeyType keyType) {
        // Only APP_NEW selects the first key; LINKME and null both fall through to the LINKME key.
        return keyType == Des3KeyType.APP_NEW ? APP_NEW_KEY : LINKME_KEY;
    }

    @Override
    public String getSignature(SingleKeyType keyType, SingleType type, String... values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            // Values join with no separator, and null counts as nothing: ("a", null, "b") hashes
            // "ab" followed by the signing key.
            sb.append(value == null ? "" : value);
        }
        sb.append(LINKME_SIGN_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Formatter treats a Byte as unsigned for %x, so -1 becomes ff; the 32 digest
                // bytes give 64 lowercase hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("signature", e);
        }
    }
}
