/*
 * Robolectric tests drive the staff side of the invitation flow against the stub backend. They
 * cover the guest invitation form's ordered checks and pickers, and the staff member's paged and
 * searchable list of their own invitations. Each test builds real activities, taps views found
 * through the F prefix, and runs the main looper until background requests answer. It then reads
 * back what the server holds through held. The field `screen` is shared by every helper, so each
 * test must set it before clicking or typing, and must set it again after a recreate.
 */
package com.zalneno.vms;

import static com.zalneno.vms.ManagerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import com.zalneno.vms.activities.*;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The staff's home, the guest invitation form, the staff's invitations. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    /**
     * Prefix put in front of every short field name given to click, type, pickDate and pickTime
     * before id() resolves it; "button_submit", for example, becomes
     * activity_staff_invitation_button_submit.
     */
    private static final String F = "activity_staff_invitation_";
    private Activity screen;

    /**
     * startServer sets vms.url only once per JVM, so invitations pile up across tests; that is why
     * the checks read the newest invitation rather than a count.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * From the staff home: a personal visit with picked dates and times (12:30 PM to 1:15 PM) is
     * sent, "Guest Invitation Letter" says so and Done closes the form; the server holds it in its
     * formats, and the manager's list shows it pending.
     */
    @Test
    public void invitationFromStaffHomeIsSentAndShownPendingToManager() throws Exception {
        screen = fromStaffHome(R.id.activity_staff_dashboard_ll_invitation, StaffInvitationActivity.class);
        type("editText_visitor_name", "Inv Cousin");
        type("editText_no_people", "3");
        click("radio_button_personal");
        type("editText_relationship", "Cousin");
        type("editText_phone", "9500000001");
        // Arrival is three days ahead and departure one day later; both are recorded as yyyy-MM-dd
        // and joined with "|" to match how held lays out the server's arrival_date and
        // departure_date.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        pickDate("editText_pp_arrival", day);
        String dates = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickDate("editText_pp_departure", day);
        dates += "|" + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // The fields show 12-hour text ("1:15 PM" for 13:15), while the server holds 24-hour
        // "12:30" and "13:15", as the held check below expects.
        assertEquals("12:30 PM", pickTime("editText_time_in", 12, 30));
        assertEquals("1:15 PM", pickTime("editText_time_out", 13, 15));
        click("button_submit");
        // Submitting goes through a background request, so the looper must keep running until the
        // result dialog appears.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("Guest Invitation Letter", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alertTitle));
        assertEquals("Your invitation has been submit successfully. Guest will receive SMS once manager approved", answer(true));
        assertTrue(screen.isFinishing());
        // Reads user 2's newest invitation; status "0" is the one the manager's list below must
        // show as PENDING.
        assertEquals("Inv Cousin|3|Personal|Cousin|9500000001|" + dates + "|12:30|13:15|0|Sanjay Rao", held("2",
                "visitor_name,no_of_people,visiting_purpose,relationship_to,phone_no,arrival_date,departure_date,time_in,time_out,status,request_by"));

        TestSupport.loggedInAs("1", "Meera Iyer", "Manager");
        screen = Robolectric.buildActivity(ManagerAppointmentsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.activity_manager_appointments_listView);
        // The adapter is set only after the list's request answers, so waiting on it avoids
        // reading an empty list.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(": Inv Cousin|PENDING", rows(list, "list_item_manager_appointments_textView_").get(0));
    }

    /**
     * From "Others" on the role screen (no sign-in): the checks run in order with their toasts;
     * departure wants an arrival and opens no earlier; Official hides the relationship; times show
     * in 12-hour form, and time out must differ from and follow time in; then it is sent as a guest's.
     */
    @Test
    public void invitationChecksRunInOrder() throws Exception {
        UserRollActivity roles = Robolectric.buildActivity(UserRollActivity.class).setup().get();
        roles.findViewById(R.id.activity_user_roll_ll_others).performClick();
        // The form is built from the intent the role screen started, so it runs with no sign-in;
        // such an invitation is held with request_by "Guest".
        screen = Robolectric.buildActivity(StaffInvitationActivity.class, TestSupport.nextStarted(roles)).setup().get();
        // Triples of (toast expected on submit, field, text to type or null to click). Picking
        // Official drops the relationship check, so "Enter Mobile Number" is expected twice, and
        // the six-digit "950000" gives the 10-digit toast. The last triple taps departure with no
        // arrival set.
        String[] steps = {"Enter Visitor Name", "editText_visitor_name", "Inv Others",
                "Enter Number of Visitor", "editText_no_people", "1",
                "Please choose purpose of meeting", "radio_button_personal", null,
                "Enter Relationship", "editText_relationship", "Friend",
                "Enter Mobile Number", "radio_button_official", null,
                "Enter Mobile Number", "editText_phone", "950000",
                "Enter Valid 10 Digit Mobile Number", "editText_phone", "9500000002",
                "Enter Proposed Date of Arrival", "editText_pp_departure", null};
        for (int i = 0; i < steps.length; i += 3) {
            assertEquals(steps[i], submit());
            if (steps[i + 2] == null) {
                click(steps[i + 1]);
            } else {
                type(steps[i + 1], steps[i + 2]);
            }
        }
        assertEquals("Select Arrival Date First", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(id(F + "editText_relationship")).getVisibility());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 5);
        String arrival = pickDate("editText_pp_arrival", day);
        assertEquals("Enter Proposed Date of Departure", submit());
        assertEquals(arrival, pickDate("editText_pp_departure", null)); // opens on today, held at arrival
        assertEquals("Enter Time in", submit());
        assertEquals("2:05 PM", pickTime("editText_time_in", 14, 5));
        assertEquals("Enter Time out", submit());
        // Quads of (hour, minute, shown text, expected toast). 14:05 equals time in, so it gets
        // the "not same" toast. 9:30, 0:00 (shown "12:00 AM") and 12:00 (shown "12:00 PM") all
        // come before 14:05, and the empty toast slots are replaced by "must be greater" in the
        // loop.
        String[] outs = {"14", "5", "2:05 PM", "Time in and Time out should not be same", "9", "30", "9:30 AM", "",
                "0", "0", "12:00 AM", "", "12", "0", "12:00 PM", ""};
        for (int i = 0; i < outs.length; i += 4) {
            assertEquals(outs[i + 2], pickTime("editText_time_out", Integer.parseInt(outs[i]), Integer.parseInt(outs[i + 1])));
            assertEquals(i == 0 ? outs[3] : "Time out must be greater than time in", submit());
        }
        // One minute after time in, which passes the last check.
        pickTime("editText_time_out", 14, 6);
        click("button_submit");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        // The user id is empty because the form ran without a login; relationship_to is empty
        // because Official hides that field.
        assertEquals("Inv Others|Official||Guest|14:05|14:06",
                held("", "visitor_name,visiting_purpose,relationship_to,request_by,time_in,time_out"));
    }

    /**
     * An arrival moved past the picked departure clears the departure; what was picked outlives
     * the form being recreated (a rotation) and is sent.
     */
    @Test
    public void invitationDepartureFollowsArrivalAndPicksOutliveRotation() throws Exception {
        // The controller is kept so the activity can be recreated later, as a rotation would.
        ActivityController<StaffInvitationActivity> form = Robolectric.buildActivity(StaffInvitationActivity.class).setup();
        screen = form.get();
        type("editText_visitor_name", "Inv Rotated");
        type("editText_no_people", "2");
        click("radio_button_official");
        type("editText_phone", "9500000003");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        pickDate("editText_pp_arrival", day);
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickDate("editText_pp_departure", day);
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Arrival moves from day+3 to day+5, past the picked departure of day+4, so the departure
        // is cleared and the next submit asks for it again.
        pickDate("editText_pp_arrival", day);
        assertEquals("Enter Proposed Date of Departure", submit());
        String dates = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 2);
        pickDate("editText_pp_departure", day);
        dates += "|" + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        pickTime("editText_time_in", 9, 0);
        pickTime("editText_time_out", 10, 30);
        // After recreate the old activity is gone; screen must point at the new one because every
        // helper reads from it.
        screen = form.recreate().get();
        click("button_submit");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        // Times come back zero-padded in 24-hour form, so 9:00 is held as "09:00".
        assertEquals("Inv Rotated|Official|" + dates + "|09:00|10:30",
                held("", "visitor_name,visiting_purpose,arrival_date,departure_date,time_in,time_out"));
    }

    /**
     * The staff home opens the staff member's own invitations, ten a page with their status, the
     * next page on scrolling to the end (again, after an end reached offline); the search keeps rows whose name (any case) or mobile
     * holds the text.
     */
    @Test
    public void staffAppointmentsListOwnInvitationsPagedAndSearchable() throws Exception {
        // An invitation by user 1 that must never show in staff user 2's list.
        invite("1", "Not Staffs", "9600000099");
        for (int i = 1; i <= 12; i++) {
            // Names are zero-padded so rows sort and match searches predictably; the phones run
            // from 9600000011 to 9600000022.
            invite("2", String.format("Staff Row %02d", i), "96000000" + (10 + i));
        }
        for (int i = 0; i < 2; i++) {
            // Status "1" goes to the newest row and "2" to the next, which the check below expects
            // to read Row 12 APPROVED and Row 11 REJECTED.
            TestSupport.post("updateGuestStatus", "id", invitations("2", 2).getJSONObject(i).getString("id"), "status", "" + (i + 1));
        }
        screen = fromStaffHome(R.id.activity_staff_dashboard_ll_appointments, StaffAppointmentsActivity.class);
        ListView list = screen.findViewById(R.id.activity_staff_appointments_listView);
        String p = "list_item_staff_appointments_textView_";
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(10, rows(list, p).size());
        assertEquals("[: Staff Row 12|APPROVED, : Staff Row 11|REJECTED, : Staff Row 10|PENDING]",
                rows(list, p).subList(0, 3).toString());
        // While offline, reaching the end gives the network toast and adds no rows. The selection
        // is then reset to the top so that scrolling reaches the end anew once online.
        online(false);
        scrollToEnd(list);
        assertEquals("Network connection unavailable! Please check your network connection...", ShadowToast.getTextOfLatestToast());
        online(true);
        list.setSelection(0);
        scrollToEnd(list);
        TestSupport.waitFor(() -> rows(list, p).size() > 10);
        // Index 11 is the twelfth row, the oldest staff invitation, Row 01.
        assertEquals(": Staff Row 01|PENDING", rows(list, p).get(11));
        assertFalse(rows(list, p).toString().contains("Not Staffs"));

        screen.findViewById(R.id.action_search).performClick();
        // The looper must run after the search tap before search_src_text can be found and edited.
        shadowOf(Looper.getMainLooper()).idle();
        // Lower-case text also matches, showing that the name match ignores case.
        search("staff row 0"); // Staff Row 01 to 09
        TestSupport.waitFor(() -> rows(list, p).size() == 9);
        // Matches the mobiles 9600000020, 9600000021 and 9600000022.
        search("960000002"); // mobiles 9600000020 to 22
        TestSupport.waitFor(() -> rows(list, p).size() == 3);
        search("");
        TestSupport.waitFor(() -> rows(list, p).size() > 10);
    }

    /**
     * A first page whose second row lacks a field keeps the first row but makes no list; typing a
     * search then filters nothing instead of failing.
     */
    @Test
    public void searchAfterFirstPageWithIncompleteRow() throws Exception {
        // A full first row with every key set to "1"; the second row carries only an id.
        JSONObject row = new JSONObject();
        for (String key : ("id,visitor_name,no_of_people,relationship_to,phone_no,arrival_date,departure_date,time_in,"
                + "time_out,gstatus,status,request_by,visiting_purpose").split(",")) {
            row.put(key, "1");
        }
        // The fixed reply replaces the stub backend; the finally block restores it even when an
        // assertion fails, so later tests reach the stub again.
        HttpServer server = TestSupport.serverAnswers(200, new JSONObject().put("status", "yes").put("guest_invitationList",
                new JSONArray().put(row).put(new JSONObject().put("id", "2"))).toString());
        try {
            TestSupport.loggedInAs("2", "Sanjay Rao", "Staff");
            screen = Robolectric.buildActivity(StaffAppointmentsActivity.class).setup().get();
            // The loading dialog is captured first so the wait can tell when the request has
            // finished.
            Dialog loading = ShadowDialog.getLatestDialog();
            TestSupport.waitFor(() -> !loading.isShowing());
            screen.findViewById(R.id.action_search).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            search("1");
            assertNull(((ListView) screen.findViewById(R.id.activity_staff_appointments_listView)).getAdapter());
        } finally {
            TestSupport.backToStub(server);
        }
    }

    /** Signed in as staff, the app opens the staff home; that tile opens the screen. */
    private Activity fromStaffHome(int tile, Class<? extends Activity> opened) {
        TestSupport.loggedInAs("2", "Sanjay Rao", "Staff");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Moves the main looper three seconds on before reading what the splash screen started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Activity home = Robolectric.buildActivity(StaffDashboardActivity.class, TestSupport.nextStarted(splash)).setup().get();
        home.findViewById(tile).performClick();
        return Robolectric.buildActivity(opened, TestSupport.nextStarted(home)).setup().get();
    }

    /** Those fields of the user's newest invitation on the server. */
    private static String held(String userId, String keys) throws Exception {
        // getString throws when a key is missing, so a field the server leaves out fails the test
        // instead of printing blank.
        JSONObject newest = invitations(userId, 1).getJSONObject(0);
        StringBuilder values = new StringBuilder();
        for (String key : keys.split(",")) {
            values.append(values.length() == 0 ? "" : "|").append(newest.getString(key));
        }
        return values.toString();
    }

    /** Sets the picker to that day (null: the one it opens on); gives the field's text. */
    private String pickDate(String field, Calendar day) {
        click(field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        if (day != null) {
            dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        // A null day keeps whatever date the picker opened on, which the departure check relies
        // on.
        return ok(dialog, field);
    }

    /**
     * Opens the field's time picker, sets a 24-hour time, confirms it and returns the field's
     * text; for example, 13 and 15 give "1:15 PM".
     */
    private String pickTime(String field, int hour, int minute) {
        click(field);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        return ok(dialog, field);
    }

    private String ok(AlertDialog dialog, String field) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the picker's listener write the field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(screen.getWindow().getDecorView(), id(F + field));
    }

    /**
     * Typing into the search view's query field starts the list's filter; callers wait for the row
     * count afterwards.
     */
    private void search(String text) {
        ((TextView) screen.findViewById(R.id.search_src_text)).setText(text);
    }

    private String submit() {
        click("button_submit");
        // If a submit shows no new toast, this returns the previous one; the step tables rely on
        // each submit showing a toast.
        return ShadowToast.getTextOfLatestToast();
    }

    private void click(String name) {
        screen.findViewById(id(F + name)).performClick();
    }

    private void type(String name, String text) {
        ((TextView) screen.findViewById(id(F + name))).setText(text);
    }
}
