/*
 * Collects a visitor's details, posts them to a server as an appointment and, for walk-in passes,
 * prints a QR-coded pass on a Bluetooth printer before closing the screen. onCreate chains
 * requests that preload the visitor type, to-meet, purpose and proof type lists, and typing a
 * phone number fills the form from the server's autocomplete rows. Submit checks the fields in a
 * fixed order; a prior booking is posted at once, while other types first need a printer
 * connection, and mHandler resumes the submission once the driver reports it connected. The chosen
 * visitor type, employee and purpose ids are kept both in fields and in the default
 * SharedPreferences, and callSubmitApi reads them back from the preferences. A successful walk-in
 * submission ends in printQrC, which prints the pass and finishes the activity.
 */
package com.zalneno.vms.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;
import com.zalneno.vms.R;
import com.zalneno.vms.adapters.ProofAdapter;
import com.zalneno.vms.adapters.PurposeAdapter;
import com.zalneno.vms.adapters.ToMeetAdapter;
import com.zalneno.vms.adapters.VisitorTypeAdapter;
import com.zalneno.vms.models.ContactBean;
import com.zalneno.vms.models.ProofTypeBean;
import com.zalneno.vms.models.PurposeBean;
import com.zalneno.vms.models.ToMeetBean;
import com.zalneno.vms.models.VisitorTypeBean;
import com.zalneno.vms.utils.ApiRequest;
import com.zalneno.vms.utils.CheckNetworkConnection;
import com.zalneno.vms.utils.Config;
import com.zalneno.vms.utils.DatabaseHelper;
import com.zalneno.vms.utils.DisplayAlert;
import com.zalneno.vms.utils.HandleVolleyError;
import com.zalneno.vms.utils.LoadingAnimation;
import com.zalneno.vms.utils.PrinterCommands;
import com.zalneno.vms.utils.Singleton;
import com.zalneno.vms.utils.Utils;
import com.zalneno.vms.utils.VolleyResponseListener;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so a single onClick switch serves the visitor type, date,
 * to-meet, proof type, purpose, photo and submit views that onCreate registers.
 */
