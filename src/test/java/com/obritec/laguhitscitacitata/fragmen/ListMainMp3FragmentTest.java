/*
 * Tests the main song list's loading cycle: fetching from api.php with cat_id, cat_ext and
 * Referer, caching the answer through DatabaseHelper, reusing a fresh cache and refetching a stale
 * one. It also covers showing the error and retrying. In this test package PackageVerifier
 * refuses, so the song list stays unbound and reaching it throws; startUntilSongsShown treats that
 * throw as the sign that songs arrived. A test builds a new controller when it needs a second
 * start.
 */
package com.obritec.laguhitscitacitata.fragmen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.obritec.laguhitscitacitata.Host;
import com.obritec.laguhitscitacitata.R;
import com.obritec.laguhitscitacitata.activities.MainActivity;
import com.obritec.laguhitscitacitata.adapter.SongAdapter;
import com.obritec.laguhitscitacitata.util.Encryptor;
import com.obritec.laguhitscitacitata.util.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ListMainMp3FragmentTest
{
    static final String ERROR = "Failed get Songs..!!\r\nClick for Reload.";

    MockWebServer server = new MockWebServer();
    /**
     * Built but not started; setup() runs create, start and resume.
     */
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    @After
    public void stopServer() throws Exception
    {
        server.shutdown();
    }

    ListMainMp3Fragment fragment()
    {
        return (ListMainMp3Fragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    TextView textInfo()
    {
        return (TextView) controller.get().findViewById(R.id.textInfo);
    }

    /**
     * Songs reach showSongs, which meets the list that the refused PackageVerifier left unbound.
     */
    void startUntilSongsShown()
    {
        // Passes only when a NullPointerException comes from setup or a looper pass; if none
        // comes, idleUntil's timeout AssertionError makes assertThrows fail instead.
        assertThrows(NullPointerException.class, () -> {
            controller.setup();
            Host.idleUntil(() -> false);
        });
    }

    /**
     * Waits for the error text and requires the shared error message.
     */
    void startUntilError() throws Exception
    {
        controller.setup();
        Host.idleUntil(() -> textInfo().getVisibility() == View.VISIBLE);
        assertEquals(ERROR, textInfo().getText().toString());
    }

    @Test
    public void fetchesCachesAndParsesTheSongsThatTheAdapterShows() throws Exception
    {
        server = Host.server();
        server.enqueue(new MockResponse().setBody(Host.SONGS));

        startUntilSongsShown();

        RecordedRequest request = server.takeRequest();
        String packageName = controller.get().getPackageName();
        assertEquals("/api.php", request.getRequestUrl().encodedPath());
        assertEquals("1", request.getRequestUrl().queryParameter("cat_id"));
        // Encryptor is deterministic, so recomputing the value from the package name must match
        // the value sent in the query.
        assertEquals(Encryptor.encode(new Encryptor().encrypt(packageName)), request.getRequestUrl().queryParameter("cat_ext"));
        assertEquals(packageName, request.getHeader("Referer"));
        // The answer is cached verbatim under the fragment's name.
        assertEquals(Host.SONGS, Host.stored("ListMainMp3Fragment"));
        assertEquals(2, fragment().songs.size());
        // The relative song URL was resolved against the server address.
        assertEquals(server.url("/songs/2.mp3").toString(), fragment().songs.get(1).getUrl());

        // The fragment's own list is unbound, so the test builds an adapter itself to check the
        // rows it would show.
        SongAdapter adapter = new SongAdapter(controller.get(), R.layout.lsv_item_model, fragment().songs, null);
        for (int x = 0; x < 2; x++)
        {
            View row = adapter.getView(x, null, null);
            assertEquals(fragment().songs.get(x).getTitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals("Download", ((TextView) row.findViewById(R.id.action)).getText().toString());
        }
    }

    @Test
    public void aFreshCacheIsShownWithoutRequestAndAStaleOneIsFetched() throws Exception
    {
        server = Host.server();
        // Stored just now, so the cache counts as fresh.
        Host.store("ListMainMp3Fragment", Host.SONGS);

        startUntilSongsShown();
        assertEquals(0, server.getRequestCount());
        assertEquals("Sayang Ku", fragment().songs.get(0).getTitle());

        // A day and a minute later, with a short answer: the request is sent, the cache stays.
        SQLiteDatabase database = RuntimeEnvironment.getApplication().openOrCreateDatabase("data.db", 0, null);
        // Moves every stored time back by 24 h + 1 min, 86,460,000 ms, past the 86,400,000 ms
        // limit; the settings entry is aged too.
        database.execSQL("UPDATE data SET time = time - ?", new Object[]{TimeUnit.MINUTES.toMillis(24 * 60 + 1)});
        database.close();
        server.enqueue(new MockResponse().setBody("{\"songs\":[]}"));
        // A new activity, so the fragment loads again and reads the aged cache.
        controller = Robolectric.buildActivity(MainActivity.class);
        startUntilSongsShown();
        assertEquals(1, server.getRequestCount());
        assertEquals(Host.SONGS, Host.stored("ListMainMp3Fragment"));
    }

    @Test
    public void serverDownOrRefusingShowsTheErrorAndATapSendsTheRequestAgain() throws Exception
    {
        // No server yet, so the first request fails.
        startUntilError();

        server = Host.server();
        server.enqueue(new MockResponse().setResponseCode(403));
        textInfo().performClick();
        // A 403 answer also ends in the error, after the server has counted the request.
        Host.idleUntil(() -> server.getRequestCount() == 1 && textInfo().getVisibility() == View.VISIBLE);
        assertEquals(ERROR, textInfo().getText().toString());

        server.enqueue(new MockResponse().setBody(Host.SONGS));
        // With songs in the answer, binding them to the unbound list throws, which is the expected
        // end.
        assertThrows(NullPointerException.class, () -> {
            textInfo().performClick();
            Host.idleUntil(() -> false);
        });
        // Each tap sent exactly one request.
        assertEquals(2, server.getRequestCount());
        assertEquals(2, fragment().songs.size());
    }

    @Test
    public void noCategorySendsNothingAndUnreadableSongsShowTheError() throws Exception
    {
        server = Host.server();
        // Settings without cat_id: parseCategoryId gives null, and no request goes out.
        Host.store("DataBaseSettingApp", "{\"category\":\"1\"}");
        controller.setup();
        // Waits one second for a request that must not come, while the loading bar stays up.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.loading_bar).getVisibility());

        // Both parsers accept null input without throwing.
        assertNull(JsonParser.parseCategoryId(null));
        assertTrue(JsonParser.parseTracks(null).isEmpty());
        Host.store("DataBaseSettingApp", "{\"cat_id\":\"1\"}");
        // An HTML body parses to an empty song list, which shows the error.
        server.enqueue(new MockResponse().setBody("<html>not the songs you want</html>"));
        controller = Robolectric.buildActivity(MainActivity.class);
        startUntilError();
        // songs holds the empty list that parseTracks returned, not null.
        assertTrue(fragment().songs.isEmpty());
    }
}
