/*
 * Robolectric tests of the list screens placed in main_fragment: Equipo, Oferta Educativa, Agenda,
 * Avisos and Noticias. The tests wait for each list to fill, check its count and rows, and tap the
 * second row to build the CheeseDetailActivity that the tap started. Other tests leave a screen
 * before its answer comes, through another section, back or recreate. They then check that the
 * late answer is dropped without failure, or that a fetch replaces the rows rather than adding to
 * them. Entries added to the backend JSON are removed again in finally blocks.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.kittinunf.fuel.core.FuelManager;
import com.pellavik.Activity.CheeseDetailActivity;
import com.pellavik.Activity.Navigation;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** The list's row at that position as it is laid out on screen. */
    static View row(ListView list, int position) {
        // getChildAt counts only the rows laid out, starting from the first visible one, so the
        // position is shifted by it: with row 3 first on screen, position 4 is child 1. A row that
        // is not laid out gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Starts the detail screen the last tap asked for; gives its content. */
    static View detail(Navigation activity) {
        // The oldest unread started Intent is taken, and the check fails unless it targets
        // CheeseDetailActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheeseDetailActivity.class.getName(), next.getComponent().getClassName());
        // The content root is returned so tests can read the detail's fields with AppHost.text.
        return Robolectric.buildActivity(CheeseDetailActivity.class, next).setup().get().findViewById(android.R.id.content);
    }

    /** Waits for the list in main_fragment to fill; gives it. */
    static ListView filled(Navigation activity, int id) {
        Fragment fragment = AppHost.shown(activity);
        ListView list = fragment.getView().findViewById(id);
        // A list counts as filled once it has laid out one row, so an empty answer makes this wait
        // fail.
        AppHost.idleUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /** Places a list screen in main_fragment, as Navigation's FragmentTransactions do. */
    static ListView place(Navigation activity, Fragment fragment, int id) {
        // addToBackStack lets onBackPressed bring back the earlier screen. The idle runs the
        // commit, so the fragment's view exists before it is searched.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return filled(activity, id);
    }

    private static void tapSecond(Navigation activity, ListView list, String title, String date, String text) {
        // Position 1 with id 0 is clicked, so the detail must show the second entry, not the
        // first.
        list.performItemClick(row(list, 1), 1, 0);
        View detail = detail(activity);
        assertEquals(title, AppHost.text(detail, R.id.tv_newzTitle));
        assertEquals(date, AppHost.text(detail, R.id.tv_newzdate));
        // U+FFFC object characters and surrounding whitespace are removed, so only the body words
        // are compared.
        assertEquals(text, AppHost.text(detail, R.id.tv_newzdetail).replace("\uFFFC", "").trim());
    }

    @Test
    public void equipoListsTheTeamAndOpensAnEntry() {
        Navigation activity = AppHost.launch();
        AppHost.openSection(activity, "Equipo");
        ListView list = filled(activity, R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("Dirección", AppHost.text(row(list, 0), R.id.tv_newzheading));
        // Team entries carry no date, so the detail date must be empty.
        tapSecond(activity, list, "Jefatura de estudios", "", "Jorge Sanz, jefe de estudios.");
    }

    @Test
    public void ofertaListsTheOffersAndOpensAnEntry() {
        Navigation activity = AppHost.launch();
        AppHost.openSection(activity, "Oferta Educativa");
        ListView list = filled(activity, R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("Educación Infantil", AppHost.text(row(list, 0), R.id.tv_newzheading));
        tapSecond(activity, list, "Educación Primaria", "", "De 6 a 12 años, con inglés diario.");
    }

    /** Equipo left for another section, or by back, before its answer: the late answer is dropped. */
    @Test
    public void equipoLeftBeforeItsAnswer() {
        Navigation activity = AppHost.launch();
        // The home screen's loading is finished first, before Equipo is opened.
        AppHost.idleUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        AppHost.slowBackend(() -> {
            // Equipo is opened and left twice: once for Contacto and once by back.
            for (Runnable leave : new Runnable[]{() -> AppHost.openSection(activity, "Contacto"), activity::onBackPressed}) {
                AppHost.openSection(activity, "Equipo");
                Equipo_fragment equipo = (Equipo_fragment) AppHost.shown(activity);
                // Leaving waits only for mTask to finish. The Fuel executor is awaited separately
                // below.
                AppHost.idleUntil(() -> equipo.mTask.getStatus() == AsyncTask.Status.FINISHED);
                leave.run();
            }
        });
        // Lets both late answers come while Contacto is shown
        ThreadPoolExecutor fuel = (ThreadPoolExecutor) FuelManager.Companion.getInstance().getExecutorService();
        // No Fuel request is running once the active count is 0. The idle that follows runs
        // whatever they posted to the main looper.
        AppHost.idleUntil(() -> fuel.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.openSection(activity, "Equipo");
        // Opened again, Equipo shows exactly its two entries, so neither late answer added rows.
        assertEquals(2, filled(activity, R.id.list).getCount());
    }

    /** Oferta: a failed fetch hides the progress bar; an answer after another section or a rotation is dropped. */
    @Test
    public void ofertaFailedOrLeftBeforeItsAnswer() {
        Navigation activity = AppHost.launch();
        AppHost.backend().broken.add("getOferta.php");
        try {
            AppHost.openSection(activity, "Oferta Educativa");
            // The progress bar is looked up in the fragment's own view, which now fills
            // main_fragment.
            View progress = AppHost.shown(activity).getView().findViewById(R.id.progressBar);
            AppHost.idleUntil(() -> progress.getVisibility() == View.GONE);
        } finally {
            // The mark is removed in finally, so later fetches of getOferta.php succeed even if
            // the wait failed.
            AppHost.backend().broken.remove("getOferta.php");
        }
        // Each round opens Oferta and leaves it before its answer, for Contacto or by recreate.
        // The round passes if mTask still finishes with the screen gone.
        for (Runnable leave : new Runnable[]{() -> AppHost.openSection(activity, "Contacto"), activity::recreate}) {
            Offer_Educative_Fragment[] offer = new Offer_Educative_Fragment[1];
            AppHost.slowBackend(() -> {
                AppHost.openSection(activity, "Oferta Educativa");
                offer[0] = (Offer_Educative_Fragment) AppHost.shown(activity);
                leave.run();
            });
            // The fragment was captured before leaving, so its task can still be awaited after the
            // screen is gone.
            AppHost.idleUntil(() -> offer[0].mTask.getStatus() == AsyncTask.Status.FINISHED);
        }
    }

    @Test
    public void otherListScreensFillAndOpenTheTappedItem() throws Exception {
        Navigation activity = AppHost.launch();
        // an event without its link field is left out whole: the rows after it stay right
        JSONArray events = AppHost.backend().data.getJSONArray("events");
        // This event has no link key. The count still being 6 and the second row still opening the
        // right entry show it was left out whole.
        events.put(new JSONObject().put("offset", 1).put("group", "").put("title", "Sin enlace").put("text_news", "")
                .put("image", "").put("category", "Colegio"));
        ListView list;
        try {
            list = place(activity, new Agenda_fragment(), R.id.actividies_list);
        } finally {
            // The event is removed right after placing, whether or not place failed, so the rest
            // of this test sees the original events.
            events.remove(events.length() - 1);
        }
        assertEquals(6, list.getCount());
        tapSecond(activity, list, "Festival de primavera", AppHost.dmy(2), "Actuaciones de todos los cursos en el patio.");

        // Avisos is placed under slowBackend and the list is awaited afterwards, so it must fill
        // once the answer comes.
        AppHost.slowBackend(() -> {
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new Avisos_Fragment()).addToBackStack(null).commit();
            shadowOf(Looper.getMainLooper()).idle();
        });
        list = filled(activity, R.id.actividies_list);
        assertEquals(2, list.getCount());
        // dmy(-2) is two days back, the date of the second notice.
        tapSecond(activity, list, "Campaña de vacunación", AppHost.dmy(-2), "Consulte el calendario en secretaría.");

        list = place(activity, new Noticis_fragment(), R.id.list);
        assertEquals(3, list.getCount());
        // Noticias passes the date as raw ISO text: yyyy-MM-dd three days back, followed by
        // T09:00:00.
        tapSecond(activity, list, "Semana del libro", LocalDate.now().minusDays(3) + "T09:00:00", "Cuentacuentos y mercadillo de libros.");
    }

    /** Rows split "d/m/yyyy": day and month label (ENE…DIC) shown, the whole date passed to the detail. */
    @Test
    public void rowsShowDayAndMonthLabelAndPassTheWholeDate() throws Exception {
        JSONArray notices = AppHost.backend().data.getJSONArray("notices");
        int before = notices.length();
        // offsets holds the expected row order: the existing notices at 0 and -2 days, with each
        // added notice put in front.
        List<Integer> offsets = new ArrayList<>(Arrays.asList(0, -2));
        LocalDate today = LocalDate.now();
        for (int m = 1; m <= 12; m++) {
            // Notice m falls on day m of month m next year, so m=3 gives the 3rd of March. Its
            // offset is the day count from today, which makes every added notice later than the
            // existing ones and each one later than the one before.
            int offset = (int) ChronoUnit.DAYS.between(today, LocalDate.of(today.getYear() + 1, m, m));
            // Inserting at 0 puts December first, because rows are expected newest first.
            offsets.add(0, offset);
            notices.put(new JSONObject().put("offset", offset).put("group", "").put("child", "").put("title", "M" + m)
                    .put("news_text", "").put("notice_link", ""));
        }
        try {
            Navigation activity = AppHost.launch();
            ListView list = place(activity, new Avisos_Fragment(), R.id.actividies_list);
            // There are 14 rows: the two existing notices plus the twelve added ones.
            assertEquals(14, list.getCount());
            for (int i = 0; i < 14; i++) {
                LocalDate day = today.plusDays(offsets.get(i));
                // getView with a null convertView builds each row fresh, so rows off screen are
                // checked too.
                View row = list.getAdapter().getView(i, null, list);
                assertEquals(String.valueOf(day.getDayOfMonth()), AppHost.text(row, R.id.tv_date));
                assertEquals(AppHost.MONTHS[day.getMonthValue() - 1], AppHost.text(row, R.id.tv_CalenderdateMonth));
                list.performItemClick(row, i, 0);
                // The date extra is not zero-padded, so the 3rd of March becomes 3/3 followed by
                // the year.
                assertEquals(day.getDayOfMonth() + "/" + day.getMonthValue() + "/" + day.getYear(),
                        shadowOf(activity).getNextStartedActivity().getStringExtra("date"));
            }
        } finally {
            // Indices from before onwards are removed until the original length is back, taking
            // only the added notices.
            while (notices.length() > before) {
                notices.remove(before);
            }
        }
    }

    /** Back to a kept list screen: its view comes back and the fetch again replaces the rows, not adds to them. */
    @Test
    public void backToAgendaFetchesAgainWithoutDuplicates() {
        Navigation activity = AppHost.launch();
        ListView list = place(activity, new Agenda_fragment(), R.id.actividies_list);
        assertEquals(6, list.getCount());
        LocalDate day = LocalDate.now().plusDays(2);
        // Row 1 is two days ahead. tv_date shows only the day, while invisible_text keeps the
        // whole d/m/yyyy date.
        View row = row(list, 1);
        assertEquals(String.valueOf(day.getDayOfMonth()), AppHost.text(row, R.id.tv_date));
        assertEquals(day.getDayOfMonth() + "/" + day.getMonthValue() + "/" + day.getYear(), AppHost.text(row, R.id.invisible_text));
        place(activity, new Avisos_Fragment(), R.id.actividies_list);
        // The current adapter is kept so the wait can tell a new fetch from the old rows.
        Object adapter = list.getAdapter();
        activity.onBackPressed();
        AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter() != adapter);
        // The same ListView object is back in the activity, so the view was kept rather than
        // rebuilt.
        assertEquals(list, activity.findViewById(R.id.actividies_list));
        // There are still six rows, so the fetch after back replaced the rows instead of appending
        // to them.
        assertEquals(6, list.getCount());
    }

    /** Noticias left by back or for another section before its answer comes, then shown again after another screen: each post once. */
    @Test
    public void noticiasLeftEarlyThenShownAgainListsEachPostOnce() throws Exception {
        Navigation activity = AppHost.launch();
        // Noticias is left by back first, then for Contacto.
        for (Runnable leave : new Runnable[]{activity::onBackPressed, () -> AppHost.openSection(activity, "Contacto")}) {
            AppHost.slowBackend(() -> {
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new Noticis_fragment()).addToBackStack(null).commit();
                shadowOf(Looper.getMainLooper()).idle();
                leave.run();
            });
            // The sleep gives the late answer time to arrive before the looper is drained, so it
            // is handled while Noticias is not shown.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Noticias is shown, left for Avisos and brought back by back. It must list its three
        // posts once despite the earlier late answers and the new fetch.
        place(activity, new Noticis_fragment(), R.id.list);
        place(activity, new Avisos_Fragment(), R.id.actividies_list);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, filled(activity, R.id.list).getCount());
    }
}
