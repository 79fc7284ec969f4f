// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging needs AndroidX and
// Google Play services): a push message built from the start intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private Bundle extras;
    private Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return extras.containsKey("gcm.notification.body") ? new Notification(extras.getString("gcm.notification.body")) : null;
    }

    /**
     * Only the body is carried here; the library's Notification also offers the title, icon and
     * other fields.
     */
    public static class Notification {
        private String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
