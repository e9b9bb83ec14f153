package com.sylelin.xvideo.utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA public-key encryption.
 */
public class RSAUtils {

    /**
     * @param publicKey the Base64 text of an X.509 encoded RSA public key
     */
    public static PublicKey loadPublicKey(String publicKey) throws Exception {
        byte[] buffer = Base64.decode(publicKey);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(buffer));
    }

    /**
     * @return the data encrypted with RSA/PKCS#1, or null when it cannot be encrypted
     */
    public static byte[] encryptData(byte[] data, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
