/*
 * Renders tracks for either the song screens or the download queue, the mode chosen once by
 * whether a percent map is given. getView fills a reused or newly inflated row and attaches a
 * click handler. The handler sends AudioDownloadService either a download request carrying the
 * track, or a cancel request carrying the row position and the track.
 */
package com.obritec.laguhitscitacitata.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obritec.laguhitscitacitata.IntentKeys;
import com.obritec.laguhitscitacitata.R;
import com.obritec.laguhitscitacitata.model.Track;
import com.obritec.laguhitscitacitata.service.AudioDownloadService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row a track: its title and a control. Song lists pass no percents and the control downloads
 * the track. The download queue passes the latest percent by URL; each row shows it and the
 * control cancels that download.
 */
public class SongAdapter extends ArrayAdapter<Track>
{
    private int resource;
    private HashMap<String, Integer> percents;

    public SongAdapter(Context context, int resource, ArrayList<Track> tracks, HashMap<String, Integer> percents)
    {
        super(context, resource, tracks);
        this.resource = resource;
        this.percents = percents;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // The ListView recycles rows, so every field below is set again and no value from an
        // earlier track lingers.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        final Track track = getItem(position);
        TextView title = (TextView) row.findViewById(R.id.title);
        Button action = (Button) row.findViewById(R.id.action);
        if (percents == null)
        {
            title.setText(track.getTitle());
            action.setText(R.string.download);
        }
        else
        {
            // A track without an entry shows 0; for example, an entry of 42 under the track's URL
            // gives "Title 42 %".
            Integer percent = percents.get(track.getUrl());
            title.setText(track.getTitle() + " " + (percent == null ? 0 : percent) + " %");
            action.setText(R.string.cancel);
        }
        // The listener is replaced on every bind, so a recycled row acts on its current track
        // rather than the one it showed before.
        action.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getContext(), AudioDownloadService.class);
                // Mirrors the display branch: a null map means download, any map means cancel.
                if (percents == null)
                {
                    intent.putExtra(IntentKeys.TRACK_KEY, track);
                }
                else
                {
                    // The service removes the queue entry with this track's URL.
                    intent.putExtra("STOP_ID_KEY", position);
                    intent.putExtra("Data_Mp3_Track", track);
                }
                getContext().startService(intent);
            }
        });
        return row;
    }
}
