/*
 * Builds one SymmetricCipher for each CodecAlgorithm constant at construction, then looks them up
 * by name after upper-casing the requested name. The map is only filled in the constructor.
 */
package org.torraro.integration.sdk.template.encrypt;

import io.pelnetro.core.exception.CommonException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.torraro.integration.sdk.template.encrypt.cipher.Cipher;
import org.torraro.integration.sdk.template.encrypt.cipher.SymmetricCipher;
import org.torraro.starter.interfaces.codec.CodecAlgorithm;
import org.springframework.stereotype.Component;

/**
 * 报文加解密算法管理, 按算法名称(报文加密配置的 encryptAlgorithm)取得算法
 */
@Component
public class CipherManager {

    private final Map<String, Cipher> ciphers = new HashMap<>();

    public CipherManager() {
        // 内置算法 AES、DES
        for (CodecAlgorithm algorithm : CodecAlgorithm.values()) {
            ciphers.put(algorithm.name(), new SymmetricCipher(algorithm));
        }
    }

    /**
     * @param algorithm 算法名称, 不区分大小写
     * @return 算法, 未支持时抛出异常
     */
    public Cipher getCipher(String algorithm) {
        // For example, "aes" is looked up as "AES". StringUtils.upperCase passes null through, and
        // a HashMap lookup of null finds nothing here, so a null name ends in the
        // unsupported-algorithm exception.
        Cipher cipher = ciphers.get(StringUtils.upperCase(algorithm));
        if (cipher == null) {
            throw new CommonException("error.hitf.packet_encrypt.algorithm_not_supported", algorithm);
        }
        return cipher;
    }
}
