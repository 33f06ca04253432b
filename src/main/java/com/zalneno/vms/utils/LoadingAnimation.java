/*
 * Shows a full-screen, non-cancelable loading dialog while work runs and dismisses it on request.
 * startAnim must run before stopAnim.
 */
package com.zalneno.vms.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.RotateAnimation;

import com.zalneno.vms.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingAnimation {
    private Context mContext;
    private Dialog mDialog;
    private RotateAnimation mRotate;
    private AVLoadingIndicatorView avLoadingIndicatorView;

    public LoadingAnimation(Context mCon) {
        mContext = mCon;
    }

    public void startAnim(Context context) {

       // Each call builds a new dialog and replaces mDialog, so stopAnim dismisses only the most
       // recently started one.
       mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.loading_animation);
        avLoadingIndicatorView = (AVLoadingIndicatorView) mDialog.findViewById(R.id.loading_animation_avi);
        // Back presses and outside touches cannot close the dialog, so stopAnim is the only way it
        // is dismissed.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

    }
    public void stopAnim()
    {
        // mDialog is null until startAnim has run, so calling this first throws a
        // NullPointerException.
        mDialog.dismiss();
    }
}
