/*
 * Decrypts configuration values that may be stored encrypted. It looks up the IEncryptionService
 * bean from the application context on every non-blank call.
 */
package org.torraro.boot.interfaces.helper;

import io.pelnetro.core.convertor.ApplicationContextHelper;

import org.apache.commons.lang3.StringUtils;
import org.torraro.starter.keyencrypt.core.IEncryptionService;

/**
 * 加密数据解密
 */
public class EncryptionHelper {

    private EncryptionHelper() {
    }

    /**
     * 解密配置中加密保存的值(如代理密码)
     *
     * @param value 密文或明文
     * @return 明文; 空值及非密文原样返回
     */
    public static String decrypt(String value) {
        if (StringUtils.isBlank(value)) {
            return value;
        }
        IEncryptionService encryptionService = ApplicationContextHelper.getContext().getBean(IEncryptionService.class);
        // Values the service does not recognise as cipher text pass through unchanged, so plain
        // values need no marking.
        return encryptionService.isCipher(value) ? encryptionService.decrypt(value, "") : value;
    }
}
