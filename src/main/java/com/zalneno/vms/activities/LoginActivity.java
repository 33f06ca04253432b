/*
 * Signs a user in by posting the entered user id, password and a stored messaging registration id
 * to the login endpoint, then opens the screen for the role the server returns. onCreate sets the
 * role label and icon from the "type" extra or, without it, the saved "user_type" preference, and
 * wires the two buttons. A login click checks the fields and the network, starts the loading
 * animation, and either calls callLoginApi at once when "gcm_id" is stored or waits for a local
 * "registrationComplete" broadcast first. A successful response saves the user to default shared
 * preferences and replaces the whole task with the role's screen; onDestroy unregisters the
 * receiver and stops the request queue.
 */
package com.zalneno.vms.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.vms.R;
import com.zalneno.vms.utils.CheckNetworkConnection;
import com.zalneno.vms.utils.DisplayAlert;
import com.zalneno.vms.utils.HandleVolleyError;
import com.zalneno.vms.utils.LoadingAnimation;
import com.zalneno.vms.utils.Singleton;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private EditText mEditTextPhone;
    private EditText mEditTextPassword;
    private TextView mTextViewLoginType;
    private ImageView mImageViewType,mImageViewClose;
    private Button mButtonLogin;
    /**
     * mLoginType starts empty and only drives the label and icon. mPhone and mPassword are
     * overwritten on every valid login click and read again by getParams when Volley builds the
     * body, so a request carries the values of the latest click.
     */
    private String mLoginType="",mPhone,mPassword;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private RequestQueue mRequestQueue;
    /**
     * Stays null until a login click finds no stored gcm_id; each later click on that path
     * replaces it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeViews, whose findViewById lookups return null
        // without it.
        setContentView(R.layout.activity_login);

        //Initialize views
        initializeViews();

        // The extra wins over the saved preference. With neither, mLoginType stays "", the label
        // reads "Login: " and no icon is set. Matching ignores case, so "manager" and "MANAGER"
        // both pick the manager icon; any other value leaves the icon alone.
        if (getIntent().getStringExtra("type")!=null)
        {
            mLoginType=getIntent().getStringExtra("type");
            mTextViewLoginType.setText("Login: "+mLoginType);

            if (mLoginType.equalsIgnoreCase("Manager"))
            {
                mImageViewType.setImageResource(R.mipmap.ic_manager);
            }
            else if (mLoginType.equalsIgnoreCase("staff"))
            {
                mImageViewType.setImageResource(R.mipmap.ic_staff);
            }
            else if (mLoginType.equalsIgnoreCase("Security"))
            {
                mImageViewType.setImageResource(R.mipmap.ic_security);
            }
        }
        else
        {
            SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
            // "user_type" is written by a successful login in callLoginApi, so a screen opened
            // without the extra, as after logout from the manager screen, shows the role that last
            // signed in.
            mLoginType=myPrefs.getString("user_type","");
            System.out.println(mLoginType+"==>Close");

            mTextViewLoginType.setText("Login: "+mLoginType);

            if (mLoginType.equalsIgnoreCase("Manager"))
            {
                mImageViewType.setImageResource(R.mipmap.ic_manager);
            }
            else if (mLoginType.equalsIgnoreCase("staff"))
            {
                mImageViewType.setImageResource(R.mipmap.ic_staff);
            }
            else if (mLoginType.equalsIgnoreCase("Security"))
            {
                mImageViewType.setImageResource(R.mipmap.ic_security);
            }
        }

        //Click Login Button
        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Get Phone & Password
                mPhone=mEditTextPhone.getText().toString().trim();
                // Both values are trimmed, so input made only of spaces counts as empty below.
                mPassword=mEditTextPassword.getText().toString().trim();

                //Check If Fields Are Empty
                if (mPhone.isEmpty() || mPassword.isEmpty())
                {
                    Toast.makeText(LoginActivity.this,"Please enter your user id and password...",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    //Get Shared Pref
                    SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    //Check Network Availability
                    if (mCheck.isNetworkAvailable(LoginActivity.this))
                    {
                        //Start Loading
                        mLoading.startAnim(LoginActivity.this);

                        // Null means no registration id has been stored yet; only then does the
                        // login wait for the broadcast, otherwise the request is queued right
                        // away.
                        String gcmId = myPrefs.getString("gcm_id", null);
                        if (!(gcmId==null))
                        {
                            Log.d("gcm id",gcmId);
                            Log.d("Shared Pref===>","not empty");

                            //Call Login Api
                            callLoginApi();
                        }
                        else
                        {
                            Log.d("Shared Pref===>","empty");

                            // This receiver is created on each click that takes this path, and the
                            // one an earlier click registered is removed first. On the
                            // registration broadcast it subscribes to the "global" topic and then
                            // logs in. The loading animation started above keeps running until the
                            // login response or error stops it.
                            LocalBroadcastManager.getInstance(LoginActivity.this).unregisterReceiver(mRegistrationBroadcastReceiver);
                            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {

                                    if (intent.getAction()!=null)
                                    {
                                        if(intent.getAction().equalsIgnoreCase("registrationComplete")){

                                            Log.d("GCM===>","GCM successfully registered");

                                            //Subscribe To Global Topic
                                            FirebaseMessaging.getInstance().subscribeToTopic("global");

                                            //Call Login Api
                                            callLoginApi();
                                        }
                                        else{
                                            Log.d("GCM===>","GCM failed");
                                            // This branch stops the animation itself because no
                                            // request was queued that would stop it later.
                                            mLoading.stopAnim();
                                            Toast.makeText(LoginActivity.this,"Failed To Register GCM ID",Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else
                                    {
                                        Toast.makeText(LoginActivity.this,"Failed To Register GCM ID, Try later",Toast.LENGTH_LONG).show();
                                    }
                                }
                            };

                            //Register Recevier
                            LocalBroadcastManager.getInstance(LoginActivity.this).registerReceiver(mRegistrationBroadcastReceiver,
                                    new IntentFilter("registrationComplete"));

                        }

                    }
                    else
                    {
                        //No Network
                        mDisplay.displayAlert(LoginActivity.this,"Network connection unavailable!\nPlease check your network connection...");
                    }

                }


            }
        });

        //click To close
        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing only finishes this screen; preferences are left as they are.
                finish();

            }
        });

    }

    /**
     * The registration receiver (unregistering none is a no-op) and the request queue's threads
     * end with the screen.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        mRequestQueue.stop();
        super.onDestroy();
    }

    /**
     * Creates the helpers and a request queue owned by this screen; callLoginApi adds to that
     * queue and onDestroy stops it.
     */
    private void initializeViews()
    {
        mEditTextPhone=(EditText)findViewById(R.id.activity_login_edittext_user_id);
        mEditTextPassword=(EditText)findViewById(R.id.activity_login_edittext_password);
        mTextViewLoginType=(TextView)findViewById(R.id.activity_login_textView_login_type);
        mImageViewClose=(ImageView)findViewById(R.id.activity_login_imageView_close);
        mImageViewType=(ImageView)findViewById(R.id.activity_login_imageView_type);
        mButtonLogin=(Button)findViewById(R.id.activity_login_button_login);

        mCheck=new CheckNetworkConnection();
        mDisplay=new DisplayAlert();
        mLoading=new LoadingAnimation(this);
        mHandle=new HandleVolleyError();

        mRequestQueue = Volley.newRequestQueue(this);
    }

    /**
     * Posts "username", "gcmid" and "password" as form parameters to the base URL joined with the
     * login path from Singleton. Both listeners stop the loading animation first, so the animation
     * started by the click ends whether the server answers or the request fails.
     */
    private void callLoginApi()
    {
        StringRequest loginRequest = new StringRequest(Request.Method.POST, Singleton.getInstance().getUrlBase()+ Singleton.getInstance().getUrlLogin(), new Response.Listener<String>() {
            @Override
            public void onResponse(String loginResponse) {

                //Stop Loading
                mLoading.stopAnim();

                if(loginResponse!=null){

                    Log.d("login_response",loginResponse);
                    try {
                        JSONObject object=new JSONObject(loginResponse);
                        // Only an exact, case-sensitive "yes" counts as success; any other status
                        // shows the server's "msg" text. Invalid JSON or a missing "status",
                        // "msg", "id", "name" or "type" key throws JSONException and lands in the
                        // catch.
                        if((object.getString("status")).equals("yes"))
                        {
                            // The value is not kept, but the call throws when "type" is absent, so
                            // the catch runs before the toast or any saving.
                            object.getString("type");
                            Toast.makeText(LoginActivity.this,"Success",Toast.LENGTH_LONG).show();

                            //Save Data In Shared Pref
                            SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                            // apply() writes in the background. The saved "user_type" is what
                            // onCreate falls back to, and "is_logged_in" is the flag the manager
                            // screen's logout sets back to "false".
                            myPrefs.edit()
                                    .putString("user_id",object.getString("id"))
                                    .putString("user_name",object.getString("name"))
                                    .putString("user_type",object.getString("type"))
                                    .putString("is_logged_in","true")
                                    .apply();

                            Intent intent=null;

                            // Role matching ignores case: "staff" and "STAFF" both open
                            // StaffDashboardActivity.
                            if(object.getString("type").equalsIgnoreCase("Manager"))
                            {
                                intent=new Intent(LoginActivity.this,ManagerAppointmentsActivity.class);
                            }
                            else if (object.getString("type").equalsIgnoreCase("Staff"))
                            {
                                intent=new Intent(LoginActivity.this,StaffDashboardActivity.class);

                            }
                            else if (object.getString("type").equalsIgnoreCase("Security"))
                            {
                                intent=new Intent(LoginActivity.this,DashboardActivity.class);

                            }

                            // CLEAR_TASK with NEW_TASK removes this screen and everything under
                            // it, so the role's screen becomes the task root and Back does not
                            // return here; finish() then ends this instance.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                        else
                        {
                            mDisplay.displayAlert(LoginActivity.this,object.getString("msg"));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplay.displayAlert(LoginActivity.this,"Something went wrong at server side, please try later");
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                mLoading.stopAnim();
                mHandle.handleError(LoginActivity.this,volleyError);

            }
        })
        {
            @Override
            protected Map<String,String> getParams()
            {
                Map<String,String> map=new HashMap<>();
                map.put("username",mPhone);

                SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                // Read with a default of "" when Volley builds the body, so "gcmid" is always
                // present, empty when nothing is stored.
                String shareGCMID=myPrefs.getString("gcm_id","");

                map.put("gcmid",shareGCMID);
                map.put("password",mPassword);
                return map;
            }
        };
        // The first attempt may run up to 50000 ms before Volley times it out; retries and backoff
        // use Volley's default counts, and the error listener fires only once they are used up.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(50000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        mRequestQueue.add(loginRequest);
    }
}
