/*
 * Drives the search screen end to end. search() opens it the way a user does, through the main
 * screen's dialog. The tests then check the request the screen sends, what it parses and the retry
 * after a failure. A test that needs a server starts one through Host before the request, since a
 * request with no server listening fails.
 */
package com.obritec.laguhitscitacitata.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obritec.laguhitscitacitata.Host;
import com.obritec.laguhitscitacitata.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMp3SearchTest
{
    MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception
    {
        server.shutdown();
    }

    /**
     * Types name into the main screen's search dialog, confirms it and opens the screen it starts.
     */
    ActivityMp3Search search(String name)
    {
        // A fresh cache without songs: the main screen sends no request of its own.
        Host.store("ListMainMp3Fragment", "{}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mySearch).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Search Song", ((TextView) dialog.getTitleView()).getText().toString());
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Robolectric records the started intent instead of launching it; that intent then builds
        // the search screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMp3Search.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityMp3Search.class, intent).setup().get();
    }

    @Test
    public void aTypedNameIsSearchedOnTheServerOnce() throws Exception
    {
        // Started before the search, so the screen's single request finds it.
        server = Host.server();
        server.enqueue(new MockResponse().setBody(Host.SONGS));

        ActivityMp3Search activity = search("Sayang Ku");

        // The typed name reaches the screen lower-cased, in encoded and plain form.
        assertArrayEquals(new String[]{"sayang+ku", "sayang ku"}, activity.getIntent().getStringArrayExtra("key"));
        assertEquals("sayang ku", activity.getTitle().toString());
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/api_search.php", url.encodedPath());
        // queryParameter decodes '+' to a space, so the encoded "sayang+ku" reads back as "sayang
        // ku".
        assertEquals("sayang ku", url.queryParameter("q"));
        // The overlay hides only after a non-empty list was parsed.
        Host.idleUntil(() -> activity.findViewById(R.id.rel_custom).getVisibility() == View.GONE);
        assertEquals("Cinta", activity.songs.get(1).getTitle());
        // The refused PackageVerifier leaves the list unbound: no songs show.
        assertNull(((android.widget.ListView) activity.findViewById(R.id.list)).getAdapter());
        // One request in all: the main screen's fresh cache kept it from sending its own.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void anEmptyNameFailsHarmlesslyAndATapRetries() throws Exception
    {
        // No server listens yet, so the request fails and the error text appears.
        ActivityMp3Search activity = search("");
        TextView textInfo = (TextView) activity.findViewById(R.id.textInfo);
        Host.idleUntil(() -> textInfo.getVisibility() == View.VISIBLE);
        assertEquals("Failed get Songs..!!\r\nClick for Reload.", textInfo.getText().toString());

        server = Host.server();
        server.enqueue(new MockResponse().setBody("{\"songs\":[]}"));
        // The tap repeats the same search with the empty query, which now reaches the server.
        textInfo.performClick();
        assertEquals("", server.takeRequest().getRequestUrl().queryParameter("q"));
    }
}
