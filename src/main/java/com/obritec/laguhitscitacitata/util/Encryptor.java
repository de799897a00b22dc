/*
 * Turns a string into AES bytes and those bytes into one-line Base64 text; callers run encrypt,
 * then encode.
 */
package com.obritec.laguhitscitacitata.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the package name for the cat_ext query value of api.php.
 */
public class Encryptor
{
    private static final byte[] KEY = "LaguHitsCatExt16".getBytes(StandardCharsets.UTF_8);

    /**
     * AES with this class's own 128-bit key.
     */
    public byte[] encrypt(String text) throws GeneralSecurityException
    {
        // ECB with a fixed key is deterministic, so the same text always gives the same output.
        // PKCS5 padding rounds up to 16-byte blocks: for example, 30 bytes of text give 32 bytes,
        // which encode to 44 Base64 characters.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Base64 on one line.
     */
    public static String encode(byte[] data)
    {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
