/*
 * Runs the security desk's jobs end to end under Robolectric. setUp starts the test server, logs
 * in as Security, shifts the default time zone, enables Bluetooth, builds DashboardActivity and
 * waits for its lookup dialogs to close. Each test books data on the server through
 * TestSupport.post (appointment, invitation). It then opens a screen by clicking a tile and
 * building the activity from the intent the dashboard started (open). Finally it reads list rows,
 * answers dialogs, picks a printer and reads the printed bytes. tearDown puts back the time zone,
 * and restores the server if a test replaced it through mOther.
 */
package com.zalneno.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.Result;
import com.zalneno.vms.activities.DashboardActivity;
import com.zalneno.vms.activities.DeviceListActivity;
import com.zalneno.vms.activities.MainActivity;
import com.zalneno.vms.activities.NotificationActivity;
import com.zalneno.vms.activities.PendingCheckOutsActivity;
import com.zalneno.vms.activities.PriorActivity;
import com.zalneno.vms.activities.SimpleScannerActivity;
import com.zalneno.vms.activities.TodayVisitorsActivity;
import com.zalneno.vms.activities.VisitorsActivity;
import com.zalneno.vms.models.ToMeetBean;
import com.zalneno.vms.models.VisitorTypeBean;
import com.zalneno.vms.utils.DatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The security desk's jobs, each started from the dashboard's tile against the stub server. The
 * desk runs in the afternoon (a time zone where it is past 13:00 now), so a checkout time written
 * on a 12-hour clock shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityDeskTest {

    /**
     * Static, so it keeps counting across the tests of a run and no two unique names repeat.
     */
    private static int sCount;
    private TimeZone mZone;
    private DashboardActivity mDash;
    private HttpServer mOther;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.loggedInAs("3", "Ravi Gate", "Security");
        mZone = TimeZone.getDefault();
        // Makes the local hour 14 whatever the UTC hour: at UTC 09 the offset is 5 and the zone
        // "GMT+05:00", at UTC 20 the offset is -6 and the zone "GMT-06:00"; %+03d always writes a
        // sign and two digits.
        int offset = 14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        // Bluetooth starts on, so screens go straight to the device list when printing; the
        // Bluetooth-prompt test turns it off first.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mDash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The dashboard's lookup chain shows loading dialogs; waiting here keeps later clicks from
        // overlapping it.
        waitForLookups();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(mZone);
        // Set only by tests that swapped in a server with a canned answer.
        if (mOther != null) {
            TestSupport.backToStub(mOther);
        }
    }

    // ---- jobs ----

    @Test
    public void visitorsTileListsTodaysMeetingsWithPhoneOrDesignation() throws Exception {
        String a = unique("Asha"), b = unique("Bala");
        // Employee "1" is met with a phone number, employee "4" (Reception) without one.
        JSONObject ra = appointment(a, "1", "AdHoc");
        appointment(b, "4", "Fresh");
        ListView list = list(open(R.id.activity_dashboard_ll_visitors, VisitorsActivity.class), R.id.activity_visitors_listView);
        View row = row(list, R.id.list_item_textView_visitor_name, a);
        // Phone and designation share one format: name, then the value inside "( )" with spaces.
        assertEquals("To Meet: Meera Iyer( 9876500001 )", text(row, R.id.list_item_textView_meet));
        assertEquals("Appt No: " + ra.getString("ref_no"), text(row, R.id.list_item_visitor_appointment_id));
        // Reception has no phone, so its designation is shown.
        assertEquals("To Meet: Reception( Front Desk )", text(row(list, R.id.list_item_textView_visitor_name, b), R.id.list_item_textView_meet));
    }

    @Test
    public void todayTileSearchesAndPrintsAWalkInPassThroughTheDeviceList() throws Exception {
        String name = unique("Chitra");
        JSONObject r = appointment(name, "4", "AdHoc");
        // A second Chitra shares the name prefix, so a name search would match two rows; searching
        // the lower-cased ref_no narrows it to one and shows that the search ignores case.
        appointment(unique("Chitra"), "1", "Fresh");
        TodayVisitorsActivity today = open(R.id.activity_dashboard_ll_today, TodayVisitorsActivity.class);
        ListView list = list(today, R.id.activity_today_visitors_listView);
        View row = search(today, list, r.getString("ref_no").toLowerCase());
        assertEquals(": " + name, text(row, R.id.list_item_today_visitor_textView_name));

        row.findViewById(R.id.list_item_today_visitor_textView_print_pass).performClick();
        assertEquals("Are you sure you want to take a print for " + r.getString("ref_no") + " ?", confirm());
        // The printer is not yet connected, so the device list is expected first.
        pickPrinter(today);
        String pass = printed();
        assertTrue(pass, pass.contains("Name: " + name));
        assertTrue(pass, pass.contains("Ref No: " + r.getString("ref_no")));
        // The booking's type AdHoc is printed as "Walk-in".
        assertTrue(pass, pass.contains("Meeting Type: Walk-in"));
        assertTrue(pass, pass.contains("To Meet: Reception (Front Desk)"));
        // Advancing the clock five seconds lets the screen's delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(today.isFinishing());
    }

    @Test
    public void pendingTileSearchesAndChecksOutByHand() throws Exception {
        String name = unique("Dev");
        JSONObject r = appointment(name, "2", "AdHoc");
        PendingCheckOutsActivity pending = open(R.id.activity_dashboard_ll_pending_checkouts, PendingCheckOutsActivity.class);
        ListView list = list(pending, R.id.activity_pending_checkouts_listView);
        // The name is searched upper-cased, another case the filter must match.
        View row = search(pending, list, name.toUpperCase());
        // The reload after a checkout sets a new adapter, so a change of identity marks the reload
        // finished.
        final Object before = list.getAdapter();
        row.findViewById(R.id.list_item_pending_textView_manual_checkout).performClick();
        assertEquals("Are you sure you want to checkout " + r.getString("ref_no") + " manually ?", confirm());
        TestSupport.waitFor(() -> list.getAdapter() != before);
        assertEquals("Manual checkout success", ShadowToast.getTextOfLatestToast());
        // find returns null once the reloaded list no longer holds the visitor.
        assertNull(find(list, R.id.list_item_pending_textView_name, ": " + name));
        assertCheckedOutNow(r);
    }

    @Test
    public void notificationTileListsInvitationsWithStatusAndSearches() throws Exception {
        String p = unique("Esha"), a = unique("Esha"), j = unique("Farid");
        // The phone numbers share "93" plus up to seven digits, and suffixes 1, 2 and 3 make them
        // distinct, so searching the number ending in 2 leaves a single row.
        String phone = "93" + System.nanoTime() % 10000000;
        invitation(p, phone + "1", null);
        // Status "1" is shown as APPROVED, "2" as REJECTED and no update as PENDING.
        invitation(a, phone + "2", "1");
        invitation(j, phone + "3", "2");
        NotificationActivity notes = open(R.id.activity_dashboard_ll_notification, NotificationActivity.class);
        ListView list = list(notes, R.id.activity_notification_listView);
        assertEquals("PENDING", text(row(list, R.id.list_item_manager_appointments_textView_name, ": " + p), R.id.list_item_manager_appointments_textView_status));
        assertEquals("APPROVED", text(row(list, R.id.list_item_manager_appointments_textView_name, ": " + a), R.id.list_item_manager_appointments_textView_status));
        assertEquals("REJECTED", text(row(list, R.id.list_item_manager_appointments_textView_name, ": " + j), R.id.list_item_manager_appointments_textView_status));
        assertEquals(": " + j, text(search(notes, list, j.toLowerCase()), R.id.list_item_manager_appointments_textView_name));
        assertEquals(": " + a, text(search(notes, list, phone + "2"), R.id.list_item_manager_appointments_textView_name));
    }

    @Test
    public void searchBoxOpensThePriorScreenThatPrintsThePassAndCloses() throws Exception {
        String name = unique("Gita");
        JSONObject r = appointment(name, "4", "Fresh");
        EditText box = mDash.findViewById(R.id.activity_dashboard_editText_appointment_id);
        // The number is padded with spaces, which the search must trim; the box is emptied once
        // the prior screen starts.
        box.setText(" " + r.getString("ref_no") + " ");
        mDash.findViewById(R.id.activity_dashboard_ll_search).performClick();
        // The lookup runs on the server before the screen starts, so the test polls for it.
        TestSupport.waitFor(() -> shadowOf(mDash).peekNextStartedActivity() != null);
        Intent intent = TestSupport.nextStarted(mDash);
        assertEquals(PriorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", box.getText().toString());

        PriorActivity prior = Robolectric.buildActivity(PriorActivity.class, intent).setup().get();
        assertEquals(name, text(prior, R.id.activity_prior_appointment_editText_name));
        assertEquals("Reception (Front Desk)", text(prior, R.id.activity_prior_appointment_editText_meet));
        prior.findViewById(R.id.activity_prior_appointment_button_submit).performClick();
        pickPrinter(prior);
        String pass = printed();
        assertTrue(pass, pass.contains("Name: " + name));
        assertTrue(pass, pass.contains("Ref No: " + r.getString("ref_no")));
        // Unlike AdHoc, the type Fresh is printed as booked.
        assertTrue(pass, pass.contains("Meeting Type: Fresh"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(prior.isFinishing());
    }

    @Test
    public void checkoutTileScansAPassOnceAndRefusesTheSecondScan() throws Exception {
        JSONObject r = appointment(unique("Hari"), "1", "AdHoc");
        mDash.findViewById(R.id.activity_dashboard_ll_checkout).performClick();
        // The first tap has no camera permission, so it only toasts.
        assertEquals("Enable camera permission", ShadowToast.getTextOfLatestToast());
        TestSupport.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand with request code 3, after which the scanner
        // screen is started.
        mDash.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent intent = TestSupport.nextStarted(mDash);
        assertEquals(SimpleScannerActivity.class.getName(), intent.getComponent().getClassName());
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, intent).setup().get();

        // A pass code is the appointment_id, a dash and the ref_no, e.g. "57-R1234".
        String pass = r.getString("appointment_id") + "-" + r.getString("ref_no");
        scanner.handleResult(new Result(pass, null, null, null));
        assertEquals("Ref No: " + r.getString("ref_no"), text(checkoutDialog(), R.id.dialog_box_check_out_code));
        assertCheckedOutNow(r);
        // After three seconds the same pass is scanned again, and the server's answer for a
        // visitor already out is expected as a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        scanner.handleResult(new Result(pass, null, null, null));
        TestSupport.waitFor(() -> "Visitor already checked out".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void barcodeReaderScreenChecksOutAScannedPass() throws Exception {
        JSONObject r = appointment(unique("Indu"), "5", "AdHoc");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Barcode barcode = new Barcode();
        barcode.displayValue = r.getString("appointment_id") + "-" + r.getString("ref_no");
        main.onScanned(barcode);
        checkoutDialog();
        assertCheckedOutNow(r);
        // Two seconds on, the reader screen has closed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(main.isFinishing());
    }

    @Test
    public void dashboardRefreshesTheLookupCacheWithoutDuplicates() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        waitForLookups();
        // A stale visitor type is added before a second dashboard refreshes the cache; the
        // expected list then holds only the server's four types, once each, though setUp's
        // dashboard already loaded them.
        db.insertVisitorType("99", "Stale");
        Robolectric.buildActivity(DashboardActivity.class).setup();
        waitForLookups();
        List<String> types = new ArrayList<>();
        for (VisitorTypeBean t : db.getVisitorType()) {
            types.add(t.getId() + " " + t.getName());
        }
        assertEquals("[1 Guest, 2 Vendor, 3 Courier, 4 Contractor]", types.toString());
        List<String> people = new ArrayList<>();
        for (ToMeetBean p : db.getToMeet()) {
            people.add(p.getName() + " (" + p.getDesignation() + ")");
        }
        assertEquals(4, people.size());
        assertTrue(people.toString(), people.contains("Reception (Front Desk)"));
        assertEquals(4, db.getPurpose().size());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void visitorsOfAManagerAreOnlyTheirOwnMeetings() throws Exception {
        String mine = unique("Jaya"), other = unique("Kiran");
        // Both are booked before the login switches, so the server holds both visits and only
        // employee 1's may be listed.
        appointment(mine, "1", "AdHoc");
        appointment(other, "2", "AdHoc");
        TestSupport.loggedInAs("1", "Meera Iyer", "Manager");
        ListView list = list(open(R.id.activity_dashboard_ll_visitors, VisitorsActivity.class), R.id.activity_visitors_listView);
        row(list, R.id.list_item_textView_visitor_name, mine);
        assertNull(find(list, R.id.list_item_textView_visitor_name, other));
    }

    @Test
    public void todayPassKeepsOtherMeetingTypesAndPrintsStraightAwayOnceConnected() throws Exception {
        String first = unique("Lata"), second = unique("Lata");
        // The type is given in lower case and still prints as "Walk-in"; "Future" prints as
        // booked.
        appointment(first, "1", "adhoc");
        appointment(second, "5", "Future");
        TodayVisitorsActivity today = open(R.id.activity_dashboard_ll_today, TodayVisitorsActivity.class);
        ListView list = list(today, R.id.activity_today_visitors_listView);
        search(today, list, first).findViewById(R.id.list_item_today_visitor_textView_print_pass).performClick();
        confirm();
        pickPrinter(today);
        assertTrue(printed().contains("Meeting Type: Walk-in"));

        // The empty query shows everyone again; the printer is still connected.
        SearchView view = searchView(today);
        // Clearing the query must bring back the full list, so the second visitor can be found
        // without another search.
        view.setQuery("", false);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 1);
        row(list, R.id.list_item_today_visitor_textView_name, ": " + second)
                .findViewById(R.id.list_item_today_visitor_textView_print_pass).performClick();
        confirm();
        // The printer from the first pass is still linked, so printing starts without the device
        // list.
        String pass = printed(); // no device list this time
        assertTrue(pass, pass.contains("Name: " + second));
        assertTrue(pass, pass.contains("Meeting Type: Future"));
        // Employee "5" is Priya Nair, HR Manager.
        assertTrue(pass, pass.contains("To Meet: Priya Nair (HR Manager)"));
    }

    @Test
    public void manualCheckoutOfSomeoneAlreadyOutShowsTheServersMsg() throws Exception {
        String name = unique("Mohan");
        JSONObject r = appointment(name, "1", "AdHoc");
        PendingCheckOutsActivity pending = open(R.id.activity_dashboard_ll_pending_checkouts, PendingCheckOutsActivity.class);
        ListView list = list(pending, R.id.activity_pending_checkouts_listView);
        View row = row(list, R.id.list_item_pending_textView_name, ": " + name);
        // Meanwhile the pass is scanned at the gate.
        TestSupport.post("checkout", "appointment_id", r.getString("appointment_id") + "-" + r.getString("ref_no"), "check_out", now());
        Object before = list.getAdapter();
        row.findViewById(R.id.list_item_pending_textView_manual_checkout).performClick();
        confirm();
        TestSupport.waitFor(() -> "Visitor already checked out".equals(ShadowToast.getTextOfLatestToast()));
        // The same adapter shows that the list was not reloaded after the refused checkout.
        assertSame(before, list.getAdapter());
    }

    @Test
    public void searchBoxShowsTheServersMsgForAnUnknownNumberAndAsksForAnEmptyOne() throws Exception {
        EditText box = mDash.findViewById(R.id.activity_dashboard_editText_appointment_id);
        // Spaces only count as empty, so the screen asks for a number instead of calling the
        // server.
        box.setText("   ");
        mDash.findViewById(R.id.activity_dashboard_ll_search).performClick();
        assertEquals("Enter appointment number", ShadowToast.getTextOfLatestToast());
        box.setText("R99999");
        mDash.findViewById(R.id.activity_dashboard_ll_search).performClick();
        TestSupport.waitFor(() -> "No appointment found with number R99999".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown number stays in the box and no screen starts.
        assertEquals("R99999", box.getText().toString());
        assertNull(shadowOf(mDash).getNextStartedActivity());
    }

    @Test
    public void pendingListThatFailsToLoadSaysSo() throws Exception {
        // Swaps in a server that answers every call with HTTP 500; tearDown restores the stub.
        mOther = TestSupport.serverAnswers(500, "Internal Server Error");
        open(R.id.activity_dashboard_ll_pending_checkouts, PendingCheckOutsActivity.class);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("The server could not be found. Please try again after some time!!",
                text(ShadowDialog.getLatestDialog(), android.R.id.message));
    }

    /** The notifications and today's visitors: a list whose second entry lacks fields is searched. */
    @Test
    public void searchAfterAListWithAnIncompleteEntryDoesNotCrash() throws Exception {
        // Every field the two lists read is set to "1", plus a date in the form the app parses;
        // the second entry has only an id.
        JSONObject whole = new JSONObject();
        for (String key : ("id,visitor_name,no_of_people,relationship_to,phone_no,arrival_date,departure_date,time_in,time_out,"
                + "gstatus,status,request_by,visiting_purpose,appointment_no,name,purpose,to_meet,designation,address,"
                + "id_number,visitor_type,appointment_type").split(",")) {
            whole.put(key, "1");
        }
        whole.put("appointment_date", "17-12-2026 10:00");
        String rows = "[" + whole + ",{\"id\":\"2\"}]";
        // The same two-entry array is served as both the notification list and the visitor list.
        mOther = TestSupport.serverAnswers(200, "{\"status\":\"yes\",\"notifyList\":" + rows + ",\"visitorList\":" + rows + "}");
        NotificationActivity notes = open(R.id.activity_dashboard_ll_notification, NotificationActivity.class);
        TestSupport.waitFor(() -> "Something went wrong at server side".equals(ShadowToast.getTextOfLatestToast()));
        searchView(notes).setQuery("1", false);
        // After the failed load the search on "1" must leave the list without an adapter rather
        // than throw.
        assertNull(((ListView) notes.findViewById(R.id.activity_notification_listView)).getAdapter());
        ShadowToast.reset();
        TodayVisitorsActivity today = open(R.id.activity_dashboard_ll_today, TodayVisitorsActivity.class);
        TestSupport.waitFor(() -> "Something went wrong at server side".equals(ShadowToast.getTextOfLatestToast()));
        searchView(today).setQuery("1", false);
        assertNull(((ListView) today.findViewById(R.id.activity_today_visitors_listView)).getAdapter());
    }

    @Test
    public void scannerOfflineAlertsAndKeepsScanning() throws Exception {
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class).setup().get();
        ZXingScannerView view = (ZXingScannerView) ((ViewGroup) scanner.findViewById(R.id.content_frame)).getChildAt(0);
        // A null active network makes the scanner treat itself as offline.
        shadowOf((ConnectivityManager) scanner.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The view hands over one result and takes no more until resumeCameraPreview.
        view.setResultHandler(null);
        scanner.handleResult(new Result("1-R1", null, null, null));
        assertEquals("Network connection unavailable!\nPlease check your network connection...",
                text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // The view keeps its handler in a private field; finding the scanner there again shows it
        // re-armed itself after the offline alert.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        assertSame(scanner, handler.get(view));
    }

    /** Bluetooth off when the screen starts, turned on from its prompt; the printer then picked prints the pass. */
    @Test
    public void printerPickedAfterBluetoothIsTurnedOnFromThePromptPrints() throws Exception {
        JSONObject r = appointment(unique("Nila"), "4", "Fresh");
        // Turned off before the screen starts, so the screen asks to enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        TodayVisitorsActivity today = open(R.id.activity_dashboard_ll_today, TodayVisitorsActivity.class);
        turnBluetoothOn(today);
        search(today, list(today, R.id.activity_today_visitors_listView), r.getString("ref_no"))
                .findViewById(R.id.list_item_today_visitor_textView_print_pass).performClick();
        confirm();
        pickPrinter(today);
        assertTrue(printed(), printed().contains("Ref No: " + r.getString("ref_no")));

        // Turned off again so the prior screen started by the next search asks as well.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ((EditText) mDash.findViewById(R.id.activity_dashboard_editText_appointment_id)).setText(r.getString("ref_no"));
        while (TestSupport.nextStarted(mDash) != null) { // past the device list the first half opened
        }
        mDash.findViewById(R.id.activity_dashboard_ll_search).performClick();
        TestSupport.waitFor(() -> shadowOf(mDash).peekNextStartedActivity() != null);
        PriorActivity prior = Robolectric.buildActivity(PriorActivity.class, TestSupport.nextStarted(mDash)).setup().get();
        turnBluetoothOn(prior);
        prior.findViewById(R.id.activity_prior_appointment_button_submit).performClick();
        pickPrinter(prior);
        assertTrue(printed(), printed().contains("Ref No: " + r.getString("ref_no")));
    }

    // ---- helpers ----

    /** Answers the screen's prompt to turn Bluetooth on with yes; no printer is linked yet. */
    private static void turnBluetoothOn(Activity screen) {
        IntentForResult asked;
        do { // past the screens started without a result (-1)
            asked = shadowOf(screen).getNextStartedActivityForResult();
        } while (asked.requestCode == -1);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        // The adapter is switched on before the result arrives, so the screen finds Bluetooth on
        // when it handles it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new BluetoothPrintDriver(screen, new android.os.Handler(Looper.getMainLooper()));
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
    }

    private static String unique(String name) {
        // E.g. the third call at a nanoTime ending in 12345 gives "Asha T3-12345"; the counter
        // keeps names apart within a run, and the time part varies between runs.
        return name + " T" + (++sCount) + "-" + (System.nanoTime() % 100000);
    }

    private static String now() {
        // Formatted in the default zone, which setUp shifted, so the time is in the afternoon.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date());
    }

    /** Books a visitor checked in now, as the app's save_appointment call does. */
    private static JSONObject appointment(String name, String toMeet, String type) throws Exception {
        // The phone is "98" plus up to eight digits of the clock, so bookings rarely share a
        // number.
        JSONObject r = TestSupport.post("save_appointment", "employee_id", toMeet, "name", name,
                "phone_no", "98" + (System.nanoTime() % 100000000L), "appointment_type", type, "visitor_type", "1",
                "purpose", "1", "check_in", now(), "address", "1 Gate Road", "no_of_people", "2",
                "id_number", "ID42", "badge_number", "B7", "vehicle_number", "KA01");
        // The whole response is the failure message, so a refused booking shows the server's
        // reason.
        assertEquals(r.toString(), "yes", r.getString("status"));
        return r;
    }

    /** A staff member's guest invitation; status null leaves it pending. */
    private static void invitation(String name, String phone, String status) throws Exception {
        JSONObject r = TestSupport.post("guest_invitation", "user_id", "2", "user_type", "Staff", "visitor_name", name,
                "no_of_people", "1", "visiting_purpose", "Official", "relationship_to", "", "phone_no", phone,
                "arrival_date", "01-01-2030", "departure_date", "02-01-2030", "time_in", "10:00", "time_out", "11:00");
        if (status != null) {
            // The status is posted only when one is given.
            TestSupport.post("updateGuestStatus", "id", r.getString("id"), "status", status);
        }
    }

    private <T extends Activity> T open(int tile, Class<T> screen) {
        mDash.findViewById(tile).performClick();
        Intent intent = TestSupport.nextStarted(mDash);
        // Checking the started class before building catches a tile that opens the wrong screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListView list(Activity activity, int id) throws Exception {
        ListView list = activity.findViewById(id);
        // The adapter is set only once the screen's load finishes, so its presence marks the list
        // ready.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View find(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds each row afresh, so rows can be read without
            // the list being laid out.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, id).equals(text)) {
                return row;
            }
        }
        return null;
    }

    private static View row(ListView list, int id, String text) {
        View row = find(list, id, text);
        assertTrue("no row " + text, row != null);
        return row;
    }

    private static String text(Object in, int id) {
        // The source may be an Activity, a Dialog or a View; anything else fails the cast to View.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Opens the action-bar search, as a tap on its icon does. */
    private static SearchView searchView(Activity activity) {
        Toolbar bar = activity.findViewById(R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.action_search);
        // Expanding the item makes the SearchView live, so setQuery reaches the screen's filter.
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    /** Types the query and returns the only row left. */
    private static View search(Activity activity, ListView list, String query) throws Exception {
        searchView(activity).setQuery(query, false);
        // Waits until the filter leaves exactly one row, which position 0 then is.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        return list.getAdapter().getView(0, null, list);
    }

    /** Answers "Yes" to the confirmation shown and returns its message. */
    private static String confirm() {
        // Idling first shows the dialog; idling after the click runs the work the Yes button
        // posts.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = text(dialog, android.R.id.message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** The printer is not connected: the screen asks DeviceListActivity, where the paired printer is picked. */
    private static void pickPrinter(Activity screen) {
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Nothing may be printed before a printer is picked.
        assertTrue(printed().isEmpty());
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The one bonded device becomes row 0 of the device list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        Activity devices = Robolectric.buildActivity(DeviceListActivity.class, asked.intent).setup().get();
        ListView list = devices.findViewById(R.id.activity_device_list_listView);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // Hands the device list's result back to the screen as its activity result.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pass text printed since the driver was made, its text lines without the image bytes. */
    private static String printed() {
        try {
            // ISO-8859-1 turns each byte into one character; the regex keeps printable ASCII and
            // carriage returns, which then become newlines, so "Name: A\r" plus control bytes
            // reads "Name: A\n".
            return new String(BluetoothPrintDriver.getSentBytes(), "ISO-8859-1").replaceAll("[^\\x20-\\x7e\\r]", "").replace('\r', '\n');
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown checkout dialog (the scanner's own look-up chain may show loading dialogs after it). */
    private static Dialog checkoutDialog() throws Exception {
        // An array, since the lambda cannot assign to a local variable.
        final Dialog[] shown = new Dialog[1];
        TestSupport.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Among showing dialogs, the last one with the checkout code field is taken.
                if (d.isShowing() && d.findViewById(R.id.dialog_box_check_out_code) != null) {
                    shown[0] = d;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** The server holds the visitor as checked out, at the desk's present time. */
    private static void assertCheckedOutNow(JSONObject appointment) throws Exception {
        JSONObject held = TestSupport.post("visitorList", "appointment_no", appointment.getString("ref_no"))
                .getJSONArray("visitorList").getJSONObject(0);
        // Parsed in the same shifted default zone that now() wrote in, so the two times compare
        // directly.
        Date out = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(held.getString("check_out"));
        // Within 120000 ms, two minutes, of the present counts as now.
        assertTrue(held.getString("check_out"), Math.abs(out.getTime() - System.currentTimeMillis()) < 120000);
    }

    /** The lookup chain has ended when its last loading dialog is gone. */
    private static void waitForLookups() throws Exception {
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
