/*
 * Launcher activity that hosts the song list fragment and publishes itself in a static field,
 * through which the fragment starts other activities.
 */
package com.obritec.laguhitscitacitata.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obritec.laguhitscitacitata.fragmen.ListMainMp3Fragment;

/**
 * The launcher: shows ListMainMp3Fragment. The fragment starts other screens through instance.
 */
public class MainActivity extends AppCompatActivity
{
    /**
     * Points at the most recently created MainActivity; it is set in onCreate and never cleared.
     */
    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        // After recreation the fragment manager restores the fragment itself; this check keeps a
        // new one from replacing it.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ListMainMp3Fragment())
                    .commit();
        }
    }

    public void startIntent(Intent intent)
    {
        startActivity(intent);
    }
}
