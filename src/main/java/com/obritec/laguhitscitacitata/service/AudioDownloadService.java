/*
 * Downloads queued tracks one at a time into a folder on external storage, showing progress in one
 * notification and broadcasting progress, queue, completion, cancel and error intents under the
 * service's own action string. Each start intent passes through onStartCommand first, which
 * records stop requests, adds new tracks to downloadQueue and answers status queries. The intent
 * it passes on reaches onHandleIntent on the worker, which skips tracks that are cancelled or
 * already in TrackDatabase and otherwise calls downloadTrack. A finished file is saved under a
 * random name and its path is stored with the track in the database.
 */
package com.obritec.laguhitscitacitata.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obritec.laguhitscitacitata.IntentKeys;
import com.obritec.laguhitscitacitata.R;
import com.obritec.laguhitscitacitata.activities.DownloadProgressActivity;
import com.obritec.laguhitscitacitata.database.TrackDatabase;
import com.obritec.laguhitscitacitata.model.Track;
import com.obritec.laguhitscitacitata.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Cancelling works across threads. onStartCommand runs on the main thread and adds to
 * cancelledTracks. onHandleIntent runs queued intents one at a time on a worker thread and checks
 * that list during each download. Both lists are read and changed only under the service's lock.
 */
public class AudioDownloadService extends IntentService
{
    /**
     * Set by the worker when it takes an intent, and read on the main thread to say which URL
     * progressPercent belongs to.
     */
    Track currentTrack;
    /**
     * Kept as fields, with inputStream, so the catch block in downloadTrack can close whatever was
     * opened.
     */
    OutputStream outputStream;
    NotificationCompat.Builder notificationBuilder;
    Intent intent;
    NotificationManager notificationManager;
    InputStream inputStream;

    String downloadPath;
    /**
     * Holds tracks stopped by the user or skipped because they are already stored. The download
     * loop matches them by URL. Queueing a track again takes it out.
     */
    private ArrayList<Track> cancelledTracks = new ArrayList<>();
    private ArrayList<Track> downloadQueue = new ArrayList<>();
    /**
     * Last percent computed by the worker for currentTrack; status replies read it without the
     * lock.
     */
    int progressPercent = 0;

    /**
     * Android creates services through this public no-argument constructor; the empty string names
     * the worker thread.
     */
    public AudioDownloadService()
    {
        super("");
    }

    public AudioDownloadService(String name)
    {
        super(name);
    }

    /**
     * Matches URLs case-insensitively and returns -1 when none match. It shares the service lock
     * with onStartCommand, so a lookup never sees a list halfway through a change. Every track in
     * the list must have a non-null URL, or getUrl().equalsIgnoreCase throws.
     */
    private synchronized int indexOfUrl(ArrayList<Track> list, String url)
    {
        for (int x = 0; x < list.size(); x++)
        {
            if (list.get(x).getUrl().equalsIgnoreCase(url))
            {
                return x;
            }
        }
        return -1;
    }

    /**
     * Sends the whole downloadQueue under Data_Mp3_Track so a screen can redraw its list. It holds
     * the same lock that guards every change to the queue.
     */
    private synchronized void broadcastUpdate()
    {
        Intent intent = new Intent("com.obritec.laguhitscitacitata.service.AudioDownloadService");
        intent.putExtra("Data_Mp3_Track", downloadQueue);
        sendBroadcast(intent);
        Log.i("GET", "GETUPDATE");
    }

