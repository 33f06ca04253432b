package com.zalneno.vms.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells callers whether the device has an active, connected network. Callers such as
 * CalendarActivity check it so they can skip a request and show a message instead.
 */
public class CheckNetworkConnection {

    /**
     * True when the device has an active, connected network.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the absence of an active network both end as false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
