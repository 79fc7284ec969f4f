package com.pellavik.Utils;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Fetches the body of params[0] by GET; a failed fetch gives null.
 */
public class getURLData extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        try {
            return JSONParser.request(params[0], "GET", null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
