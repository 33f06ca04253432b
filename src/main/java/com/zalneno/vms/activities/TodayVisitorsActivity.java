/*
 * Fetches today's visitors from the server into a searchable list and prints a visitor slip for
 * one of them on a Bluetooth receipt printer. onCreate runs initializeViews, then
 * callTodayVisitors only if the network is up; a successful response is parsed into
 * TodayVisitorBean rows and a new TodayVisitorAdapter, which is also handed this activity.
 * takePrint saves its arguments in member fields and prints at once if the driver reports a
 * connection; otherwise it opens DeviceListActivity, connects through the driver in
 * onActivityResult, and mHandler replays the saved request when the state reaches connected. After
 * a slip is printed the activity finishes five seconds later.
 */
package com.zalneno.vms.activities;

import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;
import com.zalneno.vms.R;
import com.zalneno.vms.adapters.TodayVisitorAdapter;
import com.zalneno.vms.models.TodayVisitorBean;
import com.zalneno.vms.utils.ApiRequest;
import com.zalneno.vms.utils.CheckNetworkConnection;
import com.zalneno.vms.utils.Config;
import com.zalneno.vms.utils.DisplayAlert;
import com.zalneno.vms.utils.HandleVolleyError;
import com.zalneno.vms.utils.LoadingAnimation;
import com.zalneno.vms.utils.PrinterCommands;
import com.zalneno.vms.utils.Singleton;
import com.zalneno.vms.utils.Utils;
import com.zalneno.vms.utils.VolleyResponseListener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayVisitorsActivity extends AppCompatActivity {
    private ApiRequest mApiRequest;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolleyError mHandle;
    private LoadingAnimation mProgress;

    private SearchView mSearchView;
    private ListView mListView;
    /**
     * One list instance is kept for the whole activity: it is cleared and refilled on each
     * successful response and given to every new adapter.
     */
    private List<TodayVisitorBean> mTodayVisitorBeanList;
    /**
     * Stays null until the first response is parsed in full, which is why both search callbacks
     * check it.
     */
    private TodayVisitorAdapter mTodayVisitorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_visitors);
        // Must run before the network check, because mCheck is only created inside
        // initializeViews.
        initializeViews();

        if (mCheck.isNetworkAvailable(this)) {
            // Without a connection no request is sent and the list stays empty; nothing retries
            // later.
            callTodayVisitors();
        } else {
            Toast.makeText(this, "No internet connection!", Toast.LENGTH_LONG).show();
        }
    }

    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Today's Visitors");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mListView = (ListView) findViewById(R.id.activity_today_visitors_listView);
        mTodayVisitorBeanList = new ArrayList<>();
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mProgress = new LoadingAnimation(this);
        mApiRequest = new ApiRequest();
        // getDefaultAdapter returns null on a device without Bluetooth; onStart checks for that
        // before using it.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow is treated like the back key, and the call still falls through
        // to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchMenuItem.getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE lets the expanded search field take the full width of the action bar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // mTodayVisitorAdapter is only created once a response has been read in full, so
                // until then there is nothing to filter. Returning false keeps SearchView's
                // default handling.
                if (mTodayVisitorAdapter != null) {
                    mTodayVisitorAdapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mTodayVisitorAdapter != null) {
                    // Every keystroke refilters the adapter, so the list narrows while typing;
                    // false leaves the event to SearchView.
                    mTodayVisitorAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        // Returning true makes the inflated search menu visible.
        return true;
    }

    private void callTodayVisitors() {
        mProgress.startAnim(this);
        Map<String, String> params = new HashMap<String, String>();
        // The map is always empty, so this prints "{}" and the request carries no parameters.
        System.out.println(params);
        // The URL is the base from Singleton followed by the today-visitor path; exactly one of
        // the two listener callbacks runs per request.
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlTodayVisitor(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is stopped before any parsing, so it goes away even if
                        // parsing throws.
                        mProgress.stopAnim();
                        Log.d("Today Success==>", response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The status is compared ignoring case, so "YES" also counts; any
                                // other value shows the server's "msg" text instead.
                                if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("visitorList");
                                    // Clearing first means a repeated response replaces the rows
                                    // instead of appending duplicates.
                                    mTodayVisitorBeanList.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        TodayVisitorBean todayVisitorBean = new TodayVisitorBean();

                                        // getString throws JSONException when a key is missing,
                                        // which jumps to the catch below and leaves the adapter
                                        // unchanged even if some rows were already added.
                                        todayVisitorBean.setId(jsonObject1.getString("id"));
                                        todayVisitorBean.setApptNo(jsonObject1.getString("appointment_no"));
                                        todayVisitorBean.setName(jsonObject1.getString("name"));
                                        todayVisitorBean.setPurpose(jsonObject1.getString("purpose"));
                                        todayVisitorBean.setToMeet(jsonObject1.getString("to_meet"));
                                        todayVisitorBean.setPhone(jsonObject1.getString("phone_no"));
                                        String[] splitString;
                                        String date = "", time = "";
                                        // A non-empty appointment_date is split at spaces: a value
                                        // such as "D T" gives date "D" and time "T"; an empty
                                        // value leaves both as empty strings.
                                        if (!jsonObject1.getString("appointment_date").isEmpty()) {
                                            splitString = jsonObject1.getString("appointment_date").split(" ");
                                            date = splitString[0];
                                            time = splitString[1];
                                        }
                                        todayVisitorBean.setAppDate(date);
                                        todayVisitorBean.setAppTime(time);
                                        todayVisitorBean.setPeople(jsonObject1.getString("no_of_people"));
                                        todayVisitorBean.setDesignation(jsonObject1.getString("designation"));
                                        todayVisitorBean.setAddress(jsonObject1.getString("address"));
                                        todayVisitorBean.setIdNumber(jsonObject1.getString("id_number"));
                                        todayVisitorBean.setVisitorType(jsonObject1.getString("visitor_type"));

                                        // "AdHoc" in any case is shown as "Walk-in"; every other
                                        // type is copied as it came.
                                        if (jsonObject1.getString("appointment_type").equalsIgnoreCase("AdHoc")) {
                                            todayVisitorBean.setMeetingType("Walk-in");
                                        } else {
                                            todayVisitorBean.setMeetingType(jsonObject1.getString("appointment_type"));
                                        }

                                        mTodayVisitorBeanList.add(todayVisitorBean);
                                    }

                                    // A fresh adapter is built on each success, with this activity
                                    // passed both as the context and as the third argument.
                                    mTodayVisitorAdapter = new TodayVisitorAdapter(TodayVisitorsActivity.this, mTodayVisitorBeanList, TodayVisitorsActivity.this);
                                    mListView.setAdapter(mTodayVisitorAdapter);
                                } else {
                                    Toast.makeText(TodayVisitorsActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (final JSONException e) {
                                e.printStackTrace();
                                // Also reached when the body is not JSON at all or a field is
                                // missing, not only on a server-side failure.
                                Toast.makeText(TodayVisitorsActivity.this, "Something went wrong at server side", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(TodayVisitorsActivity.this, "Something went wrong at server side", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Errors are logged and shown, so an empty list is not taken for no visitors.
                        mProgress.stopAnim();
                        Log.d("Today Error==>", error.toString());
                        mHandle.handleError(TodayVisitorsActivity.this, error);
                    }
                });
    }

    /**
     * Always true, so every "Checkin" debug log in this class is written.
     */
    private static final boolean D = true;
    private static BluetoothSocket btsocket = null;
    /**
     * Filled in from MESSAGE_DEVICE_NAME and used in the "Connected to" toast; null until then.
     */
    private String mConnectedDeviceName = null;
    /**
     * Set in initializeViews; null when the device has no Bluetooth.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Created lazily by setupChat, either from onStart or when a device is chosen.
     */
    private BluetoothPrintDriver mChatService = null;
    /**
     * This field and the thirteen below hold the last print request so mHandler can replay it once
     * the printer connects.
     */
    private String mAppId = "";
    private String mName = "";
    private String mDate = "";
    private String mTime = "";
    private String mPhone = "";
    private String mAddress = "";
    private String mIdNumber = "";
    private String mAppNo = "";
    private String mVisitorType = "";
    private String mPeople = "";
    private String mMeetingType = "";
    private String mToMeet = "";
    private String mDesignation = "";
    private String mPurpose = "";

    /**
     * Called from outside this class with one visitor's details, and again by mHandler after a
     * connection is made.
     */
    public void takePrint(String id, String name, String date, String time, String phone, String address,
                          String idNumber, String appNo, String visitorType, String people, String meetingType,
                          String toMeet, String designation, String purpose) {
        // Saved before the connection check, because when there is no connection the printing
        // happens later from these fields.
        mAppId = id;
        mName = name;
        mDate = date;
        mTime = time;
        mPhone = phone;
        mAddress = address;
        mIdNumber = idNumber;
        mAppNo = appNo;
        mVisitorType = visitorType;
        mPeople = people;
        mMeetingType = meetingType;
        mToMeet = toMeet;
        mDesignation = designation;
        mPurpose = purpose;

        // With no printer connection nothing is printed here; the device picker opens and the
        // request waits in the saved fields.
        if (BluetoothPrintDriver.IsNoConnection()) {
            connectBluetoothDevice();
        } else {
            BluetoothPrintDriver.Begin();
            // The id and reference number joined by a dash, e.g. id "12" and appNo "A7" give
            // "12-A7", which is encoded in the QR code at the bottom.
            String returnAppNo = id + "-" + appNo;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            // Align mode 1 is used for the logo and header block; mode 0 is set later for the
            // detail rows.
            BluetoothPrintDriver.SetAlignMode((byte) 1);
            // The launcher icon is sent as the bytes produced by Utils.decodeBitmap.
            BluetoothPrintDriver.BT_Write(Utils.decodeBitmap(bitmap));

            BluetoothPrintDriver.LF();
            BluetoothPrintDriver.SetAlignMode((byte) 1);
            // Bold is on only for the two header lines below and switched off before the phone
            // line.
            BluetoothPrintDriver.SetBold((byte) 1);
            BluetoothPrintDriver.CR();

            String headerDetails = "Example International School";
            // getBytes uses the platform default charset for all text sent to the printer.
            BluetoothPrintDriver.BT_Write(headerDetails.getBytes());
            BluetoothPrintDriver.LF();
            headerDetails = "Example City - 000000";
            BluetoothPrintDriver.BT_Write(headerDetails.getBytes());
            BluetoothPrintDriver.LF();
            BluetoothPrintDriver.SetBold((byte) 0);
            BluetoothPrintDriver.SetAlignMode((byte) 1);
            headerDetails = "Ph: 000 0000 0000";
            BluetoothPrintDriver.BT_Write(headerDetails.getBytes());
            BluetoothPrintDriver.CR();
            BluetoothPrintDriver.CR();
            BluetoothPrintDriver.CR();

            BluetoothPrintDriver.SetAlignMode((byte) 0);

            String column1 = "Name: " + name;
            String column2 = "Date: " + date;

            // Name and date share one row, padded to the printer width by leftRightAlign.
            String resultLeftRightAlign = leftRightAlign(column1, column2);

            BluetoothPrintDriver.BT_Write(resultLeftRightAlign.getBytes());
            BluetoothPrintDriver.LF();

            String column3 = "Phone No.: " + phone;
            String column4 = "Time: " + time;

            String resultLeftRightAlign2 = leftRightAlign(column3, column4);
            BluetoothPrintDriver.BT_Write(resultLeftRightAlign2.getBytes());
            BluetoothPrintDriver.CR();
            BluetoothPrintDriver.CR();

            String column5 = "Address: " + address;
            BluetoothPrintDriver.BT_Write(column5.getBytes());
            BluetoothPrintDriver.CR();
            BluetoothPrintDriver.CR();

            String column6 = "ID No: " + idNumber;
            String column7 = "Ref No: " + appNo;

            String resultLeftRightAlign3 = leftRightAlign(column6, column7);

            BluetoothPrintDriver.BT_Write(resultLeftRightAlign3.getBytes());
            BluetoothPrintDriver.CR();
            BluetoothPrintDriver.CR();

            String column8 = "Visitor Type: " + visitorType;
            BluetoothPrintDriver.BT_Write(column8.getBytes());
            BluetoothPrintDriver.CR();
            BluetoothPrintDriver.CR();

            String column9 = "Number of People: " + people;
            String column10 = "Meeting Type: " + meetingType;

            String resultLeftRightAlign4 = leftRightAlign(column9, column10);

            BluetoothPrintDriver.BT_Write(resultLeftRightAlign4.getBytes());
            BluetoothPrintDriver.CR();
            BluetoothPrintDriver.CR();

            // Both parts are trimmed so stray spaces don't widen the line, e.g. "X " and " Y" give
            // "To Meet: X (Y)".
            String column11 = "To Meet: " + toMeet.trim() + " (" + designation.trim() + ")";
            BluetoothPrintDriver.BT_Write(column11.getBytes());
            BluetoothPrintDriver.CR();
            BluetoothPrintDriver.CR();

            String column12 = "Purpose: " + purpose;
            BluetoothPrintDriver.BT_Write(column12.getBytes());
            BluetoothPrintDriver.CR();
            BluetoothPrintDriver.CR();

            Bitmap bitmapqr;
            // The QR code is a 220 by 220 pixel bitmap of returnAppNo, printed with align mode 1
            // like the header.
            bitmapqr = QRCode.from(returnAppNo).withSize(220, 220).bitmap();
            BluetoothPrintDriver.SetAlignMode((byte) 1);
            BluetoothPrintDriver.BT_Write(Utils.decodeBitmap(bitmapqr));
            BluetoothPrintDriver.LF();
            // Feed and cut ends the slip; everything above is sent before it.
            BluetoothPrintDriver.BT_Write(PrinterCommands.FEED_PAPER_AND_CUT);
            btsocket = null;

            // Five seconds after printing the activity closes itself, so each visit to this screen
            // prints one slip.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 5000);
        }
    }

    // Pads the gap between both strings with spaces to fill a 47-character printer line
    private String leftRightAlign(String leftString, String rightString) {
        // Example: left "ID No: 42" (9 chars) and right "Ref No: 7" (9 chars) give difference 29,
        // so the line is exactly 47 chars; if the two together already have 47 or more, they are
        // joined with no space.
        String line = leftString + rightString;
        if (line.length() < 47) {
            int difference = 47 - (leftString.length() + rightString.length());
            // A new char array is filled with '\0', and replace turns each one into a space,
            // giving exactly difference spaces.
            String space = new String(new char[difference]).replace("\0", " ");
            line = leftString + space + rightString;
        }
        return line;
    }

    private void connectBluetoothDevice() {
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        // DeviceListActivity hands back the chosen device's address as EXTRA_DEVICE_ADDRESS, which
        // onActivityResult reads.
        startActivityForResult(serverIntent, Config.REQUEST_CONNECT_DEVICE);
    }

    /**
     * Handles two requests: the device picker, which connects the printer, and the Bluetooth
     * enable prompt, which only shows a toast.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Config.REQUEST_CONNECT_DEVICE) {
            if (resultCode == RESULT_OK) {
                String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // mChatService can still be null here, for instance when onStart found Bluetooth
                // turned off, so it is created first before connecting.
                if (mChatService != null)
                    mChatService.connect(device);
                else {
                    setupChat();
                    mChatService.connect(device);
                }
            }
        } else if (requestCode == Config.REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Enable bluetooth permission to take print", Toast.LENGTH_LONG).show();
            } else if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Enabled bluetooth", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs each time the activity becomes visible: it asks to turn Bluetooth on if it is off, and
     * creates the driver once when it is on.
     */
    public void onStart() {
        super.onStart();
        if (D)
            Log.e("Checkin", "++ ON START ++");
        if (this.mBluetoothAdapter == null) {
            Log.d("Error: ", "Bluetooth not supported");
            Toast.makeText(this, "Bluetooth not supported", Toast.LENGTH_LONG).show();
        } else {
            if (!this.mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, Config.REQUEST_ENABLE_BT);
            } else if (this.mChatService == null) {
                setupChat();
            }
        }
    }

    private void setupChat() {
        if (D)
            Log.d("Checkin", "setupChat()");
        // The driver is given mHandler so its state, read and toast messages arrive on this
        // activity's thread.
        this.mChatService = new BluetoothPrintDriver(this, this.mHandler);
    }

    /**
     * Created without a Looper argument, so it binds to the thread building the activity, the main
     * thread, and may touch views and show toasts.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Config.MESSAGE_STATE_CHANGE:
                    if (D)
                        Log.i("Checkin", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        // 3 is connected, 0 and 1 are not connected, 2 is connecting. On connect,
                        // the saved request is printed.
                        case 3:
                            DisplayToast("Connected to " + mConnectedDeviceName);
                            // The connection is checked again through the driver's static state
                            // before printing.
                            if (BluetoothPrintDriver.IsNoConnection()) {
                                connectBluetoothDevice();
                            } else {
                                BluetoothPrintDriver.Begin();
                                Toast.makeText(getApplicationContext(), "Connected...", Toast.LENGTH_SHORT).show();
                                // Replays the request saved by the last takePrint call; with
                                // nothing saved yet, all fields are still empty strings.
                                takePrint(mAppId, mName, mDate, mTime, mPhone, mAddress, mIdNumber, mAppNo, mVisitorType,
                                        mPeople, mMeetingType, mToMeet, mDesignation, mPurpose);
                            }
                            break;
                        case 0:
                        case 1:
                            DisplayToast("Not Connected");
                            break;
                        case 2:
                            DisplayToast("Connecting...");
                            break;
                    }
                    break;
                case Config.MESSAGE_READ:
                    // Bytes 0 and 1 hold the voltage and byte 2 holds the status flags.
                    byte[] readBuf = (byte[]) msg.obj;
                    Log.i("Checkin", "readBuf[0]:" + (readBuf[0]) + "  readBuf[1]:" + (readBuf[1]) + "  readBuf[2]:" + (readBuf[2]));
                    String status = "";

                    if (readBuf[2] == 0) {
                        status = "NO ERROR!         ";
                    } else {
                        // Each set bit overwrites status, so the last matching check wins: 0x06
                        // shows "No paper", not "No printer connected".
                        if ((readBuf[2] & 0x02) != 0)
                            status = "ERROR: No printer connected!";
                        if ((readBuf[2] & 0x04) != 0)
                            status = "ERROR: No paper!  ";
                        if ((readBuf[2] & 0x08) != 0)
                            status = "ERROR: Voltage is too low!  ";
                        if ((readBuf[2] & 0x40) != 0)
                            status = "ERROR: Printer Over Heat!  ";
                    }

                    // Bytes are read unsigned, so 0x80 and more count as 128 and more. For
                    // example, 0x00 and 0x7B give 123 / 10.0 = 12.3 V.
                    float voltage = (float) (((readBuf[0] & 0xff) * 256 + (readBuf[1] & 0xff)) / 10.0);

                    // The status text and the computed voltage are shown together in one toast
                    // near the top of the screen.
                    DisplayToast(status + "                                        " +
                            "Battery voltage\ufffd\ufffd" + voltage + " V");
                    break;
                case Config.MESSAGE_WRITE:
                    // Write confirmations from the driver are ignored.
                    break;
                case Config.MESSAGE_DEVICE_NAME:
                    mConnectedDeviceName = msg.getData().getString(Config.DEVICE_NAME);
                    Toast.makeText(getApplicationContext(), "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case Config.MESSAGE_TOAST:
                    Toast.makeText(getApplicationContext(), msg.getData().getString(Config.TOAST), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Short toast placed at the top of the screen, 100 pixels down, used for connection state and
     * printer status.
     */
    public void DisplayToast(String str) {
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 100);
        toast.show();
    }
}
