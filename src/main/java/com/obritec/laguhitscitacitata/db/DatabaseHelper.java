/*
 * Persists named JSON texts in a private SQLite table with a timestamp per name, so callers can
 * cache server answers and decide when to fetch again. open() creates the table and seeds the
 * settings entry. getData, putData and needsUpdate all use the handle it sets, so it must be
 * called first; close() ends use.
 */
package com.obritec.laguhitscitacitata.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obritec.laguhitscitacitata.R;

import java.util.Scanner;

/**
 * Stores JSON texts by name, each with the time it was stored: the app settings entry
 * "DataBaseSettingApp" and the cached server answers.
 */
public class DatabaseHelper
{
    /**
     * 86,400,000 ms.
     */
    private static final long DAY_IN_MS = 24 * 60 * 60 * 1000L;

    private Context context;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context)
    {
        this.context = context;
    }

    /**
     * When the database has no settings entry, the one shipped in res/raw is stored first.
     */
    public void open()
    {
        database = context.openOrCreateDatabase("data.db", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS data (name TEXT PRIMARY KEY, json TEXT, time INTEGER)");
        if (getData("DataBaseSettingApp") == null)
        {
            Scanner settings = new Scanner(context.getResources().openRawResource(R.raw.database_setting_app), "UTF-8");
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // resource as one token.
            putData("DataBaseSettingApp", settings.useDelimiter("\\A").next());
            settings.close();
        }
    }

    public void close()
    {
        database.close();
    }

    /**
     * Returns null when nothing is stored under name.
     */
    public String getData(String name)
    {
        Cursor cursor = database.rawQuery("SELECT json FROM data WHERE name = ?", new String[]{name});
        String json = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return json;
    }

    /**
     * Replaces what is stored under name and stamps it with the current time.
     */
    public void putData(String name, String json)
    {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("json", json);
        values.put("time", System.currentTimeMillis());
        // Replacing on the name key resets the time as well, so rewriting an entry makes it fresh
        // for another day.
        database.insertWithOnConflict("data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * True when nothing is stored under name, or it was stored more than a day ago.
     */
    public boolean needsUpdate(String name)
    {
        Cursor cursor = database.rawQuery("SELECT time FROM data WHERE name = ?", new String[]{name});
        // The comparison is strict: an entry stored at t is still fresh at exactly t + 86,400,000
        // and stale from t + 86,400,001.
        boolean stale = !cursor.moveToFirst() || System.currentTimeMillis() - cursor.getLong(0) > DAY_IN_MS;
        cursor.close();
        return stale;
    }
}
