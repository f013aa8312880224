/*
 * Builds each server endpoint URL by appending a fixed path to a base address read from the
 * linkme.server system property at call time. Because nothing is cached, changing the property
 * redirects every later request. It also supplies the server's RSA public key, which
 * RSAUtils.encrypt uses.
 */
package com.sysaren.linkme.immutable;

/**
 * 服务器地址配置。地址取系统属性 linkme.server，默认为本机。
 */
public class PAWifiConfig {
    /**
     * Base64 X.509 public key text, decoded and parsed by RSAHelper.encryptByPublicKey2.
     */
    private static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDB+qyWwVHkfi6UKhTtQ0Ex1qfLBJr13x2hHPVxhCVu49mcT6qn8EUtzOakuhf929dJ+g0+syVUIsV1ZXFEROaWl2pHVZ85TsmDzmdaAcveA0Sx2LAyWJWboBMxt9xNnaPxMGIpwJNss7cgK1+CHbqFvhth30JI6tr3QrJTrEW0tQIDAQAB";

    private static String getServer() {
        // Read on every call; when the property is unset, the built-in local default is used.
        return System.getProperty("linkme.server", "http://127.0.0.1:8080");
    }

    public static String getVerifyMsgRegOrLoginUrl() {
        return getServer() + "/user/verifyMsgRegOrLogin";
    }

    public static String getUnifiedAuthLoginUrl() {
        return getServer() + "/user/unifiedAuthLogin";
    }

    public static String getPersistLoginUrl() {
        return getServer() + "/user/persistLogin";
    }

    public static String getHeartBeatUrl() {
        return getServer() + "/user/heartBeat";
    }

    public static String getLogoutUrl() {
        return getServer() + "/user/logout";
    }

    public static String getBindAccountUrl() {
        return getServer() + "/user/bindAccount";
    }

    public static String getBindAccountStateUrl() {
        return getServer() + "/user/bindAccountState";
    }

    public static String getUpdateUserInfoUrl() {
        return getServer() + "/user/updateUserInfo";
    }

    public static String getUploadToken() {
        return getServer() + "/user/uploadToken";
    }

    public static String getQiniucdnUrl() {
        // Ends with a slash, unlike the other endpoints, so a name appended to it needs no slash
        // of its own.
        return getServer() + "/cdn/";
    }

    /**
     * 服务器RSA公钥（Base64），私钥只在服务器
     */
    public static String getRsaPublicKey() {
        return RSA_PUBLIC_KEY;
    }
}
