/*
 * Decides whether the running package matches a stored reference string.
 */
package com.obritec.laguhitscitacitata.utils;

import android.content.Context;

public class PackageVerifier
{
    private Context context;

    public static String suffixPart = "Ext==";
    public static String keyMaterial = "zBa4PuJlgU3LlL55OgGhzw===";

    public PackageVerifier(Context context)
    {
        this.context = context;
    }

    /**
     * Builds a string from the first six characters of the package name, the key from
     * CipherConfig.decryptKey, the last five characters of the package name and suffixPart. It
     * then tests that string for exact equality with CipherConfig.expectedPackageKey. A null key
     * is joined as the text "null", and a package name shorter than six characters makes substring
     * throw.
     */
    public boolean isValidPackage()
    {
        String pkg = context.getPackageName();
        String expected = pkg.substring(0, 6) +
                CipherConfig.decryptKey() +
                pkg.substring(pkg.length() - 5, pkg.length()) +
                suffixPart;
        if (expected.equals(CipherConfig.expectedPackageKey))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
