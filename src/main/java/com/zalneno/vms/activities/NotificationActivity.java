/*
 * Fetches a list of appointment records from the server and shows them in a list whose rows can be
 * narrowed with the action bar search box. onCreate builds the helpers, then starts one request
 * only when a network connection is available. The response callback reads a status flag, rebuilds
 * the shared mNotificationBeanList, and installs a new NotificationAdapter. The search listener
 * filters through that adapter, so filtering only takes effect after a successful load. Request
 * failures are passed to HandleVolleyError, and every outcome ends the loading animation first.
 */
package com.zalneno.vms.activities;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.zalneno.vms.R;
import com.zalneno.vms.adapters.NotificationAdapter;
import com.zalneno.vms.models.AppointmentBean;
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

public class NotificationActivity extends AppCompatActivity {

    private ListView mListView;
    private NotificationAdapter mNotificationAdapter;
    /**
     * Created once in initializeViews and reused on every load: it is cleared and refilled, then
     * handed to a freshly built adapter.
     */
    private List<AppointmentBean> mNotificationBeanList;
    private LoadingAnimation mProgress;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initializeViews();
        // initializeViews must run before this check because it creates mCheck. Offline, no
        // request is sent, so mNotificationAdapter stays null and search does nothing.
        if (mCheck.isNetworkAvailable(NotificationActivity.this)) {
            callNotification();
        } else {
            Toast.makeText(NotificationActivity.this,"No internet connection!",Toast.LENGTH_LONG).show();
        }
    }

    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Notification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mListView = (ListView) findViewById(R.id.activity_notification_listView);
        mNotificationBeanList = new ArrayList<>();
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mProgress = new LoadingAnimation(this);
        mApiRequest = new ApiRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like the back button; the item is still passed to super afterwards.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search,menu);
        SearchManager mSearchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        mSearchView.setSearchableInfo(mSearchManager.getSearchableInfo(getComponentName()));
        // An unbounded max width lets the expanded search field take the whole action bar width
        // instead of the default cap.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filtering is skipped until a successful load assigns mNotificationAdapter.
                if (mNotificationAdapter != null) {
                    mNotificationAdapter.getFilter().filter(s);
                }
                // Returning false tells the SearchView the query was not consumed, so its default
                // submit handling, driven by the searchable info set above, still runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (mNotificationAdapter != null) {
                    mNotificationAdapter.getFilter().filter(s);
                }
                return false;
            }
        });
        // Returning true is what makes the inflated menu visible.
        return true;
    }

    private void callNotification() {
        // Started before the request; both onResponse and onError stop it, so every completed
        // request clears it.
        mProgress.startAnim(this);
        Map<String,String> mMap = new HashMap<>();
        mMap.put("employee_id","");
        System.out.println(mMap);
        // The endpoint is the Singleton base URL with the notification-list path appended.
        mApiRequest.getApiResponse(this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlNotificationList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgress.stopAnim();
                Log.d("Notification Success==>",response);
                if(response!=null) {
                    try {
                        JSONObject mJsonObject = new JSONObject(response);
                        // A missing status key throws JSONException, which lands in the catch
                        // below and shows the generic server message.
                        String strStatus = mJsonObject.getString("status");
                        // The match ignores case, so "YES" or "Yes" also count as success.
                        if (strStatus.equalsIgnoreCase("yes")){
                            JSONArray mArrayNotify = mJsonObject.getJSONArray("notifyList");
                            // Clearing before the loop stops a repeated load from appending
                            // duplicates of earlier rows.
                            mNotificationBeanList.clear();
                            for(int i=0;i<mArrayNotify.length();i++) {
                                JSONObject mJsonNotify = mArrayNotify.getJSONObject(i);
                                AppointmentBean mBean = new AppointmentBean();
                                // Every key is read with getString, so one missing key in any
                                // entry aborts the loop. In that case no new adapter is set and
                                // the generic error toast appears.
                                mBean.setId(mJsonNotify.getString("id"));
                                mBean.setVisitorName(mJsonNotify.getString("visitor_name"));
                                mBean.setPeople(mJsonNotify.getString("no_of_people"));
                                mBean.setRelationship(mJsonNotify.getString("relationship_to"));
                                mBean.setMobile(mJsonNotify.getString("phone_no"));
                                mBean.setArrival(mJsonNotify.getString("arrival_date"));
                                mBean.setDeparture(mJsonNotify.getString("departure_date"));
                                mBean.setTimeIn(mJsonNotify.getString("time_in"));
                                mBean.setTimeOut(mJsonNotify.getString("time_out"));
                                // The server's gstatus feeds setStatus, while its status field
                                // feeds setStatusValue.
                                mBean.setStatus(mJsonNotify.getString("gstatus"));
                                mBean.setStatusValue(mJsonNotify.getString("status"));
                                mBean.setRequestBy(mJsonNotify.getString("request_by"));
                                mBean.setPurposeOfVisit(mJsonNotify.getString("visiting_purpose"));
                                mNotificationBeanList.add(mBean);
                            }
                            // A new adapter is built for each successful load, and the search
                            // listener filters whichever adapter was assigned last.
                            mNotificationAdapter = new NotificationAdapter(NotificationActivity.this,mNotificationBeanList);
                            mListView.setAdapter(mNotificationAdapter);
                        } else {
                            // For any status other than yes, the server's msg text is shown. If
                            // msg is missing too, the catch shows the generic message instead.
                            Toast.makeText(NotificationActivity.this,mJsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(NotificationActivity.this,"Something went wrong at server side",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(NotificationActivity.this,"Something went wrong at server side",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgress.stopAnim();
                Log.d("Notification Error==>",error.toString());
                // The activity is passed as context so the handler can report the failure on this
                // screen.
                mHandle.handleError(NotificationActivity.this,error);
            }
        });
    }
}
