/*
 * Static getters and setters for playback options, launch and download counters, a message flag
 * and stored ids, all kept in one private SharedPreferences file named
 * "com.obritec.laguhitscitacitata". Each call reopens that file by name, so a value written
 * through one Context is read back through any other Context of the same app. Setters use
 * commit(), which writes synchronously and returns false if the write fails. Getters fall back to
 * fixed defaults when a key is absent.
 */
package com.obritec.laguhitscitacitata.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {

	/**
	 * Stored under "is_shuffle_play"; isShufflePlay reads false until this has been called with
	 * true.
	 */
	public static boolean setShufflePlay(final Context context, final boolean is) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_shuffle_play", is);

		return editor.commit();

	}

	public static boolean isShufflePlay(final Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);
		return prefs.getBoolean("is_shuffle_play", false);
	}

	/**
	 * The state is stored as a plain int with no range check, and getReplayingPlay returns 1 when
	 * nothing has been saved.
	 */
	public static boolean setReplayingPlay(final Context context, final int state) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("is_replaying_play", state);

		return editor.commit();

	}

	public static int getReplayingPlay(final Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);
		return prefs.getInt("is_replaying_play", 1);
	}

	/**
	 * Saved as an int, so any date encoding the caller uses must fit in 32 bits; the getter
	 * defaults to 0.
	 */
	public static boolean setLastPlayedDate(final Context context, final int date) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("last_played_date", date);

		return editor.commit();

	}

	public static int getLastPlayedDate(final Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);
		return prefs.getInt("last_played_date", 0);
	}

	/**
	 * Stores "tag_fragment"; this class has no getter for that key.
	 */
	public static boolean setTagFragment(final Context context, final int tag) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("tag_fragment", tag);

		return editor.commit();

	}

	/**
	 * Returns 0 until setNumLaunch stores a value.
	 */
	public static int getNumLaunch(final Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);
		return prefs.getInt("num_launch", 0);

	}

	public static boolean setNumLaunch(final Context context, final int num) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("num_launch", num);

		return editor.commit();

	}


	/**
	 * The key "showMessageToAPP" keeps its mixed case; getter and setter must use exactly the same
	 * string, and isShowMessageToApp defaults to false.
	 */
	public static boolean setShowMessageToApp(final Context context, final boolean isShow) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("showMessageToAPP", isShow);

		return editor.commit();

	}

	public static boolean isShowMessageToApp(final Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);
		return prefs.getBoolean("showMessageToAPP", false);

	}

	/**
	 * Stored under "is_5_stars" and read back by is5Stars, which defaults to false.
	 */
	public static boolean set5Stars(final Context context, final boolean is) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_5_stars", is);

		return editor.commit();

	}

	public static boolean is5Stars(final Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);
		return prefs.getBoolean("is_5_stars", false);
	}

	/**
	 * This class only reads this key and returns null while "StartAppID" is absent.
	 */
	public static String getStartAppId(final Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);
		return prefs.getString("StartAppID", null);
	}

	/**
	 * Defaults to false while "StartAppID_IsUse" is absent.
	 */
	public static boolean isStartAppIdUsed(final Context context) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);
		return prefs.getBoolean("StartAppID_IsUse", false);
	}

	/**
	 * The song list's response handler calls this with false after caching a reply; this class has
	 * no getter for the key.
	 */
	public static boolean setSaveLoadingMp3(final Context context, final boolean isSaved) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("save_LoadingMp3", isSaved);

		return editor.commit();

	}

	public static boolean setNumberOfExistsDownload(final Context context, final int numberOfExistsDownload) {

		SharedPreferences prefs = context.getSharedPreferences(
                "com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
		// The key is spelled "NeumberOfExistsDownload"; renaming it would make
		// getNumberOfExistsDownload fall back to 10 for values already stored.
		editor.putInt("NeumberOfExistsDownload", numberOfExistsDownload);

        return editor.commit();
	}

	public static int getNumberOfExistsDownload(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);
		
		return prefs.getInt("NeumberOfExistsDownload", 10);
	}


	/**
	 * Stores the given string under "api_player_soundcloud"; getPlayerSoundcloudApi returns null
	 * until then.
	 */
	public static boolean setPlayerSoundcloudApi(final Context context, final String songid) {
		SharedPreferences prefs = context.getSharedPreferences(
                "com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
		editor.putString("api_player_soundcloud", songid);

        return editor.commit();
	}


	public static String getPlayerSoundcloudApi(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.obritec.laguhitscitacitata", Context.MODE_PRIVATE);

		return prefs.getString("api_player_soundcloud", null);
	}

}
