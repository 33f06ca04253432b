package com.zalneno.vms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zalneno.vms.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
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
     * Drops LocalBroadcastManager's process-wide instance, which otherwise keeps the first test's
     * application and the receivers that earlier tests' activities registered and never removed.
     */
    public static void resetLocalBroadcasts() throws Exception {
        java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Points the app at another local server that answers every call with that code and body (a
     * reply the stub backend never gives); backToStub undoes it.
     */
    public static com.sun.net.httpserver.HttpServer serverAnswers(int code, String body) throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes("UTF-8");
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        urlBase("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    public static void backToStub(com.sun.net.httpserver.HttpServer server) throws Exception {
        urlBase(System.getProperty("vms.url"));
        server.stop(0);
    }

    private static void urlBase(String url) throws Exception {
        java.lang.reflect.Field field = com.zalneno.vms.utils.Singleton.class.getDeclaredField("urlBase");
        field.setAccessible(true);
        field.set(com.zalneno.vms.utils.Singleton.getInstance(), url);
    }

    /**
     * Posts form fields (key, value, key, value...) to the stub server's visitorapi/path, as the
     * app's calls do, and returns its JSON answer.
     */
    public static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vms.url") + "visitorapi/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * Drops FileProvider's process-wide cache of folder roots, which otherwise keeps the first
     * test's app folders (each test has its own), so the camera's Uri would not be made.
     */
    public static void resetFileProvider() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
