/*
 * Collects a guest invitation from a staff user, checks it, and posts it to the server. Each date
 * picker stores two strings: a dd-MM-yyyy form shown in its field and a yyyy-MM-dd form that is
 * sent and compared. Each time picker stores a 24-hour HH:mm value and shows 12-hour text. The
 * Official/Personal radio choice sets the visit purpose and hides or shows the relationship input.
 * Submit runs the checks in a fixed order, stopping at the first failure, and then calls
 * callGuestInvitation, which builds the request map and finishes the screen once the server
 * answers with status "yes".
 */
package com.zalneno.vms.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalneno.vms.R;
import com.zalneno.vms.utils.ApiRequest;
import com.zalneno.vms.utils.CheckNetworkConnection;
import com.zalneno.vms.utils.Config;
import com.zalneno.vms.utils.DisplayAlert;
import com.zalneno.vms.utils.HandleVolleyError;
import com.zalneno.vms.utils.LoadingAnimation;
import com.zalneno.vms.utils.Singleton;
import com.zalneno.vms.utils.VolleyResponseListener;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: the four date and time fields and the submit button all
 * go to onClick, which picks a branch by view id.
 */
public class StaffInvitationActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mEditTextVisitorName, mEditTextPeople, mEditTextRelationship, mEditTextMobileNumber, mEditTextArrival, mEditTextDeparture, mEditTextTimeIn, mEditTextTimeOut;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioButtonOfficial, mRadioButtonPersonal;

    private Button mButtonSubmit;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolleyError mHandle;
    private LoadingAnimation mProgress;
    private ApiRequest mApiRequest;

    private TextView mTextViewRelationshipTo;

    /**
     * Current date and time, read once in initializeViews; every picker opens on these values, and
     * they are not refreshed while the screen stays open.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;

    /**
     * An empty string means nothing was picked yet. For day 5 of month index 2 in year Y,
     * mArrivalDate becomes "05-03-Y" and mArrivalDate1 becomes "Y-03-05"; the departure pair works
     * the same way. mTimeIn and mTimeOut hold 24-hour "HH:mm" text.
     */
    private String mArrivalDate = "", mArrivalDate1 = "", mDepartureDate = "", mDepartureDate1 = "", mTimeIn = "", mTimeOut = "", mPurposeOfVisit = "", mRelationship = "";

    /**
     * Parses the stored 24-hour times at submit so they can be ordered.
     */
    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_invitation);

        initializeViews();
        // The fields keep their text when the screen is recreated (e.g. rotated); the values
        // behind them come back from onSaveInstanceState.
        if (savedInstanceState != null) {
            // The indices follow the array order written in onSaveInstanceState, so the two places
            // must change together.
            String[] picked = savedInstanceState.getStringArray("picked");
            mArrivalDate = picked[0];
            mArrivalDate1 = picked[1];
            mDepartureDate = picked[2];
            mDepartureDate1 = picked[3];
            mTimeIn = picked[4];
            mTimeOut = picked[5];
        }

        // Choosing Official hides the relationship input and blanks it along with mRelationship.
        // Choosing Personal only shows it again; the typed value is read into mRelationship at
        // submit.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mRadioButtonOfficial.isChecked()) {
                    mTextViewRelationshipTo.setVisibility(View.GONE);
                    mEditTextRelationship.setVisibility(View.GONE);
                    mPurposeOfVisit = "Official";
                    mRelationship = "";
                    mEditTextRelationship.setText("");
                }else if(mRadioButtonPersonal.isChecked()){
                    mTextViewRelationshipTo.setVisibility(View.VISIBLE);
                    mEditTextRelationship.setVisibility(View.VISIBLE);
                    mPurposeOfVisit = "Personal";
                }
            }
        });

        // Each of these routes to onClick, where the view id decides which picker opens or whether
        // the form is submitted.
        mEditTextArrival.setOnClickListener(this);
        mEditTextDeparture.setOnClickListener(this);
        mEditTextTimeOut.setOnClickListener(this);
        mEditTextTimeIn.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
    }

    private void initializeViews() {
        // Enabling home-as-up makes the toolbar arrow send android.R.id.home, which
        // onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Guest Invitation Letter");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEditTextVisitorName = (EditText) findViewById(R.id.activity_staff_invitation_editText_visitor_name);
        mEditTextPeople = (EditText) findViewById(R.id.activity_staff_invitation_editText_no_people);
        mEditTextRelationship = (EditText) findViewById(R.id.activity_staff_invitation_editText_relationship);
        mEditTextMobileNumber = (EditText) findViewById(R.id.activity_staff_invitation_editText_phone);
        mEditTextArrival = (EditText) findViewById(R.id.activity_staff_invitation_editText_pp_arrival);
        mEditTextDeparture = (EditText) findViewById(R.id.activity_staff_invitation_editText_pp_departure);
        mEditTextTimeIn = (EditText) findViewById(R.id.activity_staff_invitation_editText_time_in);
        mEditTextTimeOut = (EditText) findViewById(R.id.activity_staff_invitation_editText_time_out);

        mTextViewRelationshipTo = (TextView) findViewById(R.id.activity_staff_invitation_textView_relationship);

        mRadioGroup = (RadioGroup) findViewById(R.id.activity_staff_invitation_radio_group);
        mRadioButtonOfficial = (RadioButton) findViewById(R.id.activity_staff_invitation_radio_button_official);
        mRadioButtonPersonal = (RadioButton) findViewById(R.id.activity_staff_invitation_radio_button_personal);

        mButtonSubmit = (Button) findViewById(R.id.activity_staff_invitation_button_submit);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mProgress = new LoadingAnimation(StaffInvitationActivity.this);
        mApiRequest = new ApiRequest();

        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);
        sdf = new SimpleDateFormat("HH:mm");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This order defines the indices that onCreate reads back.
        outState.putStringArray("picked", new String[]{mArrivalDate, mArrivalDate1, mDepartureDate, mDepartureDate1, mTimeIn, mTimeOut});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_staff_invitation_editText_pp_arrival:
            DatePickerDialog datePickerDialog = new DatePickerDialog(StaffInvitationActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months count from 0, so 1 is added before formatting.
                    mArrivalDate = String.format("%02d-%02d", dayOfMonth, (monthOfYear + 1)) + "-" + year;
                    mArrivalDate1 = year + "-" + String.format("%02d-%02d", (monthOfYear + 1), dayOfMonth);
                    mEditTextArrival.setText(mArrivalDate);
                    // A departure picked before an arrival that is now later is cleared, to be
                    // picked again from the new arrival.
                    if (mDepartureDate1.compareTo(mArrivalDate1) < 0) {
                        // If no departure was picked, its empty string sorts below any date, so
                        // this branch also runs and only clears values that are already blank.
                        mDepartureDate = "";
                        mDepartureDate1 = "";
                        mEditTextDeparture.setText("");
                    }
                }
            }, mYear, mMonth, mDay);
            // The minimum is the current moment, so days before today cannot be chosen for
            // arrival.
            datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
            datePickerDialog.show();
            break;

            case R.id.activity_staff_invitation_editText_pp_departure:
            // A departure can only be picked after an arrival. Its earliest allowed day is the
            // arrival, parsed back from the shown dd-MM-yyyy text, so the same day as arrival is
            // still allowed.
            if(!mEditTextArrival.getText().toString().trim().isEmpty()){
                DatePickerDialog departureDatePickerDialog = new DatePickerDialog(StaffInvitationActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        mDepartureDate = String.format("%02d-%02d", dayOfMonth, (monthOfYear + 1)) + "-" + year;
                        mDepartureDate1 = year + "-" + String.format("%02d-%02d", (monthOfYear + 1), dayOfMonth);
                        mEditTextDeparture.setText(mDepartureDate);
                    }
                }, mYear, mMonth, mDay);
                // This local formatter hides the HH:mm field of the same name; it is used only to
                // read the arrival date.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                try{
                    departureDatePickerDialog.getDatePicker().setMinDate(sdf.parse(mArrivalDate).getTime());
                }catch (ParseException e){
                    e.printStackTrace();
                }
                departureDatePickerDialog.show();
            }else {
                Toast.makeText(StaffInvitationActivity.this, "Select Arrival Date First", Toast.LENGTH_LONG).show();
            }

            break;

            case R.id.activity_staff_invitation_editText_time_in:
            // The false argument shows a 12-hour picker; it starts at the time read in
            // initializeViews.
            TimePickerDialog timePickerDialog = new TimePickerDialog(StaffInvitationActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    // Picking 2:05 PM stores "14:05" for parsing and sending, while the field
                    // shows the text from Config.get12HFormat.
                    mTimeIn = String.format("%02d:%02d", hourOfDay, minute);
                    mEditTextTimeIn.setText(Config.get12HFormat(hourOfDay, minute));
                }
            }, mHour, mMinute, false);
            timePickerDialog.show();
            break;

            case R.id.activity_staff_invitation_editText_time_out:
            TimePickerDialog timeOutPickerDialog = new TimePickerDialog(StaffInvitationActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    mTimeOut = String.format("%02d:%02d", hourOfDay, minute);
                    mEditTextTimeOut.setText(Config.get12HFormat(hourOfDay, minute));
                }
            }, mHour, mMinute, false);
            timeOutPickerDialog.show();
            break;

            case R.id.activity_staff_invitation_button_submit:
            // Checks run in this order: name, number of people, purpose, relationship (Personal
            // only), mobile present, mobile length, arrival, departure, time in, time out, times
            // differ, time order, network. The first one that fails shows its own message and
            // nothing is sent.
            if (!mEditTextVisitorName.getText().toString().trim().isEmpty()) {
                if (!mEditTextPeople.getText().toString().trim().isEmpty()) {
                    boolean isRelationshipReq = false;
                    if (mRadioButtonOfficial.isChecked()) {
                        isRelationshipReq = false;
                        mRelationship = "";
                        mEditTextRelationship.setText("");
                    }else if (mRadioButtonPersonal.isChecked()){
                        isRelationshipReq = true;
                        mRelationship = mEditTextRelationship.getText().toString().trim();
                    }else {
                        Toast.makeText(StaffInvitationActivity.this, "Please choose purpose of meeting", Toast.LENGTH_LONG).show();
                        // This break leaves the switch, so the submit branch ends here without
                        // sending.
                        break;
                    }

                    if (isRelationshipReq) {
                        if (mEditTextRelationship.getText().toString().trim().isEmpty()) {
                            Toast.makeText(StaffInvitationActivity.this, "Enter Relationship", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }

                    if (!mEditTextMobileNumber.getText().toString().trim().isEmpty()) {
                        // Only the trimmed length is checked here; the characters themselves are
                        // not.
                        if (mEditTextMobileNumber.getText().toString().trim().length() == 10) {
                            if (!mEditTextArrival.getText().toString().trim().isEmpty()) {
                                if (!mEditTextDeparture.getText().toString().trim().isEmpty()) {
                                    if (!mEditTextTimeIn.getText().toString().trim().isEmpty()) {
                                        if (!mEditTextTimeOut.getText().toString().trim().isEmpty()) {
                                            // Compares the shown 12-hour texts, so the same picked
                                            // time is caught before any parsing.
                                            if (!mEditTextTimeIn.getText().toString().trim().equalsIgnoreCase(mEditTextTimeOut.getText().toString().trim())) {
                                                try {
                                                    // The stored 24-hour values are parsed, not the
                                                    // shown text. Config.isTimeAfter gets the in time
                                                    // first, and a false result shows the time-out
                                                    // message.
                                                    Date timeIn = sdf.parse(mTimeIn);
                                                    Date timeOut = sdf.parse(mTimeOut);

                                                    if (Config.isTimeAfter(timeIn, timeOut)) {
                                                        if (mCheck.isNetworkAvailable(StaffInvitationActivity.this)) {
                                                            callGuestInvitation();
                                                        } else {
                                                            mDisplay.displayAlert(StaffInvitationActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                                                        }
                                                    } else {
                                                        Toast.makeText(StaffInvitationActivity.this, "Time out must be greater than time in", Toast.LENGTH_LONG).show();
                                                    }
                                                } catch (ParseException e) {
                                                    // A parse failure is only logged; the user gets no
                                                    // message and nothing is sent.
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                Toast.makeText(StaffInvitationActivity.this, "Time in and Time out should not be same", Toast.LENGTH_LONG).show();
                                            }

                                        } else {
                                            Toast.makeText(StaffInvitationActivity.this, "Enter Time out", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(StaffInvitationActivity.this, "Enter Time in", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(StaffInvitationActivity.this, "Enter Proposed Date of Departure", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(StaffInvitationActivity.this, "Enter Proposed Date of Arrival", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(StaffInvitationActivity.this, "Enter Valid 10 Digit Mobile Number", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(StaffInvitationActivity.this, "Enter Mobile Number", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(StaffInvitationActivity.this, "Enter Number of Visitor", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(StaffInvitationActivity.this, "Enter Visitor Name", Toast.LENGTH_LONG).show();
            }
            break;
        }
    }

    private void callGuestInvitation(){
        // The loading animation starts before the request; both the response and the error
        // callbacks stop it.
        mProgress.startAnim(StaffInvitationActivity.this);
        Map<String, String> invitation = new HashMap<>();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(StaffInvitationActivity.this);
        // The user id comes from default shared preferences and is an empty string if it was never
        // stored.
        String userId = sharedPreferences.getString("user_id", "");

        invitation.put("user_id", userId);
        invitation.put("user_type", "0");
        invitation.put("visitor_name", mEditTextVisitorName.getText().toString().trim());
        invitation.put("no_of_people", mEditTextPeople.getText().toString().trim());
        invitation.put("visiting_purpose", mPurposeOfVisit);
        // This is empty for Official visits, because both the radio listener and the submit branch
        // clear it.
        invitation.put("relationship_to", mRelationship);
        invitation.put("phone_no", mEditTextMobileNumber.getText().toString().trim());
        // The yyyy-MM-dd forms are sent, not the dd-MM-yyyy text shown in the fields.
        invitation.put("arrival_date", mArrivalDate1);
        invitation.put("departure_date", mDepartureDate1);
        invitation.put("time_in", mTimeIn);
        invitation.put("time_out", mTimeOut);

        // The endpoint is the base URL plus the invitation path, both taken from Singleton.
        mApiRequest.getApiResponse(StaffInvitationActivity.this, invitation, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlGuestInvitation(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgress.stopAnim();
                Log.d("Invitation Success==>", response);
                if(response != null){
                    try{
                        JSONObject resJson = new JSONObject(response);
                        // A "status" of "yes" in any letter case counts as success; any other
                        // value shows the server's "msg". If either key is missing, a
                        // JSONException is thrown and the generic error is shown instead.
                        if(resJson.getString("status").equalsIgnoreCase("yes")){
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(StaffInvitationActivity.this);
                            alertDialog.setTitle("Guest Invitation Letter");
                            alertDialog.setMessage("Your invitation has been submit successfully. Guest will receive SMS once manager approved");
                            // The dialog cannot be cancelled, so Done is the only way out, and it
                            // closes this screen with finish().
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            });
                            alertDialog.show();
                        }else {
                            mDisplay.displayAlert(StaffInvitationActivity.this, resJson.getString("msg"));
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        mDisplay.displayAlert(StaffInvitationActivity.this, "Something went wrong at server side, please try later");
                    }

                }else {
                    mDisplay.displayAlert(StaffInvitationActivity.this, "Something went wrong at server side, please try later");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Volley errors stop the loading animation and are passed to HandleVolleyError,
                // which decides what the user sees.
                mProgress.stopAnim();
                Log.d("Invitation Error==>", error.toString());
                mHandle.handleError(StaffInvitationActivity.this, error);
            }
        });
    }
}
