/*
 * Runs the gate-security dashboard: tiles open the other screens, a search field looks up one
 * appointment by its number, and a menu item logs out. onCreate must call initializeViews first,
 * because that builds the views and the helper objects every other method uses. When the network
 * is up at start, three requests run in a chain, each started from the previous one's success, and
 * store visitor types, people to meet and purposes through DatabaseHelper. The checkout tile opens
 * the QR scanner only when camera and storage permissions are granted, and
 * onRequestPermissionsResult completes that flow once the user answers.
 */
package com.zalneno.vms.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalneno.vms.R;
import com.zalneno.vms.models.PurposeBean;
import com.zalneno.vms.models.ToMeetBean;
import com.zalneno.vms.models.VisitorTypeBean;
import com.zalneno.vms.utils.ApiRequest;
import com.zalneno.vms.utils.CheckNetworkConnection;
import com.zalneno.vms.utils.DatabaseHelper;
import com.zalneno.vms.utils.DisplayAlert;
import com.zalneno.vms.utils.HandleVolleyError;
import com.zalneno.vms.utils.LoadingAnimation;
import com.zalneno.vms.utils.Singleton;
import com.zalneno.vms.utils.VolleyResponseListener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the dashboard tiles; onClick dispatches on the id of the
 * tapped view.
 */
