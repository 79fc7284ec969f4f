/*
 * Robolectric tests of the Noticias section as a guest, opened from the menu and waited on until
 * its parallax list exists. The newest post sits in the parallax header and is opened by clicking
 * paralex_relative; older posts are list rows 1 and 2, taken through ListsTest helpers. Each open
 * starts an activity whose intent extras carry the title, a dd/MM/yyyy date, the body and an image
 * URL, which the second test checks against the expected values per post.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pellavik.Activity.Navigation;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** Opens Noticias from the menu and waits for its posts. */
    private static View noticias(Navigation activity) {
        // The section is opened inside AppHost.slowBackend. parallaxListview is then looked up in
        // the fragment's view until it appears.
        AppHost.slowBackend(() -> AppHost.openSection(activity, "Noticias"));
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView();
        AppHost.idleUntil(() -> view.findViewById(R.id.parallaxListview) != null);
        return view;
    }

    /**
     * This matches the dd/MM/yyyy form used on the detail screen and in the intent's date extra.
     */
    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    @Test
    public void noticiasShowsNewestInHeaderAndOpensTheTappedPost() {
        Navigation activity = AppHost.launch();
        View view = noticias(activity);
        assertEquals("Jornada deportiva", AppHost.text(view, R.id.paralex_title));
        ListView list = view.findViewById(R.id.parallaxListview);
        // The count is 3, while the posts are opened at positions 1 and 2 plus the header. The
        // newest post is reached only through the header.
        assertEquals(3, list.getCount());
        assertEquals("Semana del libro", AppHost.text(ListsTest.row(list, 1), R.id.tv_newzheading));
        View last = ListsTest.row(list, 2);
        assertEquals("Nuevo horario de comedor", AppHost.text(last, R.id.tv_newzheading));

        // The row is clicked at position 2 with id 0.
        list.performItemClick(last, 2, 0);
        View detail = ListsTest.detail(activity);
        assertEquals("Nuevo horario de comedor", AppHost.text(detail, R.id.tv_newzTitle));
        assertEquals(day(-7), AppHost.text(detail, R.id.tv_newzdate));
        // The body is trimmed before comparing, so whitespace around the text does not matter.
        assertEquals("El comedor abre a las 13:00.", AppHost.text(detail, R.id.tv_newzdetail).trim());

        // Clicking the header area opens the newest post, the same one named in paralex_title.
        view.findViewById(R.id.paralex_relative).performClick();
        assertEquals("Jornada deportiva", AppHost.text(ListsTest.detail(activity), R.id.tv_newzTitle));
    }

    /** The post image is the body's first img without its query, else the placeholder; the body loses its img. */
    @Test
    public void postImageComesFromTheBodyElseThePlaceholder() {
        Navigation activity = AppHost.launch();
        View view = noticias(activity);
        ListView list = view.findViewById(R.id.parallaxListview);
        // The header post and row 1 take their image from an img in the body, with any query
        // removed; row 2 has none and gets nophoto.jpg.
        String[] images = {"http://backend.example/adminpannel/images/school.png",
                "http://backend.example/adminpannel/images/menu.png",
                "http://backend.example/adminpannel/images/nophoto.jpg"};
        // The offsets in days match the posts in the order the loop opens them: header, row 1, row
        // 2.
        int[] offsets = {0, -3, -7};
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                view.findViewById(R.id.paralex_relative).performClick();
            } else {
                list.performItemClick(ListsTest.row(list, i), i, 0);
            }
            // Only the started intent is read. The activity is not built, so the extras are the
            // full check.
            Intent in = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(images[i], in.getStringExtra("Image"));
            assertEquals(day(offsets[i]), in.getStringExtra("date"));
            assertFalse(in.getStringExtra("text_news").contains("<img"));
        }
    }
}
