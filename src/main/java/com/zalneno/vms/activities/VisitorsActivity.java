/*
 * Shows the list of today's visitor meetings, fetched from the server for the signed-in user.
 * onCreate sets the layout and calls initializeViews, which builds the helper objects and the
 * empty list. If a network is available it calls callVisitorApi; otherwise it shows an alert and
 * sends no request. callVisitorApi sends the stored user id to the meetings URL. A successful
 * reply is parsed into VisitorsBean rows and shown through a new VisitorAdapter, and errors go to
 * HandleVolleyError.
 */
package com.zalneno.vms.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.zalneno.vms.R;
import com.zalneno.vms.adapters.VisitorAdapter;
import com.zalneno.vms.models.VisitorsBean;
import com.zalneno.vms.utils.ApiRequest;
import com.zalneno.vms.utils.CheckNetworkConnection;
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

public class VisitorsActivity extends AppCompatActivity {
    private ListView mListView;
    private VisitorAdapter mVisitorAdapter;
    /**
     * Created once in initializeViews and handed to every VisitorAdapter built here, so each
     * successful response clears and refills this same list instance.
     */
    private List<VisitorsBean> mVisitorsBeanList;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolleyError mHandle;
    private LoadingAnimation mProgress;
    private ApiRequest mApiRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitors);
        // This must run before the network check, because mCheck and mDisplay stay null until
        // initializeViews assigns them.
        initializeViews();

        if(mCheck.isNetworkAvailable(this)){
            callVisitorApi();
        }else{
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    private void initializeViews() {
        // Enabling the up arrow here is what makes android.R.id.home clicks reach
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Today's Visitors");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mListView = (ListView)findViewById(R.id.activity_visitors_listView);
        mVisitorsBeanList = new ArrayList<>();


        // The helpers are plain instances owned by this activity; LoadingAnimation takes the
        // activity as its context.
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mProgress = new LoadingAnimation(this);
        mApiRequest = new ApiRequest();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts exactly like the back button, and returning true marks the click as
        // consumed; any other item falls through to the superclass.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void callVisitorApi() {
        // The animation is stopped at the start of both callbacks, so it ends whether the request
        // succeeds or fails.
        mProgress.startAnim(this);

        Map<String,String> params = new HashMap<>();
        // When no id was stored the default is "", which sends the same empty employee_id as the
        // watchman case; the watchman match ignores case, so "watchman" also qualifies.
        String userId = PreferenceManager.getDefaultSharedPreferences(this).getString("user_id","");
        // The watchman sees the meetings of all employees
        if(userId.equalsIgnoreCase("Watchman")){
            params.put("employee_id","");
        }else{
            params.put("employee_id",userId);
        }
        // The URL is the Singleton's base plus its meetings path, and the reply comes back through
        // the anonymous VolleyResponseListener.
        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlBase()+Singleton.getInstance().getUrlMeetings(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d("Meetings Success==>",response);
                mProgress.stopAnim();
                // A null response gets the same server-error toast as a parse failure.
                if (response != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        // The list is filled only when status equals "yes", in any case; any other
                        // status shows the server's msg and leaves the current rows unchanged.
                        if(jsonObject.getString("status").equalsIgnoreCase("yes")){
                            JSONArray jsonArray = jsonObject.getJSONArray("today_meetings");
                            // Clearing first keeps a repeated call from appending duplicate rows.
                            mVisitorsBeanList.clear();
                            for(int i=0;i<jsonArray.length();i++){
                                // getString throws JSONException when a key is missing, which ends
                                // the loop at the catch; rows added before that stay in the list,
                                // but no adapter is set.
                                JSONObject jsonObjectInner = jsonArray.getJSONObject(i);
                                VisitorsBean visitorsBean = new VisitorsBean();
                                visitorsBean.setVisitorName(jsonObjectInner.getString("name"));
                                visitorsBean.setAppointmentId(jsonObjectInner.getString("appointment_no"));
                                visitorsBean.setVisitorNumber(jsonObjectInner.getString("visitor_number"));

                                visitorsBean.setToMeet(jsonObjectInner.getString("to_meet"));
                                visitorsBean.setMeetNumber(jsonObjectInner.getString("to_meet_phoneno"));
                                visitorsBean.setTime(jsonObjectInner.getString("appointment_time"));
                                visitorsBean.setPurpose(jsonObjectInner.getString("purpose"));
                                visitorsBean.setDesignation(jsonObjectInner.getString("designation"));

                                mVisitorsBeanList.add(visitorsBean);
                            }
                            // A new adapter is made on each success, always bound to the shared
                            // list.
                            mListView.setAdapter(new VisitorAdapter(VisitorsActivity.this, mVisitorsBeanList));
                        }else{
                            Toast.makeText(VisitorsActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(VisitorsActivity.this,"Something wen wrong at server side",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(VisitorsActivity.this,"Something wen wrong at server side",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("Meetings Error==>",error.toString());
                mProgress.stopAnim();
                // The error is logged first, then handed to HandleVolleyError with this activity
                // as the context.
                mHandle.handleError(VisitorsActivity.this,error);
            }
        });
    }
}
