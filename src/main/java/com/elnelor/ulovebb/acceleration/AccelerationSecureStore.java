/*
 * Encrypts and decrypts strings with AES-256-GCM using a key held in the Android Keystore under a
 * fixed alias and created on first use. Encrypted output is base64 of the 12-byte IV followed by
 * ciphertext and tag; decrypt splits the input at the same offset.
 */
package com.elnelor.ulovebb.acceleration;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

final class AccelerationSecureStore {
    private static final String ALIAS = "ulovebb.acceleration.v1";

    static String encrypt(String plaintext) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key());
        byte[] encrypted = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        // The IV comes first; a 5-byte plaintext gives 5 ciphertext bytes plus a 16-byte tag, 33
        // bytes in all.
        byte[] output = Arrays.copyOf(cipher.getIV(), 12 + encrypted.length);
        System.arraycopy(encrypted, 0, output, 12, encrypted.length);
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }

    static String decrypt(String encoded) throws Exception {
        byte[] input = Base64.decode(encoded, Base64.NO_WRAP);
        // 28 bytes is the 12-byte IV plus the 16-byte tag, the size for an empty plaintext.
        if (input.length < 28) throw new IllegalArgumentException("Invalid credential");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(),
                new GCMParameterSpec(128, input, 0, 12));
        return new String(cipher.doFinal(input, 12, input.length - 12), StandardCharsets.UTF_8);
    }

    /**
     * Synchronized so two first-time callers cannot both generate a key under the alias.
     */
    private static synchronized SecretKey key() throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        if (store.containsAlias(ALIAS)) {
            return (SecretKey) store.getKey(ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }
}
