package org.torraro.starter.interfaces.config;

import org.torraro.starter.interfaces.codec.CodecAlgorithm;

/**
 * Stand-in for the framework's packet encryption settings of a call: whether it is on, the algorithm and the key.
 */
public class InvokeEncryptionProperties {

    private Boolean enabled = Boolean.FALSE;
    private String encryptKey;
    private CodecAlgorithm algorithm = CodecAlgorithm.AES;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public CodecAlgorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(CodecAlgorithm algorithm) {
        this.algorithm = algorithm;
    }
}
