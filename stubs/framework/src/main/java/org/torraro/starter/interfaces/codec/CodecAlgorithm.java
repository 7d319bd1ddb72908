package org.torraro.starter.interfaces.codec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the framework's packet codecs: AES or DES in ECB mode with PKCS#5 padding, the cipher text in
 * Base64. The key is the UTF-8 bytes of the key text, cut or padded with zeros to 16 (AES) or 8 (DES) bytes; a
 * blank key means {@link #DEFAULT_KEY}.
 */
public enum CodecAlgorithm {

    AES(16),
    DES(8);

    public static final String DEFAULT_KEY = "torraro-interface";

    private final int keyLength;

    CodecAlgorithm(int keyLength) {
        this.keyLength = keyLength;
    }

    public String encrypt(String plainText, String key) {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, plainText.getBytes(StandardCharsets.UTF_8), key));
    }

    public String decrypt(String cipherText, String key) {
        return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(cipherText.trim()), key), StandardCharsets.UTF_8);
    }

    private byte[] crypt(int mode, byte[] input, String key) {
        byte[] keyBytes = Arrays.copyOf(StringUtils.defaultIfBlank(key, DEFAULT_KEY).getBytes(StandardCharsets.UTF_8), keyLength);
        try {
            Cipher cipher = Cipher.getInstance(name() + "/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes, name()));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(name() + " cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt")
                    + " the packet: " + e.getMessage(), e);
        }
    }
}
