/*
 * Home screen for staff users: two tiles open StaffInvitationActivity and
 * StaffAppointmentsActivity, and the options menu adds a logout. Logout stores is_logged_in as
 * "false", opens LoginActivity on a new task that replaces the current one, and finishes this
 * screen. That stored flag is what the splash screen reads to send the user to login next time.
 */
package com.zalneno.vms.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.zalneno.vms.R;

/**
 * Staff home: invite a guest, or see the invitations made so far.
 */
public class StaffDashboardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both tiles share this activity as their click listener; onClick tells them apart by view id.
     */
    private LinearLayout mLinearLayoutInvitation, mLinearLayoutAppointments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_dashboard);
        getSupportActionBar().setTitle("Staff");

        mLinearLayoutInvitation = (LinearLayout) findViewById(R.id.activity_staff_dashboard_ll_invitation);
        mLinearLayoutAppointments = (LinearLayout) findViewById(R.id.activity_staff_dashboard_ll_appointments);
        mLinearLayoutInvitation.setOnClickListener(this);
        mLinearLayoutAppointments.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A view id matching neither tile does nothing.
        switch (v.getId()) {
            case R.id.activity_staff_dashboard_ll_invitation:
                startActivity(new Intent(this, StaffInvitationActivity.class));
                break;
            case R.id.activity_staff_dashboard_ll_appointments:
                startActivity(new Intent(this, StaffAppointmentsActivity.class));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared menu, which holds the logout item.
        getMenuInflater().inflate(R.menu.my_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout as on the other homes: the flag turns "false" and login opens on a fresh task.
        if (item.getItemId() == R.id.menu_logout) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // apply writes in the background. The key keeps the string "false" rather than being
            // removed, as AuthTest checks.
            preferences.edit().putString("is_logged_in", "false").apply();

            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TASK with NEW_TASK drops every screen of the current task, so Back from login
            // cannot return to a home screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        // Logout also falls through to here, so the superclass handles the item too and its result
        // is returned.
        return super.onOptionsItemSelected(item);
    }
}
