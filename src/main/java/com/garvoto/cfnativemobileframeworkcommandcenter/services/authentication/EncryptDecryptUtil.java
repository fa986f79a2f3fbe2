/*
 * Both encrypt and decrypt use one 256-bit AES key from getKey, so decrypt needs the same stored
 * key that sealed the text. The output of encrypt is Base64, without line breaks, of the 12-byte
 * nonce followed by ciphertext and 128-bit tag, and decrypt splits the decoded bytes at that same
 * offset. getKey reads the context set in the application's onCreate, so neither method can run
 * before it.
 */
package com.garvoto.cfnativemobileframeworkcommandcenter.services.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.garvoto.cfnativemobileframeworkcommandcenter.framework.CFNativeMobileFrameworkApp;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM encryption of the stored credentials. The key is made once on the device and kept in
 * the app's private storage; each text is sealed with its own nonce, stored in front of it.
 */
public class EncryptDecryptUtil {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String KEY_PREFS = "cf_credential_key";
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static String encrypt(String plainText) throws Exception {
        byte[] nonce = new byte[NONCE_LENGTH];
        // A fresh random nonce per call makes two encryptions of the same text differ.
        new SecureRandom().nextBytes(nonce);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, nonce));
        byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // For a 5-byte UTF-8 text the buffer holds 12 + 5 + 16 = 33 bytes before encoding, since
        // GCM appends the 16-byte tag.
        return Base64.encodeToString(ByteBuffer.allocate(nonce.length + sealed.length).put(nonce).put(sealed).array(),
                Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText) throws Exception {
        byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, data, 0, NONCE_LENGTH));
        // doFinal checks the tag and throws if the data or key do not match, rather than returning
        // altered text; input shorter than the nonce also throws.
        return new String(cipher.doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH), StandardCharsets.UTF_8);
    }

    /**
     * Synchronized, so two first calls in one process cannot each generate and store a different
     * key. commit writes before the key is returned.
     */
    private static synchronized SecretKey getKey() throws Exception {
        SharedPreferences prefs = CFNativeMobileFrameworkApp.getContext()
                .getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString("key", null);
        if (stored == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            prefs.edit().putString("key", stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }
}
