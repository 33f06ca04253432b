package com.zalneno.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zalneno.vms.activities.DashboardActivity;
import com.zalneno.vms.activities.MaterialInwardActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 6, job 2: material inward at the gate. */
@RunWith(RobolectricTestRunner.class)
public class MaterialInwardTest {

    /**
     * The platform's media scanner: on SDK 30+ a file:// camera output of an app targeting 28 is
     * handed to it (MediaStore.scanFile); this one answers with the file itself.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private MaterialInwardActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        Robolectric.setupContentProvider(MediaScanner.class, "media");
    }

    /**
     * The dashboard tile opens the form; the camera's photo and the fields post as a new delivery
     * ("Successfully submit your data", closes); typing part of that number then offers it, a pick
     * fills the form with the stored photo loaded from the server, and that form posts again with
     * the stored photo, which the server keeps.
     */
    @Test
    public void deliveryWithCameraPhotoIsPostedThenOfferedWithItsStoredPhoto() throws Exception {
        TestSupport.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.loggedInAs("3", "Ravi Gate", "Security");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.activity_dashboard_ll_material_inward).performClick();
        screen = Robolectric.buildActivity(MaterialInwardActivity.class, TestSupport.nextStarted(dashboard)).setup().get();
        takePhoto();
        fill("Steel pipes", "7300000001", "Acme Steel", "40", "Stores", "Kumar");
        submitAndWaitForClose();

