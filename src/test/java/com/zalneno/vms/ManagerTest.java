package com.zalneno.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.vms.activities.ManagerAppointmentsActivity;
import com.zalneno.vms.activities.SplashScreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 7, job 1: the manager's guest invitations. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** Sends a guest invitation as StaffInvitationActivity does (user "2" is the seeded staff). */
    static void invite(String userId, String name, String phone, String purpose) throws Exception {
        TestSupport.post("guest_invitation", "user_id", userId, "user_type", "0", "visitor_name", name,
                "no_of_people", "2", "visiting_purpose", purpose, "relationship_to", purpose.equals("Personal") ? "Friend" : "",
                "phone_no", phone, "arrival_date", "2027-03-05", "departure_date", "2027-03-06", "time_in", "10:00",
                "time_out", "12:30");
    }

    /** The server's status ("0", "1", "2") of the newest invitation with that visitor name. */
    static String serverStatus(String name) throws Exception {
        JSONArray all = new JSONObject(TestSupport.post("guest_invitationList", "user_id", "", "from", "0", "to", "100000"))
                .getJSONArray("guest_invitationList");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("visitor_name").equals(name)) {
                return all.getJSONObject(i).getString("status");
            }
        }
        return null;
    }

    /** The rows the list holds, as "name|status|purpose". */
    static List<String> rows(ListView list, int name, int status, int purpose) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, name) + "|" + text(row, status) + "|" + text(row, purpose));
        }
        return rows;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its last row, as a fling to the end does. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ManagerAppointmentsActivity screen;
    private ListView list;

    private List<String> rows() {
        return rows(list, R.id.list_item_manager_appointments_textView_name,
                R.id.list_item_manager_appointments_textView_status, R.id.list_item_manager_appointments_textView_purpose);
    }

    private void open(ManagerAppointmentsActivity activity) throws Exception {
        screen = activity;
        list = screen.findViewById(R.id.activity_manager_appointments_listView);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    /** Clicks the approve or reject word of the row with that name and answers the question. */
    private String decide(String name, int word, boolean yes) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (text(row, R.id.list_item_manager_appointments_textView_name).equals(": " + name)) {
                row.findViewById(word).performClick();
                break;
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String question = text(dialog.getWindow().getDecorView(), android.R.id.message);
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return question;
    }

    /**
     * Signed in as the manager, the app opens the invitations; approve and reject each ask first,
     * set the server's status (1 / 2) and reload the list showing it; "No" changes nothing; Back
     * asks before closing.
     */
    @Test
    public void managerApprovesAndRejectsInvitationsAfterAsking() throws Exception {
        invite("2", "Mgr Keep", "9200000003", "Personal");
        invite("2", "Mgr Reject", "9200000002", "Official");
        invite("2", "Mgr Approve", "9200000001", "Official");
        TestSupport.loggedInAs("1", "Meera Iyer", "Manager");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        open(Robolectric.buildActivity(ManagerAppointmentsActivity.class, TestSupport.nextStarted(splash)).setup().get());
        assertEquals(Arrays.asList(": Mgr Approve|PENDING|: Official", ": Mgr Reject|PENDING|: Official",
                ": Mgr Keep|PENDING|: Personal"), rows().subList(0, 3));

        assertEquals("Are you sure you want to approve?", decide("Mgr Approve", R.id.list_item_manager_appointments_textView_approve, true));
        TestSupport.waitFor(() -> "Approved successfully".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> rows().contains(": Mgr Approve|APPROVED|: Official"));
        assertEquals("Are you sure you want to reject?", decide("Mgr Reject", R.id.list_item_manager_appointments_textView_reject, true));
        TestSupport.waitFor(() -> rows().contains(": Mgr Reject|REJECTED|: Official"));
        assertEquals("Rejected successfully", ShadowToast.getTextOfLatestToast());
        decide("Mgr Keep", R.id.list_item_manager_appointments_textView_approve, false);
        assertEquals(Arrays.asList("1", "2", "0"), Arrays.asList(serverStatus("Mgr Approve"), serverStatus("Mgr Reject"),
                serverStatus("Mgr Keep")));
        assertEquals(": Mgr Keep|PENDING|: Personal", rows().get(2));

        screen.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", text(exit.getWindow().getDecorView(), android.R.id.message));
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /**
     * Ten rows a page, the next page appended when the list is scrolled to its end; a decision
     * reloads from the first page, and so does coming back to the screen (no rows twice).
     */
    @Test
    public void listPagesByTenAndReloadsFromTheFirstPage() throws Exception {
        for (int i = 1; i <= 12; i++) {
            invite("2", String.format("Page %02d", i), "93000000" + (10 + i), "Official");
        }
        TestSupport.loggedInAs("1", "Meera Iyer", "Manager");
        ActivityController<ManagerAppointmentsActivity> controller = Robolectric.buildActivity(ManagerAppointmentsActivity.class).setup();
        open(controller.get());
        assertEquals(10, rows().size());
        assertEquals(": Page 12|PENDING|: Official", rows().get(0));
        assertEquals(": Page 03|PENDING|: Official", rows().get(9));
        scrollToEnd(list);
        TestSupport.waitFor(() -> rows().size() > 10);
        assertEquals(": Page 02|PENDING|: Official", rows().get(10));
        assertEquals(": Page 01|PENDING|: Official", rows().get(11));

        decide("Page 01", R.id.list_item_manager_appointments_textView_approve, true);
        TestSupport.waitFor(() -> "1".equals(serverStatus("Page 01")) && rows().size() == 10);
        assertEquals(": Page 12|PENDING|: Official", rows().get(0));

        controller.pause().stop().restart().start().resume();
        final android.app.Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        assertEquals(10, rows().size());
        assertEquals(": Page 12|PENDING|: Official", rows().get(0));
    }
}
