/*
 * Sends form-encoded HTTP requests with HttpURLConnection and returns the body as UTF-8 text.
 * request builds the encoded name=value string, appends it to the URL for GET or writes it as the
 * body for POST, then reads the whole response. makeHttpRequest wraps request so that an
 * IOException becomes an empty string, while getURLData calls request directly and handles the
 * exception itself.
 */
package com.pellavik.Utils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class JSONParser {

    /**
     * Sends the pairs (those with a name) as the query for GET or as a form body for POST and
     * returns the response body. A failed request returns "", which the callers' JSON parsing
     * turns into a JSONException they catch.
     */
    public String makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            return request(url, method, params);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    static String request(String url, String method, List<NameValuePair> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                // Pairs whose name is empty are skipped and add nothing to the query or body.
                if (pair.getName().equals("")) {
                    continue;
                }
                // A separator goes only between pairs, so "a"="1" and "b"="x y" give "a=1&b=x+y".
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        if (method.equals("GET") && form.length() > 0) {
            // Uses & when the URL already has a query, so "p.php?x=1" becomes "p.php?x=1&a=1".
            url += (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (method.equals("POST")) {
            // Output must be enabled before getOutputStream is called.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
        }
        // An HTTP error status makes getInputStream throw an IOException, so callers get "" or
        // null rather than an error page.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }
}
