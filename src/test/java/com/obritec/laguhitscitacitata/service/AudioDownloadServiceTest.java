/*
 * Drives the download service end to end under Robolectric. Each test builds a SongAdapter row for
 * a track, clicks its action control, and feeds the service intent that click starts to a single
 * ServiceController, which fetches from a MockWebServer supplied by Host. Results are observed in
 * three places: a receiver that collects every broadcast on the service's action, the files in the
 * LaguHits folder on external storage, and TrackDatabase. Host.idleUntil waits until a condition
 * holds, so each test polls these three places rather than sleeping.
 */
package com.obritec.laguhitscitacitata.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obritec.laguhitscitacitata.Host;
import com.obritec.laguhitscitacitata.R;
import com.obritec.laguhitscitacitata.activities.DownloadProgressActivity;
import com.obritec.laguhitscitacitata.adapter.SongAdapter;
import com.obritec.laguhitscitacitata.database.TrackDatabase;
import com.obritec.laguhitscitacitata.model.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadServiceTest
{
    Application app = RuntimeEnvironment.getApplication();
    MockWebServer server;
    /**
     * Every broadcast the service sends, in arrival order; broadcast(int) searches it by the
     * ERROR_DOWNLOAD extra.
     */
    ArrayList<Intent> broadcasts = new ArrayList<>();
    /**
     * Created on the first tapped row and then reused, so later taps reach the same service
     * instance and its queue.
     */
    ServiceController<AudioDownloadService> service;
    /**
     * 64 KiB filled with the byte 7; it is served as the song body and compared with the saved
     * file.
     */
    byte[] song = new byte[64 * 1024];

    @Before
    public void setUp() throws Exception
    {
        server = Host.server();
        Arrays.fill(song, (byte) 7);
        // Registered before any download, so no broadcast from the service is missed.
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.obritec.laguhitscitacitata.service.AudioDownloadService"));
    }

    @After
    public void stopServer() throws Exception
    {
        server.shutdown();
    }

    /**
     * Taps the control of the row and hands the intent it starts to the service.
     */
    void tapRow(View row)
    {
        row.findViewById(R.id.action).performClick();
        // getNextStartedService removes the intent it returns, so each click's intent is handed to
        // the service exactly once.
        Intent intent = shadowOf(app).getNextStartedService();
        // The first intent is also the one the service is built with, so onCreate runs only once
        // per test.
        if (service == null)
            service = Robolectric.buildService(AudioDownloadService.class, intent).create();
        service.withIntent(intent).startCommand(0, 1);
    }

    void download(Track track)
    {
        // A one-row adapter is built only to obtain a row whose control starts the download of
        // this track.
        tapRow(new SongAdapter(app, R.layout.lsv_item_model, new ArrayList<>(Arrays.asList(track)), null).getView(0, null, null));
    }

    Intent broadcast(int error)
    {
        // Returns the first broadcast whose ERROR_DOWNLOAD equals the given value. The fallback is
        // -1, so a broadcast without the extra never matches 0 or above. In these tests, 0 comes
        // with a completed download, 3 follows a cancel and 2 a failing URL.
        for (Intent intent : broadcasts)
            if (intent.getIntExtra("ERROR_DOWNLOAD", -1) == error)
                return intent;
        return null;
    }

    File[] downloads()
    {
        // The tests call this only after a download has run, since listFiles gives null when the
        // folder is missing.
        return new File(Environment.getExternalStorageDirectory(), "LaguHits").listFiles();
    }

    static boolean stored(Context context, int id)
    {
        // Opens and closes a connection on every check, so polling this from idleUntil leaves no
        // connection open.
        TrackDatabase tdb = new TrackDatabase(context);
        tdb.open();
        boolean stored = tdb.hasTrack(id);
        tdb.close();
        return stored;
    }

    @Test
    public void aRowControlDownloadsTheSongAndStoresIt() throws Exception
    {
        // The service reads the length on one connection and the bytes on another.
        server.enqueue(new MockResponse().setBody(new Buffer().write(song)));
        server.enqueue(new MockResponse().setBody(new Buffer().write(song)));

        download(new Track(5, "Sayang Ku", server.url("/songs/5.mp3").toString()));
        Host.idleUntil(() -> broadcast(0) != null);

        // COMPLETE_ID carries the finished track's id.
        assertEquals(5, broadcast(0).getIntExtra("COMPLETE_ID", 0));
        assertTrue(stored(app, 5));
        // Exactly one file, byte for byte the served body.
        assertEquals(1, downloads().length);
        assertArrayEquals(song, Files.readAllBytes(downloads()[0].toPath()));
    }

    @Test
    public void theProgressScreenCancelsADownload() throws Exception
    {
        // The first download, its length and its bytes, is slow enough to cancel.
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request)
            {
                MockResponse response = new MockResponse().setBody(new Buffer().write(song));
                // Requests one and two, the length and the bytes of track 6, trickle out at 1 KiB
                // every 100 ms, about 6.4 s for 64 KiB. Later requests answer at once.
                return server.getRequestCount() <= 2 ? response.throttleBody(1024, 100, TimeUnit.MILLISECONDS) : response;
            }
        });
        download(new Track(6, "Cinta", server.url("/songs/6.mp3").toString()));
        // Track 7 queues behind track 6 in the same service, so the progress screen gets two rows.
        download(new Track(7, "Rindu", server.url("/songs/7.mp3").toString()));
        Host.idleUntil(() -> !broadcasts.isEmpty());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's content intent opens DownloadProgressActivity; its saved intent
        // starts the activity as a tap on the notification would.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        DownloadProgressActivity progress = Robolectric.buildActivity(DownloadProgressActivity.class, open).setup().get();
        // Its request for the service's state
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // The list is the first child of the content view.
        ViewGroup content = (ViewGroup) progress.findViewById(android.R.id.content);
        SongAdapter adapter = (SongAdapter) ((ListView) content.getChildAt(0)).getAdapter();
        // The list fills once the service answers with both queued tracks.
        Host.idleUntil(() -> adapter.getCount() == 2);
        TextView title = (TextView) adapter.getView(0, null, null).findViewById(R.id.title);
        // A row shows the song title, then a whole percent, for example "Cinta 12 %".
        assertTrue(title.getText().toString().matches("Cinta \\d+ %"));

        // Both rows are tapped before the screen hears of the first cancel.
        View second = adapter.getView(1, null, null);
        // Tapping a row's control on this screen cancels that download.
        tapRow(adapter.getView(0, null, null));
        tapRow(second);
        // Once the cancel broadcast (3) arrives, both rows are gone, no file is left and track 6
        // was never stored.
        Host.idleUntil(() -> broadcast(3) != null);
        assertEquals(0, adapter.getCount());
        assertEquals(0, downloads().length);
        assertFalse(stored(app, 6));

        // Queued again, the cancelled song downloads.
        download(new Track(6, "Cinta", server.url("/songs/6.mp3").toString()));
        // The third and later requests are no longer throttled, so this completes quickly.
        Host.idleUntil(() -> stored(app, 6));
    }

    @Test
    public void theProgressScreenOpensBeforeAnyDownload() throws Exception
    {
        // No intent is passed, so the screen starts with no track to show.
        Robolectric.buildActivity(DownloadProgressActivity.class).setup();
        // Its state request starts the service, which has no track yet.
        service = Robolectric.buildService(AudioDownloadService.class).create();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        Host.idleUntil(() -> !broadcasts.isEmpty());
        // The state answer carries an empty track list under Data_Mp3_Track, not a missing extra.
        assertEquals(new ArrayList<Track>(), broadcasts.get(0).getSerializableExtra("Data_Mp3_Track"));
    }

    @Test
    public void aStoredTrackIsNotFetchedAgainAndAFailingUrlLeavesNoFile() throws Exception
    {
        // Track 1 is stored before anything is queued, so its tap should make no request.
        TrackDatabase tdb = new TrackDatabase(app);
        tdb.open();
        tdb.addTrack(new Track(1, "Stored", server.url("/stored.mp3").toString()));
        tdb.close();
        // Two 200 responses serve the length and the bytes of /saved.mp3; the two 404s then answer
        // /missing.mp3.
        for (int x = 0; x < 2; x++)
            server.enqueue(new MockResponse().setBody(new Buffer().write(song)));
        for (int x = 0; x < 2; x++)
            server.enqueue(new MockResponse().setResponseCode(404));

        download(new Track(1, "Stored", server.url("/stored.mp3").toString()));
        download(new Track(2, "Saved", server.url("/saved.mp3").toString()));
        download(new Track(3, "Missing", server.url("/missing.mp3").toString()));
        Host.idleUntil(() -> broadcast(2) != null);

        // These four requests, in order, show /stored.mp3 was never fetched and each of the other
        // two URLs was hit twice.
        for (String path : new String[]{"/saved.mp3", "/saved.mp3", "/missing.mp3", "/missing.mp3"})
            assertEquals(path, server.takeRequest().getPath());
        assertFalse(stored(app, 3));
        // Only the earlier download's file is there.
        assertEquals(1, downloads().length);
        assertArrayEquals(song, Files.readAllBytes(downloads()[0].toPath()));
    }
}
