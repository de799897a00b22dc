/*
 * Turns JSON text into the settings category id and into Track lists. The constructor must run
 * before parseTracks, because it fills the static server address that song URLs are resolved
 * against; parseCategoryId needs no setup.
 */
package com.obritec.laguhitscitacitata.util;

import android.content.Context;

import com.obritec.laguhitscitacitata.R;
import com.obritec.laguhitscitacitata.model.Track;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the settings entry and the server's song lists. Neither parse throws: null or malformed
 * JSON gives null or an empty list.
 */
public class JsonParser
{
    /**
     * Static and shared by all instances; the last constructor call wins.
     */
    private static String serverUrl;

    /**
     * Keeps the server address, against which parseTracks resolves relative song URLs.
     */
    public JsonParser(Context context)
    {
        serverUrl = context.getResources().getString(R.string.server_url);
    }

    /**
     * {"cat_id":"1"} gives "1".
     */
    public static String parseCategoryId(String json)
    {
        try
        {
            return new JSONObject(json).getString("cat_id");
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * {"songs":[{"id":1,"title":"…","url":"…"}, …]} gives one Track a song, in order.
     */
    public static ArrayList<Track> parseTracks(String json)
    {
        ArrayList<Track> tracks = new ArrayList<>();
        try
        {
            JSONArray songs = new JSONObject(json).getJSONArray("songs");
            // When no constructor has run, serverUrl is null and this throws, so the list comes
            // back empty.
            URL base = new URL(serverUrl);
            for (int x = 0; x < songs.length(); x++)
            {
                JSONObject song = songs.getJSONObject(x);
                // Relative URLs resolve against the server address and absolute ones are kept:
                // with a base ending in a slash, "songs/2.mp3" becomes that base followed by
                // songs/2.mp3.
                String url = new URL(base, song.getString("url")).toString();
                tracks.add(new Track(song.getInt("id"), song.getString("title"), url));
            }
        } catch (Exception e)
        {
            // An error part way through keeps the songs added before it; a null or non-object text
            // gives an empty list.
            e.printStackTrace();
        }
        return tracks;
    }
}
