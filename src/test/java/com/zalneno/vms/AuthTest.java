/*
 * Robolectric tests for getting into and out of the app: splash routing by the stored login state,
 * the role picker, login for each user type, rejected input, login that waits for a push token,
 * and logout from each home. setUp brings up the test server and resets local broadcasts before
 * every test, and the tests share the default SharedPreferences the app writes. Helpers build
 * screens, type credentials and read the next started intent. Login finishes asynchronously, so
 * tests wait on isFinishing before checking what opened.
 */
package com.zalneno.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zalneno.vms.activities.DashboardActivity;
import com.zalneno.vms.activities.LoginActivity;
import com.zalneno.vms.activities.ManagerAppointmentsActivity;
import com.zalneno.vms.activities.SplashScreenActivity;
import com.zalneno.vms.activities.StaffDashboardActivity;
import com.zalneno.vms.activities.StaffInvitationActivity;
import com.zalneno.vms.activities.UserRollActivity;
import com.zalneno.vms.utils.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Splash routing, role choice, login (with and without a stored push token) and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /**
     * The same default preferences the app uses; tests seed and read is_logged_in, user_type,
     * gcm_id, user_id and user_name here.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Called before every test so each one can reach the server; the broadcast reset keeps
        // state from an earlier test from leaking in.
        TestSupport.startServer();
        TestSupport.resetLocalBroadcasts();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the splash screen and lets 3000 ms of main-looper time pass so its delayed routing
     * runs. It then checks that the splash closed itself and returns the screen it opened.
     */
    private static Intent splashRoute() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(splash.isFinishing());
        return TestSupport.nextStarted(splash);
    }

    private static void assertOpens(Class<?> cls, Intent intent) {
        // Checks only the target class; extras and flags are asserted separately where a test
        // needs them.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void splashSendsLoggedInUserToHomeOfType() {
        // The stored type is matched without regard to case, so "Manager", "staff" and "SECURITY"
        // all route to their homes. An unknown type such as "Visitor" goes to the role picker.
        TestSupport.loggedInAs("1", "Meera Iyer", "Manager");
        assertOpens(ManagerAppointmentsActivity.class, splashRoute());
        TestSupport.loggedInAs("2", "Sanjay Rao", "staff");
        assertOpens(StaffDashboardActivity.class, splashRoute());
        TestSupport.loggedInAs("3", "Ravi Gate", "SECURITY");
        assertOpens(DashboardActivity.class, splashRoute());
        TestSupport.loggedInAs("4", "Nobody", "Visitor");
        assertOpens(UserRollActivity.class, splashRoute());
    }

    @Test
    public void splashSendsLoggedOutUserToLoginWithStoredType() {
        TestSupport.loggedInAs("3", "Ravi Gate", "security");
        // commit writes at once, so the splash built next sees the flag.
        prefs.edit().putString("is_logged_in", "false").commit();
        Intent next = splashRoute();
        assertOpens(LoginActivity.class, next);
        // The stored "security" comes back capitalised as "Security" in the type extra.
        assertEquals("Security", next.getStringExtra("type"));
        // An empty stored type sends the user to the role picker instead of login.
        prefs.edit().putString("user_type", "").commit();
        assertOpens(UserRollActivity.class, splashRoute());
    }

    @Test
    public void roleTilesOpenLoginWithTypeOthersOpensInvitationBackAsksToExit() {
        UserRollActivity roll = Robolectric.buildActivity(UserRollActivity.class).setup().get();
        // tiles and types line up by index; each tile must open login with its own type.
        int[] tiles = {R.id.activity_user_roll_ll_manager, R.id.activity_user_roll_ll_staff, R.id.activity_user_roll_ll_security};
        String[] types = {"Manager", "Staff", "Security"};
        for (int i = 0; i < tiles.length; i++) {
            roll.findViewById(tiles[i]).performClick();
            Intent next = TestSupport.nextStarted(roll);
            assertOpens(LoginActivity.class, next);
            assertEquals(types[i], next.getStringExtra("type"));
        }
        // The fourth tile skips login and opens the invitation form.
        roll.findViewById(R.id.activity_user_roll_ll_others).performClick();
        assertOpens(StaffInvitationActivity.class, TestSupport.nextStarted(roll));

        roll.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Answering no closes the dialog and keeps the picker open; idle runs the click's queued
        // work before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        assertTrue(!roll.isFinishing());
        // A second Back, this time answered yes, finishes the picker.
        roll.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(roll.isFinishing());
    }

    /**
     * Opens login with the given type extra, as the role tiles do.
     */
    private static LoginActivity loginScreen(String type) {
        return Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    /**
     * Fills both fields and clicks Login; tests call it again on the same screen to retry or to
     * click twice.
     */
    private static void type(Activity a, String user, String password) {
        ((EditText) a.findViewById(R.id.activity_login_edittext_user_id)).setText(user);
        ((EditText) a.findViewById(R.id.activity_login_edittext_password)).setText(password);
        a.findViewById(R.id.activity_login_button_login).performClick();
    }

    @Test
    public void loginOfEachTypeSavesUserAndOpensItsHome() throws Exception {
        // A stored push token lets login go ahead at once instead of waiting for one.
        prefs.edit().putString("gcm_id", "token-1").commit();
        // Each row holds the user id and password, then the user_id, user_name and user_type
        // expected after login; homes holds the matching home at the same index.
        String[][] users = {{"9000000001", "manager123", "1", "Meera Iyer", "Manager"},
                {"9000000002", "staff123", "2", "Sanjay Rao", "Staff"},
                {"9000000003", "security123", "3", "Ravi Gate", "Security"}};
        Class<?>[] homes = {ManagerAppointmentsActivity.class, StaffDashboardActivity.class, DashboardActivity.class};
        for (int i = 0; i < users.length; i++) {
            final LoginActivity login = loginScreen(users[i][4]);
            // The screen header names the type the screen was opened with.
            assertEquals("Login: " + users[i][4], ((TextView) login.findViewById(R.id.activity_login_textView_login_type)).getText().toString());
            type(login, users[i][0], users[i][1]);
            // Login completes only after the server reply arrives, so the test waits for the
            // screen to finish before checking what it opened.
            TestSupport.waitFor(login::isFinishing);
            assertOpens(homes[i], TestSupport.nextStarted(login));
            assertEquals("Success", ShadowToast.getTextOfLatestToast());
            assertEquals(users[i][2], prefs.getString("user_id", null));
            assertEquals(users[i][3], prefs.getString("user_name", null));
            assertEquals(users[i][4], prefs.getString("user_type", null));
            assertEquals("true", prefs.getString("is_logged_in", null));
        }
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsServerMsgOnWrongPassword() throws Exception {
        prefs.edit().putString("gcm_id", "token-1").commit();
        LoginActivity login = loginScreen("Staff");
        // An empty user id is refused locally with a toast, and no request is sent.
        type(login, "", "staff123");
        assertEquals("Please enter your user id and password...", ShadowToast.getTextOfLatestToast());
        // A password of spaces counts as empty too: a second toast appears and no dialog, so no
        // request reached the server.
        type(login, "9000000002", "  ");
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());

        // A real user id with another user's password: the server's message shows in an
        // AlertDialog, the screen stays open, and is_logged_in is never written.
        type(login, "9000000002", "manager123");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Invalid username or password", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertTrue(!login.isFinishing());
        assertEquals(null, prefs.getString("is_logged_in", null));
    }

    @Test
    public void loginWithoutTokenWaitsForOnNewTokenThenLogsIn() throws Exception {
        // No gcm_id is stored, so this login has to wait for a token.
        final LoginActivity login = loginScreen("Security");
        type(login, "9000000003", "security123");
        // The sleep and the idle give a premature login time to show; none has happened, nothing
        // was started and no topic was subscribed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!login.isFinishing());
        assertNull(TestSupport.nextStarted(login));
        assertTrue(!FirebaseMessaging.getInstance().getSubscribedTopics().contains("global"));

        // The token arrives through the messaging service, and the waiting login then proceeds: it
        // subscribes to "global", stores the token as gcm_id and opens the security home.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-2");
        TestSupport.waitFor(login::isFinishing);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("global"));
        assertOpens(DashboardActivity.class, TestSupport.nextStarted(login));
        assertEquals("token-2", prefs.getString("gcm_id", null));
        assertEquals("true", prefs.getString("is_logged_in", null));
    }

    /**
     * Without a token, a login screen closed before the token comes logs nobody in, and Login
     * clicked twice on the next one logs in once.
     */
    @Test
    public void loginWaitingForTokenLogsInOnceAndNotAfterClose() throws Exception {
        ActivityController<LoginActivity> closed = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("type", "Security")).setup();
        type(closed.get(), "9000000003", "security123");
        // This screen is closed and destroyed while its login is still waiting for a token.
        closed.get().findViewById(R.id.activity_login_imageView_close).performClick();
        closed.pause().stop().destroy();
        final LoginActivity login = loginScreen("Security");
        type(login, "9000000003", "security123");
        // Login is clicked twice on the new screen before any token exists.
        type(login, "9000000003", "security123");
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-3");
        TestSupport.waitFor(login::isFinishing);
        // Extra time after the first finish, so that any second login, from the closed screen or
        // from the second click, would show up.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(DashboardActivity.class, TestSupport.nextStarted(login));
        // A second started screen here would mean the login ran twice.
        assertNull(TestSupport.nextStarted(login));
        assertEquals(1, ShadowToast.shownToastCount()); // one "Success"
    }

    @Test
    public void logoutFromEachHomeOpensLoginAndClearsFlag() {
        Class<?>[] homes = {DashboardActivity.class, ManagerAppointmentsActivity.class, StaffDashboardActivity.class};
        for (Class<?> home : homes) {
            // Each home is built directly, so the stored type need not match it; only the logout
            // path is checked.
            TestSupport.loggedInAs("9", "Someone", "Security");
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) home).setup().get();
            shadowOf(a).clickMenuItem(R.id.menu_logout);
            Intent next = TestSupport.nextStarted(a);
            assertOpens(LoginActivity.class, next);
            // Exactly these two flags, so login replaces the whole task.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
            assertTrue(a.isFinishing());
            // The flag becomes the string "false", which the splash reads as logged out.
            assertEquals("false", prefs.getString("is_logged_in", null));
        }
    }
}
