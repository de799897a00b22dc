/*
 * Keeps a local SQLite table of tracks keyed by id, with title, URL and file path. open() must run
 * before addTrack or hasTrack, which use the handle it sets, and close() releases it.
 */
package com.obritec.laguhitscitacitata.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obritec.laguhitscitacitata.model.Track;

/**
 * The downloaded tracks, each with the path of its file.
 */
public class TrackDatabase
{
    private Context context;
    private SQLiteDatabase database;

    public TrackDatabase(Context context)
    {
        this.context = context;
    }

    public void open()
    {
        database = context.openOrCreateDatabase("tracks.db", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS tracks (id INTEGER PRIMARY KEY, title TEXT, url TEXT, path TEXT)");
    }

    public void close()
    {
        database.close();
    }

    public void addTrack(Track track)
    {
        ContentValues values = new ContentValues();
        values.put("id", track.getId());
        values.put("title", track.getTitle());
        values.put("url", track.getUrl());
        values.put("path", track.getPath());
        // Because id is the primary key, adding a track with a stored id replaces that whole row,
        // path included; a null path is stored as NULL.
        database.insertWithOnConflict("tracks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean hasTrack(int id)
    {
        Cursor cursor = database.rawQuery("SELECT id FROM tracks WHERE id = ?", new String[]{String.valueOf(id)});
        // True when a row has the id; with id as the key there is at most one.
        boolean stored = cursor.moveToFirst();
        cursor.close();
        return stored;
    }
}
