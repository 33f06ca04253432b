/*
 * Lists the signed-in staff user's appointments ten at a time, with a search box that filters
 * them. onCreate asks for the first page, and the scroll listener asks for the next page when the
 * last row comes into view. callAppointList sends the stored user_id with pageNumber as the offset
 * and appends the parsed rows to one shared list. The first successful page creates the adapter,
 * and later pages only notify it. pageNumber, preLast and isFirstTime are shared between the
 * scroll listener and the request callbacks, and a page that is not sent or fails rolls them back.
 */
package com.zalneno.vms.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalneno.vms.R;
import com.zalneno.vms.adapters.StaffAppointmentsAdapter;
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

public class StaffAppointmentsActivity extends AppCompatActivity {

    /**
     * One list owned by the activity and handed to the adapter. Each page appends to it and never
     * replaces it.
     */
    private List<AppointmentBean> mAppointmentBeanList;
    private StaffAppointmentsAdapter mStaffAppointmentsAdapter;
    private ListView mListView;
    private SearchView mSearchView;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolleyError mHandle;
    private LoadingAnimation mProgress;
    private ApiRequest mApiRequest;
    /**
     * Stays true until the first page succeeds or the list is first scrolled to its end. It
     * decides whether a response builds a new adapter or notifies the existing one, and whether an
     * error rolls back paging.
     */
    private boolean isFirstTime;
    /**
     * The offset sent as "from". It starts at 0 and moves in steps of 10, so the first three pages
     * ask from 0, 10 and 20.
     */
    private int pageNumber;
    /**
     * preLast is the row count that last triggered a load, so reaching the same bottom fires only
     * one request. A page that was not sent or failed sets it back to 0 and undoes its offset.
     */
    private int preLast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_appointments);
        initializeViews();

        // When offline at start, nothing is requested and the list stays empty.
        if(mCheck.isNetworkAvailable(StaffAppointmentsActivity.this))
        {
            callAppointList();
        }
        else
        {
            Toast.makeText(this,"No internet connection!",Toast.LENGTH_LONG).show();
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The position one past the last visible row.
                final int lastItem = firstVisibleItem + visibleItemCount;

                // Lists with fewer than 10 rows never ask for more, since a full first page holds
                // 10.
                if(lastItem >= 10)
                {
                    // Fires only when the last row of the list is on screen.
                    if(lastItem == totalItemCount)
                    {
                        // onScroll runs on every scroll frame, so comparing with preLast stops
                        // repeat requests while the bottom stays visible. For example, with 10
                        // rows, 4 as the first visible row and 6 rows visible, lastItem is 10 and
                        // equals the total. preLast then goes from 0 to 10 and pageNumber to 10,
                        // and later frames at that position do nothing.
                        if(preLast != lastItem)
                        {
                            preLast = lastItem;
                            pageNumber=pageNumber+10;
                            // Set before the request so this page is appended to the existing
                            // adapter and a failure rolls paging back in onError.
                            isFirstTime=false;

                            if(mCheck.isNetworkAvailable(StaffAppointmentsActivity.this))
                            {
                                callAppointList();
                            }
                            else
                            {
                                // Nothing was sent, so this page is asked for again at the next end.
                                preLast=0;
                                pageNumber=pageNumber-10;
                                Toast.makeText(StaffAppointmentsActivity.this,"Network connection unavailable! Please check your network connection...",Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Initialize the viewes
     */
    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Appointments");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The list view must exist before onCreate attaches the scroll listener to it.
        mListView = (ListView) findViewById(R.id.activity_staff_appointments_listView);
        mAppointmentBeanList = new ArrayList<>();
        mCheck=new CheckNetworkConnection();
        mDisplay=new DisplayAlert();
       mHandle=new HandleVolleyError();
        mProgress = new LoadingAnimation(this);
        mApiRequest = new ApiRequest();
        isFirstTime=true;
        pageNumber=0;
        preLast=0;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView=(SearchView)searchItem.getActionView();
        // Binds the search view to this activity's searchable configuration. The maximum width
        // lets it span the whole action bar.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // A first page that fails part way keeps its rows but creates no adapter, so the
                // adapter itself is checked before filtering.
                if(mStaffAppointmentsAdapter!=null)
                {
                    mStaffAppointmentsAdapter.getFilter().filter(s);
                }

                // Returning false leaves the search view's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Filtering on every change updates the results as the user types.
                if(mStaffAppointmentsAdapter!=null)
                {
                    mStaffAppointmentsAdapter.getFilter().filter(s);
                }
                return false;
            }
        });


        return true;
    }

    /**
     * API Call Method
     *
     */
    private void callAppointList() {
        mProgress.startAnim(StaffAppointmentsActivity.this);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(StaffAppointmentsActivity.this);

        Map<String, String> parameters = new HashMap<>();
        // An empty user_id is sent if none is stored.
        parameters.put("user_id", sharedPreferences.getString("user_id",""));
        parameters.put("from",String.valueOf(pageNumber));
        // "to" is always "10", while "from" advances with pageNumber.
        parameters.put("to", "10");
        System.out.println(parameters);
        mApiRequest.getApiResponse(StaffAppointmentsActivity.this,parameters, Singleton.getInstance().getUrlBase()+Singleton.getInstance().getUrlAppointmentList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d("List: ",response);
                mProgress.stopAnim();

                if(response!=null)
                {
                    try
                    {
                        JSONObject jsonObject=new JSONObject(response);

                        // Any status other than "yes", in any letter case, adds no rows and shows
                        // nothing.
                        if(jsonObject.getString("status").equalsIgnoreCase("yes"))
                        {
                            JSONArray jsonArray=jsonObject.getJSONArray("guest_invitationList");
                            for(int i=0;i<jsonArray.length();i++)
                            {

                                // Each getString throws JSONException on a missing key. Rows added
                                // before the failure stay in the list, the rest of the page is
                                // skipped, and the list view is not refreshed.
                                JSONObject myJson=jsonArray.getJSONObject(i);
                                AppointmentBean appointmentBean=new AppointmentBean();
                                appointmentBean.setId(myJson.getString("id"));
                                appointmentBean.setVisitorName(myJson.getString("visitor_name"));
                                appointmentBean.setPeople(myJson.getString("no_of_people"));
                                appointmentBean.setRelationship(myJson.getString("relationship_to"));
                                appointmentBean.setMobile(myJson.getString("phone_no"));
                                appointmentBean.setArrival(myJson.getString("arrival_date"));
                                appointmentBean.setDeparture(myJson.getString("departure_date"));
                                appointmentBean.setTimeIn(myJson.getString("time_in"));
                                appointmentBean.setTimeOut(myJson.getString("time_out"));
                                appointmentBean.setStatus(myJson.getString("gstatus"));
                                appointmentBean.setStatusValue(myJson.getString("status"));
                                appointmentBean.setRequestBy(myJson.getString("request_by"));
                                appointmentBean.setPurposeOfVisit(myJson.getString("visiting_purpose"));

                                mAppointmentBeanList.add(appointmentBean);
                            }
                            // Only the first page creates the adapter around the shared list.
                            // Later pages only notify it, because the same list object already
                            // holds the new rows.
                            if(isFirstTime)
                            {
                                mStaffAppointmentsAdapter = new StaffAppointmentsAdapter(StaffAppointmentsActivity.this, mAppointmentBeanList);
                                mListView.setAdapter(mStaffAppointmentsAdapter);
                                isFirstTime=false;
                            }
                            else
                            {
                                mStaffAppointmentsAdapter.notifyDataSetChanged();
                            }
                        }


                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgress.stopAnim();
                Log.d("List: ",error.toString());
                // A failed later page is asked for again when the end is reached next.
                if(!isFirstTime)
                {
                    preLast=0;
                    pageNumber=pageNumber-10;
                }
            }
        });
    }
}
