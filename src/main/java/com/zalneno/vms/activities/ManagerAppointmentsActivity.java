/*
 * Lists appointments ten at a time and lets them be approved or rejected, reloading from the first
 * page after each successful update. onResume resets the paging state and loads the first page;
 * the scroll listener asks for the next offset when the last row comes into view, and
 * callAppointList either replaces the list and creates the adapter or appends rows and notifies
 * it, depending on isFirstTime. approveReject posts a new status and, on success, clears the list
 * and starts the first-page load again. The options menu logs out by clearing the logged-in flag
 * and restarting LoginActivity in a fresh task, and Back asks before closing.
 */
package com.zalneno.vms.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalneno.vms.R;
import com.zalneno.vms.adapters.AppointmentsAdapter;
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

public class ManagerAppointmentsActivity extends AppCompatActivity {

    private ListView mListView;
    /**
     * The same list object is handed to AppointmentsAdapter and then cleared or appended in place,
     * so notifyDataSetChanged shows changes without a new adapter.
     */
    private List<AppointmentBean> mAppointmentBeanList;
    private AppointmentsAdapter mAppointmentsAdapter;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mProgress;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    /**
     * pageNumber is the "from" offset (0, 10, 20, ...). preLast is the end position for which a
     * page was already requested; a later page that was not sent or failed sets it back to 0 and
     * undoes its offset. isFirstTime means the next successful response replaces the list
     * and creates the adapter.
     */
    private int pageNumber,preLast;
    private boolean isFirstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_appointments);

        //Initialize Views
        initializeViews();

        // The listener is set once in onCreate; the first page itself is loaded by onResume, which
        // always follows.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Worked example: with 10 rows, first visible 4 and 6 visible, lastItem is 10 and
                // equals totalItemCount, and preLast 0 differs, so preLast becomes 10 and "from"
                // 10 is requested. Once 20 rows exist, reaching row 20 asks for "from" 20. If that
                // page adds no rows, the total stays 20 and preLast 20 blocks repeat requests. A
                // list of fewer than 10 rows never asks for more.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if(lastItem >= 10) {
                    if(lastItem == totalItemCount) {
                        if(preLast!=lastItem){ //to avoid multiple calls for last item
                            preLast = lastItem;
                            pageNumber=pageNumber+10;
                            // Cleared so the response appends to the list instead of replacing it.
                            isFirstTime=false;

                            if (mCheck.isNetworkAvailable(ManagerAppointmentsActivity.this))
                            {
                                //Call List API
                                callAppointList();
                            }
                            else
                            {
                                // Nothing was sent, so this page is asked for again at the next end.
                                preLast=0;
                                pageNumber=pageNumber-10;
                                Toast.makeText(ManagerAppointmentsActivity.this,"Network connection unavailable! Please check your network connection...",Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        });
    }

    private void initializeViews()
    {
        getSupportActionBar().setTitle("TISB Manager");
        //Initialize views
        mListView=(ListView)findViewById(R.id.activity_manager_appointments_listView);
        mAppointmentBeanList=new ArrayList<>();
        mCheck=new CheckNetworkConnection();
        mDisplay=new DisplayAlert();
        mHandle=new HandleVolleyError();
        mProgress=new LoadingAnimation(this);
        mApiRequest=new ApiRequest();
        isFirstTime=true;
        pageNumber=0;
        preLast=0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the list from the first page every time the screen returns to the foreground,
     * including the first start after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here drops paging state from before the screen was hidden, so the reload
        // replaces the list rather than appending to it.
        isFirstTime=true;
        pageNumber=0;
        preLast=0;

        //Check Network Connection
        if (mCheck.isNetworkAvailable(this))
        {
            //Call List API
            callAppointList();

        }
        else
        {
            Toast.makeText(ManagerAppointmentsActivity.this,"No internet connection!",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout only writes "is_logged_in" as "false"; "user_id", "user_name" and "user_type"
        // stay saved.
        if (item.getItemId()==R.id.menu_logout)
        {
            //Clear Logged In Flag
            SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(ManagerAppointmentsActivity.this);
            myPrefs.edit()
                    .putString("is_logged_in","false")
                    .apply();

            // Started without a "type" extra, LoginActivity falls back to the kept "user_type" for
            // its label; the flags clear the task so Back cannot return here.
            Intent intent=new Intent(ManagerAppointmentsActivity.this,LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

        }
        // Every item, logout included, also goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts "user_id", "from" and "to" through ApiRequest to the appointment list URL and parses
     * "guest_invitationList" into AppointmentBean rows; a reply whose status is not "yes" changes
     * nothing.
     */
    private void callAppointList()
    {
        //Start Progress
        mProgress.startAnim(this);

        //Get Params
        Map<String,String> map=new HashMap<>();

        map.put("user_id","");
        map.put("from",String.valueOf(pageNumber));
        // "to" is always "10", the same step pageNumber moves by, while "from" carries the offset.
        map.put("to","10");
        System.out.println(map);

        //Send Request
        mApiRequest.getApiResponse(this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAppointmentList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                Log.d("List: ",response);

                //Stop Progress
                mProgress.stopAnim();

                //Check Response
                if (response!=null)
                {
                    try {
                        JSONObject object=new JSONObject(response);
                        if (object.getString("status").equalsIgnoreCase("yes"))
                        {
                            JSONArray jsonArray=object.getJSONArray("guest_invitationList");

                            // On a first-page load the old rows go before the new ones are added;
                            // later pages append after the existing rows.
                            if (isFirstTime)
                            {
                                mAppointmentBeanList.clear();
                            }

                            // A missing key in any row throws JSONException; rows parsed before it
                            // stay in the list, but the adapter is neither set nor notified for
                            // that reply, and isFirstTime keeps its value.
                            for (int i=0;i<jsonArray.length();i++)
                            {

                                JSONObject jsonObject=jsonArray.getJSONObject(i);

                                AppointmentBean bean=new AppointmentBean();
                                bean.setId(jsonObject.getString("id"));
                                bean.setVisitorName(jsonObject.getString("visitor_name"));
                                bean.setPeople(jsonObject.getString("no_of_people"));
                                bean.setRelationship(jsonObject.getString("relationship_to"));
                                bean.setMobile(jsonObject.getString("phone_no"));
                                bean.setArrival(jsonObject.getString("arrival_date"));
                                bean.setDeparture(jsonObject.getString("departure_date"));
                                bean.setTimeIn(jsonObject.getString("time_in"));
                                bean.setTimeOut(jsonObject.getString("time_out"));
                                bean.setStatus(jsonObject.getString("gstatus"));
                                bean.setStatusValue(jsonObject.getString("status"));
                                bean.setRequestBy(jsonObject.getString("request_by"));
                                bean.setPurposeOfVisit(jsonObject.getString("visiting_purpose"));

                                mAppointmentBeanList.add(bean);

                            }

                            // The adapter is created once per first-page load and receives this
                            // activity as well as the list; later pages only notify it.
                            if (isFirstTime)
                            {
                                //Set Adapter
                                mAppointmentsAdapter=new AppointmentsAdapter(ManagerAppointmentsActivity.this,mAppointmentBeanList,ManagerAppointmentsActivity.this);
                                mListView.setAdapter(mAppointmentsAdapter);
                                isFirstTime=false;
                            }
                            else
                            {
                                //Notify Adapter
                                mAppointmentsAdapter.notifyDataSetChanged();
                            }


                        }


                    } catch (JSONException e) {
                        // A parse failure is only printed; the progress was already stopped above.
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {
                //Stop Progress
                mProgress.stopAnim();
                // Logged only; the user sees no message for a failed list load.
                Log.d("List: ",error.toString());
                // A failed later page is asked for again when the end is reached next.
                if (!isFirstTime)
                {
                    preLast=0;
                    pageNumber=pageNumber-10;
                }
            }
        });
    }

    /**
     * Posts "id" and "status" to the URL from getUrlUpdateStatus. Only a "yes" reply reloads the
     * list; any other status just shows the server's "msg".
     */
    public void approveReject(String id, String status)
    {
        //Start Progress
        mProgress.startAnim(this);

        Map<String,String> map=new HashMap<>();

        map.put("id",id);
        map.put("status",status);

        //Make Request
        mApiRequest.getApiResponse(this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlUpdateStatus(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                Log.d("Status: ",response);

                //Stop Progress
                mProgress.stopAnim();

                if (response!=null)
                {
                    try {
                        JSONObject object=new JSONObject(response);
                        if (object.getString("status").equalsIgnoreCase("yes"))
                        {
                            // Paging is reset and the list emptied at once, so the old rows vanish
                            // before the first page is fetched again and its response builds a new
                            // adapter.
                            isFirstTime=true;
                            pageNumber=0;
                            preLast=0;
                            Toast.makeText(ManagerAppointmentsActivity.this,object.getString("msg"),Toast.LENGTH_LONG).show();

                            mAppointmentBeanList.clear();
                            mAppointmentsAdapter.notifyDataSetChanged();
                            if (mCheck.isNetworkAvailable(ManagerAppointmentsActivity.this))
                            {
                                //Call List API
                                callAppointList();
                            }
                            else
                            {
                                Toast.makeText(ManagerAppointmentsActivity.this,"No internet connection!",Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(ManagerAppointmentsActivity.this,object.getString("msg"),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Invalid JSON or a missing "status" or "msg" key is only printed; the
                        // list stays as it was.
                        e.printStackTrace();
                    }

                }


            }

            // A failed update leaves the list and paging as they were; only the progress stops.
            @Override
            public void onError(VolleyError error) {

                Log.d("Status: ",error.toString());
                //Stop Progress
                mProgress.stopAnim();

            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back does not close the screen directly; "Yes" finishes it and "No" only dismisses the
        // dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Are you sure you want to exit?");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                finish();

            }
        });

        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create();
        dialog.show();
    }
}
