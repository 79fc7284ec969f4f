/*
 * Robolectric tests that log in as a parent account, open the Agenda and Mis Avisos sections
 * through AppHost, and check the rows each list shows, the detail a tapped row opens, the toast
 * after a failed download, and push messages that open a section with one row highlighted. Every
 * list check first goes through shownList, which waits until the fragment's progress bar is gone.
 * rows then reads every position through scrollTo, recording header text or a "title day MONTH"
 * line and each item's background colour. The tests share backend state through AppHost.backend(),
 * and anything they break there is put back in a finally block.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pellavik.Activity.CheeseDetailActivity;
import com.pellavik.Activity.Navigation;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Agenda, Mis Avisos and the push notices that point into them, for the García family (children 1 and 2, groups 4 and 7). */
@RunWith(RobolectricTestRunner.class)
public class MemberListsTest {

    @Test
    public void agendaListsGeneralAndOwnGroupEventsAndOpensOne() {
        // The group rows expected below depend on the groups of this login's children, so a
        // different account changes the "Agenda de Grupo" part.
        Navigation activity = AppHost.login("600111222", "juan2024");
        // The open runs inside AppHost.slowBackend, and shownList then waits for the progress bar
        // to go, so the rows read are the downloaded ones and not an empty list.
        AppHost.slowBackend(() -> AppHost.openSection(activity, "Agenda"));
        Fragment agenda = shownList(activity);
        assertTrue(agenda instanceof Agenda_category);
        // Headers are plain strings and items come from row(title, offset), so offset -5 means
        // five days before today. All general events come before the group header, whatever their
        // dates.
        assertEquals(Arrays.asList("Agenda", row("Jornada de puertas abiertas", -5), row("Festival de primavera", 2),
                row("Excursión al museo", 10), "Agenda de Grupo", row("Visita a la granja", 3), row("Examen de matemáticas", 5)),
                rows(agenda, new HashMap<String, Integer>()));

        // Position 6 counts the headers as rows: 0 "Agenda", 1 to 3 general events, 4 "Agenda de
        // Grupo", 5 "Visita a la granja", 6 "Examen de matemáticas".
        Intent detail = tap(activity, agenda, 6);
        assertEquals(CheeseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail activity is built from the tap's intent so its views can be read. Its date
        // uses AppHost.dmy with the same offset that row used in the list.
        CheeseDetailActivity shown = Robolectric.buildActivity(CheeseDetailActivity.class, detail).setup().get();
        assertEquals("Examen de matemáticas", ((TextView) shown.findViewById(R.id.tv_newzTitle)).getText().toString());
        assertEquals(AppHost.dmy(5), ((TextView) shown.findViewById(R.id.tv_newzdate)).getText().toString());
        // The body is checked only as an intent extra, not as shown text.
        assertEquals("Temas 4 y 5.", detail.getStringExtra("text_news"));
    }

    @Test
    public void misAvisosListsGeneralGroupAndChildNoticesAndOpensOne() {
        Navigation activity = AppHost.login("600111222", "juan2024");
        AppHost.slowBackend(() -> AppHost.openSection(activity, "Mis Avisos"));
        Fragment avisos = shownList(activity);
        assertTrue(avisos instanceof Avisos_category);
        // There are three headers here: general notices, group notices, and notices for the
        // member's own children.
        assertEquals(Arrays.asList("Avisos", row("Horario de tutorías", 0), row("Campaña de vacunación", -2),
                "Avisos de Grupo", row("Material de plástica", -1), "Mis Avisos", row("Autorización de salida", -1)),
                rows(avisos, new HashMap<String, Integer>()));

        // Position 6 is 0 "Avisos", 1 and 2 general, 3 "Avisos de Grupo", 4 group, 5 "Mis Avisos",
        // 6 "Autorización de salida".
        Intent detail = tap(activity, avisos, 6);
        // The detail is checked through the intent extras alone, without starting the activity.
        assertEquals(CheeseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Autorización de salida", detail.getStringExtra("title"));
        assertEquals(AppHost.dmy(-1), detail.getStringExtra("date"));
        assertEquals("Falta firmar la autorización de la excursión.", detail.getStringExtra("text_news"));
    }

    @Test
    public void agendaAndAvisosEndTheirWaitWithAMessageWhenTheDownloadFails() {
        Navigation activity = AppHost.login("600111222", "juan2024");
        // Each pair gives the menu entry and the backend script name whose request is made to
        // fail.
        for (String[] section : new String[][]{{"Agenda", "getallevents.php"}, {"Mis Avisos", "getallnotices.php"}}) {
            // The script is added to the shared backend's broken set. The finally removes it, so
            // the next pass and later tests get normal answers even if an assertion fails.
            AppHost.backend().broken.add(section[1]);
            try {
                AppHost.openSection(activity, section[0]);
                // shownList returns only after the progress bar is gone, so this line also proves
                // that the wait ends when the download fails.
                shownList(activity);
                assertEquals("No se pudo cargar. Inténtelo de nuevo.", ShadowToast.getTextOfLatestToast());
            } finally {
                AppHost.backend().broken.remove(section[1]);
            }
            // The reset keeps the second pass from passing on the toast left by the first pass.
            ShadowToast.reset();
        }
    }

    @Test
    public void pushNoticesOpenTheirSectionHighlightedAndNewTokenIsRegistered() {
        AppHost.login("600111222", "juan2024");
        // The title has the form "Section:Item(d/m/y)". The part before the colon picks the
        // notification's action, and the item named after it is the row to highlight.
        assertHighlighted("Material de plástica", pushAndOpen("Avisos:Material de plástica(" + AppHost.dmy(-1) + ")", "Avisos"));
        assertHighlighted("Visita a la granja", pushAndOpen("Agenda:Visita a la granja(" + AppHost.dmy(3) + ")", "Agenda"));
        // a text with a colon of its own is kept whole
        Context app = RuntimeEnvironment.getApplication();
        // This message is not opened. The test checks only what the service stores: everything
        // after the first colon, including the second colon.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "school").putExtra("title", "Avisos:Horario: de 9 a 14");
        // startCommand(0, 1) hands the message intent to the push service as if the system had
        // started it.
        Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
        assertEquals("Horario: de 9 a 14", app.getSharedPreferences("Avisos", 0).getString("key_name", null));

        // A new token must be saved in the default preferences as the shown JSON and also reach
        // the backend. The backend registers it under a key that ends in ":" plus the token, and
        // the test waits for that key.
        String token = AppHost.newToken();
        assertEquals("{\"settings\":{\"deviceToken\":\"" + token + "\"}}",
                PreferenceManager.getDefaultSharedPreferences(app).getString("device", ""));
        AppHost.idleUntil(() -> AppHost.backend().devices.keySet().stream().anyMatch(key -> key.endsWith(":" + token)));
    }

    /** Sends a data message to the push service; opens its notification's target and gives each shown item's background. */
    private static Map<String, Integer> pushAndOpen(String title, String action) {
        // Cancelling everything first makes the size check mean that exactly this message posted
        // one notification.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "school").putExtra("title", title);
        Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // The pending intent is not sent. Its saved intent is read and used to start a fresh
        // Navigation, as a tap on the notification would.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Navigation.class.getName(), open.getComponent().getClassName());
        assertEquals(action, open.getAction());
        Map<String, Integer> colours = new HashMap<>();
        // Only the colours are kept; the row texts from this call are discarded.
        rows(shownList(Robolectric.buildActivity(Navigation.class, open).setup().get()), colours);
        return colours;
    }

    /** Only that item's row is highlighted, the other items are white. */
    private static void assertHighlighted(String title, Map<String, Integer> colours) {
        // At least one other item is required, so that the white case is actually checked.
        assertTrue(colours.containsKey(title) && colours.size() > 1);
        for (Map.Entry<String, Integer> item : colours.entrySet()) {
            // The item title is the assertion message, so a failure names the row. The highlighted
            // row must be exactly #FF737F and every other row exactly white.
            assertEquals(item.getKey(), item.getKey().equals(title) ? Color.parseColor("#FF737F") : Color.WHITE, (int) item.getValue());
        }
    }

    /** The fragment in main_fragment once its list is filled. */
    private static Fragment shownList(Navigation activity) {
        // Idling the main looper first lets any pending fragment change finish, so AppHost.shown
        // returns the fragment that was just opened.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = AppHost.shown(activity);
        AppHost.idleUntil(() -> fragment.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return fragment;
    }

    /** The list's rows as shown, each scrolled into view: a header's text, or "title day MON"; items' backgrounds go in colours. */
    private static List<String> rows(Fragment fragment, Map<String, Integer> colours) {
        // A ListView has child views only for visible rows, so each position is scrolled to before
        // it is read.
        ListView list = fragment.getView().findViewById(R.id.actividies_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = scrollTo(list, i);
            // A row counts as a header when it contains a Directory_header view; any other row is
            // read as an item.
            TextView header = row.findViewById(R.id.Directory_header);
            if (header != null) {
                rows.add(header.getText().toString());
            } else {
                String title = AppHost.text(row, R.id.tv_Calendernewzheading);
                rows.add(title + " " + AppHost.text(row, R.id.tv_date) + " " + AppHost.text(row, R.id.tv_CalenderdateMonth));
                // Colours are keyed by title, so two items with the same title keep only the last
                // one's colour. The cast expects a plain colour background.
                colours.put(title, ((ColorDrawable) row.getBackground()).getColor());
            }
        }
        return rows;
    }

    /** Taps the list's row at position; gives the activity that tap starts. */
    private static Intent tap(Navigation activity, Fragment fragment, int position) {
        ListView list = fragment.getView().findViewById(R.id.actividies_list);
        // The position is also passed as the row id; the click goes through the list's item-click
        // listener.
        list.performItemClick(scrollTo(list, position), position, position);
        // The returned intent is the next one the activity started, so a tap that starts nothing
        // gives null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * setSelection only asks for a scroll. The 50 ms idle lets the list lay out, and getChildAt
     * counts only visible children. So position 6 with first visible position 4 is child 2.
     */
    private static View scrollTo(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * The month name comes from the shifted day, not from today, so an offset that crosses a month
     * end names the next or previous month. MONTHS is indexed from 0 while getMonthValue runs from
     * 1 to 12.
     */
    private static String row(String title, int offset) {
        LocalDate day = LocalDate.now().plusDays(offset);
        return title + " " + day.getDayOfMonth() + " " + AppHost.MONTHS[day.getMonthValue() - 1];
    }
}
