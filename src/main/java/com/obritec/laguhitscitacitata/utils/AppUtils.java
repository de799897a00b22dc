/*
 * Static helpers shared by the app: finding a track by id, formatting a duration as clock text,
 * dropping null entries, checking for a connected network, creating the download folder, and
 * converting between percent and totals in steps of 1000.
 */
package com.obritec.laguhitscitacitata.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obritec.laguhitscitacitata.model.Track;

import java.io.File;
import java.util.ArrayList;

public class AppUtils
{

    public static int indexOfTrack(ArrayList<Track> tracks, Track track)
    {
        for (int x = 0; x < tracks.size(); x++)
        {
            // Ids are compared with ==, so getId() is used here as a primitive number.
            if (tracks.get(x).getId() == track.getId())
            {
                return x;
            }
        }
        return 0;

    }

    /**
     * Hours appear only when nonzero. For example, 3,725,000 ms gives 1 h, 2 min and 5 s, so
     * "01:02:05", while 65,000 ms gives "01:05".
     */
    public static String formatDuration(long durationInMs)
    {
        StringBuffer buff = new StringBuffer();
        int hrs = (int) (durationInMs / 3600000);
        int mins = (int) ((durationInMs % 3600000) / 60000);
        int secs = (int) (((durationInMs % 3600000) % 60000) / 1000);


        if (hrs > 0)
        {
            buff.append(String.format("%02d", hrs)).append(":");
        }
        buff.append(String.format("%02d", mins)).append(":")
                .append(String.format("%02d", secs));
        return buff.toString();
    }

    /**
     * Builds a new list in the same order; the input list is left as it was.
     */
    public static ArrayList<Track> withoutNulls(ArrayList<Track> list)
    {
        ArrayList<Track> ret = new ArrayList<>();
        for (int x = 0; x < list.size(); x++)
        {
            if (list.get(x) != null)
            {
                ret.add(list.get(x));
            }
        }
        return ret;
    }

    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true as soon as any network reports CONNECTED, and false when the manager or its
        // list is null.
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }

    public static boolean ensureFolder(String folderName)
    {
        File downloadFolder = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
        if (!downloadFolder.exists())
        {
            // mkdir creates only the last level, so the external storage root must already exist;
            // a failed create returns false.
            return downloadFolder.mkdir();
        }
        else
        {
            return true;
        }
    }

    /**
     * Works in whole thousands. For example, 50 percent of 2,500,000 gives 2,500 thousands × 0.5 =
     * 1,250, so 1,250,000.
     */
    public static int percentToBytes(long percent, long totalBytes)
    {
        int ttlDur = (int) (totalBytes / 1000);

        double calc = ((double) percent / 100) * ttlDur;

        return ((int) calc) * 1000;
    }

    /**
     * Both values are truncated to thousands first. For example, 1,234,567 of 2,500,000 gives
     * 1,234 / 2,500 = 0.4936, so 49.
     */
    public static int percentOf(long durationBytes, long totalBytes)
    {
        int curDur = (int) (durationBytes / 1000);
        int ttlDur = (int) (totalBytes / 1000);
        return (int) (((double) curDur / ttlDur) * 100);
    }

}
