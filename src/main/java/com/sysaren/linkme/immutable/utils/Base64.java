/*
 * Encodes bytes as standard Base64 text with the JDK encoder, padded and without line breaks.
 */
package com.sysaren.linkme.immutable.utils;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
