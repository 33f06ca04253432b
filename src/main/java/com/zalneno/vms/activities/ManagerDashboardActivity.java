/*
 * Shows the same screen as AppointmentActivity; its onCreate only defers to the superclass.
 */
package com.zalneno.vms.activities;

import android.os.Bundle;

public class ManagerDashboardActivity extends AppointmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
