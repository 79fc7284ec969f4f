package com.pellavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pellavik.Utils.JSONParser;
import com.pellavik.Utils.getURLData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The network layer the screens rest on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    private static final String BASE = "http://backend.example/adminpannel/";

    @Test
    public void sendsPairsAsQueryOrFormAndFailsToEmptyOrNull() throws Exception {
        AppHost.backend();
        JSONParser parser = new JSONParser();
        // GET: the named pairs become the query; the empty-named one is left out
        JSONArray children = new JSONArray(parser.makeHttpRequest(BASE + "getchildren.php", "GET", pairs("", "", "mobile", "600333444")));
        assertEquals("Lucía García", children.getJSONObject(0).getString("name"));
        // GET on a URL that has a query already: the pairs follow with "&"
        JSONObject notices = new JSONObject(parser.makeHttpRequest(BASE + "getallnotices.php?id=3", "GET", pairs("group", "5")));
        assertEquals("Cambio de aula", notices.getJSONArray("group_avisos").getJSONObject(0).getString("title"));
        assertEquals("Reunión con el tutor", notices.getJSONArray("parent_avisos").getJSONObject(0).getString("title"));
        // POST: the pairs go as a form body, encoded
        String message = "<p>¿Cuándo & dónde? a=b+c " + System.nanoTime() + "</p>";
        parser.makeHttpRequest(BASE + "sendContacto.php", "POST", pairs("userinfo", new JSONObject().put("message", message).toString()));
        boolean kept = false;
        for (Map<String, String> contact : AppHost.backend().contacts) {
            kept |= message.equals(contact.get("message"));
        }
        assertTrue(kept);
        // A failed request (an error status, no server) gives "", a failed fetch gives null
        assertEquals("", parser.makeHttpRequest(BASE + "missing.php", "GET", pairs()));
        assertEquals("", parser.makeHttpRequest("http://localhost:1/adminpannel/login.php", "POST", pairs("mobile", "1")));
        assertNull(new getURLData(null).execute(BASE + "images/missing.png").get());
    }

    private static List<NameValuePair> pairs(String... namesAndValues) {
        List<NameValuePair> pairs = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return pairs;
    }
}
