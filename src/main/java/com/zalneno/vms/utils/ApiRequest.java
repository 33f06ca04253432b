/*
 * Sends one POST per getApiResponse call through a Volley queue held by the instance, and relays
 * the outcome to the caller's VolleyResponseListener. The queue is made on the first call and
 * reused by later calls on the same instance.
 */
package com.zalneno.vms.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Posts form parameters to a URL with Volley and hands the raw body, or the error, to the
 * listener on the main thread.
 */
public class ApiRequest {

    /**
     * Null until the first request creates it.
     */
    private RequestQueue mRequestQueue;

    public void getApiResponse(Context context, final Map<String, String> params, String url,
                               final VolleyResponseListener listener) {
        if (mRequestQueue == null) {
            // Uses the application context, so the queue does not keep the calling activity alive.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }) {
            // These become the POST body's form fields; Volley form-encodes the map.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Same timeout as the login request.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Returns at once; the reply arrives later through the listener.
        mRequestQueue.add(request);
    }
}
