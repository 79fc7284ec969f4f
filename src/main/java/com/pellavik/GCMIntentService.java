/*
 * Receives push messages and device-token updates. A data message's "title" value, written as
 * "<category>:<text>", is split by NOTIFICATION_BUILDER, which saves the text under "key_name" in
 * a SharedPreferences file chosen by the category. It then posts a notification that opens
 * Navigation with the category as the intent action. createNotificationChannel supplies the
 * channel id that Android O and later need before a notification can be built. A new token is
 * stored as a small JSON string in the default preferences and passed to sending_data together
 * with the app's version name.
 */
package com.pellavik;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.pellavik.Activity.Navigation;
import com.pellavik.Activity.sending_data;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

/**
 * Firebase messaging service that shows incoming messages as notifications.
 */
public class GCMIntentService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    String action;

    SharedPreferences pref;
    SharedPreferences.Editor edit;
    String regId;
    public String registrationId;
    /**
     * separated, pref, edit and check are overwritten on every message, so they only describe the
     * most recent one.
     */
    String[] separated;
    String check;
    public String versionNo;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            NOTIFICATION_BUILDER(this, "School: ", remoteMessage.getData().get("title"), this);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token received");

        try {
            // If the lookup fails, versionNo keeps its previous value, null on a fresh service,
            // and that value is still sent below.
            versionNo = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {

            e.printStackTrace();
        }

        // An empty or null token is neither stored nor sent.
        if (!TextUtils.isEmpty(s)) {
            Log.d("RegisterActivity", "registerGCM - successfully registered with GCM server");
            // commit writes synchronously, so the token string is saved before sending_data is
            // started.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("device", "{\"settings\":{\"deviceToken\":\"" + s + "\"}}").commit();
            new sending_data(this).execute(new String[]{s, versionNo, null});
        }
    }

    private void sendRegistrationToServer(String token) {
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }


    public void NOTIFICATION_BUILDER(Context context, String name, String verse, Context cotext) {
        try {
            // Message format is "<category>:<text>"
            separated = verse.split(":", 2);
            // Matching is exact and case-sensitive. "Agenda" is stored in the "Calender" file, and
            // any other category, including an empty one, falls through to "Offer".
            if(separated[0].equals("Avisos")){
            pref = context.getSharedPreferences("Avisos", Context.MODE_PRIVATE);
            edit = pref.edit();
            edit.putString("key_name", separated[1]);
            edit.commit();
            check = "Avisos";
            }else if(separated[0].equals("Agenda")){
            pref = context.getSharedPreferences("Calender", Context.MODE_PRIVATE);
            edit = pref.edit();
            edit.putString("key_name", separated[1]);
            edit.commit();
            check = "Calender";
            }else {
            pref = context.getSharedPreferences("Offer", Context.MODE_PRIVATE);
            edit = pref.edit();
            edit.putString("key_name", separated[1]);
            edit.commit();
            check = "Offer";
            }

        Intent notificationIntent = new Intent(context, Navigation.class);
        // The category becomes the intent action, so Navigation can tell which kind of notice
        // opened it. Because PendingIntents are matched by action, each category keeps its own
        // PendingIntent despite the shared request code 0, and FLAG_UPDATE_CURRENT refreshes an
        // existing one.
        notificationIntent.setAction(separated[0]);
            PendingIntent mIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // On versions before O this is null, which the compat builder ignores there.
            String channelId = createNotificationChannel(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            if
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (separated[0].equals("Avisos")) {
                    // The content title joins the prefix and the category, for example "School: "
                    // + "Avisos" gives "School: Avisos". The expanded style shows the whole
                    // message including its category, while the collapsed text is only the part
                    // after the colon.
                    builder.setContentIntent(mIntent)
                            .setSmallIcon(R.mipmap.avisos_notify)
                            .setTicker(name)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(verse))
                            .setContentTitle(name + separated[0])
                            .setContentText( separated[1]);
                }else if(separated[0].equals("Agenda")){
                    // Only the Agenda category uses the agenda_notify icon; every other category
                    // uses avisos_notify.
                    builder.setContentIntent(mIntent)
                            .setSmallIcon(R.mipmap.agenda_notify)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setTicker(name)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(verse))
                            .setContentTitle(name + separated[0])
                            .setContentText(separated[1]);
                }else {
                    builder.setContentIntent(mIntent)
                            .setSmallIcon(R.mipmap.avisos_notify)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setTicker(name)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(name + separated[0])
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(verse))
                            .setContentText(separated[1]);
                }
                }

            else {
                if (separated[0].equals("Avisos")) {
                    builder.setContentIntent(mIntent)
                            .setSmallIcon(R.mipmap.avisos_notify)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setTicker(name)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(verse))
                            .setContentTitle(name + separated[0])
                            .setContentText(separated[1]);
                } else if(separated[0].equals("Agenda")){
                    builder.setContentIntent(mIntent)
                            .setSmallIcon(R.mipmap.agenda_notify)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setTicker(name)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(name + separated[0])
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(verse))
                            .setContentText(separated[1]);
                }else{
                    builder.setContentIntent(mIntent)
                            .setSmallIcon(R.mipmap.avisos_notify)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setTicker(name)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle(name + separated[0])
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(verse))
                            .setContentText(separated[1]);
                }

            }
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the value fits an int;
            // two messages arriving in the same second get the same id, and the later notification
            // replaces the earlier one.
            int notificationId = (int) (new Date(System.currentTimeMillis()).getTime() / 1000 % Integer.MAX_VALUE);
            mNotificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the app's single notification channel on O and later and returns its id;
     * registering the same id again on later calls does not create a second channel.
     */
    public static String createNotificationChannel(Context context) {
        // NotificationChannels are required for Notifications on O (API 26) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id of the channel.
            String channelId = "Channel_id";
            // The user-visible name of the channel.
            CharSequence channelName = "Application_name";
            // The user-visible description of the channel.
            String channelDescription = "Application_name Alert";
            int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
            boolean channelEnableVibrate = true;

            // Initializes NotificationChannel.
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, channelName, channelImportance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableVibration(channelEnableVibrate);

            // Adds NotificationChannel to system.
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            return channelId;
        } else {
            // Returns null for pre-O (26) devices.
            return null;
        }
    }

}
