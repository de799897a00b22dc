/*
 * Names the intent extra that carries a track to the download service.
 */
package com.obritec.laguhitscitacitata;

public class IntentKeys
{
    /**
     * The extra that hands a Track to AudioDownloadService to download.
     */
    public static final String TRACK_KEY = "TRACK_KEY";
}
