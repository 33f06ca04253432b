package com.zalneno.vms.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalneno.vms.R;
import com.zalneno.vms.TestSupport;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The security desk's new booking screen: look-ups, returning visitors, the ID photo, the submit
 * checks, and the saved appointment with its printed pass (ad hoc and fresh) or without (prior).
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentDeskTest {

    private static int sCount;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.loggedInAs("3", "Ravi Gate", "Security");
        TestSupport.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("RPP02");
        shadowOf(bt).setBondedDevices(Collections.singleton(printer));
        TestSupport.resetFileProvider();
    }

    /** From the tile, a fresh visitor with a camera photo is saved and printed. */
    @Test
    public void freshVisitorFromTheTileIsSavedWithPhotoAndPrinted() throws Exception {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.findViewById(R.id.activity_dashboard_ll_new_booking).performClick();
        AppointmentActivity a = open(TestSupport.nextStarted(dash));
        // The chain has cached every look-up, so each tap opens its dialog at once.
        click(a, R.id.activity_appointment_editText_visitor_type);
        pick("Courier");
        assertEquals("Courier", text(a, R.id.activity_appointment_editText_visitor_type));
        assertEquals("Reception (Front Desk)", text(a, R.id.activity_appointment_editText_meet));
        click(a, R.id.activity_appointment_editText_meet);
        assertEquals(4, rows().size());
        ((SearchView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_to_meet_searchView_search)).setQuery("Priya", false);
        TestSupport.waitFor(() -> rows().size() == 1);
        pick("Priya Nair (HR Manager)");
        assertEquals("Priya Nair (HR Manager)", text(a, R.id.activity_appointment_editText_meet));
        click(a, R.id.activity_appointment_editText_purpose);
        pick("Interview");
        click(a, R.id.activity_appointment_editText_proof_type);
        pick("Passport");
        click(a, R.id.radio_fresh);
        String phone = phone();
        type(a, R.id.activity_appointment_autoCompleteTextView_phone, phone);
        type(a, R.id.activity_appointment_editText_name, "Asha Fresh");
        type(a, R.id.activity_appointment_editText_no_people, "2");
        type(a, R.id.activity_appointment_editText_id_no, "P7654321");

        File saved = takePhoto(a, 1024, 768);
        assertFalse(new File(a.getCacheDir(), "temp.jpg").exists());
        Bitmap savedBitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals("512x384", savedBitmap.getWidth() + "x" + savedBitmap.getHeight());
        ImageView photo = a.findViewById(R.id.activity_appointment_imageView_upload);
        assertEquals(512, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

        click(a, R.id.activity_appointment_button_submit);
        connectPrinter(a);
        TestSupport.waitFor(a::isFinishing);
        String pass = printed();
        String[] qr = qrOf(pass).split("-");
        assertPrinted(pass, "Name: Asha Fresh", "Phone No.: " + phone, "ID No: P7654321", "Ref No: " + qr[1],
                "Visitor Type: Courier", "To Meet: Priya Nair (HR Manager)", "Purpose: Interview");

        JSONObject held = call("visitorList", "appointment_no", qr[1]).getJSONArray("visitorList").getJSONObject(0);
        assertHolds(held, "id", qr[0], "phone_no", phone, "appointment_type", "Fresh", "visitor_type_id", "3",
                "to_meet_id", "5", "purpose_id", "2", "proof_id", "3", "no_of_people", "2");
        try (InputStream in = new URL(System.getProperty("vms.url") + held.getString("id_proof")).openStream()) {
            assertEquals(512, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    /** A known phone offers the earlier visitor, whose stored photo is reused (and an ad hoc pass). */
    @Test
    public void returningVisitorFillsTheFormWithStoredPhotoAndIsPrintedAdHoc() throws Exception {
        String phone = phone();
        File upload = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "id.jpg"), 300, 200);
        RequestParams seed = params("employee_id", "1", "name", "Vikram Old", "phone_no", phone, "id_number", "DL-42",
                "appointment_type", "AdHoc", "visitor_type", "2", "check_in", "01-01-2026 10:00", "purpose", "1",
                "address", "12 Hill Road", "no_of_people", "3", "proof_type", "2", "vehicle_number", "KA01AB1234");
        seed.put("id_proof", upload);
        assertEquals("yes", call("save_appointment", seed).getString("status"));
        String storedPhoto = call("autocomplete", "contactno", phone).getJSONArray("autocomplete_detail")
                .getJSONObject(0).getString("id_proof");
        AppointmentActivity a = open(null);
        AutoCompleteTextView phoneView = a.findViewById(R.id.activity_appointment_autoCompleteTextView_phone);
        type(a, R.id.activity_appointment_autoCompleteTextView_phone, "000");
        TestSupport.waitFor(() -> "No earlier visitor with this number".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.activity_appointment_autoCompleteTextView_phone, phone.substring(0, 7));
        TestSupport.waitFor(() -> phoneView.getAdapter() != null && phoneView.getAdapter().getCount() > 0);
        phoneView.showDropDown();
        idle();
        for (int i = 0; i < phoneView.getAdapter().getCount(); i++) {
            if (phone.equals(phoneView.getAdapter().getItem(i))) {
                phoneView.setListSelection(i);
            }
        }
        phoneView.performCompletion();
        idle();
        assertEquals(phone + "|Vikram Old|12 Hill Road|DL-42|Vendor|Driving Licence|Meera Iyer (General Manager)|1|KA01AB1234",
                texts(a, R.id.activity_appointment_autoCompleteTextView_phone, R.id.activity_appointment_editText_name,
                        R.id.activity_appointment_editText_address, R.id.activity_appointment_editText_id_no,
                        R.id.activity_appointment_editText_visitor_type, R.id.activity_appointment_editText_proof_type,
                        R.id.activity_appointment_editText_meet, R.id.activity_appointment_editText_no_people,
                        R.id.activity_appointment_editText_vehicle_number));
        ImageView photo = a.findViewById(R.id.activity_appointment_imageView_upload);
        TestSupport.waitFor(() -> photo.getDrawable() instanceof GlideBitmapDrawable);
        assertEquals(150, photo.getDrawable().getIntrinsicWidth()); // 300 x 200 fitted into 150 dp
        assertEquals(100, photo.getDrawable().getIntrinsicHeight());

        click(a, R.id.activity_appointment_editText_purpose);
        pick("Delivery");
        click(a, R.id.activity_appointment_button_submit);
        connectPrinter(a);
        TestSupport.waitFor(a::isFinishing);
        String pass = printed();
        assertPrinted(pass, "Name: Vikram Old", "Address: 12 Hill Road", "ID No: DL-42", "Visitor Type: Vendor");
        JSONObject held = call("visitorList", "appointment_no", qrOf(pass).split("-")[1]).getJSONArray("visitorList").getJSONObject(0);
        assertHolds(held, "phone_no", phone, "appointment_type", "AdHoc", "to_meet_id", "1", "purpose_id", "3",
                "id_proof", storedPhoto);
    }

    /** The submit checks, in order, each with its toast; then the server's own check. */
    @Test
    public void submitChecksRunInOrderAndTheServersRefusalClosesTheScreen() throws Exception {
        AppointmentActivity a = open(null);
        expectToast(a, "Please enter phone number");
        type(a, R.id.activity_appointment_autoCompleteTextView_phone, "98");
        expectToast(a, "Please enter valid 10 digit phone number");
        String phone = phone();
        type(a, R.id.activity_appointment_autoCompleteTextView_phone, phone);
        TestSupport.waitFor(() -> "No earlier visitor with this number".equals(ShadowToast.getTextOfLatestToast()));
        expectToast(a, "Please enter name");
        type(a, R.id.activity_appointment_editText_name, "   "); // not trimmed by the screen
        expectToast(a, "Please select visitor type");
        click(a, R.id.activity_appointment_editText_visitor_type);
        pick("Guest");
        expectToast(a, "Please enter number of people");
        type(a, R.id.activity_appointment_editText_no_people, "1");
        expectToast(a, "Please select to meet");
        click(a, R.id.activity_appointment_editText_meet);
        pick("Meera Iyer (General Manager)");
        expectToast(a, "Please enter purpose to visit"); // ad hoc: the date is now
        ((RadioGroup) a.findViewById(R.id.activity_appointment_radioGroup)).clearCheck();
        expectToast(a, "Please select appointment type");
        click(a, R.id.radio_prior);
        expectToast(a, "Please enter date & time");
        pickDate(a, 9, 15);
        expectToast(a, "Please enter purpose to visit");
        click(a, R.id.activity_appointment_editText_purpose);
        pick("Meeting");
        expectToast(a, "Upload ID proof image/Photo!");
        assertNull(nextForResult(a));

        takePhoto(a, 640, 480);
        click(a, R.id.activity_appointment_button_submit);
        TestSupport.waitFor(a::isFinishing);
        assertEquals("name is required", ShadowToast.getTextOfLatestToast());
        assertEquals("no", call("autocomplete", "contactno", phone).getString("status"));
    }

    /** A prior booking takes a day from tomorrow on and is saved without a printer. */
    @Test
    public void priorBookingTakesADayFromTomorrowAndIsSavedWithoutPrinter() throws Exception {
        AppointmentActivity a = open(null);
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Ad hoc may take today; the picker opens on today, its earliest day.
        DatePickerDialog picker = pickDate(a, 8, 0);
        assertEquals(day.format(new Date()), day.format(new Date(picker.getDatePicker().getMinDate())));
        assertEquals(day.format(new Date()) + " 08:00", text(a, R.id.activity_appointment_editText_date));
        click(a, R.id.radio_prior);
        assertEquals("Book An Appointment", ((Button) a.findViewById(R.id.activity_appointment_button_submit)).getText().toString());
        assertEquals("", text(a, R.id.activity_appointment_editText_date));
        picker = pickDate(a, 10, 30);
        String when = day.format(tomorrow.getTime()) + " 10:30";
        assertEquals(day.format(tomorrow.getTime()), day.format(new Date(picker.getDatePicker().getMinDate())));
        assertEquals(when, text(a, R.id.activity_appointment_editText_date));
        String phone = fill(a, "Kiran Later", "Contractor", "4", "Sanjay Rao (Accounts Executive)", "Maintenance");
        takePhoto(a, 800, 600);
        click(a, R.id.activity_appointment_button_submit);
        TestSupport.waitFor(a::isFinishing);
        assertTrue(ShadowToast.showedToast("Success"));
        assertNull(nextForResult(a));
        assertEquals("", printed());
        JSONObject held = call("autocomplete", "contactno", phone).getJSONArray("autocomplete_detail").getJSONObject(0);
        assertHolds(held, "appointment_type", "Future", "check_in", when, "name", "Kiran Later", "visitor_type_id", "4",
                "to_meet_id", "2", "purpose_id", "4");
    }

    /** The ID photo is kept in the app's own folder; shared storage gets no file. */
    @Test
    public void idPhotoIsKeptInTheAppsOwnFolderOnly() throws Exception {
        File saved = takePhoto(open(null), 640, 480);
        assertEquals(512, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertEquals("[]", java.util.Arrays.toString(Environment.getExternalStorageDirectory().list()));
    }

    /** The printer link drops while an ad hoc visitor is saved; the printer picked again prints that visitor, saved once. */
    @Test
    public void printerPickedAgainAfterTheSavePrintsTheVisitorSavedOnce() throws Exception {
        AppointmentActivity a = open(null);
        String phone = fill(a, "Ravi Once", "Guest", "1", "Meera Iyer (General Manager)", "Meeting");
        takePhoto(a, 640, 480);
        new BluetoothPrintDriver(a, new Handler(Looper.getMainLooper())).connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        a.findViewById(R.id.activity_appointment_button_submit).performClick();
        new BluetoothPrintDriver(a, new Handler(Looper.getMainLooper())); // the link drops while the save runs
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        connectPrinter(a);
        TestSupport.waitFor(a::isFinishing);
        assertPrinted(printed(), "Name: Ravi Once");
        JSONArray today = call("today_visitor_list").getJSONArray("visitorList");
        int saved = 0;
        for (int i = 0; i < today.length(); i++) {
            saved += phone.equals(today.getJSONObject(i).getString("phone_no")) ? 1 : 0;
        }
        assertEquals(1, saved);
    }

    // ---- helpers ----

    /** Takes the day the date picker offers first, then the given time. */
    private static DatePickerDialog pickDate(Activity a, int hour, int minute) {
        click(a, R.id.activity_appointment_editText_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return date;
    }

    /** Fills a new phone number and the given name, visitor type, people, person to meet and purpose; returns the phone. */
    private static String fill(Activity a, String name, String visitorType, String people, String toMeet, String purpose) {
        String phone = phone();
        type(a, R.id.activity_appointment_autoCompleteTextView_phone, phone);
        type(a, R.id.activity_appointment_editText_name, name);
        click(a, R.id.activity_appointment_editText_visitor_type);
        pick(visitorType);
        type(a, R.id.activity_appointment_editText_no_people, people);
        click(a, R.id.activity_appointment_editText_meet);
        pick(toMeet);
        click(a, R.id.activity_appointment_editText_purpose);
        pick(purpose);
        return phone;
    }

    private static AppointmentActivity open(Intent intent) throws Exception {
        final AppointmentActivity a = Robolectric.buildActivity(AppointmentActivity.class, intent).setup().get();
        // Visitor types, people to meet, purposes and proof types: one loading dialog each.
        TestSupport.waitFor(() -> {
            List<Dialog> mine = new ArrayList<>();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (((ContextWrapper) d.getContext()).getBaseContext() == a) {
                    mine.add(d);
                }
            }
            return mine.size() == 4 && !mine.get(3).isShowing();
        });
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String texts(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() == 0 ? "" : "|").append(text(a, id));
        }
        return sb.toString();
    }

    private static void expectToast(Activity a, String toast) {
        click(a, R.id.activity_appointment_button_submit);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static String phone() {
        return String.format("9%03d%06d", ++sCount, (System.currentTimeMillis() / 7) % 1000000);
    }

    private static ListView list() {
        Dialog d = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.dialog_box_visitor_type_listView, R.id.dialog_box_to_meet_listView,
                R.id.dialog_box_purpose_listView, R.id.dialog_box_proof_listView}) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        throw new AssertionError("no pick list showing");
    }

    private static List<String> rows() {
        ListView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(textOf(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String textOf(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(textOf(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static void pick(String row) {
        ListView list = list();
        int i = rows().indexOf(row);
        assertTrue(row + " in " + rows(), i >= 0);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }

    private static IntentForResult nextForResult(Activity a) {
        IntentForResult next;
        do {
            next = shadowOf(a).getNextStartedActivityForResult();
        } while (next != null && next.requestCode == -1);
        return next;
    }

    /** Taps the photo and plays the camera: it writes the file in the app's cache that the intent's Uri names. Returns the kept copy. */
    private static File takePhoto(AppointmentActivity a, int w, int h) throws Exception {
        click(a, R.id.activity_appointment_imageView_upload);
        IntentForResult camera = nextForResult(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.zalneno.vms.fileprovider/photos/temp.jpg", out.toString());
        jpeg(new File(a.getCacheDir(), out.getLastPathSegment()), w, h);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        return new File(a.getCacheDir(), "photo.jpg");
    }

    private static File jpeg(File file, int w, int h) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The device list shows the paired printer; picking it connects, and the submit goes on. */
    private static void connectPrinter(AppointmentActivity a) {
        IntentForResult request = nextForResult(a);
        assertEquals(DeviceListActivity.class.getName(), request.intent.getComponent().getClassName());
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
        ListView list = devices.findViewById(R.id.activity_device_list_listView);
        assertEquals("RPP02\n00:11:22:33:44:55", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertTrue(devices.isFinishing());
        Intent result = shadowOf(devices).getResultIntent();
        assertEquals("00:11:22:33:44:55", result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        shadowOf(a).receiveResult(request.intent, shadowOf(devices).getResultCode(), result);
        idle();
    }

    private static void assertPrinted(String pass, String... lines) {
        for (String line : lines) {
            assertTrue(line + " in " + pass, pass.contains(line));
        }
    }

    private static void assertHolds(JSONObject held, String... kv) throws Exception {
        for (int i = 0; i < kv.length; i += 2) {
            assertEquals(kv[i], kv[i + 1], held.getString(kv[i]));
        }
    }

    private static String printed() {
        return new String(BluetoothPrintDriver.getSentBytes(), StandardCharsets.ISO_8859_1);
    }

    /** Reads back the first raster image (GS v 0) printed after the purpose line: the QR code. */
    private static String qrOf(String pass) throws Exception {
        byte[] b = pass.getBytes(StandardCharsets.ISO_8859_1);
        int at = pass.indexOf("\u001dv0\u0000", pass.indexOf("Purpose: "));
        int rowBytes = (b[at + 4] & 0xff) + (b[at + 5] & 0xff) * 256;
        int h = (b[at + 6] & 0xff) + (b[at + 7] & 0xff) * 256;
        int w = rowBytes * 8;
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            boolean black = (b[at + 8 + (i / w) * rowBytes + (i % w) / 8] & (0x80 >> (i % 8))) != 0;
            px[i] = black ? 0xff000000 : 0xffffffff;
        }
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    private static RequestParams params(String... kv) {
        RequestParams p = new RequestParams();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    private static JSONObject call(String path, String... kv) throws Exception {
        return call(path, params(kv));
    }

    /** Asks the stub server directly, as the test's own look at what it holds. */
    private static JSONObject call(String path, RequestParams params) throws Exception {
        final String[] body = new String[1];
        new SyncHttpClient().post(System.getProperty("vms.url") + "visitorapi/" + path, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                body[0] = response;
            }

            @Override
            public void onFailure(int status, Header[] headers, String response, Throwable t) {
                body[0] = "{\"status\":\"failed " + status + "\"}";
            }
        });
        return new JSONObject(body[0]);
    }
}
