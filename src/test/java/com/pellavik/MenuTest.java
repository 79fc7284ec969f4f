/*
 * Robolectric tests that drive the ResideMenu of Navigation with real touch events in window
 * coordinates, so the taps go through the same interception the system uses. One test taps a menu
 * entry and checks that its fragment is shown and the menu closes. The other taps the shrunken
 * content over the home login box and checks that the tap only closes the menu. In both, menu
 * child 0 is visible while the menu is open, and child 2 returns to scale 1 when it closes.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellavik.Activity.Navigation;
import com.pellavik.reside_menue.ResideMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** A finger's tap at (x, y) of the window, delivered as the system delivers it. */
    private static void tap(Navigation activity, float x, float y) {
        // The down and up events share the down time t, and the up comes 50 ms later so the pair
        // reads as a tap. The final idle runs what the tap queued.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guestMenuTapOnNoticiasShowsItAndClosesTheMenu() {
        Navigation activity = AppHost.launch();
        LinearLayout items = AppHost.openMenu(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ResideMenu menu = activity.getResideMenu();
        // A guest menu has 8 entries. Entry 1 holds the "Noticias" label in its second child.
        assertEquals(8, items.getChildCount());
        assertEquals(View.VISIBLE, menu.getChildAt(0).getVisibility());
        View noticias = items.getChildAt(1);
        assertEquals("Noticias", ((TextView) ((ViewGroup) noticias).getChildAt(1)).getText().toString());
        int[] at = new int[2];
        noticias.getLocationInWindow(at);
        // The tap goes to the entry's centre; getLocationInWindow gives the window coordinates
        // that the activity's dispatchTouchEvent expects.
        tap(activity, at[0] + noticias.getWidth() / 2f, at[1] + noticias.getHeight() / 2f);
        assertEquals(View.GONE, menu.getChildAt(0).getVisibility());
        // Scale 1 means the content screen is back to full size.
        assertEquals(1f, menu.getChildAt(2).getScaleX(), 0f);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof Noticias_new);
    }

    @Test
    public void tapOnTheShrunkenScreenOnlyClosesTheMenu() {
        Navigation activity = AppHost.launch();
        AppHost.openMenu(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ResideMenu menu = activity.getResideMenu();
        View content = menu.getChildAt(2);
        assertTrue(content.getScaleX() < 1f);
        // the home login box lies under the tap: it must not open the login form
        View login = activity.findViewById(R.id.login);
        int[] at = new int[2];
        login.getLocationInWindow(at);
        Rect hit = new Rect();
        content.getHitRect(hit);
        // This check ensures the tap really lands on the shrunken content and not beside it, so
        // the rest of the test means something.
        assertTrue(hit.contains(at[0] + 1, at[1] + 1));
        tap(activity, at[0] + 1, at[1] + 1);
        assertEquals(View.GONE, menu.getChildAt(0).getVisibility());
        assertEquals(1f, content.getScaleX(), 0f);
        // Main_Screen still being shown proves that the tap did not reach the login box.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof Main_Screen);
    }
}
