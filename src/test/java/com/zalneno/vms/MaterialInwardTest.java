/*
 * Robolectric tests of MaterialInwardActivity. Form fields are addressed by suffix through view,
 * click, type and text, which prepend P and resolve the id by name. playCamera acts as the camera
 * app: it writes a JPEG into the cache file the capture intent points at and returns RESULT_OK.
 * pickOffered types into the phone box, opens its drop-down and completes with the first offer.
 * Tests post deliveries, then query materialInward_autocomplete to check the id_proof path the
 * server stored. Each test sets screen before the helpers use it.
 */
package com.zalneno.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zalneno.vms.activities.*;
import java.io.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Material inward at the gate. */
@RunWith(RobolectricTestRunner.class)
public class MaterialInwardTest {

    private static final String P = "activity_material_inward_";
    private MaterialInwardActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetFileProvider();
        // Grants camera and storage up front. Tests that exercise the permission request deny
        // CAMERA again after this.
        TestSupport.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The dashboard tile opens the form; the camera's photo and the fields post as a delivery
     * ("Successfully submit your data", closes). Typing part of that number then offers it; a pick
     * fills the form and loads the stored photo; editing the number drops that photo; picked again,
     * the form posts with the stored photo, which the server keeps for the new entry.
     */
    @Test
    public void deliveryWithCameraPhotoIsPostedThenOfferedWithItsStoredPhoto() throws Exception {
        TestSupport.loggedInAs("3", "Ravi Gate", "Security");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.activity_dashboard_ll_material_inward).performClick();
        screen = Robolectric.buildActivity(MaterialInwardActivity.class, TestSupport.nextStarted(dashboard)).setup().get();
        // With both permissions held, the click starts the capture activity for a result, and its
        // intent is handed to playCamera.
        click("imageView_upload");
        playCamera(shadowOf(screen).getNextStartedActivityForResult().intent);
        // Pairs of field suffix and value, read two at a time both to fill the form and to check
        // it after a pick.
        String[] form = {"editText_details", "Steel pipes", "autoCompleteTextView_phone", "7300000001", "editText_vendor",
                "Acme Steel", "editText_quantity", "40", "editText_recipient", "Stores", "editText_delivered", "Kumar"};
        for (int i = 0; i < form.length; i += 2) {
            type(form[i], form[i + 1]);
        }
        submitAndWaitForClose();

