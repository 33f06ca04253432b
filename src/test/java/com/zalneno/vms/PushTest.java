/*
 * Drives the messaging service directly under Robolectric and checks what it posts, broadcasts and
 * stores. setUp starts the test server, clears local broadcasts, fetches the notification manager
 * and creates the service. Each test then either hands the service a token or a message, or first
 * sets a login role with TestSupport.loggedInAs. The receive helper returns only what that one
 * message posted. tapOpens and names turn a notification's tap target and the expected screens
 * into lists of class names in the same order, so one assertEquals checks both which screens open
 * and their order.
 */
package com.zalneno.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.zalneno.vms.activities.DashboardActivity;
import com.zalneno.vms.activities.LoginActivity;
import com.zalneno.vms.activities.ManagerAppointmentsActivity;
import com.zalneno.vms.activities.NotificationActivity;
import com.zalneno.vms.activities.StaffAppointmentsActivity;
import com.zalneno.vms.activities.StaffDashboardActivity;
import com.zalneno.vms.utils.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * MyFirebaseMessagingService: a new token, messages turned into notifications, and what a tap opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Taken from the application context in setUp; shadowOf on it lists every notification
     * currently posted.
     */
    private NotificationManager nm;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetLocalBroadcasts();
        nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // setupService runs the service's creation lifecycle, so its callbacks can be called
        // directly as plain methods.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /** Hands the message to the service and returns what it posted. */
    private List<Notification> receive(String body, Map<String, String> data) {
        // Clears notifications from earlier receive calls in the same test; without it the second
        // and third calls in the data-message test would not return an empty list.
        nm.cancelAll();
        // A null body makes this a data-only message, which the service reads from the map
        // instead.
        service.onMessageReceived(new RemoteMessage(body, data));
        return shadowOf(nm).getAllNotifications();
    }

    private List<Notification> receiveBody(String body) {
        return receive(body, Collections.<String, String>emptyMap());
    }

    private static List<String> tapOpens(Notification n) {
        List<String> names = new ArrayList<>();
        // The saved intents come back in the order they were put into the PendingIntent; for a
        // stack of activities the last one is shown on top and the first sits beneath it.
        for (Intent i : shadowOf(n.contentIntent).getSavedIntents()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Keeps the argument order, so the expected list lines up position by position with what
     * tapOpens returns.
     */
    private static List<String> names(Class<?>... classes) {
        List<String> names = new ArrayList<>();
        for (Class<?> c : classes) {
            names.add(c.getName());
        }
        return names;
    }

    @Test
    public void newTokenIsStoredThenBroadcastLocally() {
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Joining the broadcast extra and the stored gcm_id preference lets one assertion
                // check both: the token was written before the broadcast was heard.
                heard.add(intent.getStringExtra("token") + "/" + PreferenceManager.getDefaultSharedPreferences(context).getString("gcm_id", null));
            }
        }, new IntentFilter("registrationComplete"));
        service.onNewToken("tok-77");
        // Local broadcasts are delivered through the main looper, so it is idled before the
        // receiver's list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("tok-77/tok-77"), heard);
    }

    @Test
    public void notificationBodyIsPostedOnAppChannel() {
        TestSupport.loggedInAs("3", "Ravi Gate", "Security");
        List<Notification> posted = receiveBody("Guest Asha Verma is waiting");
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("TISB_CHANNEL_001", n.getChannelId());
        assertEquals("Visitor notifications", nm.getNotificationChannel("TISB_CHANNEL_001").getName().toString());
        assertEquals("Campus Visitor", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Guest Asha Verma is waiting", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // FLAG_AUTO_CANCEL makes the notification dismiss itself when tapped.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void dataMessagePostsItsJsonMessageAndNothingWhenNotJson() {
        TestSupport.loggedInAs("2", "Sanjay Rao", "Staff");
        // The data entry "message" holds JSON whose own "message" field is the text shown; a plain
        // string or JSON without that field posts nothing, as the next two lines check.
        List<Notification> posted = receive(null, Collections.singletonMap("message", "{\"message\":\"Invitation approved\"}"));
        assertEquals(1, posted.size());
        assertEquals("Invitation approved", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, receive(null, Collections.singletonMap("message", "Invitation approved")).size());
        assertEquals(0, receive(null, Collections.singletonMap("message", "{\"text\":\"Invitation approved\"}")).size());
    }

    @Test
    public void tapWhenLoggedInOpensListScreenOverHome() {
        TestSupport.loggedInAs("1", "Meera Iyer", "Manager");
        assertEquals(names(ManagerAppointmentsActivity.class, ManagerAppointmentsActivity.class), tapOpens(receiveBody("m").get(0)));
        TestSupport.loggedInAs("2", "Sanjay Rao", "staff");
        // The role is given in lower case here, and the staff screens are still expected.
        assertEquals(names(StaffDashboardActivity.class, StaffAppointmentsActivity.class), tapOpens(receiveBody("s").get(0)));
        TestSupport.loggedInAs("3", "Ravi Gate", "Security");
        assertEquals(names(DashboardActivity.class, NotificationActivity.class), tapOpens(receiveBody("g").get(0)));
    }

    @Test
    public void tapWhenLoggedOutOpensLogin() {
        TestSupport.loggedInAs("3", "Ravi Gate", "Security");
        // commit writes synchronously, so the service already sees the logged-out flag when the
        // next message arrives.
        PreferenceManager.getDefaultSharedPreferences(service).edit().putString("is_logged_in", "false").commit();
        List<String> opens = tapOpens(receiveBody("logged out").get(0));
        // Only the last intent, the one on top, is checked.
        assertEquals(LoginActivity.class.getName(), opens.get(opens.size() - 1));
    }

    @Test
    public void tapOnFirstRunOpensLoginAlone() throws Exception {
        // No loggedInAs call here, so the service finds no login at all.
        Notification n = receiveBody("first run").get(0);
        // send fires the PendingIntent for real, so the started activity can be compared with the
        // saved intents.
        n.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(names(LoginActivity.class), tapOpens(n));
    }
}
