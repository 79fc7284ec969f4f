package com.pellavik.Utils;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Fetches the body of params[0] by GET and hands it on to the next task, from the main thread; a
 * failed fetch gives null and starts nothing.
 */
public class getURLData extends AsyncTask<String, Void, String> {

    private final AsyncTask<String, ?, ?> next;

    public getURLData(AsyncTask<String, ?, ?> next) {
        this.next = next;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return JSONParser.request(params[0], "GET", null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            next.execute(result);
        }
    }
}