    /**
     * Runs on the worker thread. The stream is copied 1024 bytes at a time, and after each chunk
     * the method checks for a cancel, updates the notification and broadcasts the percent. It ends
     * in exactly one of three results, each broadcast with ERROR_DOWNLOAD: 0 for done, 2 for an
     * exception, 3 for a cancel. Without a connected network nothing is done and the track stays
     * in downloadQueue.
     */
    private void downloadTrack(final Track track)
    {
        if (AppUtils.isNetworkAvailable(this))
        {
            notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this);
            intent = new Intent(this, DownloadProgressActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            notificationBuilder.setContentTitle("Download " + track.getTitle())
                    .setContentText(this.getResources()
                            .getString(R.string.download_in_progress))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent);
            // Shows an indeterminate bar until the first chunk gives a real percent.
            notificationBuilder.setProgress(0, 0, true);
            // Every download uses this one id, so each new track replaces the previous
            // notification.
            notificationManager.notify(11556, notificationBuilder.build());
            // Cleared so that a failure before this track's file is opened deletes no earlier file.
            downloadPath = null;
            try
            {

                URL url = new URL(track.getUrl());

                // This connection is used only for the content length; the bytes come from
                // url.openStream() below, which opens a separate request.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();
                if (AppUtils.ensureFolder(this.getResources().getString(R.string.download_folder)))
                {


                    // input stream to read file - with 8k buffer
                    inputStream = new BufferedInputStream(url.openStream(), 8192);

                    // A random UUID file name, without an extension, means two downloads of the
                    // same track never write to the same file.
                    downloadPath = Environment.getExternalStorageDirectory() + "/" +
                            this.getResources().getString(R.string.download_folder) + "/" + UUID.randomUUID().toString();

                    Log.i("tess", downloadPath);
                    // Output stream to write file
                    outputStream = new FileOutputStream(downloadPath);

                    byte data[] = new byte[1024];

                    long total = 0;

                    int input;
                    while ((input = inputStream.read(data)) != -1)
                    {
                        // The cancel list is checked once per chunk, so a stop request from
                        // onStartCommand takes effect at the next 1024-byte read.
                        if (indexOfUrl(cancelledTracks, track.getUrl()) >= 0)
                        {
                            notificationBuilder.setContentText(this.getResources()
                                    .getString(R.string.download_cancel));
                            notificationManager
                                    .cancel(11556);
                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();
                            synchronized (this)
                            {
                                downloadQueue.remove(track);
                            }
                            // Listeners first get the shorter queue, then code 3 with the track
                            // URL and a percent of 0 so its progress display resets.
                            broadcastUpdate();
                            intent = new Intent(
                                    "com.obritec.laguhitscitacitata.service.AudioDownloadService");
                            intent.putExtra("ERROR_DOWNLOAD", 3);
                            intent.putExtra("DOWNLOAD_PATH",
                                    track.getUrl());

                            intent.putExtra(
                                    "PERCENT_KEY", 0);

                            sendBroadcast(intent);
                            try
                            {
                                new File(downloadPath).delete();
                            } catch (Exception e2)
                            {
                            }
                            return;
                        }
                        total += input;

                        // total is a long, so total * 100 is computed in long arithmetic before
                        // the division. An unknown (-1) or zero length shows 0.
                        progressPercent = lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0;

                        // For example, with a 1,024,000-byte file, after 500 chunks total is
                        // 512,000, giving (512,000 × 100) / 1,024,000 = 50 percent.
                        outputStream.write(data, 0, input);

                        notificationBuilder.setContentText(progressPercent
                                + " %");
                        notificationBuilder.setProgress(100,
                                progressPercent, false);
                        // Both the notification and the broadcast are sent after every chunk, so a
                        // 1 MB file produces about a thousand of each.
                        notificationManager.notify(
                                11556,
                                notificationBuilder.build());

                        intent = new Intent("com.obritec.laguhitscitacitata.service.AudioDownloadService");
                        intent.putExtra("DOWNLOAD_PATH", track.getUrl());
                        intent.putExtra(
                                "PERCENT_KEY",
                                progressPercent);
                        sendBroadcast(intent);

                    }
                    notificationBuilder.setContentText(this.getResources()
                            .getString(R.string.download_ok));
                    notificationManager.cancel(11556);

                    outputStream.flush();

                    outputStream.close();
                    inputStream.close();
                    synchronized (this)
                    {
                        downloadQueue.remove(track);
                    }
                    // The path must be set before addTrack so the stored row points at the new
                    // file; onHandleIntent later uses that row to skip the track.
                    track.setPath(downloadPath);
                    TrackDatabase tdb = new TrackDatabase(this);
                    tdb.open();
                    tdb.addTrack(track);
                    tdb.close();
                    intent = new Intent(
                            "com.obritec.laguhitscitacitata.service.AudioDownloadService");
                    intent.putExtra(
                            "ERROR_DOWNLOAD",
                            0);
                    // A success is reported by track id, while progress, cancel and error messages
                    // carry the URL in DOWNLOAD_PATH.
                    intent.putExtra(
                            "COMPLETE_ID",
                            track.getId());

                    track.setPath(downloadPath);

                    sendBroadcast(intent);
                    broadcastUpdate();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                Log.e("DOWNLOAD ERROR", "download error");
                notificationManager.cancel(11556);
                intent = new Intent("com.obritec.laguhitscitacitata.service.AudioDownloadService");
                intent.putExtra("DOWNLOAD_PATH", track.getUrl());
                intent.putExtra("ERROR_DOWNLOAD",
                        2);
                synchronized (this)
                {
                    downloadQueue.remove(track);
                }
                sendBroadcast(intent);
                // Each close or delete can throw because the step that fails may come before the
                // streams or file exist; the empty catch ends the cleanup at the first such throw.
                try
                {
                    inputStream.close();
                    outputStream.close();
                    new File(downloadPath).delete();
                } catch (Exception e2)
                {
                }
            }

        }

    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Intents without a track, such as the status replies that onStartCommand passes on, are
        // ignored.
        if (intent.hasExtra(IntentKeys.TRACK_KEY))
        {
            currentTrack = (Track) intent.getSerializableExtra(IntentKeys.TRACK_KEY);
            // A track stopped while it waited in the IntentService queue is skipped here and stays
            // in cancelledTracks until it is queued again.
            if (indexOfUrl(cancelledTracks, currentTrack.getUrl()) < 0)
            {
                TrackDatabase tdb = new TrackDatabase(this);
                tdb.open();
                // Looks the track up by id, not URL. For example, if the same track is sent twice,
                // the second intent runs after the first download is stored, finds it here and is
                // dropped.
                boolean isExists = tdb.hasTrack(currentTrack.getId());
                tdb.close();
                if (!isExists)
                {
                    downloadTrack(currentTrack);
                }
                else
                {
                    synchronized (this)
                    {
                        // Added to cancelledTracks and removed from the queue, but no queue update
                        // is broadcast.
                        cancelledTracks.add(currentTrack);
                        downloadQueue.remove(currentTrack);
                    }
                }

            }
        }
    }