public class AppointmentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * mContactBeanList and mContacts are parallel lists: the phone number at index i of mContacts
     * belongs to the bean at index i. callPhoneAuto clears and refills both together on each
     * successful response.
     */
    private List<ContactBean> mContactBeanList;
    private List<String> mContacts;
    /**
     * These four lists act as caches: onClick fetches a list from the server only while it is
     * empty, and otherwise opens the picker dialog straight from the stored entries. Each fetch
     * appends to its list.
     */
    private List<VisitorTypeBean> mVisitorTypeBeanList;
    private List<ToMeetBean> mToMeetBeanList;
    private List<PurposeBean> mPurposeBeanList;
    private List<ProofTypeBean> mProofTypeList;

    private DatabaseHelper mDatabaseHelper;
    private ApiRequest mApiRequest;
    private DisplayAlert mDisplay;
    private LoadingAnimation mProgress;
    private HandleVolleyError mHandle;
    private CheckNetworkConnection mCheck;
    /**
     * A single static client serves every instance of the screen; callSubmitApi sets its timeout
     * to 80000 ms before each post.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    private EditText mEditTextName, mEditTextIdNumber, mEditTextVisitorType, mEditTextToMeet, mEditTextAddress;
    private EditText mEditTextDateTime, mEditTextPurpose, mEditTextNoPeople, mEditTextProofType;
    private EditText mEditTextVehicleNumber, mEdiTextBadgeNumber;
    private AutoCompleteTextView autoCompleteTextViewPhone;
    private ImageView mImageViewUpload;
    private LinearLayout mLinearLayoutUpload;

    private RadioGroup mRadioGroup;
    private RadioButton mRadioButtonFresh;
    private RadioButton mRadioButtonPrior;
    private RadioButton mRadioButtonAdhoc;

    private Button mButtonSubmit;

    /**
     * These hold the form values captured at submit time; printQrC reads them for the pass, so
     * they must be set before it runs.
     */
    private String mName = "", mPhone = "", mAddress = "", mNumberPeople = "", mIdNumber = "";
    private String mToMeet = "", mPurpose = "", mVisitorTypeId = "", mEmployeeId = "", mVisitorType = "";
    private String mPurposeId = "", mProofTypeId = "";
    /**
     * mAppointmentType starts as "AdHoc" and is reset on each submit from the checked radio
     * button. mAppointmentId and mReferenceNo come from a successful save; while mAppointmentId is
     * non-empty, a new printer connection prints the pass instead of submitting again.
     */
    private String mAppointmentType = "AdHoc", mAppointmentId="", mReferenceNo="";
    /**
     * Server path of the ID image of a visitor picked from autocomplete. When it is non-empty,
     * submit accepts it in place of a new photo and callSubmitApi sends it as existing_idproof
     * instead of uploading a file. Editing the phone number or taking a new picture empties it.
     */
    private String mIdProof = "";
    private PurposeAdapter mPurposeAdapter;
    private ToMeetAdapter mToMeetAdapter;
    private VisitorTypeAdapter mVisitorTypeAdapter;
    /**
     * Local ID image for upload. It starts with an empty path, and submit requires
     * mFileImage.length() > 0 unless mIdProof is set, so a camera or gallery result has to replace
     * it first.
     */
    private File mFileImage;
    File destination;

    /**
     * Snapshot of the clock taken once in initializeViews; the date picker opens on mYear, mMonth
     * and mDay, and the time picker on mHour and mMinute.
     */
    private int mYear, mMonth, mDay,mHour, mMinute;
    /**
     * mDate is built as year-month-day and mDate1 as day-month-year; mDate1 and mTime are what the
     * pass prints. mToMeetName is set only by the contact picker result.
     */
    private String mDate="", mTime="", mToMeetName="", mDate1 ="", mToMeetNumber="";

    public Uri mCropImageUri;
    private String mPath = "";
    byte FONT_TYPE;

    /**
     * Gates the verbose log lines in mHandler and onStart.
     */
    private static final boolean D = true;


    // Debugging
    private static final String TAG = "Checkin";


    /**
     * Filled from the MESSAGE_DEVICE_NAME message and used in the toast for connection state 3.
     */
    private String mConnectedDeviceName = null;


    /**
     * Null on a device with no Bluetooth adapter, a case that onStart reports with a toast.
     */
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Printer driver created by setupChat with mHandler, so every state, read and toast message it
     * posts arrives in mHandler. The print calls themselves go through the class's static methods.
     */
    private BluetoothPrintDriver mChatService = null;
    /**
     * btsocket and outputStream are used by printEPSON and by the helpers it calls (printNewLine,
     * printText, printCustom, printPhoto, printQR), which all write straight to outputStream.
     */
    private static BluetoothSocket btsocket;
    private static OutputStream outputStream;
    /**
     * Created on the main thread without an explicit looper, so messages from the driver are
     * handled on the UI thread and can touch views and start activities.
     */
    private final Handler mHandler = new Handler() {

 @Override
        public void handleMessage(Message msg) {
            // msg.what picks the message kind; unknown kinds and MESSAGE_WRITE are ignored.
            switch (msg.what) {
                case Config.MESSAGE_STATE_CHANGE:
                    // printer connection state changed
                    if(D) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    // arg1 carries the driver's connection state: 3 resumes the pending work, 2
                    // and 0 or 1 only show a toast.
                    switch (msg.arg1) {
                        case 3:
                            DisplayToast("Connected to " + mConnectedDeviceName);
                            // A connection started from the submit button finishes the submission
                            // here, or prints the pass of an appointment already saved while the
                            // link was down; if the driver still reports no connection, the device
                            // list is opened again.
                            if (BluetoothPrintDriver.IsNoConnection()) {
                                connectBluetoothDevice();
                            } else if (!mAppointmentId.isEmpty()) {
                                mProgress.startAnim(AppointmentActivity.this);
                                BluetoothPrintDriver.Begin();
                                printQrC(mAppointmentId, mReferenceNo);
                            } else {
                                // The employee id is read from the preferences, the same place
                                // callSubmitApi reads it from, so an empty value means no to-meet
                                // choice was stored.
                                mEmployeeId = PreferenceManager.getDefaultSharedPreferences(AppointmentActivity.this).getString("employee_id", "");
                                if (!mEmployeeId.isEmpty()) {
                                    if (mCheck.isNetworkAvailable(AppointmentActivity.this)) {
                                        callSubmitApi();
                                    } else {
                                        mDisplay.displayAlert(AppointmentActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                                    }
                                } else {
                                    Toast.makeText(AppointmentActivity.this, "Please select to meet", Toast.LENGTH_LONG).show();
                                }
                            }

                            break;
                        case 2:
                            DisplayToast("Connecting...");
                            break;
                        case 1:
                        case 0:
                            DisplayToast("Not Connected");
                            break;
                    }
                    break;
                case Config.MESSAGE_READ:
                    // printer status bytes: voltage in [0] and [1], error flags in [2]
                    String mStatus = "";
                    // The handler reads three bytes from the status buffer, so the driver must
                    // post at least that many.
                    byte[] readBuf = (byte[]) msg.obj;
                    Log.i(TAG, "readBuf[0]:" + readBuf[0] + "  readBuf[1]:" + readBuf[1] + "  readBuf[2]:" + readBuf[2]);
                    // The flag tests do not stop at the first match, so when several bits are set
                    // the last one tested wins: overheat (0x40) beats low voltage (0x08), which
                    // beats no paper (0x04). If readBuf[2] is non-zero but none of these bits is
                    // set, mStatus stays empty.
                    if (readBuf[2] == 0){
                        mStatus = "NO ERROR!         ";
                    } else {
                        if ((readBuf[2] & 0x02) != 0){
                            mStatus = "ERROR: No printer connected!";
                        }
                        if ((readBuf[2] & 0x04) != 0){
                            mStatus = "ERROR: No paper!  ";
                        }
                        if ((readBuf[2] & 0x08) != 0){
                            mStatus = "ERROR: Voltage is too low!  ";
                        }
                        if ((readBuf[2] & 0x40) != 0){
                            mStatus = "ERROR: Printer Over Heat!  ";
                        }
                    }
                    // Voltage combines bytes 0 and 1 as a big-endian value in tenths of a volt;
                    // masking with 0xff turns a signed byte such as -128 into 128. For example
                    // readBuf[0] = 0 and readBuf[1] = 74 give 74 / 10.0 = 7.4 V.
                    DisplayToast(mStatus + "                                        Battery voltage\ufffd\ufffd" + (float) (((readBuf[0] & 0xff)*256 + (readBuf[1] & 0xff)) / 10.0) + " V");
                    break;
                case Config.MESSAGE_WRITE:

                    break;
                case Config.MESSAGE_DEVICE_NAME:
                    // The device name arrives in the message Bundle under Config.DEVICE_NAME.
                    mConnectedDeviceName = msg.getData().getString(Config.DEVICE_NAME);
                    Toast.makeText(getApplicationContext(), "Connected to "
                            + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case Config.MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), msg.getData().getString(Config.TOAST),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /**
     * initializeViews has to run before anything else here because the listeners and the date
     * setup below use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        initializeViews();
        mRadioButtonAdhoc.setChecked(true);
        // Each change to the phone text of three or more characters sends a new autocomplete
        // request. Clearing mIdProof before and after every change drops the stored ID image of a
        // previously picked visitor, so a new photo or a new pick is needed.
        autoCompleteTextViewPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mIdProof = "";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // For example "98" sends nothing, while "987" and every longer text send a request
                // on each keystroke, as long as a network is available.
                if (s.length() >= 3) {
                    if (mCheck.isNetworkAvailable(AppointmentActivity.this)) {
                        callPhoneAuto(s.toString());
                    } else {
                        Toast.makeText(AppointmentActivity.this, "No internet connection!", Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                mIdProof = "";
            }
        });
        // Adhoc has just been checked, so the first branch always runs here: the button reads
        // "Create Pass" and the date field shows the current time.
        mRadioButtonAdhoc.setChecked(true);
        if (mRadioButtonAdhoc.isChecked()) {
            mButtonSubmit.setText("Create Pass");
            setCurrentDateTime();
        } else if (mRadioButtonPrior.isChecked()) {
            mButtonSubmit.setText("Book An Appointment");
            mEditTextDateTime.setText("");
        }
        // Switching to a prior booking empties the date so a future one must be picked (the date
        // picker then starts at tomorrow); any other choice puts the current date and time back.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_prior) {
                    mButtonSubmit.setText("Book An Appointment");
                    mEditTextDateTime.setText("");
                } else {
                    mButtonSubmit.setText("Create Pass");
                    setCurrentDateTime();
                }
            }
        });

        // The "1" flag starts a chain that preloads all four lists without opening dialogs:
        // visitor types, then to-meet, then purpose, then proof types. Each step starts only after
        // the previous one returns status yes with a non-empty list and a network is available.
        if (mCheck.isNetworkAvailable(AppointmentActivity.this)) {
            callVisitorType("1");
        } else {
            Toast.makeText(AppointmentActivity.this, "No internet connection!", Toast.LENGTH_LONG).show();
        }
        mEditTextVisitorType.setOnClickListener(this);
        mEditTextDateTime.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
        mEditTextToMeet.setOnClickListener(this);
        mImageViewUpload.setOnClickListener(this);
        mEditTextPurpose.setOnClickListener(this);
        mEditTextProofType.setOnClickListener(this);
    }

    /**
     * Assumes the theme provides a support action bar; the up arrow set here is handled in
     * onOptionsItemSelected.
     */
    private void initializeViews() {

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Appointment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContactBeanList = new ArrayList<>();
        mContacts = new ArrayList<>();
        mVisitorTypeBeanList = new ArrayList<>();
        mToMeetBeanList = new ArrayList<>();
        mPurposeBeanList = new ArrayList<>();
        mProofTypeList = new ArrayList<>();

        mDatabaseHelper = new DatabaseHelper(this);

        mEditTextVisitorType = (EditText) findViewById(R.id.activity_appointment_editText_visitor_type);
        mEditTextName = (EditText) findViewById(R.id.activity_appointment_editText_name);
        mEditTextIdNumber = (EditText) findViewById(R.id.activity_appointment_editText_id_no);
        mEditTextToMeet = (EditText) findViewById(R.id.activity_appointment_editText_meet);
        mEditTextDateTime = (EditText) findViewById(R.id.activity_appointment_editText_date);
        mEditTextPurpose = (EditText) findViewById(R.id.activity_appointment_editText_purpose);
        mEditTextAddress = (EditText) findViewById(R.id.activity_appointment_editText_address);
        mEditTextNoPeople = (EditText) findViewById(R.id.activity_appointment_editText_no_people);
        mEditTextProofType = (EditText) findViewById(R.id.activity_appointment_editText_proof_type);
        mEdiTextBadgeNumber = (EditText) findViewById(R.id.activity_appointment_editText_badge_number);
        mEditTextVehicleNumber = (EditText) findViewById(R.id.activity_appointment_editText_vehicle_number);
        mImageViewUpload = (ImageView) findViewById(R.id.activity_appointment_imageView_upload);
        mLinearLayoutUpload = (LinearLayout) findViewById(R.id.activity_appointment_ll_upload);

        mRadioGroup = (RadioGroup) findViewById(R.id.activity_appointment_radioGroup);
        mRadioButtonFresh = (RadioButton) findViewById(R.id.radio_fresh);
        mRadioButtonPrior = (RadioButton) findViewById(R.id.radio_prior);
        mRadioButtonAdhoc = (RadioButton) findViewById(R.id.radio_adhoc);

        autoCompleteTextViewPhone = (AutoCompleteTextView) findViewById(R.id.activity_appointment_autoCompleteTextView_phone);
        mButtonSubmit = (Button) findViewById(R.id.activity_appointment_button_submit);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mProgress = new LoadingAnimation(AppointmentActivity.this);
        mApiRequest = new ApiRequest();
        mFileImage = new File("");
        // Returns null when the device has no Bluetooth, which onStart checks for.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        Calendar cal = Calendar.getInstance();
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);
        mHour = cal.get(Calendar.HOUR_OF_DAY);
        mMinute = cal.get(Calendar.MINUTE);

        String timeStamp = dateToString(new Date(),"yyyy-MM-dd-hh-mm-ss");

        destination = new File(Environment.getExternalStorageDirectory(), timeStamp + ".jpg");
        // Fills the date field with the current time, so this must come after mEditTextDateTime is
        // looked up.
        setCurrentDateTime();

    }


    /**
     * Formats with a new SimpleDateFormat each call, using the default locale and time zone.
     */
    public String dateToString(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }
    /**
     * Posts the typed digits as contactno. On status yes it rebuilds both contact lists and
     * installs a fresh adapter and click listener, so the dropdown always reflects the latest
     * response.
     */
    private void callPhoneAuto(String number) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("contactno", number);

        mApiRequest.getApiResponse(AppointmentActivity.this, params, Singleton.getInstance().getUrlBase() +
                        Singleton.getInstance().getUrlAutoComplete(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Auto Success==>", response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Status is compared case-insensitively with "yes"; any other
                                // value shows the server's msg text.
                                if (jsonObject.getString("status").equalsIgnoreCase("yes")) {

                                    JSONArray autocompleteDetail = jsonObject.getJSONArray("autocomplete_detail");

                                    // Both lists are cleared together so their indexes stay
                                    // paired.
                                    mContactBeanList.clear();
                                    mContacts.clear();

                                    for (int i = 0; i < autocompleteDetail.length(); i++) {

                                        JSONObject autoDetailObject = autocompleteDetail.getJSONObject(i);

                                        ContactBean contactBean = new ContactBean();

                                        contactBean.setVisitorId(autoDetailObject.getString("visitorid"));
                                        contactBean.setVisitorName(autoDetailObject.getString("name"));
                                        contactBean.setVisitorPhone(autoDetailObject.getString("phone_no"));
                                        contactBean.setVisitorAddress(autoDetailObject.getString("address"));
                                        // A null or empty id_number becomes ""; a longer one is
                                        // cut to its first 15 characters, so an 18-character
                                        // number keeps only the first 15.
                                        if(autoDetailObject.isNull("id_number") || autoDetailObject.getString("id_number").isEmpty()){
                                            contactBean.setVisitorProof("");
                                        } else {

                                            if(autoDetailObject.getString("id_number").length() > 15) {
                                                contactBean.setVisitorProof(autoDetailObject.getString("id_number").substring(0, 15));
                                            } else {
                                                contactBean.setVisitorProof(autoDetailObject.getString("id_number"));
                                            }
                                        }
                                        // getString throws JSONException for a missing key, so one
                                        // row lacking any of these fields drops the whole response
                                        // into the "Something went wrong at server side" toast.
                                        contactBean.setIdPath(autoDetailObject.getString("id_proof"));
                                        contactBean.setVisitorTypeId(autoDetailObject.getString("visitor_type_id"));
                                        contactBean.setVisitorType(autoDetailObject.getString("visitor_type"));
                                        contactBean.setToMeet(autoDetailObject.getString("to_meet"));
                                        contactBean.setToMeetId(autoDetailObject.getString("to_meet_id"));
                                        contactBean.setDesignation(autoDetailObject.getString("designation"));
                                        contactBean.setVehicleNumber(autoDetailObject.getString("vehicle_number"));
                                        // The isNull checks make a JSON null arrive as "" rather
                                        // than as whatever getString returns for it.
                                        if(!autoDetailObject.isNull("proof_id")) {
                                            contactBean.setProofId(autoDetailObject.getString("proof_id"));
                                        } else {
                                            contactBean.setProofId("");
                                        }
                                        if(!autoDetailObject.isNull("proof_name")) {
                                            contactBean.setProofName(autoDetailObject.getString("proof_name"));
                                        } else {
                                            contactBean.setProofName("");
                                        }

                                        // The dropdown adapter filters on these phone strings,
                                        // which is why the click handler maps a shown number back
                                        // through mContacts.
                                        mContacts.add(autoDetailObject.getString("phone_no"));

                                        mContactBeanList.add(contactBean);

                                    }

                                    // A new adapter is made on each response so the dropdown shows
                                    // exactly the freshly loaded numbers.
                                    ArrayAdapter adapter = new ArrayAdapter(AppointmentActivity.this, android.R.layout.simple_list_item_1, mContacts);
                                    autoCompleteTextViewPhone.setAdapter(adapter);
                                    autoCompleteTextViewPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // The position is in the rows the typed text left;
                                            // the picked number's own index in mContacts
                                            // selects its bean.
                                            position = mContacts.indexOf(parent.getItemAtPosition(position));

                                            // Copies the picked visitor's stored details into the
                                            // form, including visitor type, proof type, to-meet
                                            // and vehicle number.
                                            mEditTextName.setText(mContactBeanList.get(position).getVisitorName());
                                            mEditTextAddress.setText(mContactBeanList.get(position).getVisitorAddress());
                                            mEditTextIdNumber.setText(mContactBeanList.get(position).getVisitorProof());
                                            mEditTextVisitorType.setText(mContactBeanList.get(position).getVisitorType().trim());
                                            mVisitorType = mContactBeanList.get(position).getVisitorType().trim();
                                            mVisitorTypeId = mContactBeanList.get(position).getVisitorTypeId();
                                            mProofTypeId = mContactBeanList.get(position).getProofId();
                                            mEditTextProofType.setText(mContactBeanList.get(position).getProofName());
                                            mEditTextToMeet.setText(mContactBeanList.get(position).getToMeet() + " (" + mContactBeanList.get(position).getDesignation() + ")");
                                            mEmployeeId = mContactBeanList.get(position).getToMeetId();
                                            // The employee id is also written to the preferences
                                            // because callSubmitApi takes it from there rather
                                            // than from mEmployeeId.
                                            PreferenceManager.getDefaultSharedPreferences(AppointmentActivity.this).edit().putString("employee_id", mEmployeeId).apply();
                                            // A visitor picked from autocomplete always starts
                                            // with one person.
                                            mEditTextNoPeople.setText("1");
                                            mEditTextVehicleNumber.setText(mContactBeanList.get(position).getVehicleNumber());
                                            // Keeping the server path lets submit pass its photo
                                            // check without a new picture; callSubmitApi then
                                            // sends it as existing_idproof and attaches no file.
                                            mIdProof = mContactBeanList.get(position).getIdPath();
                                            if (!mContactBeanList.get(position).getIdPath().isEmpty()) {

                                                mImageViewUpload.setImageResource(0);
                                                // The image is loaded from the base URL joined with
                                                // the stored path; an empty path shows the
                                                // placeholder instead.
                                                Glide.with(AppointmentActivity.this).load(Singleton.getInstance().getUrlBase() + mContactBeanList.get(position).getIdPath()).into(mImageViewUpload);
                                            } else {
                                                mImageViewUpload.setImageResource(0);
                                                mImageViewUpload.setImageResource(R.mipmap.img_select);

                                            }

                                            // Visitor type and its id go to the preferences for
                                            // callSubmitApi, like the employee id above.
                                            PreferenceManager.getDefaultSharedPreferences(AppointmentActivity.this).edit().putString("visitor_type", mVisitorType).apply();
                                            PreferenceManager.getDefaultSharedPreferences(AppointmentActivity.this).edit().putString("visitor_id", mVisitorTypeId).apply();
                                        }
                                    });

                                } else {
                                    Toast.makeText(AppointmentActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed JSON or a missing field ends here with a toast; the
                                // lists may already have been cleared by then.
                                Toast.makeText(AppointmentActivity.this, "Something went wrong at server side", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(AppointmentActivity.this, "Something went wrong at server side", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Autocomplete failures are only logged; the user sees nothing.
                        Log.d("Auto Error==>", error.toString());
                    }
                });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.activity_appointment_editText_visitor_type:

                // With an empty cache the list is fetched with the "" flag, which opens the dialog
                // once loading succeeds; otherwise the cached list is shown at once.
                if (mVisitorTypeBeanList.isEmpty()) {

                    if (mCheck.isNetworkAvailable(AppointmentActivity.this)) {
                        callVisitorType("");
                    } else {
                        Toast.makeText(AppointmentActivity.this, "No internet connection!", Toast.LENGTH_LONG).show();
                    }

                } else {
                    showVisitorType();
                }

                break;

            case R.id.activity_appointment_editText_date:

                // Tomorrow at the current time, used as the earliest pickable date for a prior
                // booking.
                final Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, 1);

                DatePickerDialog datePickerDialog = new DatePickerDialog(AppointmentActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {

                        // monthOfYear is zero-based, hence the +1. For day 5 and monthOfYear 2,
                        // mDate ends in "-03-05" and mDate1 starts with "05-03-".
                        mDate = year +"-"+ String.format("%02d-%02d",(monthOfYear+1),dayOfMonth);
                        mDate1 = String.format("%02d-%02d", dayOfMonth,(monthOfYear+1)) +"-"+ year ;

                        // time picker dialog
                        TimePickerDialog timePickerDialog = new TimePickerDialog(AppointmentActivity.this, new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                mTime = String.format("%02d:%02d", hourOfDay, minute);

                                // The field ends up as day-month-year hours:minutes, the same
                                // layout setCurrentDateTime uses, and callSubmitApi sends this
                                // text as check_in.
                                mEditTextDateTime.setText(String.format("%02d-%02d", dayOfMonth,(monthOfYear+1)) +"-"+ year + " " + mTime);
                            }
                        }, mHour, mMinute, false);

                        timePickerDialog.show();
                    }
                }, mYear, mMonth, mDay);



                // Prior bookings may start tomorrow at the earliest; other types get a minimum of
                // one second before now, which still allows today.
                if(mRadioButtonPrior.isChecked()) {
                    datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
                } else {

                    long dateInMillis = System.currentTimeMillis() - 1000;
                    datePickerDialog.getDatePicker().setMinDate(dateInMillis);
                }

                datePickerDialog.show();

                break;

            // Same cache-or-fetch pattern as the visitor type field.
            case R.id.activity_appointment_editText_meet:

                if (mToMeetBeanList.isEmpty()) {

                    if (mCheck.isNetworkAvailable(AppointmentActivity.this)) {
                        callToMeet("");
                    } else {
                        Toast.makeText(AppointmentActivity.this, "No internet connection!", Toast.LENGTH_LONG).show();
                    }

                } else {
                    showToMeet();
                }

                break;

            // Same cache-or-fetch pattern; the offline toast text differs slightly from the other
            // fields.
            case R.id.activity_appointment_editText_proof_type:

                if (mProofTypeList.isEmpty()) {

                    if (mCheck.isNetworkAvailable(AppointmentActivity.this)) {
                        callProofType("");
                    } else {
                        Toast.makeText(AppointmentActivity.this, "No internet Connection!", Toast.LENGTH_LONG).show();
                    }

                } else {
                    showProofType();
                }

                break;

            case R.id.activity_appointment_editText_purpose:

                if (mPurposeBeanList.isEmpty()) {

                    if (mCheck.isNetworkAvailable(AppointmentActivity.this)) {
                        callPurpose("");
                    } else {
                        Toast.makeText(AppointmentActivity.this, "No internet connection!", Toast.LENGTH_LONG).show();
                    }

                } else {
                    showPurpose();
                }

                break;

            case R.id.activity_appointment_button_submit:

                // Checks run in a fixed order and the first failure shows its toast: phone
                // present, exactly 10 characters after trimming, name, visitor type, number of
                // people, to-meet, an appointment type, date, purpose, then a photo. For example
                // "98765" stops at the 10-digit message. The name check does not trim, so spaces
                // alone pass.
                if (!autoCompleteTextViewPhone.getText().toString().trim().isEmpty()) {

                    if (autoCompleteTextViewPhone.getText().toString().trim().length() == 10) {

                        if (!mEditTextName.getText().toString().isEmpty()) {
                            if (!mEditTextVisitorType.getText().toString().trim().isEmpty()) {

                                if (!mEditTextNoPeople.getText().toString().trim().isEmpty()) {
                                    if (!mEditTextToMeet.getText().toString().trim().isEmpty()) {

                                        // -1 means no radio button is checked.
                                        if (mRadioGroup.getCheckedRadioButtonId() != -1) {
                                            if (!mEditTextDateTime.getText().toString().trim().isEmpty()) {
                                                if (!mEditTextPurpose.getText().toString().trim().isEmpty()) {
                                                    // Passes with either a stored server image path or a
                                                    // local image file that has content.
                                                    if (!mIdProof.isEmpty() || mFileImage.length() > 0) {
                                                        mName = mEditTextName.getText().toString().trim();
                                                        mPhone = autoCompleteTextViewPhone.getText().toString().trim();
                                                        mIdNumber = mEditTextIdNumber.getText().toString().trim();
                                                        mAddress = mEditTextAddress.getText().toString().trim();
                                                        mNumberPeople = mEditTextNoPeople.getText().toString().trim();
                                                        mToMeet = mEditTextToMeet.getText().toString().trim();
                                                        mPurpose = mEditTextPurpose.getText().toString().trim();
                                                        // Maps the radio buttons to the server's
                                                        // appointment_type values Fresh, Future and AdHoc.
                                                        if (mRadioButtonFresh.isChecked()) {
                                                            mAppointmentType = "Fresh";
                                                        } else if (mRadioButtonPrior.isChecked()) {
                                                            mAppointmentType = "Future";
                                                        } else if (mRadioButtonAdhoc.isChecked()) {
                                                            mAppointmentType = "AdHoc";
                                                        }

                                                        // mDate1 and mTime are reset to the moment of
                                                        // submission, so the printed pass shows when it was
                                                        // created, not the check-in text picked in the date
                                                        // field.
                                                        Date now = new Date();
                                                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                                        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                                                        mDate1 = dateFormat.format(now);
                                                        mTime = timeFormat.format(now);
                                                        // Prior bookings are posted without a printer. Other
                                                        // types need the printer first: with no connection
                                                        // the device list opens, and mHandler's state 3
                                                        // branch carries on with the submission once
                                                        // connected.
                                                        if (mRadioButtonPrior.isChecked()) {

                                                            if (mCheck.isNetworkAvailable(AppointmentActivity.this)) {

                                                                callSubmitApi();

                                                            } else {
                                                                mDisplay.displayAlert(AppointmentActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                                                            }
                                                        } else {

                                                            if (BluetoothPrintDriver.IsNoConnection()) {
                                                                connectBluetoothDevice();
                                                            } else {
                                                                if (mCheck.isNetworkAvailable(AppointmentActivity.this)) {
                                                                    callSubmitApi();
                                                                } else {
                                                                    mDisplay.displayAlert(AppointmentActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                                                                }
                                                            }

                                                        }

                                                    } else {
                                                        Toast.makeText(AppointmentActivity.this, "Upload ID proof image/Photo!", Toast.LENGTH_LONG).show();
                                                    }

                                                } else {
                                                    Toast.makeText(AppointmentActivity.this, "Please enter purpose to visit", Toast.LENGTH_LONG).show();
                                                }

                                            } else {
                                                Toast.makeText(AppointmentActivity.this, "Please enter date & time", Toast.LENGTH_LONG).show();
                                            }

                                        } else {

                                            Toast.makeText(AppointmentActivity.this, "Please select appointment type", Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        Toast.makeText(AppointmentActivity.this, "Please select to meet", Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(AppointmentActivity.this, "Please enter number of people", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(AppointmentActivity.this, "Please select visitor type", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(AppointmentActivity.this, "Please enter name", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(AppointmentActivity.this, "Please enter valid 10 digit phone number", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(AppointmentActivity.this, "Please enter phone number", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.activity_appointment_imageView_upload:

                // When a permission is missing this asks for it and returns false, so the user has
                // to tap the image again after granting.
                boolean camera = verifyCameraPermission(AppointmentActivity.this);

                if (camera) {

                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        try{
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    // The camera app writes to temp.jpg in this app's own cache folder;
                    // onActivityResult for REQUEST_IMAGE looks for that name.
                    Intent cameraIntent = Utils.cameraIntent(AppointmentActivity.this);
                    startActivityForResult(cameraIntent, Config.REQUEST_IMAGE);

                } else {
                    Toast.makeText(AppointmentActivity.this, "Enable camera permission", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * A "1" flag marks the last step of the preload chain and suppresses the dialog; any other
     * flag shows it once the list is filled.
     */
    private void callProofType(final String requestFrom) {
        mProgress.startAnim(AppointmentActivity.this);
        Map<String, String> params = new HashMap<String, String>();

        mApiRequest.getApiResponse(AppointmentActivity.this, params, Singleton.getInstance().getUrlBase() +
                        Singleton.getInstance().getUrlProofType(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgress.stopAnim();
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                                    JSONArray proofType = jsonObject.getJSONArray("proof_type");

                                    // An empty or non-yes response only stops the loading
                                    // animation, with no message.
                                    if (proofType != null && proofType.length() > 0) {
                                        for (int i = 0; i < proofType.length(); i++) {
                                            JSONObject proofTypeObject = proofType.getJSONObject(i);
                                            ProofTypeBean proofTypeBean = new ProofTypeBean();
                                            proofTypeBean.setId(proofTypeObject.getString("id"));
                                            proofTypeBean.setName(proofTypeObject.getString("name"));
                                            mProofTypeList.add(proofTypeBean);
                                        }

                                        if (!requestFrom.equalsIgnoreCase("1")) {
                                            showProofType();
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
     * A new dialog is built on each call. The clicked position indexes mProofTypeList directly.
     */
    private void showProofType() {

        final Dialog dialog = new Dialog(AppointmentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_proof);

        ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_proof_listView);

        ProofAdapter proofAdapter = new ProofAdapter(AppointmentActivity.this, mProofTypeList);
        listView.setAdapter(proofAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mEditTextProofType.setText(mProofTypeList.get(position).getName());
                // mProofTypeId is sent as proof_type by callSubmitApi.
                mProofTypeId = mProofTypeList.get(position).getId();
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    private void showPurpose() {
        final Dialog dialog = new Dialog(AppointmentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_purpose);

        ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_purpose_listView);
        // The adapter also receives the current purpose text from the field.
        mPurposeAdapter = new PurposeAdapter(AppointmentActivity.this, mPurposeBeanList, mEditTextPurpose.getText().toString().trim());
        listView.setAdapter(mPurposeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mEditTextPurpose.setText(mPurposeBeanList.get(position).getPurpose());
                mPurposeId = mPurposeBeanList.get(position).getId();
                // Stored in the preferences because callSubmitApi reads purpose_id from there.
                PreferenceManager.getDefaultSharedPreferences(AppointmentActivity.this).edit().putString("purpose_id", mPurposeId).apply();

                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * With the "1" flag a successful load hands on to callProofType("1"); otherwise it opens the
     * purpose dialog.
     */
    private void callPurpose(final String from) {

        mProgress.startAnim(AppointmentActivity.this);

        Map<String, String> params = new HashMap<String, String>();

        mApiRequest.getApiResponse(AppointmentActivity.this, params, Singleton.getInstance().getUrlBase() +
                        Singleton.getInstance().getUrlPurpose(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgress.stopAnim();
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                                    JSONArray purposeArray = jsonObject.getJSONArray("purpose");
                                    if (purposeArray != null && purposeArray.length() > 0) {
                                        for (int i = 0; i < purposeArray.length(); i++) {
                                            JSONObject purposeObject = purposeArray.getJSONObject(i);
                                            PurposeBean purposeBean = new PurposeBean();
                                            purposeBean.setId(purposeObject.getString("id"));
                                            purposeBean.setPurpose(purposeObject.getString("purpose"));
                                            mPurposeBeanList.add(purposeBean);
                                        }

                                        if (from.equalsIgnoreCase("1")) {
                                            if (mCheck.isNetworkAvailable(AppointmentActivity.this)) {
                                                callProofType("1");
                                            } else {
                                                Toast.makeText(AppointmentActivity.this, "No internet connection!", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            showPurpose();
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
     * With the "1" flag a successful load hands on to callPurpose("1"); otherwise it opens the
     * to-meet dialog.
     */
    private void callToMeet(final String from) {

        mProgress.startAnim(AppointmentActivity.this);
        Map<String, String> params = new HashMap<String, String>();

        mApiRequest.getApiResponse(AppointmentActivity.this, params, Singleton.getInstance().getUrlBase() +
                        Singleton.getInstance().getUrlToMeet(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgress.stopAnim();
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                                    JSONArray toMeetArray = jsonObject.getJSONArray("to_meet");
                                    if (toMeetArray != null && toMeetArray.length() > 0) {
                                        for (int i = 0; i < toMeetArray.length(); i++) {
                                            JSONObject toMeetObject = toMeetArray.getJSONObject(i);
                                            ToMeetBean toMeetBean = new ToMeetBean();
                                            toMeetBean.setId(toMeetObject.getString("id"));
                                            toMeetBean.setName(toMeetObject.getString("emp_name"));
                                            toMeetBean.setDesignation(toMeetObject.getString("designation"));
                                            mToMeetBeanList.add(toMeetBean);
                                        }

                                        if (from.equalsIgnoreCase("1")) {
                                            if (mCheck.isNetworkAvailable(AppointmentActivity.this)) {
                                                callPurpose("1");
                                            } else {
                                                Toast.makeText(AppointmentActivity.this, "No internet connection!", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            showToMeet();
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
     * First step of the preload chain when called with "1"; a successful load then calls
     * callToMeet("1"). Called with "" it opens the visitor type dialog instead.
     */
    private void callVisitorType(final String from) {

        mProgress.startAnim(AppointmentActivity.this);

        Map<String, String> params = new HashMap<String, String>();

        mApiRequest.getApiResponse(AppointmentActivity.this, params, Singleton.getInstance().getUrlBase() +
                        Singleton.getInstance().getUrlVisitorType(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgress.stopAnim();

                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                                    JSONArray visitorTypeArray = jsonObject.getJSONArray("visitor_type");
                                    if (visitorTypeArray != null && visitorTypeArray.length() > 0) {
                                        for (int i = 0; i < visitorTypeArray.length(); i++) {
                                            JSONObject visitorTypeObject = visitorTypeArray.getJSONObject(i);
                                            VisitorTypeBean visitorTypeBean = new VisitorTypeBean();
                                            visitorTypeBean.setId(visitorTypeObject.getString("id"));
                                            visitorTypeBean.setName(visitorTypeObject.getString("type"));
                                            mVisitorTypeBeanList.add(visitorTypeBean);
                                        }
                                        if (from.equalsIgnoreCase("1")) {
                                            if (mCheck.isNetworkAvailable(AppointmentActivity.this)) {
                                                callToMeet("1");
                                            } else {
                                                Toast.makeText(AppointmentActivity.this, "No internet connection!", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            showVisitorType();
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
     * Builds a searchable to-meet dialog; the list is sorted, handed to the adapter, filtered by
     * the search text, and a click maps the row back to an entry to fill the field and store the
     * employee id.
     */
    private void showToMeet() {
        final Dialog dialog = new Dialog(AppointmentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_to_meet);

        final ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_to_meet_listView);
        final SearchView searchView = (SearchView) dialog.findViewById(R.id.dialog_box_to_meet_searchView_search);

        searchView.setIconifiedByDefault(false);
        // Sorts the shared list in place, case-insensitively by name, before the adapter is made,
        // so indexes into mToMeetBeanList change on every opening.
        Collections.sort(mToMeetBeanList, new Comparator<ToMeetBean>() {
            @Override
            public int compare (ToMeetBean lhs, ToMeetBean rhs){
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        mToMeetAdapter = new ToMeetAdapter(AppointmentActivity.this, mToMeetBeanList, mEditTextToMeet.getText().toString().trim());
        listView.setAdapter(mToMeetAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // An empty query resets the adapter filter so every entry shows again.
                if (!mToMeetBeanList.isEmpty()) {
                    if (TextUtils.isEmpty(newText)) {
                        mToMeetAdapter.getFilter().filter("");
                        listView.clearTextFilter();
                    } else {
                        mToMeetAdapter.getFilter().filter(newText);
                    }
                }
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the other dialogs, the row position is not used as the index; the id the
                // adapter reports for the row, cast to int, is the index into mToMeetBeanList,
                // which keeps clicks right after filtering.
                int itemPosition = (int) mToMeetAdapter.getItemId(position);
                mEditTextToMeet.setText(mToMeetBeanList.get(itemPosition).getName() + " (" + mToMeetBeanList.get(itemPosition).getDesignation()+")");
                mEmployeeId = mToMeetBeanList.get(itemPosition).getId();
                PreferenceManager.getDefaultSharedPreferences(AppointmentActivity.this).edit().putString("employee_id", mEmployeeId).apply();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns false while the contacts permission is being asked for; the answer arrives under
     * RequestPermissionCode.
     */
    private boolean EnableRuntimePermission(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_CONTACTS}, Config.RequestPermissionCode);
            return false;
        } else
            return true;
    }

    /**
     * Opens the visitor type picker; a choice updates the field, the fields and the preferences,
     * and may also preset the to-meet choice.
     */
    private void showVisitorType() {
        final Dialog dialog = new Dialog(AppointmentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_visitor_type);

        ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_visitor_type_listView);
        mVisitorTypeAdapter = new VisitorTypeAdapter(AppointmentActivity.this, mVisitorTypeBeanList, mEditTextVisitorType.getText().toString().trim());
        listView.setAdapter(mVisitorTypeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mEditTextVisitorType.setText(mVisitorTypeBeanList.get(position).getName());
                mVisitorTypeId = mVisitorTypeBeanList.get(position).getId();
                mVisitorType = mVisitorTypeBeanList.get(position).getName();
                PreferenceManager.getDefaultSharedPreferences(AppointmentActivity.this).edit().putString("visitor_type", mVisitorType).apply();
                PreferenceManager.getDefaultSharedPreferences(AppointmentActivity.this).edit().putString("visitor_id", mVisitorTypeId).apply();
                // Choosing Courier (any case) presets to-meet to an entry named Reception if the
                // to-meet list has loaded. The loop does not stop at a match, so with several such
                // entries the last one wins, and with none nothing changes.
                if (mVisitorType.equalsIgnoreCase("Courier")) {
                    if (!mToMeetBeanList.isEmpty()) {
                        for (int i = 0; i < mToMeetBeanList.size(); i++) {
                            if (mToMeetBeanList.get(i).getName().equalsIgnoreCase("Reception")) {
                                mEditTextToMeet.setText(mToMeetBeanList.get(i).getName() + " (" + mToMeetBeanList.get(i).getDesignation() + ")");
                                mEmployeeId = mToMeetBeanList.get(i).getId();
                                PreferenceManager.getDefaultSharedPreferences(AppointmentActivity.this).edit().putString("employee_id", mEmployeeId).apply();
                            }
                        }

                    }
                }
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Fills the date field with now as day-month-year and 24-hour time, for example 9:05 PM shows
     * as "21:05", and stores the date and time parts in mDate1 and mTime.
     */
    private void setCurrentDateTime() {


        Date now = new Date();
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        mEditTextDateTime.setText(dateTimeFormat.format(now));
        mDate1 = dateFormat.format(now);
        mTime = timeFormat.format(now);

    }

    /**
     * Requires both camera and external storage write access. Any missing one triggers a request
     * under code 3 and a false return; the answer is only shown as a toast in
     * onRequestPermissionsResult.
     */
    public boolean verifyCameraPermission(Activity activity) {

        int permissionCamera = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);
        int permissionExternalMemory = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCamera != PackageManager.PERMISSION_GRANTED || permissionExternalMemory != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 2 opens the gallery picker once granted, with the result returning under
        // RESULT_LOAD_IMAGE.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permission granted
                startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Config.RESULT_LOAD_IMAGE);
            } else { // permission NOT granted
                Toast.makeText(this, "Permission is necessary to choose pictures...", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 3) {

            // Code 3 needs both answers granted. Either way only a toast is shown; the camera is
            // not opened automatically.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(AppointmentActivity.this, "Permission granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AppointmentActivity.this, "Permission is necessary to take pictures...", Toast.LENGTH_SHORT).show();
            }


        } else if (requestCode == Config.RequestPermissionCode) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(AppointmentActivity.this, "Permission Granted, Now your application can access CONTACTS.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(AppointmentActivity.this, "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles the camera and gallery images, the Bluetooth device choice (REQUEST_CONNECT_DEVICE),
     * the contact pick and the Bluetooth enable prompt (REQUEST_ENABLE_BT).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Traces every returning request and result code.
        System.out.println("requestCode==>"+ requestCode+"===resultCode==>"+ resultCode);
        if (requestCode == Config.REQUEST_IMAGE && resultCode == RESULT_OK) {

            // Starts from the cache folder and switches to temp.jpg when found. If it is missing,
            // f stays the folder, decodeFile returns null, and the outer catch swallows the
            // resulting exception, leaving the previous image and path in place.
            File f = new File(getCacheDir().toString());

            for (File image : f.listFiles()) {
                if (image.getName().equals("temp.jpg")) {
                    f = image;
                    break;
                }
            }
            try {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);
                double height = bitmap.getHeight();
                double width = bitmap.getWidth();
                // Scales to a width of 512 keeping the aspect ratio: 2048 x 1536 gives scale 0.25
                // and 512 x 384; a 256-pixel-wide image is enlarged by 2.
                double scale = 512 / width;

                bitmap = Bitmap.createScaledBitmap(bitmap, 512, (int) (height * scale), true);
                String cacheDirPath = getCacheDir() + "";
                // The camera's temp file is deleted, and its bitmap is saved as photo.jpg in the
                // same folder instead; the next photo replaces it, so only one is kept.
                f.delete();

                File file = new File(cacheDirPath, "photo.jpg");
                // The stream is closed even when compressing or flushing throws.
                try (OutputStream fOut = new FileOutputStream(file)) {
                    // JPEG quality 85 trades some detail for a smaller upload.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The new file has content, so submit's photo check passes; mIdProof is emptied
                // below so this file is uploaded rather than a stored server path.
                mPath = file.getAbsolutePath();
                mFileImage = new File(mPath);

                mImageViewUpload.setImageResource(0);
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // The preview is decoded back from the saved file, so it shows the image that will
                // be uploaded.
                mImageViewUpload.setImageBitmap(myBitmap);
                mIdProof = "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == Config.RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            // the user picked a photo from the gallery

            Uri selectedImage = data.getData();
            // The MediaStore DATA column gives the picked image's file path, which becomes the
            // upload file.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            if (selectedImage != null) {

                // A null cursor or missing first row is not checked here.
                Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                mPath = cursor.getString(columnIndex);

                System.out.println(mPath);
                cursor.close();

                mFileImage = new File(mPath);
                mImageViewUpload.setBackgroundResource(0);
                Bitmap myBitmap = BitmapFactory.decodeFile(mFileImage.getAbsolutePath());
                mImageViewUpload.setImageBitmap(myBitmap);

                // A gallery image replaces any stored server image path, as the camera path does.
                mIdProof = "";

            }

        } else if (requestCode == Config.REQUEST_CONNECT_DEVICE) {
            // The chosen device is connected through the driver, which is created first if it does
            // not exist yet.
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // Get the BLuetoothDevice object
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device

                if(mChatService != null) {
                    mChatService.connect(device);
                } else {
                    setupChat();
                    mChatService.connect(device);
                }
            }
        } else if (requestCode == Config.RESULT_CONTACTS && resultCode == RESULT_OK) {

            // Reads the picked contact's name and id, then its phone rows. Each phone row
            // overwrites mToMeetName and the to-meet field, so a contact with several numbers ends
            // with the last one.
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                mToMeetName = displayName.trim();
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                // HAS_PHONE_NUMBER is read as text and compared as the number 1.
                if (Integer.valueOf(hasPhone) == 1) {
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

                    while (phones.moveToNext()) {
                        String num = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        mToMeetName = num.trim();
                        mEditTextToMeet.setText(num + " (" + displayName + ")");
                    }
                }

            }


        } else if(requestCode == Config.REQUEST_ENABLE_BT) {
            // When the request to enable Bluetooth returns

            if(resultCode == Activity.RESULT_CANCELED){

                //Bluetooth not enabled.
                Toast toast = Toast.makeText(this, "Enable bluetooth permission to take print", Toast.LENGTH_LONG);
                toast.show();

            } else if (resultCode == Activity.RESULT_OK) {

                Toast toast = Toast.makeText(this, "Enabled bluetooth", Toast.LENGTH_LONG);
                toast.show();

            }

        } else {
            // Reached for any other request code and for known codes that do not succeed, such as
            // cancelling the camera, so those also show "Request Cancelled".
            Toast.makeText(AppointmentActivity.this, "Request Cancelled", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs each time the screen becomes visible, including on return from the device list, camera
     * or gallery; the driver is created only once.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(D) Log.e(TAG, "++ ON START ++");

        if(mBluetoothAdapter == null) {
            Log.d("Error: ", "Bluetooth not supported");
            Toast.makeText(this, "Bluetooth not supported", Toast.LENGTH_LONG).show();
        } else if (!mBluetoothAdapter.isEnabled()) {

            // If BT is not on, request that it be enabled.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The answer returns under REQUEST_ENABLE_BT, and the driver is created on the next onStart.
            startActivityForResult(enableIntent, Config.REQUEST_ENABLE_BT);

            // Otherwise, setup the session

        } else {


            // Reused across onStart calls so the existing printer connection and handler stay in
            // place.
            if (mChatService == null) {
                setupChat();
            }

        }
    }

    /**
     * Binds the driver to mHandler so its state, device name, read and toast messages come back to
     * this screen.
     */
    private void setupChat() {
        Log.d(TAG, "setupChat()");

        mChatService = new BluetoothPrintDriver(this, mHandler);
    }


    /**
     * Shows a short toast near the top of the screen, 100 pixels down.
     */
    public void DisplayToast(String str){
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP,0, 100);
        toast.show();
    }

    /**
     * Opens the device list; the picked address comes back under REQUEST_CONNECT_DEVICE.
     */
    private void connectBluetoothDevice() {

        // Launch the DeviceListActivity to see devices and do scan
        Intent serverIntent = new Intent(AppointmentActivity.this, DeviceListActivity.class);
        // The picked address is handled in onActivityResult under REQUEST_CONNECT_DEVICE, which
        // connects the driver.
        startActivityForResult(serverIntent, Config.REQUEST_CONNECT_DEVICE);

    }

    /**
     * Hides the submit button for the whole request, so a second tap cannot post twice. Failure, a
     * non-yes status and a bad response all finish the activity; success leads either to a finish
     * or to printing.
     */
    private void callSubmitApi() {

        mButtonSubmit.setVisibility(View.GONE);
        mProgress.startAnim(AppointmentActivity.this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // The ids are taken from the preferences, overwriting the fields, so whatever the dialogs
        // or autocomplete last stored there is what gets sent.
        mVisitorTypeId = sp.getString("visitor_id", "");
        mVisitorType = sp.getString("visitor_type", "");
        mEmployeeId = sp.getString("employee_id", "");
        mPurposeId = sp.getString("purpose_id", "");
        RequestParams params = new RequestParams();
        params.put("employee_id", mEmployeeId);
        params.put("name", mEditTextName.getText().toString());
        params.put("phone_no", autoCompleteTextViewPhone.getText().toString());
        params.put("id_number", mEditTextIdNumber.getText().toString());
        params.put("appointment_type", mAppointmentType);
        params.put("visitor_type", mVisitorTypeId);
        params.put("type","2");
        params.put("to_meet_phoneno","");
        params.put("to_meet_name","");
        // check_in is the date field text, day-month-year with 24-hour time.
        params.put("check_in", mEditTextDateTime.getText().toString());
        params.put("purpose",mPurposeId);
        params.put("address",mEditTextAddress.getText().toString().trim());
        params.put("no_of_people",mEditTextNoPeople.getText().toString().trim());
        params.put("existing_idproof", mIdProof);
        params.put("proof_type", mProofTypeId);
        params.put("badge_number", mEdiTextBadgeNumber.getText().toString().trim());
        params.put("vehicle_number", mEditTextVehicleNumber.getText().toString().trim());

        // A file is attached only when no stored server image path exists; if the file cannot be
        // opened, id_proof is sent as an empty string.
        if (mIdProof.isEmpty()) {
            try {
                params.put("id_proof", mFileImage);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                params.put("id_proof", "");
                Log.d("file", "File not found!!!");
            }
        }
        System.out.println("=====>"+ params.toString());
        client.setTimeout(80000);
        client.post(Singleton.getInstance().getUrlBase()+
                Singleton.getInstance().getUrlSaveAppointment(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // Any HTTP failure finishes the screen, so the entered data is lost.
                mProgress.stopAnim();
                Toast.makeText(AppointmentActivity.this, "Failed to upload photo", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                mProgress.stopAnim();

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Here the status must be exactly "yes", unlike the case-insensitive checks in
                    // the lookups.
                    if (jsonObject.getString("status").equals("yes")) {

                        // Kept in fields so that, if the printer has to be connected first,
                        // mHandler's state 3 branch can still print this appointment.
                        mAppointmentId = jsonObject.getString("appointment_id");
                        mReferenceNo = jsonObject.getString("ref_no");

                        if(mRadioButtonPrior.isChecked()) {
                            Toast.makeText(AppointmentActivity.this, "Success", Toast.LENGTH_LONG).show();
                            finish();
                        } else {

                            Toast.makeText(AppointmentActivity.this, "Wait a moment", Toast.LENGTH_LONG).show();
                            // Without a connection the device list opens and printing waits for
                            // mHandler; with one, printing starts now.
                            if(BluetoothPrintDriver.IsNoConnection()) {

                                connectBluetoothDevice();

                            } else {
                                // printQrC stops this animation and finishes the activity when
                                // done.
                                mProgress.startAnim(AppointmentActivity.this);
                                BluetoothPrintDriver.Begin();
                                printQrC(mAppointmentId, mReferenceNo);
                            }

                        }

                    } else {

                        Toast.makeText(AppointmentActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AppointmentActivity.this, "No response from server", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    /**
     * Prints the pass in order: logo, bold centered header, contact line, left-aligned detail
     * rows, a 220 x 220 QR code, then feed and cut, and finally closes the screen. The QR payload
     * is the id and reference joined by a hyphen, for example "125" and "R9" give "125-R9".
     */
    public void printQrC(String id, String ref_no) {
        String qrCodeData = id + "-" + ref_no;

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // Logo and header are written under align mode 1; the detail rows below switch to mode 0.
        BluetoothPrintDriver.SetAlignMode((byte)1);

        // Utils.decodeBitmap turns the bitmap into bytes that are written to the printer as they
        // are.
        BluetoothPrintDriver.BT_Write(Utils.decodeBitmap(bmp));

        BluetoothPrintDriver.LF();

        BluetoothPrintDriver.SetAlignMode((byte)1);
        BluetoothPrintDriver.SetBold((byte)1);
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.BT_Write("Example School (EXS)".getBytes());
        BluetoothPrintDriver.LF();
        BluetoothPrintDriver.BT_Write("Example City - 100001".getBytes());
        BluetoothPrintDriver.LF();
        BluetoothPrintDriver.SetBold((byte)0);
        BluetoothPrintDriver.SetAlignMode((byte)1);
        BluetoothPrintDriver.BT_Write("Ph: 000 0000 0000".getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();

        BluetoothPrintDriver.SetAlignMode((byte)0);
        // Two-column rows go through leftRightAlign so the right part ends at column 47.
        BluetoothPrintDriver.BT_Write(leftRightAlign("Name: "+ mName,"Date: "+ mDate1).getBytes());
        BluetoothPrintDriver.LF();
        BluetoothPrintDriver.BT_Write(leftRightAlign("Phone No.: "+ mPhone,"Time: "+mTime).getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.BT_Write(("Address: "+ mAddress).getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.BT_Write(leftRightAlign("ID No: "+ mIdNumber,"Ref No: "+ ref_no).getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.BT_Write(("Visitor Type: "+ mVisitorType).getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        // The meeting type prints as Walk-in for every pass, whatever mAppointmentType holds.
        BluetoothPrintDriver.BT_Write(leftRightAlign("Number of People: "+ mNumberPeople, "Meeting Type: Walk-in").getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.BT_Write(("To Meet: "+mToMeet).getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.BT_Write(("Purpose: "+ mPurpose).getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();

        Bitmap bitmap = QRCode.from(qrCodeData).withSize(220,220).bitmap();
        BluetoothPrintDriver.SetAlignMode((byte)1);

        BluetoothPrintDriver.BT_Write(Utils.decodeBitmap(bitmap));
        BluetoothPrintDriver.LF();
        BluetoothPrintDriver.BT_Write(PrinterCommands.FEED_PAPER_AND_CUT);
        // Finishing the screen here means the form is not reset; a new visitor starts with a new
        // activity.
        btsocket = null;
        mProgress.stopAnim();
        finish();
    }

    // pads between the two parts so the line fills 47 characters
    private String leftRightAlign(String leftString, String rightString) {
        // Pads only when the joined text is shorter than 47, so n is never negative: a
        // 20-character left and 16-character right part get 11 spaces. Text of 47 or more is
        // returned without padding.
        String ans = leftString +rightString;
        if(ans.length() < 47){
            int n = (47 - (leftString.length() + rightString.length()));
            ans = leftString + new String(new char[n]).replace("\0", " ") + rightString;
        }
        return ans;
    }

    /**
     * Prints a similar pass by writing to btsocket's stream directly. With no socket it opens the
     * device list under request code 0; after printing it clears the form, the ids and their
     * preferences so the same screen is ready for the next visitor.
     */
    public void printEPSON(String id, String ref_no) {
        String qrCodeData = id + "-" + ref_no;
        if (btsocket == null) {
            Intent BTIntent = new Intent(AppointmentActivity.this, DeviceListActivity.class);
            this.startActivityForResult(BTIntent, 0);
        } else {
            OutputStream opstream = null;
            try {
                opstream = btsocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = opstream;

            //print command
            try {
                try {
                    // Waits one second on the calling thread before writing.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                outputStream = btsocket.getOutputStream();

                byte[] printformat = { 0x1B, 0x00, FONT_TYPE };

                outputStream.write(PrinterCommands.ESC_CANCEL_BOLD);
                printNewLine();
                printPhoto(R.mipmap.ic_launcher);
                printCustom("Example School (EXS)",1,1);
                printCustom("Example City - 100001",1,1);
                outputStream.write(PrinterCommands.ESC_CANCEL_BOLD);
                printText("Ph: 000 0000 0000".getBytes());
                printNewLine();
                printNewLine();

                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                printText(leftRightAlign("Name: "+ mName,"Date: "+ mDate1).getBytes());
                printText(leftRightAlign("Phone No.: "+ mPhone,"Time: "+mTime).getBytes());
                printNewLine();
                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                printText(("Address: "+ mAddress).getBytes());
                printNewLine();

                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                printText(leftRightAlign("ID Number: "+ mIdNumber,"Receipt No: "+ref_no).getBytes());
                printNewLine();

                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                printText(("Visitor Type: "+ mVisitorType).getBytes());
                printNewLine();

                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                // This version prints the stored appointment type as the meeting type.
                printText(leftRightAlign("Number of People: "+mNumberPeople, "Meeting Type: " +mAppointmentType).getBytes());
                printNewLine();

                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);

                printText(("To Meet: "+mToMeet).getBytes());
                printNewLine();
                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                printText(("Purpose: "+ mPurpose).getBytes());

                printNewLine();

                Bitmap bitmap = QRCode.from(qrCodeData).withSize(220,220).bitmap();
                printQR(bitmap);

                printNewLine();

                outputStream.write(PrinterCommands.FEED_PAPER_AND_CUT);

                outputStream.flush();

                btsocket = null;
                mAppointmentId="";
                mReferenceNo="";
                mIdProof="";
                mVisitorType = "";
                mVisitorTypeId = "";
                mEmployeeId = "";
                mPurposeId = "";
                // Clearing the preference keys stops callSubmitApi from reusing this visitor's ids
                // for the next one.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                sp.edit().putString("visitor_type", "").apply();
                sp.edit().putString("visitor_id", "").apply();
                sp.edit().putString("employee_id", "").apply();
                sp.edit().putString("purpose_id", "").apply();
                mImageViewUpload.setImageResource(0);
                mImageViewUpload.setImageResource(R.mipmap.img_select);
                mEditTextName.setText("");
                autoCompleteTextViewPhone.setText("");
                mEditTextIdNumber.setText("");
                mEditTextToMeet.setText("");
                mEditTextVisitorType.setText("");
                mEditTextDateTime.setText("");
                mEditTextPurpose.setText("");
                mEditTextAddress.setText("");
                mEditTextNoPeople.setText("");
                mEditTextProofType.setText("");
                mProofTypeId = "";
                // With no radio button checked, submit stops at "Please select appointment type"
                // until one is chosen; the date is then refilled with the current time.
                mRadioGroup.clearCheck();
                mFileImage = new File("");
                setCurrentDateTime();




            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one line feed to outputStream, which must already be set; an IOException is only
     * logged.
     */
    private void printNewLine() {
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every block written through here is followed by a line feed, including image bytes from
     * printPhoto and printQR.
     */
    private void printText(byte[] msg) {
        try {
            // Print normal text
            outputStream.write(msg);
            printNewLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void printCustom(String msg, int size, int align) {
        // ESC ! print mode commands, chosen by size 0-3
        byte[] cc = new byte[]{0x1B,0x21,0x03};
        byte[] bb = new byte[]{0x1B,0x21,0x08};
        byte[] bb2 = new byte[]{0x1B,0x21,0x21};
        byte[] bb3 = new byte[]{0x1B,0x21,0x10};
        try {
            // Sizes outside 0 to 3 write no mode bytes, and alignments outside 0 to 2 write no
            // alignment.
            switch (size){
                case 0:
                    outputStream.write(cc);
                    break;
                case 1:
                    outputStream.write(bb);
                    break;
                case 2:
                    outputStream.write(bb2);
                    break;
                case 3:
                    outputStream.write(bb3);
                    break;
            }

            switch (align){
                case 0:
                    //left align
                    outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                    break;
                case 1:
                    //center align
                    outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    break;
                case 2:
                    //right align
                    outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                    break;
            }
            // The text is encoded with the platform default charset and ended with byte 10, a line
            // feed.
            outputStream.write(msg.getBytes());
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Right-pads to five characters: "ab" becomes "ab" plus three spaces; longer strings come back
     * unchanged.
     */
    private String addSpacesToString(String str) {

        if (str.length() < 5) {
            int n = 5 - str.length();
            for (int i = 0; i < n; i++) {
                str = str + " ";
            }
        }
        return str;
    }

    /**
     * Right-pads to seven characters the same way; "Ravi" gains three spaces.
     */
    private String addSpacesToName(String str) {

        if (str.length() < 7) {
            int n = 7 - str.length();
            for (int i = 0; i < n; i++) {
                str = str + " ";
            }
        }
        return str;
    }

    //print photo
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),img);
            if(bmp!=null){
                byte[] command = Utils.decodeBitmap(bmp);
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                printText(command);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    //print QR code
    public void printQR(Bitmap bmp) {
        try {
            if(bmp!=null){
                byte[] command = Utils.decodeBitmap(bmp);
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                printText(command);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


}
