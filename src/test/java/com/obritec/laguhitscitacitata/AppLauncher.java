/*
 * Drives MainActivity through its lifecycle under Robolectric and reports its state on standard
 * output, asserting nothing itself. It first lets the first load settle on the main looper. It
 * then reads the screen's views and, through Host, the cached song list, which stays readable even
 * when the list itself was never bound.
 */
package com.obritec.laguhitscitacitata;

import android.view.View;
import android.widget.TextView;

import com.obritec.laguhitscitacitata.activities.MainActivity;
import com.obritec.laguhitscitacitata.model.Track;
import com.obritec.laguhitscitacitata.util.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test: starts the app's launcher under Robolectric, against the server that server_url
 * names, and prints what its main screen shows. Run it with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher
{
    @Test
    public void start() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        try
        {
            controller.setup();
            View loading = controller.get().findViewById(R.id.rel_custom);
            View textInfo = controller.get().findViewById(R.id.textInfo);
            // Settles when the overlay is hidden or the error text is up; idleUntil fails with an
            // AssertionError after about ten seconds, which this catch does not take.
            Host.idleUntil(() -> loading.getVisibility() != View.VISIBLE || textInfo.getVisibility() == View.VISIBLE);
        } catch (NullPointerException e)
        {
            System.out.println("Song list: not bound, PackageVerifier refuses this package (" + e + ")");
        }
        MainActivity activity = controller.get();
        TextView textInfo = (TextView) activity.findViewById(R.id.textInfo);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Loading view: " + shown(activity.findViewById(R.id.rel_custom))
                + (textInfo.getVisibility() == View.VISIBLE ? ", text: " + textInfo.getText() : ""));
        new JsonParser(activity);
        // Host.stored gives null when nothing is cached, and parseTracks then returns an empty
        // list, so no song lines print.
        for (Track track : JsonParser.parseTracks(Host.stored("ListMainMp3Fragment")))
            System.out.println("Cached song: " + track.getId() + " " + track.getTitle() + " " + track.getUrl());
        System.out.println("Search button: " + shown(activity.findViewById(R.id.mySearch)));
    }

    private static String shown(View view)
    {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