        screen = Robolectric.buildActivity(MaterialInwardActivity.class).setup().get();
        pickOffered("730", "7300");
        assertEquals("7300000001|Steel pipes|Acme Steel|40|Stores|Kumar", form());
        final ImageView photo = screen.findViewById(R.id.activity_material_inward_imageView_upload);
        TestSupport.waitFor(() -> photo.getDrawable() instanceof GlideBitmapDrawable);
        submitAndWaitForClose();
        JSONObject newest = new JSONObject(TestSupport.post("materialInward_autocomplete", "contactno", "7300000001"))
                .getJSONArray("autocomplete_detail").getJSONObject(0);
        assertEquals("uploads/m" + (newest.getInt("id") - 1) + ".jpg", newest.getString("id_proof"));
    }

    /**
     * Submit reports the first missing or wrong field, in field order; the date and time come from
     * the pickers; the last check wants the photo.
     */
    @Test
    public void submitChecksEachFieldInOrder() throws Exception {
        TestSupport.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(MaterialInwardActivity.class).setup().get();
        assertEquals("Please enter material details", submit());
        type(R.id.activity_material_inward_editText_details, "Cement bags");
        assertEquals("Please enter contact number", submit());
        type(R.id.activity_material_inward_autoCompleteTextView_phone, "73100");
        assertEquals("Please enter valid 10 digit mobile number", submit());
        type(R.id.activity_material_inward_autoCompleteTextView_phone, "7310000001");
        assertEquals("Please enter vendor name", submit());
        type(R.id.activity_material_inward_editText_vendor, "BuildCo");
        assertEquals("Please enter quantity", submit());
        type(R.id.activity_material_inward_editText_quantity, "25");
        assertEquals("Please enter recipient name", submit());
        type(R.id.activity_material_inward_editText_recipient, "Works");
        type(R.id.activity_material_inward_editText_date, "");
        assertEquals("Please select date & time", submit());

        screen.findViewById(R.id.activity_material_inward_editText_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2031, 2, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(16, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07-03-2031 16:05", text(R.id.activity_material_inward_editText_date));
        assertEquals("Please enter delivered by name", submit());
        type(R.id.activity_material_inward_editText_delivered, "Mohan");
        assertEquals("Upload truck/vehicle number photo!", submit());
    }

    /**
     * A pick's stored photo belongs to its number: editing the number afterwards drops it, so the
     * form wants a photo again.
     */
    @Test
    public void editingTheNumberAfterAPickDropsTheStoredPhoto() throws Exception {
        TestSupport.post("save_material_inward", "material_details", "Paint", "phone_no", "7320000001", "vendor", "Hue",
                "quantity", "3", "recipient_name", "Maint", "inward_datetime", "01-02-2026 10:00", "delivered_by", "Raj",
                "existing_idproof", "uploads/earlier.jpg");
        screen = Robolectric.buildActivity(MaterialInwardActivity.class).setup().get();
        pickOffered("732", "7320");
        assertEquals("7320000001|Paint|Hue|3|Maint|Raj", form());
        type(R.id.activity_material_inward_autoCompleteTextView_phone, "7320000009");
        assertEquals("Upload truck/vehicle number photo!", submit());
    }

    /**
     * Without the permissions the photo tile asks for them; once granted the camera opens, and the
     * photo it writes is taken up (read, and its full-size file removed); a cancelled camera says so.
     */
    @Test
    public void cameraOpensOnceGrantedAndItsPhotoIsTakenUp() throws Exception {
        screen = Robolectric.buildActivity(MaterialInwardActivity.class).setup().get();
        screen.findViewById(R.id.activity_material_inward_imageView_upload).performClick();
        assertEquals("Enable camera permission", ShadowToast.getTextOfLatestToast());
        assertEquals(3, shadowOf(screen).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        TestSupport.grant(asked);
        screen.onRequestPermissionsResult(3, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(playCamera(shadowOf(screen).getNextStartedActivityForResult().intent).exists());

        screen.findViewById(R.id.activity_material_inward_imageView_upload).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Request Cancelled", ShadowToast.getTextOfLatestToast());
    }

    private void takePhoto() throws Exception {
        screen.findViewById(R.id.activity_material_inward_imageView_upload).performClick();
        playCamera(shadowOf(screen).getNextStartedActivityForResult().intent);
    }

    /** Plays the camera: writes a JPEG where the intent asks, returns RESULT_OK; gives that file. */
    private File playCamera(Intent camera) throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        return new File(output.getPath());
    }

    /**
     * Types a prefix, waits for the server's offers, types more and picks the first offer. The
     * dropdown is opened by hand: the host's window never has focus, which the filter wants.
     */
    private void pickOffered(String prefix, String more) throws Exception {
        final AutoCompleteTextView phone = screen.findViewById(R.id.activity_material_inward_autoCompleteTextView_phone);
        phone.setText(prefix);
        TestSupport.waitFor(() -> phone.getAdapter() != null);
        phone.setText(more);
        shadowOf(Looper.getMainLooper()).idle();
        phone.showDropDown();
        TestSupport.waitFor(() -> phone.isPopupShowing());
        phone.setListSelection(0);
        phone.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fill(String details, String phone, String vendor, String quantity, String recipient, String by) {
        type(R.id.activity_material_inward_editText_details, details);
        type(R.id.activity_material_inward_autoCompleteTextView_phone, phone);
        type(R.id.activity_material_inward_editText_vendor, vendor);
        type(R.id.activity_material_inward_editText_quantity, quantity);
        type(R.id.activity_material_inward_editText_recipient, recipient);
        type(R.id.activity_material_inward_editText_delivered, by);
    }

    private String form() {
        return text(R.id.activity_material_inward_autoCompleteTextView_phone) + "|" + text(R.id.activity_material_inward_editText_details)
                + "|" + text(R.id.activity_material_inward_editText_vendor) + "|" + text(R.id.activity_material_inward_editText_quantity)
                + "|" + text(R.id.activity_material_inward_editText_recipient) + "|" + text(R.id.activity_material_inward_editText_delivered);
    }

    private void submitAndWaitForClose() throws Exception {
        screen.findViewById(R.id.activity_material_inward_button_submit).performClick();
        TestSupport.waitFor(() -> screen.isFinishing());
        assertEquals("Successfully submit your data", ShadowToast.getTextOfLatestToast());
    }

    private String submit() {
        screen.findViewById(R.id.activity_material_inward_button_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
