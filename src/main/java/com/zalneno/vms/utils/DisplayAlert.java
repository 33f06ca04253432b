package com.zalneno.vms.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Shows a simple message dialog with no title and one OK button that closes it.
 */
public class DisplayAlert {

    /**
     * Shows the message in an alert that the user closes with OK.
     */
    public void displayAlert(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // show builds and displays the dialog at once; the method returns without waiting for OK.
        builder.show();
    }
}
