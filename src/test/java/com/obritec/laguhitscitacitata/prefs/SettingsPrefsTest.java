/*
 * Checks, under Robolectric, that every setting starts at its fallback value, that every setter
 * reports success, and that each value read back afterwards is the one written. Two settings with
 * no getter in use here are read straight from the private shared preferences file named after the
 * package.
 */
package com.obritec.laguhitscitacitata.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsPrefsTest
{
    @Test
    public void valuesPersistInThePackageFileAfterTheCommentedDefaults()
    {
        // Robolectric gives each test a fresh application, so nothing is stored yet and every
        // getter returns its fallback: 1 for replaying, 10 for downloads, 0 for the two counters,
        // null for the two strings and false for the four flags.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, SettingsPrefs.getReplayingPlay(context));
        assertEquals(10, SettingsPrefs.getNumberOfExistsDownload(context));
        assertEquals(0, SettingsPrefs.getLastPlayedDate(context));
        assertEquals(0, SettingsPrefs.getNumLaunch(context));
        assertNull(SettingsPrefs.getStartAppId(context));
        assertNull(SettingsPrefs.getPlayerSoundcloudApi(context));
        assertFalse(SettingsPrefs.isShufflePlay(context) || SettingsPrefs.isShowMessageToApp(context)
                || SettingsPrefs.is5Stars(context) || SettingsPrefs.isStartAppIdUsed(context));

        // The setters are chained with &&, so the first one that returns false skips all later
        // ones and fails this assert; the read-back checks below would fail as well.
        assertTrue(SettingsPrefs.setShufflePlay(context, true) && SettingsPrefs.setReplayingPlay(context, 2)
                && SettingsPrefs.setLastPlayedDate(context, 20261216) && SettingsPrefs.setTagFragment(context, 3)
                && SettingsPrefs.setNumLaunch(context, 4) && SettingsPrefs.setShowMessageToApp(context, true)
                && SettingsPrefs.set5Stars(context, true) && SettingsPrefs.setSaveLoadingMp3(context, false)
                && SettingsPrefs.setNumberOfExistsDownload(context, 5) && SettingsPrefs.setPlayerSoundcloudApi(context, "key"));

        assertTrue(SettingsPrefs.isShufflePlay(context) && SettingsPrefs.isShowMessageToApp(context) && SettingsPrefs.is5Stars(context));
        assertEquals(2, SettingsPrefs.getReplayingPlay(context));
        assertEquals(20261216, SettingsPrefs.getLastPlayedDate(context));
        assertEquals(4, SettingsPrefs.getNumLaunch(context));
        assertEquals(5, SettingsPrefs.getNumberOfExistsDownload(context));
        assertEquals("key", SettingsPrefs.getPlayerSoundcloudApi(context));
        // Reading the raw file also proves the values land in the private preferences named after
        // the package; the fallbacks 0 and true differ from the written 3 and false, so a missing
        // key fails.
        SharedPreferences file = context.getSharedPreferences("com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);
        assertEquals(3, file.getInt("tag_fragment", 0));
        assertFalse(file.getBoolean("save_LoadingMp3", true));
    }
}
