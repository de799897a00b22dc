/*
 * Checks that launching MainActivity sets the static instance and places ListMainMp3Fragment, with
 * its list, overlay and search button, in the content view. It also checks that startIntent starts
 * the activity it is given.
 */
package com.obritec.laguhitscitacitata.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obritec.laguhitscitacitata.R;
import com.obritec.laguhitscitacitata.fragmen.ListMainMp3Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startShowsTheSongScreenAndStartsGivenActivities()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity, MainActivity.instance);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ListMainMp3Fragment);
        assertNotNull(activity.findViewById(R.id.list));
        // With no server and nothing cached, the first load has not finished, so the overlay still
        // shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_custom).getVisibility());
        assertTrue(activity.findViewById(R.id.mySearch).isShown());

        // Robolectric records the start rather than running the activity, so only the intent's
        // target is checked.
        activity.startIntent(new Intent(activity, DownloadProgressActivity.class));
        assertEquals(DownloadProgressActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
