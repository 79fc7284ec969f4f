/*
 * Stand-in for the school's admin-panel backend (adminpannel/*.php, its HTML pages and images) and
 * its WordPress news feed (wp-json/wp/v2/posts), which cannot be reached here. One server answers
 * every URL by the last part of its path: HTTP on port 80, HTTPS on 443 (stub.p12). Each answer is
 * computed from the request, the data file (system property "backend.data", default
 * stubs/backend/data.json) and what was posted before in this run.
 */
package com.pellavik.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStub implements HttpHandler {

    private static BackendStub instance;

    public final JSONObject data;
    /** Current password by phone number (the father's or the mother's). */
    public final Map<String, String> passwords = new HashMap<>();
    /** Registered ids by "user:<token>" or "group:<token>", as posted ("1,2"). */
    public final Map<String, String> devices = new HashMap<>();
    /** Vote count by "<questionId>:<answerId>". */
    public final Map<String, Integer> votes = new HashMap<>();
    /** The userinfo of each sendContacto.php and sendEmailIncidents.php request. */
    public final List<Map<String, String>> contacts = new ArrayList<>(), incidents = new ArrayList<>();
    /** While set, each answer waits for it to count down (5 s at most), as over a slow network. */
    public volatile CountDownLatch slow;
    /** Each request's URL as it was asked for ("https://backend.example/adminpannel/login.php"). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Scripts (by file name, "sendContacto.php") that fail with status 500, as a broken server does. */
    public final Set<String> broken = ConcurrentHashMap.newKeySet();
    private final File dir;

    private BackendStub() throws Exception {
        File file = new File(System.getProperty("backend.data", "stubs/backend/data.json"));
        dir = file.getAbsoluteFile().getParentFile();
        data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        for (JSONObject family : list(data.getJSONArray("families"))) {
            passwords.put(family.getString("parent_phone"), family.getString("password"));
            passwords.put(family.getString("mother_phone"), family.getString("mother_password"));
        }
    }

    public static synchronized BackendStub start() {
        if (instance == null) {
            try {
                BackendStub stub = new BackendStub();
                char[] secret = "changeit".toCharArray();
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(new File(stub.dir, "stub.p12"))) {
                    keys.load(in, secret);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, secret);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(keyManagers.getKeyManagers(), null, null);
                // Listens where the hosts setting sends the backend's names
                InetAddress host = InetAddress.getByName("backend.example");
                HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                for (HttpServer server : new HttpServer[]{HttpServer.create(new InetSocketAddress(host, 80), 0), https}) {
                    server.createContext("/", stub);
                    server.start();
                }
                instance = stub;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return instance;
    }

    public static void main(String[] args) {
        start();
        System.out.println("Backend stand-in answering on ports 80 and 443");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add((exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
        int status = 200;
        Object answer;
        try {
            CountDownLatch wait = slow;
            if (wait != null) {
                wait.await(5, TimeUnit.SECONDS);
            }
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(read(exchange.getRequestBody()), "UTF-8"), params);
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (broken.contains(name)) {
                throw new IOException(name + " is broken");
            }
            answer = answer(name, path.contains("/images/"), params);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = e.toString();
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png"
                : answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object answer(String name, boolean image, Map<String, String> params) throws Exception {
        if (image) {
            File file = new File(dir, "images/" + name);
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        JSONObject done = new JSONObject().put("status", "1");
        String mobile = params.get("mobile");
        switch (name) {
            case "login.php": {
                JSONObject family = family(mobile);
                if (family == null || !params.get("password").equals(passwords.get(mobile))) {
                    return new JSONObject().put("status", "0");
                }
                JSONArray children = new JSONArray();
                for (JSONObject child : list(family.getJSONArray("children"))) {
                    JSONObject row = new JSONObject().put("id", child.get("id")).put("name", child.get("name"))
                            .put("group_id", child.get("group_id"));
                    for (String key : new String[]{"mother_name", "mother_phone", "parent_name", "parent_phone"}) {
                        row.put(key, family.get(key));
                    }
                    children.put(row);
                }
                return done.put("data", children);
            }
            case "updatepassword.php": {
                String type = params.get("type");
                for (JSONObject family : list(data.getJSONArray("families"))) {
                    for (JSONObject child : list(family.getJSONArray("children"))) {
                        if (child.getString("id").equals(params.get("id")) && (type.equals("password") || type.equals("mother_password"))) {
                            passwords.put(family.getString(type.equals("password") ? "parent_phone" : "mother_phone"), params.get("password"));
                            return done;
                        }
                    }
                }
                return new JSONObject().put("status", "0");
            }
            case "updateDevice.php": {
                JSONObject info = new JSONObject(params.get("userinfo"));
                for (String kind : new String[]{"user", "group"}) {
                    if (info.has(kind)) {
                        String key = kind + ":" + info.optString("deviceToken");
                        if (info.getString(kind).isEmpty()) {
                            devices.remove(key);
                        } else {
                            devices.put(key, info.getString(kind));
                        }
                    }
                }
                return done;
            }
            case "getStartNew.php": {
                JSONObject answer = new JSONObject(data.getJSONObject("weather").toString());
                List<JSONObject> posts = sorted("posts", true);
                answer.put("noticias", posts.isEmpty() ? null : post(posts.get(0)));
                for (JSONObject event : sorted("events", false)) {
                    if (event.getInt("offset") >= 0 && event.optString("group").isEmpty()) {
                        answer.put("agenda", item(event));
                        break;
                    }
                }
                for (JSONObject meal : list(data.getJSONArray("canteen"))) {
                    if (meal.getInt("offset") == 0) {
                        answer.put("comedor", item(meal));
                    }
                }
                return answer;
            }
            case "getallevents.php": {
                if (!params.containsKey("group")) {
                    JSONArray events = new JSONArray();
                    for (JSONObject event : sorted("events", false)) {
                        events.put(item(event));
                    }
                    return events;
                }
                return new JSONObject().put("agenda", items("events", false, null, null))
                        .put("group_agenda", items("events", false, "group", params.get("group")));
            }
            case "getallnotices.php":
                if (!params.containsKey("id") && !params.containsKey("group")) {
                    return items("notices", true, null, null);
                }
                return new JSONObject().put("avisos", items("notices", true, null, null))
                        .put("group_avisos", items("notices", true, "group", params.get("group")))
                        .put("parent_avisos", items("notices", true, "child", params.get("id")));
            case "getlanguagehistory.php": {
                JSONArray history = data.getJSONObject("history").optJSONArray(String.valueOf(params.get("language")));
                return history != null ? history : new JSONArray();
            }
            case "getallmultimedia.php":
                return data.getJSONArray("multimedia");
            case "getEquipo.php":
                return data.getJSONArray("team");
            case "getOferta.php":
                return data.getJSONArray("offers");
            case "getConsultas.php":
                return data.getJSONArray("surveys");
            case "sendConsultas.php": {
                JSONObject info = new JSONObject(params.get("userinfo"));
                String key = info.get("questionId") + ":" + info.get("answerId");
                votes.put(key, votes.containsKey(key) ? votes.get(key) + 1 : 1);
                return done;
            }
            case "sendContacto.php":
            case "sendEmailIncidents.php": {
                JSONObject info = new JSONObject(params.get("userinfo"));
                Map<String, String> kept = new HashMap<>();
                for (String key : keys(info)) {
                    kept.put(key, info.getString(key));
                }
                (name.equals("sendContacto.php") ? contacts : incidents).add(kept);
                return done;
            }
            case "getchildren.php": {
                JSONArray children = new JSONArray();
                JSONObject family = family(mobile);
                for (JSONObject child : family == null ? new ArrayList<JSONObject>() : list(family.getJSONArray("children"))) {
                    children.put(new JSONObject().put("name", child.get("name")).put("group_name", child.get("group_name")));
                }
                return children;
            }
            // Every post comes back in one answer, newest first, and request parameters are
            // ignored, unlike the WordPress REST API, which answers ten posts per page unless
            // per_page or page asks otherwise.
            case "posts": {
                JSONArray posts = new JSONArray();
                for (JSONObject post : sorted("posts", true)) {
                    posts.put(post(post));
                }
                return posts;
            }
            case "comedor.html": {
                StringBuilder html = new StringBuilder();
                for (JSONObject meal : sorted("canteen", false)) {
                    html.append("<h2>").append(date(meal)).append("</h2><p><b>").append(meal.getString("title"))
                            .append("</b><br>").append(meal.getString("text_news")).append("</p>");
                }
                return page("Menú del comedor", html);
            }
            case "rutas.html": {
                StringBuilder html = new StringBuilder();
                for (JSONObject route : list(data.getJSONArray("routes"))) {
                    html.append("<h2>").append(route.getString("name")).append("</h2><ul>");
                    for (int i = 0; i < route.getJSONArray("stops").length(); i++) {
                        html.append("<li>").append(route.getJSONArray("stops").getString(i)).append("</li>");
                    }
                    html.append("</ul>");
                }
                return page("Rutas de autobús", html);
            }
            case "social.html": {
                JSONObject social = data.getJSONObject("social");
                StringBuilder html = new StringBuilder("<p>" + social.getString("text") + "</p>");
                for (JSONObject link : list(social.getJSONArray("links"))) {
                    html.append("<p><a href=\"").append(link.getString("url")).append("\">").append(link.getString("name")).append("</a></p>");
                }
                return page(social.getString("title"), html);
            }
            default:
                return null;
        }
    }

    /** The family whose father's or mother's phone is mobile, or null. */
    private JSONObject family(String mobile) throws Exception {
        for (JSONObject family : list(data.getJSONArray("families"))) {
            if (family.getString("parent_phone").equals(mobile) || family.getString("mother_phone").equals(mobile)) {
                return family;
            }
        }
        return null;
    }

    /** The entries of a data list by date, newest first or oldest first. */
    private List<JSONObject> sorted(String key, final boolean newestFirst) throws Exception {
        List<JSONObject> entries = list(data.getJSONArray(key));
        entries.sort(new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return (newestFirst ? -1 : 1) * Integer.compare(a.optInt("offset"), b.optInt("offset"));
            }
        });
        return entries;
    }

    /** The entries of a data list by date whose field is one of the comma-separated values; with no field, those for everyone. */
    private JSONArray items(String key, boolean newestFirst, String field, String values) throws Exception {
        List<String> wanted = Arrays.asList(String.valueOf(values).split(","));
        JSONArray items = new JSONArray();
        for (JSONObject entry : sorted(key, newestFirst)) {
            String value = field == null ? entry.optString("group") + entry.optString("child") : entry.optString(field);
            if (field == null ? value.isEmpty() : !value.isEmpty() && wanted.contains(value)) {
                items.put(item(entry));
            }
        }
        return items;
    }

    /** A copy of a data entry with its day offset turned into a d/m/yyyy "date". */
    private JSONObject item(JSONObject entry) throws Exception {
        JSONObject item = new JSONObject(entry.toString()).put("date", date(entry));
        item.remove("offset");
        return item;
    }

    private JSONObject post(JSONObject post) throws Exception {
        return new JSONObject().put("id", post.get("id")).put("link", post.get("link")).put("news_image", post.get("news_image"))
                .put("date", LocalDate.now().plusDays(post.getInt("offset")) + "T09:00:00")
                .put("title", new JSONObject().put("rendered", post.get("title")))
                .put("content", new JSONObject().put("rendered", post.get("content")));
    }

    private static String date(JSONObject entry) throws Exception {
        LocalDate day = LocalDate.now().plusDays(entry.getInt("offset"));
        return day.getDayOfMonth() + "/" + day.getMonthValue() + "/" + day.getYear();
    }

    private static String page(String title, CharSequence body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    private static void parse(String form, Map<String, String> into) throws Exception {
        if (form != null) {
            for (String pair : form.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    into.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
                }
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
