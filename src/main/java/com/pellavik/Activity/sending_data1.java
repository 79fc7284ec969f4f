/*
 * Reads the device token from the "device" JSON in the default shared preferences and POSTs it
 * with a user or group value to the device update address, in the same way as sending_data but
 * visible only inside this package. The server's answer is printed and the task returns null.
 */
package com.pellavik.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.pellavik.Utils.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class sending_data1 extends AsyncTask<String, String, String> {
    private Context context;

    public sending_data1(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * args[0] is the value and args[1] selects the key: "user" stores it under "user", anything
     * else under "group". For ("7", "group") the body is {"group":"7","deviceToken":...}. Reading
     * the preferences or the arguments can throw, which stops the task before the request.
     */
    @Override
    protected String doInBackground(String... args) {
        JSONObject userinfo = new JSONObject();
        try {
            // Getting the device token from shared preference
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            String json = shared.getString("device", "");
            JSONObject status = new JSONObject(json);
            JSONObject loginDetails = status.getJSONObject("settings");
            String deviceToken = loginDetails.getString("deviceToken");
            String keyword = args[0];
            if (args[1].equals("user")) {
                userinfo.put("user", keyword);
            } else {
                userinfo.put("group", keyword);
            }
            userinfo.put("deviceToken", deviceToken);
            System.out.println(userinfo.toString());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String Json = "";
        try {
            JSONParser jsonParser = new JSONParser();
            String method = "POST";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The JSON object is sent as the one form field "userinfo".
            nameValuePairs.add(new BasicNameValuePair("userinfo", userinfo.toString()));
            Json = jsonParser.makeHttpRequest("http://school-app.example/adminpannel/updateDevice.php", method, nameValuePairs);
            System.out.println("Json  " + Json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null is returned whatever the server answered; only the printed line shows the response.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
