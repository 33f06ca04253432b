/*
 * Shows one month of appointments fetched from the server in CalendarCustomView. onCreate builds
 * the network check, loading animation and request helper, then asks for the current month.
 * callCalendarApi posts the month and year, turns each row of visitorList into an
 * EventVisitorBean, groups the rows by the day part of appointment_date and hands one EventObjects
 * per day to setUpCalendarAdapter. No network, a request error, a status other than "yes" and
 * malformed JSON all still hand the view a list, empty when nothing was read, so the month is
 * drawn in every case.
 */
package com.zalneno.vms.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.zalneno.vms.R;
import com.zalneno.vms.models.EventObjects;
import com.zalneno.vms.models.EventVisitorBean;
import com.zalneno.vms.utils.ApiRequest;
import com.zalneno.vms.utils.CalendarCustomView;
import com.zalneno.vms.utils.CheckNetworkConnection;
import com.zalneno.vms.utils.LoadingAnimation;
import com.zalneno.vms.utils.Singleton;
import com.zalneno.vms.utils.VolleyResponseListener;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Month calendar of appointments. CalendarCustomView asks for a month through callCalendarApi,
 * and the month's appointments come back to it grouped by day.
 */
public class CalendarActivity extends AppCompatActivity {

    /**
     * Set once in onCreate and used by every callCalendarApi call, including those the view makes
     * itself.
     */
    private CalendarCustomView mCalendarCustomView;
    private CheckNetworkConnection mCheck;
    private LoadingAnimation mProgress;
    private ApiRequest mApiRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Calendar");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCalendarCustomView = (CalendarCustomView) findViewById(R.id.activity_calendar_customView);
        mCheck = new CheckNetworkConnection();
        mProgress = new LoadingAnimation(this);
        mApiRequest = new ApiRequest();

        // The view starts on the current month.
        callCalendarApi(Calendar.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like Back, so this screen returns to whatever opened
        // it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the appointments of the given calendar's month and shows that month with them. When
     * they can't be loaded, the month is shown with none.
     */
    public void callCalendarApi(Calendar calendar) {
        // Without a network no request is made, but the view still gets an empty list so the month
        // grid is drawn with no appointments.
        if (!mCheck.isNetworkAvailable(this)) {
            Toast.makeText(this, "No internet connection!", Toast.LENGTH_LONG).show();
            mCalendarCustomView.setUpCalendarAdapter(new ArrayList<EventObjects>());
            return;
        }
        // The animation is stopped in both onResponse and onError, so each started request ends it
        // once.
        mProgress.startAnim(this);
        Map<String, String> params = new HashMap<>();
        // Calendar.MONTH counts from 0, so March (2) is sent as "3"; the year is sent as it is.
        params.put("month", String.valueOf(calendar.get(Calendar.MONTH) + 1));
        params.put("year", String.valueOf(calendar.get(Calendar.YEAR)));

        // The base URL and the calendar path both come from the Singleton and are joined here with
        // no separator added.
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCalendar(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgress.stopAnim();
                Log.d("Calendar Success==>", response);
                List<EventObjects> events = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The status is compared without regard to case, so "YES" also counts; any
                    // other value shows the server's msg and leaves the list empty.
                    if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                        // appointment_date is "dd-MM-yyyy HH:mm"; the day part groups the visitors.
                        Map<String, List<EventVisitorBean>> days = new LinkedHashMap<>();
                        // A missing visitorList, or a row missing any of the seven keys, throws
                        // JSONException. Because events is filled only after the whole loop, one
                        // bad row leaves the whole month empty.
                        JSONArray jsonArray = jsonObject.getJSONArray("visitorList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            EventVisitorBean bean = new EventVisitorBean();
                            bean.setAppointmentDate(object.getString("appointment_date"));
                            bean.setVisitorName(object.getString("name"));
                            bean.setPurpose(object.getString("purpose"));
                            bean.setPeople(object.getString("no_of_people"));
                            bean.setToMeetName(object.getString("to_meet"));
                            bean.setToMeetNumber(object.getString("to_meet_phoneno"));
                            bean.setDesignation(object.getString("designation"));
                            // Takes the text before the first space, so "dd-MM-yyyy HH:mm" gives
                            // "dd-MM-yyyy"; a value with no space is used whole as the day.
                            String day = object.getString("appointment_date").split(" ")[0];
                            // A new day gets its list the first time it is seen, and later
                            // visitors of that day join it. LinkedHashMap keeps the days in the
                            // order the server first listed them.
                            if (!days.containsKey(day)) {
                                days.put(day, new ArrayList<EventVisitorBean>());
                            }
                            days.get(day).add(bean);
                        }
                        for (Map.Entry<String, List<EventVisitorBean>> day : days.entrySet()) {
                            events.add(new EventObjects(day.getKey(), day.getValue()));
                        }
                    } else {
                        // If msg itself is missing, the JSONException is caught below and the
                        // generic message is shown instead.
                        Toast.makeText(CalendarActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CalendarActivity.this, "Something went wrong at server side", Toast.LENGTH_LONG).show();
                }
                // Reached after success, server refusal and parse failure alike, so the view is
                // always refreshed from this response.
                mCalendarCustomView.setUpCalendarAdapter(events);
            }

            @Override
            public void onError(VolleyError error) {
                mProgress.stopAnim();
                Log.d("Calendar Error==>", error.toString());
                // A transport error is only logged; the user sees the month with no appointments
                // and no message.
                mCalendarCustomView.setUpCalendarAdapter(new ArrayList<EventObjects>());
            }
        });
    }
}
