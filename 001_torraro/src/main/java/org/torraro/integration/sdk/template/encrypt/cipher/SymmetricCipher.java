/*
 * Adapts one CodecAlgorithm constant to the Cipher interface, and uses CodecAlgorithm.DEFAULT_KEY
 * when no key is given.
 */
package org.torraro.integration.sdk.template.encrypt.cipher;

import org.apache.commons.lang3.StringUtils;
import org.torraro.starter.interfaces.codec.CodecAlgorithm;

/**
 * 对称加密算法, 交给报文编解码算法(CodecAlgorithm: ECB/PKCS5Padding, 密文为Base64文本); 空内容原样返回
 */
public class SymmetricCipher implements Cipher {

    private final CodecAlgorithm algorithm;

    public SymmetricCipher(CodecAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public String encrypt(String content) {
        return encrypt(content, CodecAlgorithm.DEFAULT_KEY);
    }

    @Override
    public String encrypt(String content, String key) {
        // Null or empty content returns unchanged without calling the algorithm, so encrypting ""
        // gives "" and null gives null.
        return StringUtils.isEmpty(content) ? content : algorithm.encrypt(content, key);
    }

    @Override
    public String decrypt(String content) {
        return decrypt(content, CodecAlgorithm.DEFAULT_KEY);
    }

    @Override
    public String decrypt(String content, String key) {
        // Decryption mirrors this, so empty ciphertext never reaches the algorithm.
        return StringUtils.isEmpty(content) ? content : algorithm.decrypt(content, key);
    }
}
