/*
 * Robolectric tests of the "Encuesta Padres" section for a logged-in member. Tapping a row's image
 * opens Survey_Screen, and checking an answer box sends the vote and returns to Survey_List. The
 * test follows the backend's vote counters under the keys "1:2" and "2:5". It checks that a second
 * tap on a voted survey, even while the list is being fetched again, is refused with a toast, and
 * that a survey with two answers hides the C and D labels, texts and boxes. It also checks that a
 * failed send stays on the survey with a toast, and that a vote is still counted when another
 * section is opened during the send.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pellavik.Activity.Navigation;
import com.pellavik.backend.BackendStub;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Encuesta Padres lists the surveys; one vote per survey; answers C and D only when the survey has them. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Test
    public void voteIsSentOnceAndTwoAnswerSurveyHidesCAndD() {
        Navigation activity = AppHost.login("600111222", "juan2024");
        AppHost.slowBackend(() -> AppHost.openSection(activity, "Encuesta Padres"));
        View row = row(activity, 0);
        assertEquals("¿Qué le parece el nuevo horario?", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Before any vote, the checkmark is INVISIBLE and not GONE.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.checkmark).getVisibility());

        row.findViewById(R.id.imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.shown(activity) instanceof Survey_Screen);
        assertEquals("Mal", ((TextView) activity.findViewById(R.id.ans3)).getText().toString());
        // The first survey has a third answer but no fourth box.
        assertEquals(View.GONE, activity.findViewById(R.id.chk4).getVisibility());
        BackendStub backend = AppHost.backend();
        // The counter may not exist yet, so the check counts from 0 or from whatever earlier runs
        // left there.
        int before = backend.votes.containsKey("1:2") ? backend.votes.get("1:2") : 0;
        // Checking a box sends the vote at once, with no submit step. The send runs inside
        // slowBackend, and the test then waits for the list to return.
        AppHost.slowBackend(() -> ((CheckBox) activity.findViewById(R.id.chk2)).setChecked(true));
        AppHost.idleUntil(() -> AppHost.shown(activity) instanceof Survey_List);
        assertEquals(before + 1, (int) backend.votes.get("1:2"));

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.shown(activity) instanceof Survey_List);
        row = row(activity, 0);
        // A vote already sent shows the checkmark after the list reloads.
        assertEquals(View.VISIBLE, row.findViewById(R.id.checkmark).getVisibility());
        row.findViewById(R.id.imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap on a voted survey gives this toast, stays on the list, and leaves the
        // counter unchanged.
        assertEquals("Sólo se puede votar una vez por tema", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.shown(activity) instanceof Survey_List);
        assertEquals(before + 1, (int) backend.votes.get("1:2"));
        View voted = row;
        // The pause and resume refetch the list. The tap on the row kept from before the refetch
        // must still be refused and must not open the survey.
        AppHost.slowBackend(() -> {
            // Back to the app: the list is fetched again while its rows still take taps
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            voted.findViewById(R.id.imageView).performClick();
        });
        assertTrue(AppHost.shown(activity) instanceof Survey_List);

        row(activity, 1).findViewById(R.id.imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is the two-answer survey, so its C and D parts must all be GONE.
        assertEquals("¿Participará en la fiesta?", ((TextView) activity.findViewById(R.id.ques)).getText().toString());
        assertEquals("No", ((TextView) activity.findViewById(R.id.ans2)).getText().toString());
        for (int id : new int[]{R.id.c, R.id.ans3, R.id.chk3, R.id.d, R.id.ans4, R.id.chk4}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        // Breaking sendConsultas.php makes the send fail. The finally removes it again so the next
        // step's send can succeed.
        backend.broken.add("sendConsultas.php");
        try {
            ((CheckBox) activity.findViewById(R.id.chk1)).setChecked(true);
            AppHost.idleUntil(() -> "No se pudo enviar. Inténtelo de nuevo.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend.broken.remove("sendConsultas.php");
        }
        assertTrue(AppHost.shown(activity) instanceof Survey_Screen);

        // Another section opened while the vote is sent: the vote is kept, that section stays
        int no = backend.votes.containsKey("2:5") ? backend.votes.get("2:5") : 0;
        // The section change runs in the same slowBackend block as the box check, so Contacto
        // opens while the vote is still being sent.
        AppHost.slowBackend(() -> {
            ((CheckBox) activity.findViewById(R.id.chk2)).setChecked(true);
            AppHost.openSection(activity, "Contacto");
        });
        // The wait ends on a stored preference rather than on a screen, because the screen now
        // shows Contacto.
        AppHost.idleUntil(() -> activity.getSharedPreferences("preferencename", 0).getInt("offer", 0) == 2);
        assertEquals(no + 1, (int) backend.votes.get("2:5"));
        assertTrue(AppHost.shown(activity) instanceof Contacto_fragment);
    }

    /** Waits for the survey list to fill; gives its row at that position. */
    private static View row(Navigation activity, int position) {
        ListView list = activity.findViewById(R.id.survey_list);
        // The list must be visible and have a child at this index. getChildAt counts only laid-out
        // rows, so positions below the screen are out of reach.
        AppHost.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > position);
        return list.getChildAt(position);
    }
}
