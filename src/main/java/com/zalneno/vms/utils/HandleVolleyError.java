/*
 * Turns a Volley request failure into one user-facing message and shows it through DisplayAlert in
 * the given context.
 */
package com.zalneno.vms.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class HandleVolleyError {

    private DisplayAlert mDisplayAlert;

    public void handleError(Context context, VolleyError volleyError) {

        // A new DisplayAlert is created on each call and kept in the field, so this object holds
        // no state that carries over between errors.
        mDisplayAlert =  new DisplayAlert();

        String errorMessage = "";

        // The checks run top to bottom and the first matching error type picks the message. A
        // subclass is caught by an earlier branch for its parent type if one exists.
        if (volleyError instanceof NetworkError) {
            errorMessage = "Network error when performing a request...Please check your connection!";
        } else if (volleyError instanceof ServerError) {
            errorMessage = "The server could not be found. Please try again after some time!!";
        } else if (volleyError instanceof AuthFailureError) {
            errorMessage = "An authentication failure when performing a request...Please check your connection!";
        } else if (volleyError instanceof ParseError) {
            errorMessage = "The server's response could not be parsed! Please try again after some time!!";
        } else if (volleyError instanceof NoConnectionError) {
            errorMessage = "No connection could be established when performing a request...Please check your connection!";
        } else if (volleyError instanceof TimeoutError) {
            errorMessage = "Connection TimeOut! Please check your internet connection.";
        } else
        {
            // Any VolleyError that matches none of the types above, including a plain VolleyError,
            // gets this generic message.
            errorMessage = "Some error occurred! Please try again after some time!!";
        }

        // Exactly one alert is shown for each call.
        mDisplayAlert.displayAlert(context, errorMessage);

    }
}
