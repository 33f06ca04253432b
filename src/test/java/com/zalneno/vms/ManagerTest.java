/*
 * Robolectric test of ManagerAppointmentsActivity, reached through the splash screen by a
 * signed-in manager, plus static helpers other tests import. The helpers post invitations and read
 * them back from the server, flatten list rows to "name|status", answer the latest AlertDialog,
 * switch the shadow network on or off and resolve view ids by name. The test covers paging,
 * confirmed approve and reject, an offline approve, a reload on restart and the exit prompt;
 * decide reads the list field, which the test sets first.
 */
package com.zalneno.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;
import com.zalneno.vms.activities.*;
import java.time.Duration;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The manager's guest invitations. Also holds helpers StaffTest shares. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    /**
     * Prefix of the row view ids; id(P + "name") and id(P + "status") resolve the full names at
     * runtime.
     */
    private static final String P = "list_item_manager_appointments_textView_";
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Signed in, the manager sees invitations ten a page, the next page appended on scrolling to
     * the end; approve and reject ask first, set the server's status (1 / 2) and reload from the
     * first page showing it; "No" changes nothing; approved offline (no reload), the emptied list
     * scrolls as empty; coming back reloads (no page twice); Back asks.
     */
    @Test
    public void managerPagesThroughInvitationsApprovesAndRejectsAfterAsking() throws Exception {
        // Posts twelve invitations named Mgr 01 to Mgr 12 with phones "93000000" + (10 + i), so i
        // = 1 gives "9300000011".
        for (int i = 1; i <= 12; i++) {
            invite("2", String.format("Mgr %02d", i), "93000000" + (10 + i));
        }
        TestSupport.loggedInAs("1", "Meera Iyer", "Manager");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // After the splash delay, nextStarted gives the intent the splash sent for a signed-in
        // manager, which builds the appointments screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        ActivityController<ManagerAppointmentsActivity> controller = Robolectric.buildActivity(ManagerAppointmentsActivity.class,
                TestSupport.nextStarted(splash)).setup();
        list = controller.get().findViewById(R.id.activity_manager_appointments_listView);
        // The adapter is set only once the first page has arrived.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Newest first, so page one holds Mgr 12 down to Mgr 03, and each name shows as ": " +
        // name.
        assertEquals(10, rows(list, P).size());
        assertEquals("[: Mgr 12|PENDING, : Mgr 11|PENDING]", rows(list, P).subList(0, 2).toString());
        assertEquals(": Mgr 03|PENDING", rows(list, P).get(9));
        // Selecting the last row loads the next page. With twelve invitations it appends Mgr 02
        // and Mgr 01, giving twelve rows.
        scrollToEnd(list);
        TestSupport.waitFor(() -> rows(list, P).size() > 10);
        assertEquals(": Mgr 01|PENDING", rows(list, P).get(11));

        // Mgr 02 can be clicked only because page two is loaded. After approval the list reloads
        // from the first page, so it shrinks back to ten rows.
        assertEquals("Are you sure you want to approve?", decide("Mgr 02", "approve", true)); // on page 2
        TestSupport.waitFor(() -> rows(list, P).size() == 10);
        assertEquals("Approved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Are you sure you want to reject?", decide("Mgr 11", "reject", true));
        TestSupport.waitFor(() -> rows(list, P).contains(": Mgr 11|REJECTED"));
        assertEquals(10, rows(list, P).size());
        assertEquals("Rejected successfully", ShadowToast.getTextOfLatestToast());
        // Answering No sends nothing, so no wait is needed and Mgr 12 stays pending.
        decide("Mgr 12", "approve", false);
        assertEquals(": Mgr 12|PENDING", rows(list, P).get(0));
        // Newest first: index 0 is Mgr 12 (0, pending), index 1 is Mgr 11 (2, rejected) and index
        // 10 is Mgr 02 (1, approved), which concatenate to "021".
        JSONArray held = invitations("", 12);
        assertEquals("021", held.getJSONObject(0).getString("status") + held.getJSONObject(1).getString("status")
                + held.getJSONObject(10).getString("status"));
        online(false);
        // Offline, the approve shows the toast and leaves the list with no rows. Scrolling by a
        // full height must not load a page into it.
        decide("Mgr 10", "approve", true);
        TestSupport.waitFor(() -> "No internet connection!".equals(ShadowToast.getTextOfLatestToast()));
        list.scrollListBy(list.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        // Turns the network back on so the reload on restart can reach the server.
        online(true);

        // A full pause-to-resume cycle triggers the reload. The loading dialog it shows is
        // captured, and the test waits until it hides, so exactly ten rows shows page one was not
        // appended twice.
        controller.pause().stop().restart().start().resume();
        final Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        assertEquals(10, rows(list, P).size());
        // The first Back, answered No, keeps the activity open; the second, answered Yes, finishes
        // it.
        controller.get().onBackPressed();
        assertEquals("Are you sure you want to exit?", answer(false));
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        answer(true);
        assertTrue(controller.get().isFinishing());
    }

    /** Clicks approve or reject on the row with that name, answers the question; gives it. */
    private String decide(String name, String word, boolean yes) {
        // setSelection scrolls each position into view, and the row is the child at its offset
        // from the first visible position. It stops at the first name that matches; if none
        // matches, nothing is clicked and answer reads whatever dialog was shown last.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (text(row, id(P + "name")).equals(": " + name)) {
                row.findViewById(id(P + word)).performClick();
                break;
            }
        }
        return answer(yes);
    }

    static String answer(boolean yes) {
        // Casts the latest dialog to the support AlertDialog, reads its message view, then clicks
        // the chosen button and runs the posted work.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String question = text(dialog.getWindow().getDecorView(), android.R.id.message);
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return question;
    }

    /** Sends an invitation as StaffInvitationActivity does. */
    static void invite(String userId, String name, String phone) throws Exception {
        // user_type is "0" and the other visit fields are fixed, so invitations differ only in
        // user, name and phone.
        TestSupport.post("guest_invitation", "user_id", userId, "user_type", "0", "visitor_name", name, "no_of_people", "2",
                "visiting_purpose", "Official", "relationship_to", "", "phone_no", phone, "arrival_date", "2027-03-05",
                "departure_date", "2027-03-06", "time_in", "10:00", "time_out", "12:30");
    }

    /** The server's newest invitations of that user ("" = all). */
    static JSONArray invitations(String userId, int count) throws Exception {
        // Asks for the range from 0 to count and returns the "guest_invitationList" array of the
        // reply.
        return TestSupport.post("guest_invitationList", "user_id", userId, "from", "0", "to", "" + count)
                .getJSONArray("guest_invitationList");
    }

    /** The list's rows as "name|status" (ids prefix + name, prefix + status). */
    static List<String> rows(ListView list, String prefix) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates every position, so rows scrolled off screen
            // are included too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, id(prefix + "name")) + "|" + text(row, id(prefix + "status")));
        }
        return rows;
    }

    /** Puts the device on its network (true) or off it (false). */
    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; otherwise a connected Wi-Fi NetworkInfo is
        // installed.
        shadowOf(cm).setActiveNetworkInfo(!on ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Scrolls the list to its last row, as a fling to the end does. */
    static void scrollToEnd(ListView list) {
        // Uses count - 1, so an empty adapter gives position -1.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int id(String name) {
        // getIdentifier returns 0 for an unknown name; text then finds no view and throws
        // NullPointerException.
        return org.robolectric.RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.zalneno.vms");
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
