/*
 * Holds one product's name and key strings, filled through NEConfigBuilder, and keeps the device
 * id encrypted in that product's SharedPreferences. encrptSPData seals deviceId with AES-GCM under
 * a key derived from the client key string and stores the IV plus ciphertext as one Base64 string.
 * loadOld reverses this, and removeOld deletes the stored copy. All three need product set and
 * URSdkInstance.appContext assigned. Storing and loading also need the same client key, or
 * decryption fails.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The settings of one product. Its stored copy lives in this product's SharedPreferences, read
 * through URSdkInstance.appContext, so createAPI must have set that first.
 */
public class NEConfig {

    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * A 12-byte IV, the size GCM uses directly.
     */
    private static final int IV_LENGTH = 12;
    /**
     * A full 128-bit authentication tag, so any change to the stored bytes makes doFinal throw
     * AEADBadTagException.
     */
    private static final int TAG_BITS = 128;

    private String product;
    private String ursServerPublicKey;
    private String ursClientPrivateKey;
    /**
     * Package-private, so other classes in this package can set it before encrptSPData stores it.
     */
    String deviceId;

    public String getProduct() {
        return product;
    }

    public String getURSServerPublicKey() {
        return ursServerPublicKey;
    }

    public String getURSClientPrivateKey() {
        return ursClientPrivateKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Reads back the device id an earlier encrptSPData stored. Nothing stored leaves it unchanged;
     * a copy stored under another client key throws.
     */
    public void loadOld() throws GeneralSecurityException {
        String stored = preferences().getString(KEY_DEVICE_ID, null);
        if (stored != null) {
            // The first IV_LENGTH bytes are the IV and the rest are the ciphertext plus the tag;
            // for example, a 5-byte id is stored as 12 + 5 + 16 = 33 bytes.
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read in place from the first 12 bytes of the array, without a separate
            // copy.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            deviceId = new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        }
    }

    public void removeOld() {
        preferences().edit().remove(KEY_DEVICE_ID).apply();
    }

    /**
     * Stores the device id encrypted, as a random IV followed by the AES-GCM ciphertext. A null
     * device id has nothing to store.
     */
    public void encrptSPData() throws GeneralSecurityException {
        if (deviceId == null) {
            return;
        }
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV for each store, so storing the same id twice gives different bytes and
        // no IV is reused with this key.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(deviceId.getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, data, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, data, IV_LENGTH, sealed.length);
        // NO_WRAP keeps the value on one line, matching the flag loadOld decodes with.
        preferences().edit().putString(KEY_DEVICE_ID, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
    }

    private SharedPreferences preferences() {
        // The file name depends on the product, so each product keeps its own copy; a null product
        // reads and writes ursdk_null.
        return URSdkInstance.appContext.getSharedPreferences("ursdk_" + product, Context.MODE_PRIVATE);
    }

    // An AES key from the SHA-256 of the client key.
    private SecretKeySpec secretKey() throws GeneralSecurityException {
        // SHA-256 yields 32 bytes, which makes an AES-256 key; ursClientPrivateKey must not be
        // null.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(ursClientPrivateKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }

    public static class NEConfigBuilder {

        /**
         * build() returns this same object every time, so setter calls made after build still
         * change the config that was already returned.
         */
        private final NEConfig config = new NEConfig();

        public NEConfigBuilder product(String product) {
            config.product = product;
            return this;
        }

        public NEConfigBuilder ursServerPublicKey(String ursServerPublicKey) {
            config.ursServerPublicKey = ursServerPublicKey;
            return this;
        }

        public NEConfigBuilder ursClientPrivateKey(String ursClientPrivateKey) {
            config.ursClientPrivateKey = ursClientPrivateKey;
            return this;
        }

        public NEConfig build() {
            return config;
        }
    }
}
