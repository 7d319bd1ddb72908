package org.torraro.starter.keyencrypt.core;

/**
 * Stand-in for the framework's key encryption service: encrypts a key for a table, tells a cipher from a plain
 * value and decrypts it.
 */
public interface IEncryptionService {

    String encrypt(String value, String tableName);

    String decrypt(String value, String tableName);

    boolean isCipher(String value);
}
