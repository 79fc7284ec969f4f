/*
 * Drives the app's section menu under Robolectric after a login, and checks the canteen, bus-route
 * and online sections. For each one it checks that the shown screen's WebView loaded the expected
 * admin-panel page, and that this page, fetched again through JSONParser, carries every matching
 * entry of the backend's data. It then opens display index 7, follows its two link buttons and
 * checks the URL each one loads. A back press between the two clicks must return to
 * Enlance_Fragment. The main looper is idled after each navigation so that queued fragment changes
 * finish before the assertions read the shown fragment.
 */
package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.pellavik.Activity.Navigation;
import com.pellavik.Utils.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Comedor, Síguenos, Online and Rutas Bus show their pages in Web_Activity. */
@RunWith(RobolectricTestRunner.class)
public class WebSectionsTest {

    @Test
    public void sectionsLoadTheirPagesAndTheAdminPanelServesThem() throws Exception {
        Navigation activity = AppHost.login("600111222", "juan2024");
        // The backend's data object, so the expected titles, texts, stops and links come from it
        // rather than from fixed strings in the test.
        JSONObject data = AppHost.backend().data;

        AppHost.openSection(activity, "Comedor");
        assertTrue(AppHost.shown(activity) instanceof comedor);
        String page = loadedPage(activity, "http://school-app.example/adminpannel/comedor.html");
        JSONArray canteen = data.getJSONArray("canteen");
        // Both the title and the text of every canteen entry must appear; an empty canteen list
        // passes without checking anything on the page.
        for (int i = 0; i < canteen.length(); i++) {
            assertTrue(page.contains(canteen.getJSONObject(i).getString("title")));
            assertTrue(page.contains(canteen.getJSONObject(i).getString("text_news")));
        }

        AppHost.openSection(activity, "Rutas Bus");
        assertTrue(AppHost.shown(activity) instanceof Routa);
        page = loadedPage(activity, "http://school-app.example/adminpannel/rutas.html");
        JSONArray routes = data.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            assertTrue(page.contains(routes.getJSONObject(i).getString("name")));
            JSONArray stops = routes.getJSONObject(i).getJSONArray("stops");
            for (int s = 0; s < stops.length(); s++) {
                assertTrue(page.contains(stops.getString(s)));
            }
        }

        AppHost.openSection(activity, "Online");
        page = loadedPage(activity, "http://school-app.example/adminpannel/social.html");
        assertTrue(page.contains("<title>" + data.getJSONObject("social").getString("title") + "</title>"));
        // Only the first social link's URL is checked, while the page title must match exactly
        // inside its title tag.
        assertTrue(page.contains(data.getJSONObject("social").getJSONArray("links").getJSONObject(0).getString("url")));

        activity.displayView(7);
        // Robolectric queues the fragment change on the main looper; idling runs it so that
        // findViewById can reach the new screen's buttons.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.facebook_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://m.facebook.com/ExampleSchoolPage", webUrl(activity));
        // Going back must leave the web screen and land on Enlance_Fragment, whose web_bt button
        // is clicked next.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.shown(activity) instanceof Enlance_Fragment);
        activity.findViewById(R.id.web_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://www.school.example/ui/home.aspx?lang=es", webUrl(activity));
    }

    private static String webUrl(Navigation activity) {
        assertTrue(AppHost.shown(activity) instanceof Web_Activity);
        // Robolectric's WebView does not fetch pages, so only the URL handed to it can be read
        // here; loadedPage fetches the content itself.
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** Checks the WebView loaded url and gives the page the stand-in serves there. */
    private static String loadedPage(Navigation activity, String url) {
        assertEquals(url, webUrl(activity));
        return new JSONParser().makeHttpRequest(url, "GET", null);
    }
}
