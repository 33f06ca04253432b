/*
 * Turns push-service token updates and incoming messages into locally stored state and system
 * notifications. A new token is saved in the default shared preferences under "gcm_id" and then
 * announced through a local "registrationComplete" broadcast. Each message is reduced to one text,
 * taken from its notification body or from the JSON in its data payload, and sendNotification
 * posts it. The stored "user_type" and "is_logged_in" preferences decide which screens a tap
 * opens. On API 26 and later a channel is registered before posting.
 */
package com.zalneno.vms.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zalneno.vms.R;
import com.zalneno.vms.activities.DashboardActivity;
import com.zalneno.vms.activities.LoginActivity;
import com.zalneno.vms.activities.ManagerAppointmentsActivity;
import com.zalneno.vms.activities.NotificationActivity;
import com.zalneno.vms.activities.StaffAppointmentsActivity;
import com.zalneno.vms.activities.StaffDashboardActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token is saved before the broadcast so that a receiver reacting to it can already
        // read "gcm_id" from preferences.
        storeRegIdInPref(s);

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", s);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);


    }

    private void storeRegIdInPref(String token) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("gcm_id", token);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next read in this process sees the new token.
        editor.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        // Check if message contains a notification payload.
        // Log data to Logcat
        if (remoteMessage.getNotification() != null) {
            Log.d("Notification Body====>", remoteMessage.getNotification().getBody());
            // The two checks are independent, so a message that carries both a notification and a
            // data payload posts two notifications.
            sendNotification(remoteMessage.getNotification().getBody());

        }

        if (remoteMessage.getData().size() > 0) {

            Log.d("Data Payload=====>", remoteMessage.getData().toString());
            try {
                // The data entry "message" must hold a JSON object string whose own "message"
                // field is the text, e.g. {"message":"Visitor arrived"} gives the notification
                // text "Visitor arrived".
                String message = remoteMessage.getData().get("message");

                JSONObject object = new JSONObject(message);
                sendNotification(object.getString("message"));
            } catch (Exception e) {
                // Any parse failure, such as text that is not JSON or an object without "message",
                // ends here. Nothing is posted for the data part, but a notification part that was
                // already handled stays posted.
                Log.e("Exception: ", String.valueOf(e.getMessage()));
            }
        }
    }

    private void sendNotification(String messageBody) {


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The default "" matches none of the three types, so with no stored type backIntent stays
        // null.
        String usertype = preferences.getString("user_type", "");

        Intent backIntent = null;
        Intent activityIntent = null;

        if (usertype != null) {
            // The match ignores case, so "manager" and "MANAGER" also select this branch.
            if (usertype.equalsIgnoreCase("Manager")) {
                backIntent = new Intent(this, ManagerAppointmentsActivity.class);
                backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (usertype.equalsIgnoreCase("Staff")) {
                backIntent = new Intent(this, StaffDashboardActivity.class);
                backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (usertype.equalsIgnoreCase("Security")) {
                backIntent = new Intent(this, DashboardActivity.class);
                backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

        }

        // Three cases. A missing key opens login. The exact string "true" opens the screen for the
        // user's type. Any other value, e.g. "false" or "TRUE", opens login.
        if (!preferences.contains("is_logged_in")) {
            activityIntent = new Intent(getApplicationContext(), LoginActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        } else if (preferences.getString("is_logged_in", "").equals("true")) {
            if (usertype != null) {
                // Example: with user_type "staff" and is_logged_in "true", a tap opens
                // StaffAppointmentsActivity with StaffDashboardActivity beneath it for Back.
                if (usertype.equalsIgnoreCase("Manager")) {
                    activityIntent = new Intent(getApplicationContext(), ManagerAppointmentsActivity.class);
                } else if (usertype.equalsIgnoreCase("Staff")) {
                    activityIntent = new Intent(getApplicationContext(), StaffAppointmentsActivity.class);
                } else if (usertype.equalsIgnoreCase("Security")) {
                    activityIntent = new Intent(getApplicationContext(), NotificationActivity.class);
                }
            }

        } else {
            activityIntent = new Intent(this, LoginActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        // Array order sets stack order: the first intent is the bottom and the last is the
        // activity shown. With no stored type there is no home below, so only activityIntent goes.
        // Every notification shares this pending intent (code 0), so it stays usable after a tap
        // and takes the latest intents.
        PendingIntent pIntent = PendingIntent.getActivities(getApplicationContext(), 0,
                backIntent == null ? new Intent[]{activityIntent} : new Intent[]{backIntent, activityIntent},
                PendingIntent.FLAG_UPDATE_CURRENT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager mNotificationManager;

        // On API 26+, importance is fixed when a channel is first created, so changing it here
        // does not affect existing installs.
        // Channels exist only from API 26. Older versions ignore the channel ID given to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.channel_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(Config.CHANNEL_ID, channelName, importance);
            // This manager reference is only used to register the channel; the notification is
            // posted through the separate lookup further down.
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }


        // The builder uses Config.CHANNEL_ID, the same ID registered above, so on API 26 and later
        // the notification lands in that channel.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), Config.CHANNEL_ID)
                .setLargeIcon(icon)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(Color.parseColor("#FF9146"))
                .setContentTitle("Campus Visitor")
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pIntent);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // build() exists only from API 16; older versions fall back to the deprecated
            // getNotification().
            notification = buildForJellyBean(notificationBuilder);
        } else {
            notification = notificationBuilder.getNotification();
        }
        // This assignment replaces every flag that build() set, so auto-cancel is listed again to
        // keep the tap-to-dismiss behaviour.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        // The pattern alternates off and on in milliseconds: start at once, vibrate 100, pause
        // 200, vibrate 300.
        notification.vibrate = new long[]{0, 100, 200, 300};
        notification.ledARGB = 0xFFFFEC85;
        notification.ledOnMS = 200;
        // The LED is on for 200 ms and off for 3000 ms, so it blinks once every 3.2 seconds.
        notification.ledOffMS = 3000;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The millisecond clock is cut to an int, so each message normally gets its own ID and
            // stacks. Two messages posted in the same millisecond share an ID, and the second
            // replaces the first.
            notificationManager.notify((int) System.currentTimeMillis() /* ID of notification */, notification);
        }
    }

    private Notification buildForJellyBean(NotificationCompat.Builder notificationBuilder) {
        // The builder already holds this priority, so setting it again changes nothing before
        // build().
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        return notificationBuilder.build();
    }
}
