package com.zalneno.vms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zalneno.vms.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;

/**
 * Test helpers: the stub backend (started once per test JVM, the app pointed at it through the
 * "vms.url" setting) and a wait that lets the app's background requests answer.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        if (System.getProperty("vms.url") == null) {
            int port = StubServer.start(0, "stubs/server/seed.txt");
            System.setProperty("vms.url", "http://127.0.0.1:" + port + "/");
        }
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /**
     * The next activity the given one started, or null.
     */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Stores what a login of that user writes.
     */
    public static void loggedInAs(String id, String name, String type) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", id).putString("user_name", name).putString("user_type", type)
                .putString("is_logged_in", "true").commit();
    }

    public static void grant(String... permissions) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(permissions);
    }

    /**
     * Posts a form to the stub server's visitorapi/ path named by call, as the app's own calls do (for example
     * save_appointment, check_in as dd-MM-yyyy HH:mm), and returns its JSON answer.
     */
    public static String post(String call, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(java.net.URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                System.getProperty("vms.url") + "visitorapi/" + call).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
