/*
 * Callback pair: onResponse receives a response body as a string, onError receives a VolleyError.
 */
package com.zalneno.vms.utils;

import com.android.volley.VolleyError;

public interface VolleyResponseListener {
    void onResponse(String response);

    void onError(VolleyError error);
}
