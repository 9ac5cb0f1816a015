/*
 * Parses and keeps the server's RSA public key from its Base64 X.509 text.
 */
package com.netease.loginapi;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class KeyManager {

    private PublicKey serverPublicKey;

    /**
     * Decodes the Base64 X.509 RSA public key of the server and keeps it. A key that is not valid
     * Base64 or not an RSA key throws.
     */
    public void init(String serverPublicKey) throws GeneralSecurityException {
        // The field is assigned only after generatePublic succeeds, so a key that fails to parse
        // leaves the previously kept key in place.
        byte[] encoded = Base64.decode(serverPublicKey, Base64.DEFAULT);
        this.serverPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
