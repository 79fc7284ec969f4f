/*
 * Robolectric tests of the home screen that Navigation shows. Each test launches the activity
 * through AppHost and waits on the main looper until the progress bar is GONE or an image has
 * loaded. It then checks the text, the weather icon and the images that the screen took from the
 * backend data. After a tap on a home item, the test builds CheeseDetailActivity from the Intent
 * that the tap started, so it can check the detail's title, date, body and link. One test edits
 * the backend JSON and restores it in finally blocks, so later tests read the original data.
 */
package com.pellavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellavik.Activity.CheeseDetailActivity;
import com.pellavik.Activity.Navigation;
import com.pellavik.Utils.Global_Class;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Both dates are fixed once, when the class loads. NEXT_EVENT is two days after TODAY, so near
     * a month's end it falls in the next month: from the 30th of a 30-day month it gives the 2nd,
     * and both the day and the month label change.
     */
    static final LocalDate TODAY = LocalDate.now(), NEXT_EVENT = TODAY.plusDays(2); // "Festival de primavera"

    @Test
    public void launcherOpensHomeFilledFromTheBackend() {
        // The one-element array lets the lambda below hand out the launched activity, because a
        // lambda can only capture effectively final locals.
        Navigation[] started = new Navigation[1];
        // The launch runs inside AppHost.slowBackend, so the fragment and permission checks below
        // run on the screen as launched, before the data wait.
        AppHost.slowBackend(() -> started[0] = AppHost.launch());
        Navigation activity = started[0];
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof Main_Screen);
        // getLastRequestedPermission returns only the latest request, so this passes only if fine
        // location was the last permission asked for at launch.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The text checks below depend on this wait: the progress bar going GONE is taken as the
        // sign that the home data is on screen.
        AppHost.idleUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Jornada deportiva", text(activity, R.id.paralex_title_main));
        assertEquals("Festival de primavera", text(activity, R.id.tv_Calendernewzheading));
        assertEquals("Actuaciones de todos los cursos en el patio.", text(activity, R.id.tv_CalendernewzDetail));
        // This label is read without text(), so the two leading spaces and the line break are
        // checked too. The month label is AppHost.MONTHS at the month value minus one, so month 1
        // reads index 0.
        assertEquals("  " + NEXT_EVENT.getDayOfMonth() + "\n" + AppHost.MONTHS[NEXT_EVENT.getMonthValue() - 1],
                ((TextView) activity.findViewById(R.id.tv_CalenderdateMonth)).getText().toString());
        assertEquals("Postre: fruta del tiempo.", text(activity, R.id.comedor_text));
        assertEquals("9", text(activity, R.id.textView_wh_minima));
        assertEquals("18", text(activity, R.id.textView_wh_maxima));
        assertEquals("14", text(activity, R.id.textView_whther_curr_temp));
        // The icon is compared by the resource id that the background drawable was created from,
        // not by the image itself.
        assertEquals(R.mipmap.w7, weatherIcon(activity));
        // The news picture arrives after the texts, so the test polls until it is there.
        AppHost.idleUntil(() -> loaded(activity.findViewById(R.id.news_image)));
    }

    @Test
    public void homeItemsOpenTheirDetail() {
        Navigation activity = home();
        // The news detail shows today's date zero-padded as dd/MM/yyyy, while the event and
        // canteen dates below come from AppHost.dmy.
        activity.findViewById(R.id.news_image).performClick();
        CheeseDetailActivity news = detail(activity, "Jornada deportiva",
                TODAY.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), "Gran día de deporte en el colegio.");
        AppHost.idleUntil(() -> loaded(news.findViewById(R.id.iv_newzPic)));
        assertLinkOpens(news, "http://www.school.example/jornada-deportiva");

        // ll_main is the event block. Tapping it opens the event two days ahead, together with its
        // own link.
        activity.findViewById(R.id.ll_main).performClick();
        assertLinkOpens(detail(activity, "Festival de primavera", AppHost.dmy(2),
                "Actuaciones de todos los cursos en el patio."), "http://www.school.example/festival");

        // The canteen text opens a detail with today's date, whose body is the dessert line shown
        // on home.
        activity.findViewById(R.id.comedor_text).performClick();
        CheeseDetailActivity canteen = detail(activity, "Lentejas y pollo asado", AppHost.dmy(0), "Postre: fruta del tiempo.");
        AppHost.idleUntil(() -> loaded(canteen.findViewById(R.id.iv_newzPic)));
    }

    @Test
    public void callButtonAsksForThePermissionThenCalls() {
        Navigation activity = AppHost.launch();
        String[] call = {Manifest.permission.CALL_PHONE};
        // Two rounds run, denied then granted. Because the denial leaves the permission unheld,
        // the click in the second round must ask again.
        for (int grant : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            activity.findViewById(R.id.call).performClick();
            assertArrayEquals(call, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            Intent dialog = shadowOf(activity).getNextStartedActivity(); // the system's permission dialog; no call yet
            // Nothing besides the dialog is started before the result comes back, so the call
            // cannot come before the permission.
            assertNull(shadowOf(activity).getNextStartedActivity());
            if (grant == PackageManager.PERMISSION_GRANTED) {
                // Only the granted round grants CALL_PHONE on the application, and it does so
                // before the result is delivered.
                shadowOf(activity.getApplication()).grantPermissions(call);
            }
            // The result carries the permission names and one result code per name, in the same
            // order as the request.
            shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", call)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant}));
            // Only the granted round may start the call. After a denial no Intent is started at
            // all.
            Intent placed = shadowOf(activity).getNextStartedActivity();
            if (grant == PackageManager.PERMISSION_GRANTED) {
                assertCall(placed);
            } else {
                assertNull(placed);
            }
        }
        // Now that the permission is held, a click calls at once with no request step; the next
        // started Intent must already be the call.
        activity.findViewById(R.id.call).performClick();
        assertCall(shadowOf(activity).getNextStartedActivity());
    }

    /** The news image when the newest post has none or carries a query; the icon for a code the switch does not list. */
    @Test
    public void newsImageRulesAndUnknownWeatherCode() throws Exception {
        JSONObject data = AppHost.backend().data, weather = data.getJSONObject("weather");
        JSONArray posts = data.getJSONArray("posts");
        // The original code is kept so the finally block can put it back.
        String code = weather.getString("current_temp_code");
        // Each case pairs a post's HTML with the image that the detail must receive. Without an
        // img tag it is APP_URL plus images/nophoto.jpg. With one, the src is used from its start
        // up to the '?', so "menu.png?w=300" becomes "menu.png".
        String[][] cases = {{"<p>Sin foto.</p>", Global_Class.APP_URL + "images/nophoto.jpg"},
                {"<p>Con foto.</p><img src=\"http://backend.example/adminpannel/images/menu.png?w=300\">",
                        "http://backend.example/adminpannel/images/menu.png"}};
        // 999 has no icon of its own, so the icon must fall back to sunny1.
        weather.put("current_temp_code", "999");
        try {
            for (String[] c : cases) {
                posts.put(new JSONObject().put("id", 199).put("offset", 1).put("title", "Hoy").put("content", c[0])
                        .put("link", "").put("news_image", ""));
                Navigation activity = home();
                assertEquals(R.mipmap.sunny1, weatherIcon(activity));
                activity.findViewById(R.id.news_image).performClick();
                assertEquals(c[1], shadowOf(activity).getNextStartedActivity().getStringExtra("Image"));
                // The post is removed before the next case, so only one extra post is present at a
                // time.
                posts.remove(posts.length() - 1);
            }
        } finally {
            weather.put("current_temp_code", code);
            // This catches a failure that came before the in-loop removal. The id 199 check keeps
            // an original last post from being removed by mistake.
            if (posts.getJSONObject(posts.length() - 1).getInt("id") == 199) {
                posts.remove(posts.length() - 1);
            }
        }
    }

    static Navigation home() {
        Navigation activity = AppHost.launch();
        // The wait ends once the progress bar is GONE, the point from which the home data is
        // shown.
        AppHost.idleUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    static String text(Activity activity, int id) {
        // The text is trimmed, so leading spaces and line breaks do not count; the date label
        // check in the first test reads its view directly for that reason.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    static int weatherIcon(Navigation activity) {
        // The weather icon is the ImageView's background, read through Robolectric's drawable
        // shadow as the resource id it was made from.
        return shadowOf(((ImageView) activity.findViewById(R.id.imageView_whetherr)).getBackground()).getCreatedFromResId();
    }

    /** The stand-in's 48x48 picture has replaced the 96x64 placeholder. */
    static boolean loaded(ImageView view) {
        // A null drawable counts as not loaded, so this check can be polled from the start.
        return view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == 48;
    }

    /** Opens the detail the home screen started and checks what it shows. */
    static CheeseDetailActivity detail(Navigation from, String title, String date, String text) {
        // getNextStartedActivity takes the oldest unread started Intent off Robolectric's queue,
        // so each call uses up one start.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(CheeseDetailActivity.class.getName(), started.getComponent().getClassName());
        // The detail is built from the very Intent the home screen started, so its extras decide
        // what it shows.
        CheeseDetailActivity detail = Robolectric.buildActivity(CheeseDetailActivity.class, started).setup().get();
        assertEquals(title, text(detail, R.id.tv_newzTitle));
        assertEquals(date, text(detail, R.id.tv_newzdate));
        assertEquals(text, text(detail, R.id.tv_newzdetail));
        return detail;
    }

    static void assertLinkOpens(CheeseDetailActivity detail, String link) {
        // The link button must start an ACTION_VIEW Intent whose data string is exactly the item's
        // link.
        detail.findViewById(R.id.link).performClick();
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }

    static void assertCall(Intent intent) {
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        // The whole data string is compared, so both the tel: scheme and the number must match.
        assertEquals("tel:555123456", intent.getDataString());
    }
}
