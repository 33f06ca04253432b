/*
 * Shows the details of a prior appointment handed over in the launching Intent, and on submit
 * prints a visitor slip with a QR code on a Bluetooth receipt printer, then closes itself.
 * onCreate copies the extras into the m* string fields and the read-only views, and splits the
 * check-in value into a date and a time. onStart makes sure Bluetooth is on and creates the
 * BluetoothPrintDriver, which reports back through mHandler. Submit either opens
 * DeviceListActivity to pick a printer (connected in onActivityResult) or prints at once through
 * printQrC. The print methods read the same m* fields that onCreate filled.
 */
package com.zalneno.vms.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;
import com.zalneno.vms.R;
import com.zalneno.vms.utils.ApiRequest;
import com.zalneno.vms.utils.CheckNetworkConnection;
import com.zalneno.vms.utils.Config;
import com.zalneno.vms.utils.DisplayAlert;
import com.zalneno.vms.utils.HandleVolleyError;
import com.zalneno.vms.utils.LoadingAnimation;
import com.zalneno.vms.utils.PrinterCommands;
import com.zalneno.vms.utils.Singleton;
import com.zalneno.vms.utils.Utils;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.glxn.qrgen.android.QRCode;

public class PriorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read-only views that onCreate fills from the Intent extras; nothing here reads user edits
     * back before printing.
     */
    private EditText mEditTextName, mEditTextIdNumber, mEditTextToMeet, mEditTextDateTime, mEditTextPurpose, mEditTextAddress, mEditTextNoPeople, mEditTextProofType, mEditTextVisitorType;
    private AutoCompleteTextView autoCompleteTextViewPhone;
    private Button mButtonSubmit;
    private ImageView mImageViewUpload;
    private LinearLayout mLinearLayoutUpload;
    /**
     * Helper objects created in initializeViews; the code shown here only creates them.
     */
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private ApiRequest mApiRequest;
    private LoadingAnimation mProgress;
    private HandleVolleyError mHandle;

    /**
     * Defaults of "" stay in place when no "mobile" extra is passed, so both print methods then
     * concatenate empty text instead of failing on null.
     */
    private String mMobile = "";
    private String mName = "";
    private String mAddress = "";
    private String mPeople = "";
    private String mMeet = "";
    private String mType = "";
    private String mCheckIn = "";
    private String mPurpose = "";
    private String mIdNumber = "";
    private String mIdPath = "";
    private String mAppId = "";
    private String mRefNo = "";
    /**
     * Date and time parts split from the check-in value in onCreate and printed on the slip; both
     * stay "" if parsing fails.
     */
    private String mDate1 = "";
    private String mTime = "";
    private String mEmpId = "";
    private String mIdProof = "";
    /**
     * Appointment id and reference number joined into the QR content; copied from mAppId and
     * mRefNo at the end of onCreate.
     */
    private String mAppointmentId = "";
    private String mReferenceNo = "";
    private String mVisitorType = "";
    private String mVisitorTypeId = "";
    private String mToMeet = "";
    private String mToMeetId = "";
    private String mDesignation = "";
    private String mToMeetNumber = "";
    private String mProofId = "";
    private String mProofName = "";

    /**
     * Static, so the socket and stream are shared by every instance of this activity; printEPSON
     * and its helpers write through outputStream.
     */
    private static OutputStream outputStream;
    private static BluetoothSocket btsocket;
    byte FONT_TYPE;


    /**
     * Everything in the extras block runs only when a "mobile" extra exists. In that case
     * "visitor_type", "to_meet", "to_meet_number", "check_in" and "id_path" must also be present,
     * because they are trimmed or tested directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prior_appointment);
        this.initializeViews();


        if (getIntent().getStringExtra("mobile") != null) {
            mMobile = getIntent().getStringExtra("mobile");
            mName = getIntent().getStringExtra("name");
            mAddress = getIntent().getStringExtra("address");
            mPeople = getIntent().getStringExtra("people");
            mMeet = getIntent().getStringExtra("meet");
            mType = getIntent().getStringExtra("type");
            mCheckIn = getIntent().getStringExtra("check_in");
            mPurpose = getIntent().getStringExtra("purpose");
            mIdNumber = getIntent().getStringExtra("id_number");
            mIdPath = getIntent().getStringExtra("id_path");
            mProofId = getIntent().getStringExtra("proof_id");
            mProofName = getIntent().getStringExtra("proof_name");
            // Keeps only the first 15 characters, so an 18-character ID keeps characters 1 to 15
            // and a 15-character ID is left unchanged.
            if (mIdNumber != null && !mIdNumber.isEmpty() && mIdNumber.length()>15){
                mIdNumber = mIdNumber.substring(0, 15);
            }
            if (mProofName != null){
                mEditTextProofType.setText(mProofName);
            }
            mAppId = getIntent().getStringExtra("app_number");
            mRefNo = getIntent().getStringExtra("ref_number");
            mVisitorType = getIntent().getStringExtra("visitor_type");
            mVisitorTypeId = getIntent().getStringExtra("visitor_type_id");
            mToMeet = getIntent().getStringExtra("to_meet");
            mToMeetId = getIntent().getStringExtra("to_meet_id");
            mDesignation = getIntent().getStringExtra("designation");
            mToMeetNumber = getIntent().getStringExtra("to_meet_number");

            autoCompleteTextViewPhone.setText(mMobile);
            mEditTextName.setText(mName);
            mEditTextAddress.setText(mAddress);
            mEditTextNoPeople.setText(mPeople);
            mEditTextPurpose.setText(mPurpose);
            mEditTextIdNumber.setText(mIdNumber);
            mEditTextDateTime.setText(mCheckIn);
            mEditTextVisitorType.setText(mVisitorType.trim());
            // Shows the host's number when there is one and falls back to the designation
            // otherwise. For example, to_meet "Dean ", designation "Head" and an empty number give
            // "Dean (Head)"; with number "101" it gives "Dean (101)".
            if (mToMeetNumber.trim().isEmpty()) {
                mEditTextToMeet.setText(mToMeet.trim() + " (" + mDesignation + ")");
            } else {
                mEditTextToMeet.setText(mToMeet.trim() + " (" + mToMeetNumber + ")");
            }


            try {

                // The pattern must match the start of check_in, e.g. "dd-MM-yyyy HH:mm".
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead
                // of failing. A ParseException leaves mDate1 and mTime at "".
                Date mDate = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(mCheckIn.trim());

                DateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                DateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
                mEditTextDateTime.setText(mCheckIn.trim());
                mDate1 = mDateFormat.format(mDate);
                mTime = mTimeFormat.format(mDate);


            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A stored ID image path is loaded with Glide from the server base URL plus that path.
            // setImageResource(0) clears the view first. With an empty path, the placeholder is
            // shown and both click listeners are removed, so the upload area does nothing.
            if (!mIdPath.isEmpty()) {
                mImageViewUpload.setImageResource(0);
                Glide.with(this).load(Singleton.getInstance().getUrlBase() + mIdPath).into(mImageViewUpload);
            }else {
                mIdProof = mIdPath;
                mImageViewUpload.setImageResource(0);
                mImageViewUpload.setImageResource(R.mipmap.img_select);
                mImageViewUpload.setOnClickListener(null);
                mLinearLayoutUpload.setOnClickListener(null);
            }

            mAppointmentId = mAppId;
            mReferenceNo = mRefNo;
        }
        // Set outside the extras block, so submit works even when the activity was opened without
        // appointment data.
        mButtonSubmit.setOnClickListener(this);

    }

    private void initializeViews() {
        // getSupportActionBar() is used without a null check, so the activity theme must provide
        // an action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Prior Appointment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.mEditTextName = (EditText) findViewById(R.id.activity_prior_appointment_editText_name);
        this.mEditTextIdNumber = (EditText) findViewById(R.id.activity_prior_appointment_editText_id_no);
        this.mEditTextToMeet = (EditText) findViewById(R.id.activity_prior_appointment_editText_meet);
        this.mEditTextDateTime = (EditText) findViewById(R.id.activity_prior_appointment_editText_date);
        this.mEditTextPurpose = (EditText) findViewById(R.id.activity_prior_appointment_editText_purpose);
        this.mEditTextAddress = (EditText) findViewById(R.id.activity_prior_appointment_editText_address);
        this.mEditTextNoPeople = (EditText) findViewById(R.id.activity_prior_appointment_editText_no_people);
        this.mEditTextVisitorType = (EditText) findViewById(R.id.activity_prior_appointment_editText_visitor_type);
        this.mEditTextProofType = (EditText) findViewById(R.id.activity_prior_appointment_editText_poof_type);
        this.autoCompleteTextViewPhone = (AutoCompleteTextView) findViewById(R.id.activity_prior_appointment_autoCompleteTextView_phone);
        this.mButtonSubmit = (Button) findViewById(R.id.activity_prior_appointment_button_submit);
        this.mImageViewUpload = (ImageView) findViewById(R.id.activity_prior_appointment_imageView_upload);
        this.mLinearLayoutUpload = (LinearLayout) findViewById(R.id.activity_prior_appointment_ll_upload);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mProgress = new LoadingAnimation(this);
        mApiRequest = new ApiRequest();
        // Assigned here, during onCreate, so it overwrites the null field initializer, which
        // already ran at construction. onStart relies on this value; it is null on devices without
        // Bluetooth.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }


    /**
     * Makes the up arrow in the action bar behave like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With no printer connection, submit only opens the device picker. Printing then starts from
     * mHandler once the driver reports it is connected. With a connection, it prints straight
     * away.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_prior_appointment_button_submit:

                if (BluetoothPrintDriver.IsNoConnection()) {
                    connectBluetoothDevice();
                } else {
                    BluetoothPrintDriver.Begin();
                    printQrC(mAppointmentId, mReferenceNo);
                }
                break;
            default:
                break;
        }
    }

    //----------------RT-------------------------

    private String mConnectedDeviceName = null;
    // Intent request codes
    private static final int TO_CONNECT_BT_DEVICE = 333;
    /**
     * Request codes only need to be distinct, so onActivityResult can tell the picker result from
     * the enable-Bluetooth result.
     */
    private static final int REQUEST_ENABLE_BT = 444;

    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;

    // Member object for the services
    private BluetoothPrintDriver mChatService = null;

    /**
     * Turns the onStart log line on or off.
     */
    private static final boolean D = true;


    /**
     * The chosen device comes back in onActivityResult under TO_CONNECT_BT_DEVICE.
     */
    private void connectBluetoothDevice() {
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, TO_CONNECT_BT_DEVICE);
    }

    /**
     * A picker result must carry DeviceListActivity.EXTRA_DEVICE_ADDRESS, and mBluetoothAdapter
     * must be non-null to resolve it into a device. Other request codes fall through to default
     * and are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TO_CONNECT_BT_DEVICE:
                // When DeviceListActivity returns with a device to connect

                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BLuetoothDevice object
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    // Attempt to connect to the device

                    if (mChatService != null) {
                        // The driver reports connection progress through mHandler, which was
                        // handed to it in setupChat.
                        mChatService.connect(device);
                    } else {
                        // When no driver exists yet, it is created first, then the chosen device
                        // is connected.
                        setupChat();
                        mChatService.connect(device);
                    }
                }
                break;
            // Only shows a toast; the driver is still created later, either in onStart or lazily
            // in the picker branch above.
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_CANCELED) {
                    // User did not enable Bluetooth or an error occurred

                    Toast.makeText(this, "Enable bluetooth permission to take print", Toast.LENGTH_LONG).show();
                } else if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "Enabled bluetooth", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs each time the activity becomes visible. The null check on mChatService means the driver
     * is built at most once per instance. If Bluetooth is off, the system enable screen is shown
     * instead and the driver is not created here.
     */
    @Override
    public void onStart() {

        super.onStart();
        if (D)
            Log.e("Checkin", "++ ON START ++");

        // If BT is not on, request that it be enabled.
        // otherwise set up the session

        if (mBluetoothAdapter == null) {
            Log.d("Error: ", "Bluetooth not supported");

            Toast.makeText(this, "Bluetooth not supported", Toast.LENGTH_LONG).show();

        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                // Otherwise, setup the session
            } else {
                if (mChatService == null)
                    setupChat();
            }
        }

    }


    /**
     * Set up the BluetoothPrintDriver used for printer connections.
     */
    private void setupChat() {

        // Must run before any connect call, since connect is made on mChatService; callers check
        // for null and call this first.
        Log.d("Checkin", "setupChat()");
        // Initialize the BluetoothPrintDriver to perform bluetooth connections
        mChatService = new BluetoothPrintDriver(this, mHandler);

    }


    /**
     * Shown at the top of the screen, offset 100 pixels down, so it does not overlap lower toasts.
     */
    public void DisplayToast(String content) {
        Toast toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);//100: distance top.
        toast.setGravity(Gravity.TOP, 0, 100);
        toast.show();
    }

    // The Handler that gets information back from the BluetoothPrintDriver
    private final Handler mHandler = new Handler() {
        // The Handler is created without an explicit Looper while the activity is being
        // constructed, so it binds to the main thread. That lets every branch show toasts and
        // start printing directly.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Config.MESSAGE_STATE_CHANGE:
                    // state change
                    Log.i("Checkin", "MESSAGE_STATE_CHANGE: " + msg.arg1);

                    switch (msg.arg1) {
                        case 3:
                            // connected
                            DisplayToast("Connected to " + mConnectedDeviceName);
                            // Connection is checked again before printing. If the driver still
                            // reports none, the picker reopens; otherwise the slip prints
                            // automatically after a successful connect.
                            if (BluetoothPrintDriver.IsNoConnection()) {
                                connectBluetoothDevice();
                            } else {
                                BluetoothPrintDriver.Begin();
                                printQrC(mAppointmentId, mReferenceNo);
                            }

                            break;
                        case 2:
                            // connecting
                            DisplayToast("Connecting...");

                            break;
                        case 1:
                        case 0:
                            // listening or no connection
                            DisplayToast("Not Connected");

                            break;
                    }
                    break;
                case Config.MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(Config.DEVICE_NAME);
                    Toast.makeText(getApplicationContext(), "Connected to "
                            + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case Config.MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), msg.getData()
                                    .getString(Config.TOAST), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case Config.MESSAGE_READ:
                    // printer status read back

                    String mStatus = "";
                    // The status message must carry at least three bytes. Bytes 0 and 1 hold the
                    // voltage and byte 2 holds the fault bits.
                    byte[] readBuf = (byte[]) msg.obj;
                    Log.i("Checkin", "readBuf[0]:" + readBuf[0] + "  readBuf[1]:"
                            + readBuf[1] + "  readBuf[2]:" + readBuf[2]);
                    // Byte 2 is a bit set of faults. When several bits are set, the last check
                    // that matches sets the message, so over heat wins over low voltage, no paper
                    // and no printer. Other bits alone leave it empty.
                    if (readBuf[2] == 0)
                        mStatus = "NO ERROR!         ";
                    else {
                        if ((readBuf[2] & 0x02) != 0)
                            mStatus = "ERROR: No printer connected!";

                        if ((readBuf[2] & 0x04) != 0)
                            mStatus = "ERROR: No paper!  ";

                        if ((readBuf[2] & 0x08) != 0)
                            mStatus = "ERROR: Voltage is too low!  ";

                        if ((readBuf[2] & 0x40) != 0)
                            mStatus = "ERROR: Printer Over Heat!  ";
                    }
                    float fVoltage;
                    // Bytes 0 and 1 form an unsigned big-endian value in tenths of a volt. The &
                    // 0xff turns a negative Java byte back into 0 to 255. For example, 0x01 and
                    // 0x2C give 1*256+44 = 300, which is 30.0 V.
                    fVoltage = (float) (((readBuf[0] & 0xff) * 256 + (readBuf[1] & 0xff)) / 10.0);
                    mStatus += ("                                        Battery voltage\ufffd\ufffd" + (fVoltage) + " V");
                    DisplayToast(mStatus);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Prints through the static driver calls and assumes the caller has called Begin on a live
     * connection. The QR content is appId + "-" + refNumber, e.g. "A12" and "R7" give "A12-R7". A
     * null argument would be printed as the text "null".
     */
    public void printQrC(String appId, String refNumber) {

        String mQrC = appId + "-" + refNumber;

        Bitmap printIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        BluetoothPrintDriver.SetAlignMode((byte) 1);
        BluetoothPrintDriver.BT_Write(Utils.decodeBitmap(printIcon));
        BluetoothPrintDriver.LF();

        BluetoothPrintDriver.SetAlignMode((byte) 1);
        BluetoothPrintDriver.SetBold((byte) 1);
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.BT_Write("Sample Academy (SA)".getBytes());
        BluetoothPrintDriver.LF();
        BluetoothPrintDriver.BT_Write("Sampletown - 100001".getBytes());
        BluetoothPrintDriver.LF();
        BluetoothPrintDriver.SetBold((byte) 0);
        BluetoothPrintDriver.SetAlignMode((byte) 1);
        BluetoothPrintDriver.BT_Write("Ph: 000 0000 0000".getBytes());
        BluetoothPrintDriver.CR();

        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.SetAlignMode((byte) 0);
        // leftRightAlign pads each pair to one 47-character row; for longer pairs see
        // leftRightAlign.
        BluetoothPrintDriver.BT_Write(leftRightAlign("Name: " + mName, "Date: " + mDate1).getBytes());
        BluetoothPrintDriver.LF();
        BluetoothPrintDriver.BT_Write(leftRightAlign("Phone No.: " + mMobile, "Time: " + mTime).getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.BT_Write(("Address: " + mAddress).getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.BT_Write(leftRightAlign("ID No: " + mIdNumber, "Ref No: " + refNumber).getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.BT_Write(("Visitor Type: " + mVisitorType).getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.BT_Write(leftRightAlign("Number of People: " + mPeople, "Meeting Type: " + mType).getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        // Prints the designation, while the screen may show the host's number instead. mToMeet and
        // mDesignation are trimmed, so they must not be null.
        BluetoothPrintDriver.BT_Write(("To Meet: " + mToMeet.trim() + " (" + mDesignation.trim() + ")").getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.BT_Write(("Purpose: " + mPurpose).getBytes());
        BluetoothPrintDriver.CR();
        BluetoothPrintDriver.CR();
        Bitmap printQr = QRCode.from(mQrC).withSize(220, 220).bitmap();
        BluetoothPrintDriver.SetAlignMode((byte) 1);
        BluetoothPrintDriver.BT_Write(Utils.decodeBitmap(printQr));
        BluetoothPrintDriver.LF();
        BluetoothPrintDriver.BT_Write(PrinterCommands.FEED_PAPER_AND_CUT);

        btsocket = null;
        // Blocks a second tap from sending another slip while the print is pending.
        mButtonSubmit.setClickable(false);
        // The delayed Runnable is posted on the main thread and closes the activity 5000 ms later,
        // which gives the user time to see the result.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);
    }

    /**
     * Pads with spaces between the two strings to reach 47 characters in total. For example, "ID
     * No: 1234" (11) and "Ref No: 77" (10) get 26 spaces. If the two strings together are 47
     * characters or more, they are joined with no space at all. new String(new char[n]) creates n
     * NUL characters, which replace() turns into spaces.
     */
    private String leftRightAlign
            (String leftString, String rightString) {

        String  ans = leftString +rightString;
        if(ans.length() <47){
            int n = (47 - (leftString.length() + rightString.length()));
            ans = leftString + new String(new char[n]).replace("\0", " ") + rightString;
        }
        return ans;
    }








    /**
     * Raw-socket variant that writes directly to btsocket's stream instead of through
     * BluetoothPrintDriver. The labels differ from printQrC ("ID Number", "Receipt No", and To
     * Meet without the designation), so a layout change must be made in both methods.
     */
    public void printEPSON(String appId, String refNumber) {

        String mQrC = appId + "-" + refNumber;
        if (btsocket == null) {
            Intent BTIntent = new Intent(getApplicationContext(), DeviceListActivity.class);
            // Request code 0 matches no case in onActivityResult.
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
                    // Blocks the calling thread for one second before the stream is taken again.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                outputStream = btsocket.getOutputStream();

                byte[] printformat = new byte[]{0x1B, 0, FONT_TYPE};
                // Direct outputStream.write calls in this block jump to the catch below on
                // IOException, which skips flush and finish. The helper methods catch their own
                // errors, so the remaining writes still run.
                outputStream.write(PrinterCommands.ESC_CANCEL_BOLD);

                printNewLine();
                printPhoto(R.mipmap.ic_launcher);

                // Size 1 selects the bold mode command in printCustom; align 1 centres the line.
                printCustom("Sample Academy (SA)", 1, 1);
                printCustom("Sampletown - 100001", 1, 1);
                outputStream.write(PrinterCommands.ESC_CANCEL_BOLD);
                printText("Ph: 000 0000 0000".getBytes());
                printNewLine();


                printNewLine();
                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                printText(leftRightAlign("Name: " + mName, "Date: " + mDate1).getBytes());
                printText(leftRightAlign("Phone No.: " + mMobile, "Time: " + mTime).getBytes());

                printNewLine();

                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                printText(("Address: " + mAddress).getBytes());
                printNewLine();

                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                printText(leftRightAlign("ID Number: " + mIdNumber, "Receipt No: " + refNumber).getBytes());
                printNewLine();
                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                printText(("Visitor Type: " + mVisitorType).getBytes());
                printNewLine();
                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                printText(leftRightAlign("Number of People: " + mPeople, "Meeting Type: " + mType).getBytes());
                printNewLine();
                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                printText(("To Meet: " + mToMeet).getBytes());
                printNewLine();


                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                printText(("Purpose: " + mPurpose).getBytes());
                printNewLine();


                printQR(QRCode.from(mQrC).withSize(220, 220).bitmap());
                printNewLine();

                outputStream.write(PrinterCommands.FEED_PAPER_AND_CUT);


                outputStream.flush();
                btsocket = null;

                mButtonSubmit.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();

                    }
                }, 5000);


            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    // print new line
    private void printNewLine() {
        // Errors are logged and swallowed, so a broken stream does not stop the caller's sequence.
        try {
            outputStream.write(PrinterCommands.FEED_LINE);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }


    // print text
    private void printText(byte[] msg) {
        // Every call ends with a line feed, so each call produces its own line. It is also used
        // for raw bitmap command bytes.
        try {
            // Print normal text
            outputStream.write(msg);
            printNewLine();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * A size outside 0 to 3 or an align outside 0 to 2 writes no command for that setting, so the
     * printer keeps its previous mode or alignment. The text bytes and a line feed are always
     * written.
     */
    private void printCustom(String msg, int size, int align) {
        //Print config "mode"
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x21}; // 2- bold with medium text
        byte[] bb3 = new byte[]{0x1B, 0x21, 0x10}; // 3- bold with large text
        try {
            switch (size) {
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

            switch (align) {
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
            outputStream.write(msg.getBytes());
            // line feed
            outputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Right-pads to 5 characters, e.g. "ab" becomes "ab" plus 3 spaces; strings of 5 or more
     * characters come back unchanged.
     */
    private String addSpacesToString(String str) {

        if (str.length() < 5) {
            int n = 5 - str.length();
            int i = 0;
            while (i < n) {
                str = str + " ";
                i++;
            }
        }

        return str;

    }

    /**
     * Same padding to 7 characters: "Tea" gains 4 spaces, and longer names are untouched.
     */
    private String addSpacesToName(String str) {

        if (str.length() < 7) {
            int n = 7 - str.length();
            int i = 0;
            while (i < n) {
                str = str + " ";
                i++;
            }
        }

        return str;

    }

    //print photo
    public void printPhoto(int img) {
        // Any exception, including one from Utils.decodeBitmap, is caught and only logged. A
        // resource that cannot be decoded is logged and nothing is printed.
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                printText(command);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    //print QR code
    public void printQR(Bitmap bmp) {
        // Centres the bitmap and prints it through printText, which adds a trailing line feed; a
        // null bitmap only logs.
        try {
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                printText(command);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


}
