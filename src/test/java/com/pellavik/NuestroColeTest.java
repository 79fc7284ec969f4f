/*
 * Robolectric tests of the "Nuestro Cole" section as a guest. The first test checks the history
 * tab's text and header image, then the photo grid on tab 1 opening a paged full-image viewer,
 * then the video list on tab 2 opening an ACTION_VIEW intent. The second test empties the shared
 * backend's multimedia array, checks that the history still loads and the photo tab's progress bar
 * goes away, and restores the array in finally so other tests see the original data.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pellavik.Activity.Navigation;
import com.pellavik.backend.BackendStub;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NuestroColeTest {

    @Test
    public void historiaFotosAndVideosTabs() {
        Navigation activity = AppHost.launch();
        AppHost.openSection(activity, "Nuestro Cole");
        // The history text fills in after its download, so the test waits for text that is not
        // empty before comparing it.
        AppHost.idleUntil(() -> AppHost.text(activity.getWindow().getDecorView(), R.id.history_text).length() > 0);
        assertEquals("El colegio abrió sus puertas en 1965 y hoy acoge a 600 alumnos.",
                AppHost.text(activity.getWindow().getDecorView(), R.id.history_text));
        assertNotNull(((ImageView) activity.findViewById(R.id.header_image)).getDrawable());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Tab 1 holds the photo grid, whose children appear only after the photos load.
        tabs.getTabAt(1).select();
        GridView grid = activity.findViewById(R.id.grid_image);
        AppHost.idleUntil(() -> grid.getChildCount() > 0);
        assertEquals(2, grid.getCount());
        assertEquals("Comedor", AppHost.text(grid.getChildAt(1), R.id.grid_item_title));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The viewer is built from the tap's intent. Photo 0 opens with its own name shown, and
        // paging to item 1 shows the next name.
        Full_Image_VIew gallery = Robolectric.buildActivity(Full_Image_VIew.class, next).setup().get();
        assertEquals("Fachada", AppHost.text(gallery.getWindow().getDecorView(), R.id.name));
        ((ViewPager) gallery.findViewById(R.id.viewer)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Comedor", AppHost.text(gallery.getWindow().getDecorView(), R.id.name));
        // Item 1 is the last photo, so paging to it also shows this toast.
        assertEquals("This is the last one", ShadowToast.getTextOfLatestToast());

        tabs.getTabAt(2).select();
        // The video list may not exist until tab 2's page is created, so the null check comes
        // before the cast.
        AppHost.idleUntil(() -> activity.findViewById(R.id.video_list) != null
                && ((ListView) activity.findViewById(R.id.video_list)).getChildCount() > 0);
        ListView videos = activity.findViewById(R.id.video_list);
        assertEquals(1, videos.getCount());
        assertEquals("Fiesta de fin de curso", AppHost.text(videos.getChildAt(0), R.id.title));
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        next = shadowOf(activity).getNextStartedActivity();
        // A video tap starts a plain view intent with the video URL as its data, instead of an
        // activity of the app.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://video.example/fiesta-fin-de-curso", next.getDataString());
    }

    @Test
    public void noPhotosOrVideosKeepsTheHistoryAndEndsTheFotosWait() throws Exception {
        BackendStub backend = AppHost.backend();
        // The original array is kept so that the finally block can put it back. The backend data
        // is shared by every test.
        JSONArray multimedia = backend.data.getJSONArray("multimedia");
        backend.data.put("multimedia", new JSONArray());
        try {
            Navigation activity = AppHost.launch();
            AppHost.openSection(activity, "Nuestro Cole");
            // The grid's parent holds the photo tab's own progress bar. Waiting for it to be GONE
            // proves the wait ends with an empty array.
            View fotos = (View) activity.findViewById(R.id.grid_image).getParent();
            AppHost.idleUntil(() -> fotos.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertEquals("El colegio abrió sus puertas en 1965 y hoy acoge a 600 alumnos.",
                    AppHost.text(activity.getWindow().getDecorView(), R.id.history_text));
        } finally {
            backend.data.put("multimedia", multimedia);
        }
    }
}
