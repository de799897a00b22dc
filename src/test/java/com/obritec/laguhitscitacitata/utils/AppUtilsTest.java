/*
 * Checks AppUtils under Robolectric: integer arithmetic for durations and percents, the track-list
 * helpers, folder creation on external storage, and the network check. The network check is turned
 * off by switching every network that the shadow ConnectivityManager reports to disconnected.
 */
package com.obritec.laguhitscitacitata.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obritec.laguhitscitacitata.model.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest
{
    @Test
    public void durationsAndPercentsAreInWholeUnitsCutNotRounded()
    {
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s. 125999 ms is cut to 125 s, and under an
        // hour the hour field is dropped, giving 02:05.
        assertEquals("01:02:05", AppUtils.formatDuration(3725000));
        assertEquals("02:05", AppUtils.formatDuration(125999));
        // Both results fit sizes counted in whole thousands of bytes: 180999 cuts to 180, and 25 %
        // of that is 45, times 1000. 1999 cuts to 1, and 99 % of 1 is 0.
        assertEquals(45000, AppUtils.percentToBytes(25, 180999));
        assertEquals(0, AppUtils.percentToBytes(99, 1999));
        // Percents are cut, not rounded: 45999 of 180000 is 25.55 %, giving 25, and 2000 of 6000
        // gives 33.
        assertEquals(25, AppUtils.percentOf(45999, 180000));
        assertEquals(33, AppUtils.percentOf(2000, 6000));
    }

    @Test
    public void trackListsAreSearchedByIdAndCopiedWithoutNulls()
    {
        Track first = new Track(1, "A", "u1");
        Track second = new Track(2, "B", "u2");
        ArrayList<Track> tracks = new ArrayList<>(Arrays.asList(first, null, second));

        // withoutNulls returns a new list; the source keeps all three entries, null included.
        assertEquals(Arrays.asList(first, second), AppUtils.withoutNulls(tracks));
        assertEquals(3, tracks.size());
        tracks.remove(1);
        // The id alone decides the match: a track with id 2 but a different title and url is found
        // at index 1.
        assertEquals(1, AppUtils.indexOfTrack(tracks, new Track(2, "other", "u3")));
        assertEquals(0, AppUtils.indexOfTrack(tracks, new Track(9, "B", "u2")));
    }

    @Test
    public void foldersAreMadeAndTheNetworkStateIsFollowed()
    {
        File folder = new File(Environment.getExternalStorageDirectory(), "Songs");
        // ensureFolder creates the folder under external storage and returns true; a second call
        // on the now existing folder returns true as well.
        assertTrue(AppUtils.ensureFolder("Songs") && folder.isDirectory());
        assertTrue(AppUtils.ensureFolder("Songs"));

        Context context = RuntimeEnvironment.getApplication();
        // Robolectric starts with a connected network.
        assertTrue(AppUtils.isNetworkAvailable(context));
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each reported network is replaced by a disconnected one of the same type, so no
        // connection remains for isNetworkAvailable to find.
        for (NetworkInfo info : connectivity.getAllNetworkInfo())
            shadowOf(connectivity).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(AppUtils.isNetworkAvailable(context));
    }
}
