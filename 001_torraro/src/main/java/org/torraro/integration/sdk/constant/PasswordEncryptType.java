package org.torraro.integration.sdk.constant;

/**
 * 请求数据中的账户密码加密类型
 *
 */
public enum PasswordEncryptType {

    // 不加密
    NONE,
    // base64
    BASE64,
    // md5
    MD5,
    // sha512
    SHA512,
    // sha256
    SHA256
}
