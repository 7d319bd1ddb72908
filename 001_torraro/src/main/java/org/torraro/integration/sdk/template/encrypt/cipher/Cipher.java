package org.torraro.integration.sdk.template.encrypt.cipher;

/**
 * 报文加解密算法
 */
public interface Cipher {

    /**
     * 使用内置密钥加密
     *
     * @param content 明文
     * @return 密文
     */
    String encrypt(String content);

    /**
     * 使用指定密钥加密
     *
     * @param content 明文
     * @param key     密钥
     * @return 密文
     */
    String encrypt(String content, String key);

    /**
     * 使用内置密钥解密
     *
     * @param content 密文
     * @return 明文
     */
    String decrypt(String content);

    /**
     * 使用指定密钥解密
     *
     * @param content 密文
     * @param key     密钥
     * @return 明文
     */
    String decrypt(String content, String key);
}
