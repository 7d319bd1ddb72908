package org.torraro.integration.sdk.template.encrypt.cipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * 对称加密算法(ECB/PKCS5Padding): 密钥取其UTF-8字节, 不足补0、超出截断到算法密钥长度; 密文为Base64文本
 */
public class SymmetricCipher implements Cipher {

    /**
     * 未配置密钥时使用的内置密钥
     */
    public static final String DEFAULT_KEY = "torraro-interface";

    private final String algorithm;

    private final int keyLength;

    public SymmetricCipher(String algorithm, int keyLength) {
        this.algorithm = algorithm;
        this.keyLength = keyLength;
    }

    @Override
    public String encrypt(String content) {
        return encrypt(content, DEFAULT_KEY);
    }

    @Override
    public String encrypt(String content, String key) {
        if (StringUtils.isEmpty(content)) {
            return content;
        }
        return Base64.getEncoder().encodeToString(doFinal(javax.crypto.Cipher.ENCRYPT_MODE,
                content.getBytes(StandardCharsets.UTF_8), key));
    }

    @Override
    public String decrypt(String content) {
        return decrypt(content, DEFAULT_KEY);
    }

    @Override
    public String decrypt(String content, String key) {
        if (StringUtils.isEmpty(content)) {
            return content;
        }
        return new String(doFinal(javax.crypto.Cipher.DECRYPT_MODE, Base64.getDecoder().decode(content.trim()), key),
                StandardCharsets.UTF_8);
    }

    private byte[] doFinal(int mode, byte[] input, String key) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), keyLength), algorithm));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(algorithm + " cipher failed: " + e.getMessage(), e);
        }
    }
}
