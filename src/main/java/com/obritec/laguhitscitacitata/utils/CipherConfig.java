/*
 * Holds the encrypted key and the reference string that PackageVerifier compares against.
 */
package com.obritec.laguhitscitacitata.utils;

import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;

public class CipherConfig
{
    public static String expectedPackageKey = "com.muzBa4PuJlgU3LlL55OgGhzw===itataExt==";
    public static String encryptedKey = 	"0HbqHzVjcjqXsgRG8X/xSodFSTtlHRQJKHukRcRvETc=";

    /**
     * Decrypts encryptedKey with AESCrypt, using PackageVerifier.keyMaterial as the password. It
     * returns null when decryption throws GeneralSecurityException.
     */
    public static String decryptKey()
    {
        String rtrn = null;
        try
        {
            rtrn = AESCrypt.decrypt(PackageVerifier.keyMaterial, encryptedKey);
        } catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        }
        return rtrn;
    }
}