public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These helpers are assigned in initializeViews, not at declaration, so they stay null until
     * onCreate has called it.
     */
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolleyError mHandle;
    private LoadingAnimation mProgress;
    private ApiRequest mApiRequest;
    private DatabaseHelper mDatabaseHelper;

    /**
     * Holds the appointment number for the search tile; the text is trimmed before it is checked
     * and sent, and cleared only after a matching appointment opens PriorActivity.
     */
    private EditText mEditTextAppointmentNumber;

    private LinearLayout mLinearLayoutCalendar, mLinearLayoutNewBooking, mLinearLayoutVisitors,
            mLinearLayoutCheckout, mLinearLayoutSearch, mLinearLayoutBottom, mLinearLayoutMaterialInward,
            mLinearLayoutNotification, mLinearLayoutPendingCheckOuts, mLinearLayoutTodayVisitor;

    /**
     * All three lists start empty in initializeViews; the lookup chain moves on to the next
     * request only while the to-meet or purpose list is still empty.
     */
    private List<VisitorTypeBean> mVisitorTypeBeanList;
    private List<ToMeetBean> mToMeetBeanList;
    private List<PurposeBean> mPurposeBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeViews, or findViewById cannot resolve the tiles.
        setContentView(R.layout.activity_dashboard);

        // Must run before the listeners below and before the network check, since it assigns
        // mCheck and every tile field; moving it later would throw NullPointerException.
        initializeViews();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults to an empty string when no user id was saved; here the value is only printed.
        String u_id = preferences.getString("user_id", "");
        System.out.println(u_id);

        mLinearLayoutNewBooking.setOnClickListener(this);
        mLinearLayoutCalendar.setOnClickListener(this);
        mLinearLayoutVisitors.setOnClickListener(this);
        mLinearLayoutCheckout.setOnClickListener(this);
        mLinearLayoutSearch.setOnClickListener(this);
        mLinearLayoutMaterialInward.setOnClickListener(this);
        mLinearLayoutNotification.setOnClickListener(this);
        mLinearLayoutPendingCheckOuts.setOnClickListener(this);
        mLinearLayoutTodayVisitor.setOnClickListener(this);

        // Refreshes the local lookup cache: visitor types, then to-meet, then purposes.
        if (mCheck.isNetworkAvailable(this)) {
            // Only the first step is started here; when the device is offline at start, no request
            // is made and this activity makes no later attempt.
            callVisitorType();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Logs the "type" extra when an intent reaches an instance that is already running;
        // getExtras can return null when the intent carries no extras, hence the check.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("type")) {
                Log.d("GCM", "GCM message is on new intent" + extras.getString("type"));

                intent.getStringExtra("type");
            }
        }
    }

    private void initializeViews() {
        getSupportActionBar().setTitle("Gatehouse Security");

        mLinearLayoutNewBooking = (LinearLayout) findViewById(R.id.activity_dashboard_ll_new_booking);
        mLinearLayoutCalendar = (LinearLayout) findViewById(R.id.activity_dashboard_ll_calendar);
        mLinearLayoutVisitors = (LinearLayout) findViewById(R.id.activity_dashboard_ll_visitors);
        mLinearLayoutCheckout = (LinearLayout) findViewById(R.id.activity_dashboard_ll_checkout);
        mLinearLayoutSearch = (LinearLayout) findViewById(R.id.activity_dashboard_ll_search);
        mLinearLayoutBottom = (LinearLayout) findViewById(R.id.activity_dashboard_ll_bottom);
        mLinearLayoutMaterialInward = (LinearLayout) findViewById(R.id.activity_dashboard_ll_material_inward);
        mLinearLayoutNotification = (LinearLayout) findViewById(R.id.activity_dashboard_ll_notification);
        mLinearLayoutPendingCheckOuts = (LinearLayout) findViewById(R.id.activity_dashboard_ll_pending_checkouts);
        mLinearLayoutTodayVisitor = (LinearLayout) findViewById(R.id.activity_dashboard_ll_today);

        mEditTextAppointmentNumber = (EditText) findViewById(R.id.activity_dashboard_editText_appointment_id);

        // Each helper is built once per activity instance; LoadingAnimation and DatabaseHelper
        // take this activity as their context.
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mProgress = new LoadingAnimation(this);
        mApiRequest = new ApiRequest();
        mDatabaseHelper = new DatabaseHelper(this);

        mVisitorTypeBeanList = new ArrayList<>();
        mToMeetBeanList = new ArrayList<>();
        mPurposeBeanList = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_dashboard_ll_new_booking:
                startActivity(new Intent(this, AppointmentActivity.class));
                break;
            case R.id.activity_dashboard_ll_calendar:
                startActivity(new Intent(this, CalendarActivity.class));
                break;
            case R.id.activity_dashboard_ll_visitors:
                startActivity(new Intent(this, VisitorsActivity.class));
                break;
            case R.id.activity_dashboard_ll_checkout:
                // verifyCameraPermission returns false when a permission is missing, even though
                // it has just raised the system request, so the first tap shows this toast while
                // the dialog is up; a grant then opens the scanner from onRequestPermissionsResult
                // instead of from here.
                if (verifyCameraPermission(this)) {
                    Intent intent = new Intent(DashboardActivity.this, SimpleScannerActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Enable camera permission", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.activity_dashboard_ll_search:
                // Example: "  A12 " is trimmed to "A12" and sent; input made only of spaces counts
                // as empty and shows the prompt without any network call.
                if (!mEditTextAppointmentNumber.getText().toString().trim().isEmpty()) {
                    if (mCheck.isNetworkAvailable(this)) {
                        callAppointmentApi(mEditTextAppointmentNumber.getText().toString().trim());
                    } else {
                        Toast.makeText(this, "No internet connection!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Enter appointment number", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.activity_dashboard_ll_material_inward:
                startActivity(new Intent(this, MaterialInwardActivity.class));
                break;
            case R.id.activity_dashboard_ll_notification:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.activity_dashboard_ll_pending_checkouts:
                startActivity(new Intent(this, PendingCheckOutsActivity.class));
                break;
            case R.id.activity_dashboard_ll_today:
                startActivity(new Intent(this, TodayVisitorsActivity.class));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.my_menu, menu);
        // Returning the superclass result keeps default menu handling; the inflated my_menu
        // supplies the menu_logout item.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_logout:
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // The flag is stored as the string "false", not a boolean, so code that reads
                // is_logged_in must compare strings.
                preferences.edit().putString("is_logged_in", "false").apply();

                Intent intent = new Intent(this, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so Back on
                // LoginActivity cannot return to this dashboard; finish() also ends this instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
        }
        // Logout also falls through to the superclass call; every other item is left to it.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks camera and external-storage write together. If either is missing, it asks for both
     * under request code 3 and returns false at once, because the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean verifyCameraPermission(Activity activity) {

        int permissionCamera = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA);
        int permissionStorage = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCamera != PackageManager.PERMISSION_GRANTED ||
                permissionStorage != PackageManager.PERMISSION_GRANTED) {

            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };

            // Request code 3 must match the case handled in onRequestPermissionsResult, or the
            // grant will not open the scanner.
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    3
            );
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // Results follow the order of the requested array, so index 0 is camera and index
                // 1 is storage; both must be granted to open the scanner, and an empty result
                // array is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this,SimpleScannerActivity.class));
                } else {
                    Toast.makeText(this, "Permission is necessary to scan QR code...",
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }

        }
    }

    /**
     * First step of the lookup refresh. Sends an empty parameter map to the visitor-type URL,
     * built from Singleton's base plus path. On status "yes" with a non-empty visitor_type array,
     * each entry's id and type are stored and the chain moves on to callToMeet. A network error,
     * another status, an empty array or malformed JSON ends the chain with the spinner stopped and
     * no message.
     */
    private void callVisitorType() {

        mProgress.startAnim(this);

        final Map<String, String> parameters = new HashMap<>();

        final String URL = Singleton.getInstance().getUrlBase() +
                Singleton.getInstance().getUrlVisitorType();

        mApiRequest.getApiResponse(this, parameters, URL, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // The spinner is stopped before parsing so it does not stay up when parsing
                // throws.
                mProgress.stopAnim();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // equalsIgnoreCase accepts "yes", "YES" and similar; a missing status key
                        // throws JSONException and lands in the catch.
                        if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("visitor_type");
                            if (jsonArray != null) {
                                // deleteAll runs only when at least one entry arrived, so an empty
                                // or failed reply leaves the stored rows as they were.
                                if (jsonArray.length() > 0) {
                                    // The fresh lists replace the cached ones.
                                    mDatabaseHelper.deleteAll();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // A missing id or type on any entry throws midway; rows
                                        // inserted before it remain, and the chain does not
                                        // continue.
                                        mDatabaseHelper.insertVisitorType(object.getString("id"),
                                                object.getString("type"));
                                    }

                                    // The next request starts from inside this callback, so the
                                    // three steps run one after another rather than in parallel;
                                    // the network is checked again here, and when offline the user
                                    // gets a toast and the chain ends.
                                    if (mToMeetBeanList.isEmpty()) {
                                        if (mCheck.isNetworkAvailable(DashboardActivity.this)) {
                                            callToMeet();
                                        } else {
                                            Toast.makeText(DashboardActivity.this, "No internet connection!",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgress.stopAnim();
            }
        });

    }

    /**
     * Second step, started only from callVisitorType's success. Stores each to_meet entry's id,
     * emp_name and designation, then starts callPurpose under the same empty-list and network
     * checks. Unlike the first step, it clears nothing before inserting.
     */
    private void callToMeet() {
        mProgress.startAnim(this);
        final Map<String, String> parameters = new HashMap<>();
        final String URL = Singleton.getInstance().getUrlBase() +
                Singleton.getInstance().getUrlToMeet();

        mApiRequest.getApiResponse(this, parameters, URL, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgress.stopAnim();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("to_meet");

                            if (jsonArray != null) {
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        // Every field read here with getString must be present;
                                        // otherwise the exception skips the rest of the batch and
                                        // callPurpose is never started.
                                        mDatabaseHelper.insertToMeet(object.getString("id"),
                                                object.getString("emp_name"),
                                                object.getString("designation"));
                                    }

                                    if (mPurposeBeanList.isEmpty()) {
                                        if (mCheck.isNetworkAvailable(DashboardActivity.this)) {
                                            callPurpose();
                                        } else {
                                            Toast.makeText(DashboardActivity.this, "No internet connection!",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgress.stopAnim();
            }
        });
    }

    /**
     * Last step of the chain: stores each purpose entry's id and text and starts nothing further.
     * Errors and bad replies only stop the spinner.
     */
    private void callPurpose() {
        mProgress.startAnim(this);
        final Map<String, String> parameters = new HashMap<>();
        final String URL = Singleton.getInstance().getUrlBase() +
                Singleton.getInstance().getUrlPurpose();

        mApiRequest.getApiResponse(this, parameters, URL, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgress.stopAnim();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("purpose");
                            if (jsonArray != null) {
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        mDatabaseHelper.insertPurpose(object.getString("id"),
                                                object.getString("purpose"));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgress.stopAnim();
            }
        });
    }

    /**
     * Looks up one appointment, sending its number as the appointment_no parameter. Status "yes"
     * copies the first visitor's fields into extras for PriorActivity; another status shows the
     * server's msg text; a parse failure shows a generic toast; a network error is passed to
     * HandleVolleyError.
     */
    private void callAppointmentApi(String refNumber) {
        mProgress.startAnim(this);
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("appointment_no", refNumber);

        final String URL = Singleton.getInstance().getUrlBase() +
                Singleton.getInstance().getUrlAppointments();
        mApiRequest.getApiResponse(this, parameters, URL, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgress.stopAnim();
                Log.d("Appointment Success: ", response);
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("visitorList");
                            // Only the first visitor in visitorList is used. An empty array or a
                            // missing field throws JSONException, which shows the error toast, so
                            // PriorActivity is not opened.
                            JSONObject object = jsonArray.getJSONObject(0);
                            Intent intent = new Intent(DashboardActivity.this, PriorActivity.class);
                            // Some extras keys differ from the JSON names: phone_no is sent as
                            // "mobile", id as "app_number", and to_meet is put twice, under "meet"
                            // and "to_meet".
                            intent.putExtra("mobile", object.getString("phone_no"));
                            intent.putExtra("name", object.getString("name"));
                            intent.putExtra("address", object.getString("address"));
                            intent.putExtra("people", object.getString("no_of_people"));
                            intent.putExtra("meet", object.getString("to_meet"));
                            intent.putExtra("type", object.getString("appointment_type"));
                            intent.putExtra("check_in", object.getString("check_in"));
                            intent.putExtra("purpose", object.getString("purpose"));
                            intent.putExtra("id_number", object.getString("id_number"));
                            intent.putExtra("app_number", object.getString("id"));
                            intent.putExtra("ref_number", object.getString("appointment_no"));
                            intent.putExtra("id_path", object.getString("id_proof"));
                            // isNull is true both for an absent key and for an explicit JSON null,
                            // so these two optional fields become "" instead of throwing; every
                            // other field here is required.
                            if (object.isNull("proof_id")) {
                                intent.putExtra("proof_id", "");
                            } else {
                                intent.putExtra("proof_id", object.getString("proof_id"));
                            }
                            if (object.isNull("proof_name")) {
                                intent.putExtra("proof_name", "");
                            } else {
                                intent.putExtra("proof_name", object.getString("proof_name"));
                            }
                            intent.putExtra("visitor_type_id", object.getString("visitor_type_id"));
                            intent.putExtra("visitor_type", object.getString("visitor_type"));
                            intent.putExtra("to_meet", object.getString("to_meet"));
                            intent.putExtra("to_meet_id", object.getString("to_meet_id"));
                            intent.putExtra("to_meet_number", object.getString("to_meet_phoneno"));
                            intent.putExtra("designation", object.getString("designation"));
                            // The field is cleared just before leaving, so a failed lookup keeps
                            // the typed number for another try.
                            mEditTextAppointmentNumber.setText("");
                            startActivity(intent);
                        } else {
                            // A reply with another status must carry msg; without it, the catch
                            // below shows the generic toast instead.
                            Toast.makeText(DashboardActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(DashboardActivity.this, "Something went wrong at server side", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgress.stopAnim();
                Log.d("Appointment Error: ", error.toString());
                // Error display is passed to HandleVolleyError with this activity as its context.
                mHandle.handleError(DashboardActivity.this, error);
            }
        });
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure want to exit?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DashboardActivity.this.finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