        // A fresh activity, so every field starts empty and is filled only by the pick.
        screen = Robolectric.buildActivity(MaterialInwardActivity.class).setup().get();
        // "730" first so the offers adapter is created, then "7300" to filter it.
        pickOffered("730", "7300");
        for (int i = 0; i < form.length; i += 2) {
            assertEquals(form[i + 1], text(form[i]));
        }
        final ImageView photo = screen.findViewById(R.id.activity_material_inward_imageView_upload);
        // The stored photo loads asynchronously, so the test polls until the drawable becomes a
        // GlideBitmapDrawable.
        TestSupport.waitFor(() -> photo.getDrawable() instanceof GlideBitmapDrawable);
        // Editing the number drops the picked photo, so the submit stops at the photo check.
        type("autoCompleteTextView_phone", "7300000009");
        assertEquals("Upload truck/vehicle number photo!", submit());
        pickOffered("730", "7300");
        submitAndWaitForClose();
        // The newest entry is first. Its id_proof names the entry before it, so an id of 5 gives
        // "uploads/m4.jpg", showing the stored photo was reused.
        JSONObject newest = TestSupport.post("materialInward_autocomplete", "contactno", "7300000001")
                .getJSONArray("autocomplete_detail").getJSONObject(0);
        assertEquals("uploads/m" + (newest.getInt("id") - 1) + ".jpg", newest.getString("id_proof"));
    }

    /** An earlier delivery picked, then a new camera photo: the new photo is uploaded, not the old path. */
    @Test
    public void newPhotoAfterPickingAnEarlierDeliveryIsUploaded() throws Exception {
        // Saved with existing_idproof "uploads/earlier.jpg", the path a pick would otherwise carry
        // into the next submit.
        TestSupport.post("save_material_inward", "material_details", "Paint", "phone_no", "7320000001", "vendor", "ColorCo",
                "quantity", "6", "recipient_name", "Stores", "delivered_by", "Anil", "existing_idproof", "uploads/earlier.jpg");
        screen = Robolectric.buildActivity(MaterialInwardActivity.class).setup().get();
        pickOffered("732", "7320");
        assertEquals("ColorCo", text("editText_vendor"));
        click("imageView_upload");
        playCamera(shadowOf(screen).getNextStartedActivityForResult().intent);
        submitAndWaitForClose();
        JSONObject newest = TestSupport.post("materialInward_autocomplete", "contactno", "7320000001")
                .getJSONArray("autocomplete_detail").getJSONObject(0);
        // A new capture makes id_proof name the new entry's own id, so an id of 5 gives
        // "uploads/m5.jpg".
        assertEquals("uploads/m" + newest.getInt("id") + ".jpg", newest.getString("id_proof"));
    }

    /**
     * Submit names the first missing or wrong field, in field order, the photo last. Without the
     * permissions the photo asks for them; once granted the camera opens and the photo it writes
     * is taken up (read, its full-size file removed); a cancelled camera says so and keeps it; the
     * form then posts.
     */
    @Test
    public void submitChecksEachFieldInOrderAndTheCameraAsksFirst() throws Exception {
        // CAMERA is denied so that tapping the photo requests permission instead of starting the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(MaterialInwardActivity.class).setup().get();
        // Triples of expected toast, field to fill and value. "73100" has too few digits, which
        // brings the 10-digit message next.
        String[] steps = {"Please enter material details", "editText_details", "Cement bags",
                "Please enter contact number", "autoCompleteTextView_phone", "73100",
                "Please enter valid 10 digit mobile number", "autoCompleteTextView_phone", "7310000001",
                "Please enter vendor name", "editText_vendor", "BuildCo",
                "Please enter quantity", "editText_quantity", "25",
                "Please enter recipient name", "editText_recipient", "Works",
                "Please enter delivered by name", "editText_date", ""};
        for (int i = 0; i < steps.length; i += 3) {
            assertEquals(steps[i], submit());
            type(steps[i + 1], steps[i + 2]);
        }
        assertEquals("Please select date & time", submit());
        // Once a date and time is set, the delivered-by check comes next, then the photo.
        type("editText_date", "07-03-2031 16:05");
        assertEquals("Please enter delivered by name", submit());
        type("editText_delivered", "Mohan");
        assertEquals("Upload truck/vehicle number photo!", submit());

        click("imageView_upload");
        assertEquals("Enable camera permission", ShadowToast.getTextOfLatestToast());
        // The activity asks with request code 3, which the manual onRequestPermissionsResult call
        // reuses.
        assertEquals(3, shadowOf(screen).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // Grants what was asked before reporting the result, so any permission check inside the
        // callback sees them granted.
        TestSupport.grant(asked);
        screen.onRequestPermissionsResult(3, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The full-size temp.jpg must be gone after the activity takes the photo up.
        assertFalse(playCamera(shadowOf(screen).getNextStartedActivityForResult().intent).exists());
        click("imageView_upload");
        // A cancelled capture gives only a toast. The photo from the earlier capture stays, so the
        // submit that follows succeeds.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Request Cancelled", ShadowToast.getTextOfLatestToast());
        submitAndWaitForClose();
    }

    /** The camera opened once the permissions are granted writes into the app's own folder; shared storage gets no file. */
    @Test
    public void cameraOpenedOnceThePermissionsAreGrantedWritesIntoTheAppsOwnFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(MaterialInwardActivity.class).setup().get();
        click("imageView_upload");
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        TestSupport.grant(asked);
        screen.onRequestPermissionsResult(3, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        playCamera(shadowOf(screen).getNextStartedActivityForResult().intent);
        // An 800 x 600 capture comes out as photo.jpg in the cache, 512 wide. decodeFile returns
        // null if that file is missing, and getWidth then throws.
        assertEquals(512, android.graphics.BitmapFactory.decodeFile(new File(screen.getCacheDir(), "photo.jpg").getPath()).getWidth());
        assertEquals("[]", java.util.Arrays.toString(Environment.getExternalStorageDirectory().list()));
    }

    /** Offline, typing on narrows the offered numbers; the one picked fills the form with its own delivery. */
    @Test
    public void numberPickedFromNarrowedOffersFillsItsOwnDelivery() throws Exception {
        // Both numbers start with "734", but only the first starts with "7340", so narrowing must
        // leave one offer.
        for (String[] d : new String[][]{{"7340000001", "Alpha"}, {"7341000001", "Beta"}}) {
            TestSupport.post("save_material_inward", "material_details", "Bricks", "phone_no", d[0], "vendor", d[1], "quantity", "9",
                    "recipient_name", "Stores", "delivered_by", "Ram", "existing_idproof", "");
        }
        screen = Robolectric.buildActivity(MaterialInwardActivity.class).setup().get();
        final AutoCompleteTextView phone = screen.findViewById(R.id.activity_material_inward_autoCompleteTextView_phone);
        phone.setText("734");
        TestSupport.waitFor(() -> phone.getAdapter() != null);
        // The network is cut after the first offers arrive, so narrowing to "7340" must work from
        // the offers already held.
        shadowOf((android.net.ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone.setText("7340");
        TestSupport.waitFor(() -> phone.getAdapter().getCount() == 1);
        phone.showDropDown();
        TestSupport.waitFor(() -> phone.isPopupShowing());
        // Selecting position 0, then completing, picks the single remaining offer.
        phone.setListSelection(0);
        phone.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7340000001|Alpha", text("autoCompleteTextView_phone") + "|" + text("editText_vendor"));
    }

    /** Plays the camera: a JPEG where the intent's Uri names (in the app's cache), RESULT_OK; gives that file. */
    private File playCamera(Intent camera) throws Exception {
        // The intent's output Uri is checked by its exact text; the test then writes
        // cacheDir/temp.jpg as the file that Uri must reach.
        assertEquals("content://com.zalneno.vms.fileprovider/photos/temp.jpg", camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        File output = new File(screen.getCacheDir(), "temp.jpg");
        try (FileOutputStream out = new FileOutputStream(output)) {
            // An 800 x 600 ARGB bitmap saved as a JPEG at quality 90.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent is null, so the activity has to read the photo from the file rather than
        // from the result.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        return output;
    }

    /** Types, waits for offers, types more, picks the first (host windows lack focus: shown by hand). */
    private void pickOffered(String prefix, String more) throws Exception {
        final AutoCompleteTextView phone = screen.findViewById(R.id.activity_material_inward_autoCompleteTextView_phone);
        phone.setText(prefix);
        // The adapter appears only after the first fetch, and the longer text typed next filters
        // it.
        TestSupport.waitFor(() -> phone.getAdapter() != null);
        phone.setText(more);
        shadowOf(Looper.getMainLooper()).idle();
        phone.showDropDown();
        TestSupport.waitFor(() -> phone.isPopupShowing());
        phone.setListSelection(0);
        phone.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void submitAndWaitForClose() throws Exception {
        click("button_submit");
        // Polls until the activity finishes, then checks the toast shown on success.
        TestSupport.waitFor(() -> screen.isFinishing());
        assertEquals("Successfully submit your data", ShadowToast.getTextOfLatestToast());
    }

    private String submit() {
        click("button_submit");
        return ShadowToast.getTextOfLatestToast();
    }

    private View view(String name) {
        // Resolves the id by name in screen's own package.
        return screen.findViewById(screen.getResources().getIdentifier(P + name, "id", screen.getPackageName()));
    }

    private void click(String name) {
        view(name).performClick();
    }

    /**
     * Casts to TextView, which also covers the EditText and AutoCompleteTextView fields.
     */
    private void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }
}
