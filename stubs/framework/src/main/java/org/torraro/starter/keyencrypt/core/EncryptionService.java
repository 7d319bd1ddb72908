package org.torraro.starter.keyencrypt.core;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the framework's key encryption: AES with a key derived from the configured secret; a cipher is
 * written as {@code =<url-safe base64>=}.
 */
public class EncryptionService implements IEncryptionService {

    private static final String MARK = "=";

    private final SecretKeySpec key;

    public EncryptionService(String secret) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String encrypt(String value, String tableName) {
        if (value == null || isCipher(value)) {
            return value;
        }
        return MARK + Base64.getUrlEncoder().withoutPadding().encodeToString(crypt(Cipher.ENCRYPT_MODE,
                value.getBytes(StandardCharsets.UTF_8))) + MARK;
    }

    @Override
    public String decrypt(String value, String tableName) {
        if (!isCipher(value)) {
            return value;
        }
        byte[] plain = crypt(Cipher.DECRYPT_MODE, Base64.getUrlDecoder().decode(value.substring(1, value.length() - 1)));
        return new String(plain, StandardCharsets.UTF_8);
    }

    @Override
    public boolean isCipher(String value) {
        return value != null && value.length() > 2 && value.startsWith(MARK) && value.endsWith(MARK)
                && value.substring(1, value.length() - 1).matches("[A-Za-z0-9_-]+");
    }

    private byte[] crypt(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
