/*
 * Shows a full-screen splash for 3 seconds, then picks the next screen from stored preferences. On
 * a first launch there is no "is_logged_in" key, so it stores "false" and opens the role chooser.
 * When the stored value is "true", a manager, staff or security user_type goes to that role's
 * screen; otherwise that type goes to LoginActivity with a capitalized "type" extra. An unknown or
 * empty user_type leads to UserRollActivity in both cases, and each route finishes the splash so
 * back does not return to it.
 */
package com.zalneno.vms.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.zalneno.vms.R;

public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView so the layout gets the whole display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splashscreen);

        // The Handler is created on the main thread in onCreate, so the routing below runs on that
        // thread after 3000 ms.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this);

                    if (!sharedPreferences.contains("is_logged_in"))
                    {
                        // Storing "false" makes later launches take the else branch and route by
                        // user_type. apply writes the change in the background.
                        sharedPreferences.edit().putString("is_logged_in","false").apply();
                        Intent i = new Intent(SplashScreenActivity.this, UserRollActivity.class);
                        startActivity(i);
                        finish();
                    }
                    else
                    {
                        // Only the exact string "true" counts as logged in. Any other value,
                        // including "false", falls through to the login branch.
                        if(sharedPreferences.getString("is_logged_in","").equals("true"))
                        {
                            String type=sharedPreferences.getString("user_type","");
                            // Types are compared ignoring case, so "Manager" and "MANAGER" both
                            // open ManagerAppointmentsActivity.
                            if(type.equalsIgnoreCase("manager"))
                            {
                                Intent i = new Intent(SplashScreenActivity.this, ManagerAppointmentsActivity.class);
                                startActivity(i);
                                finish();
                            }
                           else if(type.equalsIgnoreCase("staff"))
                            {
                                Intent i = new Intent(SplashScreenActivity.this, StaffDashboardActivity.class);
                                startActivity(i);
                                finish();
                            }
                            else if(type.equalsIgnoreCase("security"))
                            {
                                Intent i = new Intent(SplashScreenActivity.this, DashboardActivity.class);
                                startActivity(i);
                                finish();
                            }
                            else
                            {
                                Intent i = new Intent(SplashScreenActivity.this, UserRollActivity.class);
                                startActivity(i);
                                finish();
                            }

                        }
                        else
                        {
                            String type=sharedPreferences.getString("user_type","");
                            if(type.equalsIgnoreCase("manager"))
                            {
                                Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                // The extra carries a fixed capitalized role name, whatever case
                                // was stored.
                                i.putExtra("type","Manager");
                                startActivity(i);
                                finish();
                            }
                            else if(type.equalsIgnoreCase("staff"))
                            {
                                Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                i.putExtra("type","Staff");
                                startActivity(i);
                                finish();
                            }
                            else if(type.equalsIgnoreCase("security"))
                            {
                                Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                i.putExtra("type","Security");
                                startActivity(i);
                                finish();
                            }
                            else
                            {
                                Intent i = new Intent(SplashScreenActivity.this, UserRollActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }

                }
            }
        },3000);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the splash screen is shown
    }
}
