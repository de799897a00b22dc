/*
 * Shows the download service's queue and progress in a plain ListView built in code. onCreate
 * registers a receiver for the service's broadcasts and then asks the service for its state. Each
 * broadcast may replace the whole queue, record one percent, or both, and the adapter redraws
 * every time. The receiver is removed in onDestroy.
 */
package com.obritec.laguhitscitacitata.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.obritec.laguhitscitacitata.R;
import com.obritec.laguhitscitacitata.adapter.SongAdapter;
import com.obritec.laguhitscitacitata.model.Track;
import com.obritec.laguhitscitacitata.service.AudioDownloadService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The download queue of AudioDownloadService with each track's latest percent, kept up to date by
 * the service's broadcasts. Each row's control cancels its download.
 */
public class DownloadProgressActivity extends AppCompatActivity
{
    private ArrayList<Track> queue = new ArrayList<>();
    /**
     * Keyed by the DOWNLOAD_PATH extra, while SongAdapter looks rows up by track URL, so a percent
     * shows only when that value equals the track's URL; otherwise the row reads 0 %.
     */
    private HashMap<String, Integer> percents = new HashMap<>();
    private SongAdapter adapter;

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.hasExtra("Data_Mp3_Track"))
            {
                queue.clear();
                // The list is refilled in place, not reassigned, because the adapter holds this
                // same list object.
                queue.addAll((ArrayList<Track>) intent.getSerializableExtra("Data_Mp3_Track"));
            }
            if (intent.hasExtra("PERCENT_KEY"))
            {
                percents.put(intent.getStringExtra("DOWNLOAD_PATH"), intent.getIntExtra("PERCENT_KEY", 0));
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new SongAdapter(this, R.layout.lsv_item_model, queue, percents);
        listView.setAdapter(adapter);
        setContentView(listView);
        // Registered before the service is started, so its answer to the request below is not
        // missed.
        registerReceiver(receiver, new IntentFilter("com.obritec.laguhitscitacitata.service.AudioDownloadService"));
        // The service answers an intent with "Data_Mp3_Track" with its queue and latest percent.
        startService(new Intent(this, AudioDownloadService.class).putExtra("Data_Mp3_Track", queue));
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
