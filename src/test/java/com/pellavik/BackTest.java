/*
 * Robolectric test of the back key in Navigation. Back from a section returns to the same home
 * fragment and cancels the section's fetch, so its callback never fills the list. Back from a
 * second section brings back the earlier list screen with its list fetched again, and back from
 * home finishes the activity.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.pellavik.Activity.Navigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

    @Test
    public void backKeyReturnsCancelsRunningTasksAndCloses() {
        Navigation activity = AppHost.launch();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Main_Screen home = (Main_Screen) fragments.findFragmentById(R.id.main_fragment);
        AppHost.openSection(activity, "Oferta Educativa");
        Offer_Educative_Fragment offer = (Offer_Educative_Fragment) fragments.findFragmentById(R.id.main_fragment);

        pressBack(activity);
        assertSame(home, fragments.findFragmentById(R.id.main_fragment));
        assertFalse(activity.isFinishing());
        // mTask is the section's fetch, and leaving the section must cancel it rather than let it
        // finish.
        assertTrue(offer.mTask.isCancelled());
        // Its callback would reach the gone fragment's activity (and throw here); it must never run.
        AppHost.idleUntil(() -> offer.mTask.getStatus() == AsyncTask.Status.FINISHED);
        // A null adapter shows that the cancelled fetch never filled the list.
        assertNull(offer._lisListView.getAdapter());

        // Back to a list screen from another section: the list it fetches again comes
        AppHost.openSection(activity, "Oferta Educativa");
        AppHost.openSection(activity, "Contacto");
        pressBack(activity);
        assertEquals(2, ListsTest.filled(activity, R.id.list).getCount());
        pressBack(activity);
        assertSame(home, fragments.findFragmentById(R.id.main_fragment));

        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends a full down and up pair for the back key, then drains the main looper so the fragment
     * transaction and finishing take effect before the assertions.
     */
    static void pressBack(Navigation activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
