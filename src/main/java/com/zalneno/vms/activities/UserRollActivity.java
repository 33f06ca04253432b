/*
 * Lets the user pick a role from four tiles before going on. Manager, Staff and Security each open
 * LoginActivity with a "type" extra that names the role, while Others opens
 * StaffInvitationActivity directly. Pressing back asks for confirmation before the screen closes.
 */
package com.zalneno.vms.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalneno.vms.R;

public class UserRollActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout mLinearLayoutManager, mLinearLayoutStaff, mLinearLayoutSecurity, mLinearLayoutOthers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_roll);

        // The tiles have to be looked up before the listeners are set, or the calls below would
        // fail on null fields.
        initializeViews();

        // All four tiles share this activity as their listener, and onClick tells them apart by
        // view id.
        mLinearLayoutManager.setOnClickListener(this);
        mLinearLayoutStaff.setOnClickListener(this);
        mLinearLayoutSecurity.setOnClickListener(this);
        mLinearLayoutOthers.setOnClickListener(this);
    }

    private void initializeViews() {
        mLinearLayoutManager = (LinearLayout) findViewById(R.id.activity_user_roll_ll_manager);
        mLinearLayoutStaff = (LinearLayout) findViewById(R.id.activity_user_roll_ll_staff);
        mLinearLayoutSecurity = (LinearLayout) findViewById(R.id.activity_user_roll_ll_security);
        mLinearLayoutOthers = (LinearLayout) findViewById(R.id.activity_user_roll_ll_others);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_user_roll_ll_manager:
                Intent intentManager = new Intent(this, LoginActivity.class);
                // LoginActivity receives the chosen role as the "type" extra: "Manager", "Staff"
                // or "Security".
                intentManager.putExtra("type", "Manager");
                startActivity(intentManager);
                break;

            case R.id.activity_user_roll_ll_staff:
                Intent intentStaff = new Intent(this, LoginActivity.class);
                intentStaff.putExtra("type", "Staff");
                startActivity(intentStaff);
                break;

            case R.id.activity_user_roll_ll_security:
                Intent intentSecurity = new Intent(this, LoginActivity.class);
                intentSecurity.putExtra("type", "Security");
                startActivity(intentSecurity);
                break;

            case R.id.activity_user_roll_ll_others:
                // "Others" goes straight to the guest invitation form without a login step.
                startActivity(new Intent(this, StaffInvitationActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close at once; the activity closes only after "Yes" is confirmed in the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // finish closes only this activity, and screens started from here are not
                // affected.
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "No" just closes the dialog and leaves the role screen open.
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }
}
