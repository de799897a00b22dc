/*
 * Shared test helpers: a mock server bound to the app's configured port, a loop that drives the
 * main looper until a condition holds, and one-shot reads and writes of the JSON cache. Each cache
 * helper opens its own DatabaseHelper and closes it again, so the calls can follow one another
 * freely.
 */
package com.obritec.laguhitscitacitata;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obritec.laguhitscitacitata.db.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

/**
 * What the tests share: a MockWebServer where server_url points, and waiting on the main looper
 * for work done on other threads.
 */
public class Host
{
    /**
     * Two songs with relative URLs, which parseTracks resolves against the server address.
     */
    public static final String SONGS = "{\"songs\":[{\"id\":1,\"title\":\"Sayang Ku\",\"url\":\"songs/1.mp3\"},"
            + "{\"id\":2,\"title\":\"Cinta\",\"url\":\"songs/2.mp3\"}]}";

    public static MockWebServer server() throws IOException
    {
        MockWebServer server = new MockWebServer();
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        // Binding to server_url's port on loopback makes the app's unchanged requests reach this
        // server; when the URL has no port, HttpUrl gives the scheme's default.
        server.start(InetAddress.getLoopbackAddress(), HttpUrl.get(url).port());
        return server;
    }

    /**
     * Runs the main looper until done holds; fails after about ten seconds.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException
    {
        // At most 1000 rounds of idling plus a 10 ms sleep, so roughly ten seconds; callback work
        // queued on the main looper runs only during idle().
        for (int waits = 0; !done.getAsBoolean(); waits++)
        {
            assertTrue("timed out", waits < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static String stored(String name)
    {
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        database.open();
        String json = database.getData(name);
        database.close();
        return json;
    }

    /**
     * putData replaces the entry and stamps it with the current time, so a stored value counts as
     * fresh.
     */
    public static void store(String name, String json)
    {
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        database.open();
        database.putData(name, json);
        database.close();
    }
}
