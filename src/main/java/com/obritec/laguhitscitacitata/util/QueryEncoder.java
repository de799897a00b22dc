/*
 * Percent-encodes text for use in a request's query.
 */
package com.obritec.laguhitscitacitata.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryEncoder
{
    /**
     * URL-encodes text as UTF-8 for a query value: "sayang ku" gives "sayang+ku".
     */
    public static String encode(String text)
    {
        try
        {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new AssertionError(e);
        }
    }
}