    @Override
    public void onStart(Intent intent, int startid)
    {
        super.onStart(intent, startid);
    }

    /**
     * Runs on the main thread, holding the service lock for the whole call.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId)
    {
        // getExtras() is null for an intent with no extras, so every start intent must carry at
        // least one extra. The value is only logged.
        String status = intent.getExtras().getString("STOP_ID_KEY");

        // A stop request needs both extras: STOP_ID_KEY and the track itself under Data_Mp3_Track.
        if ((intent.hasExtra("STOP_ID_KEY")) && (intent.hasExtra("Data_Mp3_Track")))
        {


            Log.i("CANCEL", status + "");
            Track track = (Track) intent
                    .getSerializableExtra("Data_Mp3_Track");

            cancelledTracks.add(track);



            // Removed by URL: the position in STOP_ID_KEY may be stale by now.
            int index = indexOfUrl(downloadQueue, track.getUrl());
            if (index >= 0)
            {
                downloadQueue.remove(index);
            }
            broadcastUpdate();
        }
        if (intent.hasExtra(IntentKeys.TRACK_KEY))
        {
            // currentTrack is set by the worker when the download starts.
            Track track = (Track) intent.getSerializableExtra(IntentKeys.TRACK_KEY);
            int cancelled;
            // Loops until every entry with this URL is removed, since a stop request and an
            // already-stored skip can each add the same track.
            while ((cancelled = indexOfUrl(cancelledTracks, track.getUrl())) >= 0)
            {
                cancelledTracks.remove(cancelled);
            }
            // A URL already waiting is not added twice, but the intent still reaches
            // onHandleIntent.
            if (indexOfUrl(downloadQueue, track.getUrl()) < 0)
            {
                downloadQueue.add(track);
            }
            Log.i("ADDED", "" + track.getTitle());
        }
        // Replies with the latest progress value and the full queue so a screen can refresh its
        // state. Before any download has started there is no progress, only the queue.
        if (intent.hasExtra("Data_Mp3_Track"))
        {
            intent = new Intent("com.obritec.laguhitscitacitata.service.AudioDownloadService");

            if (currentTrack != null)
            {
                intent.putExtra("DOWNLOAD_PATH",
                        currentTrack.getUrl());
                intent.putExtra("PERCENT_KEY", progressPercent);
                sendBroadcast(intent);
            }
            broadcastUpdate();
        }

        // When Data_Mp3_Track was present, intent now holds the reply, which has no TRACK_KEY, so
        // onHandleIntent gets nothing to download from it.
        return super.onStartCommand(intent, flags, startId);
    }

}
