/*
 * Declares DESede encryption and decryption under a chosen key type, plus a digest signature over
 * joined values. Key and algorithm choices are enums. The Factory holds one LibSecureContractImpl,
 * created at class initialization.
 */
package com.sysaren.linkme.lib.secure;

import com.sysaren.linkme.lib.secure.forbidden.LibSecureContractImpl;

/**
 * 描述: 加解密公共库视图
 */
public interface ILibSecureContract {

    /**
     * APP_NEW 用于本地存储，LINKME 与服务器共用
     */
    enum Des3KeyType {
        APP_NEW, LINKME
    }

    enum SingleKeyType {
        LINKME
    }

    enum SingleType {
        SHA256
    }

    String des3Encode(Des3KeyType keyType, String plainText);

    String des3Decode(Des3KeyType keyType, String encryptText);

    /**
     * 依次拼接 values（null 记为空串）和签名密钥后做摘要，结果为小写十六进制
     */
    String getSignature(SingleKeyType keyType, SingleType type, String... values);

    class Factory {
        private static ILibSecureContract instance = new LibSecureContractImpl();

        public static ILibSecureContract getSingleInstance() {
            return instance;
        }
    }
}
