/*
 * Loads the visitors still awaiting checkout and lists them with action bar search. It also lets a
 * row be checked out by hand, then reloads the list. onCreate checks the network and calls
 * callPendingCheckouts, which rebuilds mPendingBeanList and installs a new PendingAdapter. That
 * adapter receives this activity as a constructor argument. manualCheckout is public and sends the
 * appointment id with the current time stamp. On a yes status it calls callPendingCheckouts again,
 * so the list is refetched from the server. Both requests run the loading animation and stop it in
 * each callback. Failures go to HandleVolleyError.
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
import com.zalneno.vms.adapters.PendingAdapter;
import com.zalneno.vms.utils.ApiRequest;
import com.zalneno.vms.utils.CheckNetworkConnection;
import com.zalneno.vms.utils.DisplayAlert;
import com.zalneno.vms.utils.HandleVolleyError;
import com.zalneno.vms.utils.LoadingAnimation;
import com.zalneno.vms.utils.Singleton;
import com.zalneno.vms.utils.VolleyResponseListener;
import com.android.volley.VolleyError;
import com.savithru.zalneno.models.PendingBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingCheckOutsActivity extends AppCompatActivity {

    private ListView mListView;
    private PendingAdapter mPendingAdapter;
    /**
     * A single list instance, cleared and refilled on each load, including the reload that follows
     * a manual checkout.
     */
    private List<PendingBean> mPendingBeanList;
    private LoadingAnimation mProgress;
    private ApiRequest mApiRequest;
    private HandleVolleyError mHandle;
    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_checkouts);
        initializeViews();
        // mCheck exists only after initializeViews. Without a connection no request is made,
        // mPendingAdapter stays null, and search filtering is skipped.
        if (mCheck.isNetworkAvailable(PendingCheckOutsActivity.this)) {
            callPendingCheckouts();
        } else {
            Toast.makeText(PendingCheckOutsActivity.this,"No internet connection!",Toast.LENGTH_LONG).show();
        }
    }

    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Pending Checkouts");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mListView = (ListView) findViewById(R.id.activity_pending_checkouts_listView);
        mPendingBeanList = new ArrayList<>();
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mProgress = new LoadingAnimation(this);
        mApiRequest = new ApiRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts as back, and the item still goes to super.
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
        // Integer.MAX_VALUE removes the default width cap so the open search field spans the
        // action bar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filtering is skipped until a successful load assigns mPendingAdapter.
                if (mPendingAdapter != null) {
                    mPendingAdapter.getFilter().filter(s);
                }
                // Returning false leaves the query unconsumed, so the SearchView's default submit
                // behaviour for the searchable info still applies.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (mPendingAdapter != null) {
                    mPendingAdapter.getFilter().filter(s);
                }
                return false;
            }
        });
        // Returning true keeps the inflated menu on screen.
        return true;
    }

    /**
     * Called from onCreate and again after each successful manual checkout. Each call rebuilds the
     * list and the adapter from scratch.
     */
    private void callPendingCheckouts() {
        mProgress.startAnim(this);
        // The map stays empty, so this request carries no parameters.
        Map<String,String> mMap = new HashMap<>();
        System.out.println(mMap);
        // The target URL is the Singleton base plus its pending-checkouts path.
        mApiRequest.getApiResponse(this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlPendingCheckouts(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgress.stopAnim();
                Log.d("Pending Success==>",response);
                if(response!=null) {
                    try {
                        JSONObject mJsonObject = new JSONObject(response);
                        // A missing status key throws JSONException and falls through to the
                        // generic error toast.
                        String strStatus = mJsonObject.getString("status");
                        // Compared without case, so any casing of yes is accepted.
                        if (strStatus.equalsIgnoreCase("yes")){
                            // The rows are read from the today_meetings array of the response.
                            JSONArray mArrayNotify = mJsonObject.getJSONArray("today_meetings");
                            // Emptied first so a reload after checkout replaces the rows instead
                            // of adding to them.
                            mPendingBeanList.clear();
                            for(int i=0;i<mArrayNotify.length();i++) {
                                JSONObject mJsonVisitor = mArrayNotify.getJSONObject(i);
                                PendingBean mPendingBean = new PendingBean();
                                // getString throws on the first absent key in any entry, which
                                // stops the loop before the adapter is replaced and shows the
                                // generic toast.
                                mPendingBean.setId(mJsonVisitor.getString("id"));
                                mPendingBean.setApptNo(mJsonVisitor.getString("appointment_no"));
                                mPendingBean.setName(mJsonVisitor.getString("name"));
                                mPendingBean.setPurpose(mJsonVisitor.getString("purpose"));
                                mPendingBean.setToMeet(mJsonVisitor.getString("to_meet"));
                                // The server's visitor_number field is stored as the phone value.
                                mPendingBean.setPhone(mJsonVisitor.getString("visitor_number"));
                                mPendingBean.setAppDate(mJsonVisitor.getString("appointment_date"));
                                mPendingBean.setAppTime(mJsonVisitor.getString("appointment_time"));
                                mPendingBean.setPeople(mJsonVisitor.getString("no_of_people"));
                                mPendingBean.setDesignation(mJsonVisitor.getString("designation"));
                                mPendingBean.setVehicleNumber(mJsonVisitor.getString("vehicle_number"));
                                mPendingBean.setBadgeNumber(mJsonVisitor.getString("badge_number"));
                                mPendingBeanList.add(mPendingBean);
                            }
                            // Unlike the list and context, the third argument passes this activity
                            // itself, which exposes the public manualCheckout method to the
                            // adapter.
                            mPendingAdapter = new PendingAdapter(PendingCheckOutsActivity.this,mPendingBeanList,PendingCheckOutsActivity.this);
                            mListView.setAdapter(mPendingAdapter);
                        } else {
                            // A non-yes status shows the server's msg. If msg is absent, the
                            // generic message from the catch is shown instead.
                            Toast.makeText(PendingCheckOutsActivity.this,mJsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PendingCheckOutsActivity.this,"Something went wrong at server side",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PendingCheckOutsActivity.this,"Something went wrong at server side",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgress.stopAnim();
                Log.d("Pending Error==>",error.toString());
                mHandle.handleError(PendingCheckOutsActivity.this,error);
            }
        });
    }

    /**
     * Checks out the appointment with the given id, using the current moment as the checkout time.
     * On success it refetches the pending list, and on any failure it shows a toast or delegates
     * to the error handler. strId is sent unchanged as appointment_id.
     */
    public void manualCheckout(String strId) {

        Date mDate = new Date();
        // The format is day-month-year, then hour and minute, in the device's default time zone.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        // HH is the 24-hour clock and each field is zero-padded, so a checkout at 2:07 pm ends in
        // "14:07".
        String strCheckOutTime = mSimpleDateFormat.format(mDate);

        // The animation spans the request; onResponse and onError each stop it.
        mProgress.startAnim(this);
        Map<String,String> mMap = new HashMap<>();
        mMap.put("appointment_id",strId);
        mMap.put("check_out",strCheckOutTime);
        mApiRequest.getApiResponse(this, mMap, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCheckOut(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d("Checkout Success==>",response);
                mProgress.stopAnim();
                if(response!=null) {
                    try {
                        JSONObject mJsonObject = new JSONObject(response);
                        String strStatus = mJsonObject.getString("status");
                        if (strStatus.equalsIgnoreCase("yes")) {
                            Toast.makeText(PendingCheckOutsActivity.this,"Manual checkout success",Toast.LENGTH_LONG).show();
                            // The network is checked again before reloading. If the connection
                            // dropped, the success toast is still followed by a no-connection
                            // toast, and the list is left unchanged.
                            if (mCheck.isNetworkAvailable(PendingCheckOutsActivity.this)) {
                                callPendingCheckouts();
                            } else {
                                Toast.makeText(PendingCheckOutsActivity.this,"No internet connection!",Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Any status other than yes shows the server's msg and leaves the list
                            // as it was.
                            Toast.makeText(PendingCheckOutsActivity.this,mJsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PendingCheckOutsActivity.this,"Something wen wrong at server side",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PendingCheckOutsActivity.this,"Something wen wrong at server side",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("Checkout Error==>",error.toString());
                mProgress.stopAnim();
                // Failures are handed to the shared handler with this activity as context, after
                // the animation is stopped.
                mHandle.handleError(PendingCheckOutsActivity.this,error);
            }
        });
    }
}
