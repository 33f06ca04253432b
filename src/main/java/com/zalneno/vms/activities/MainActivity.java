/*
 * Checks a visitor out by scanning a QR code and posting its text, as the appointment id, with the
 * current time to the checkout endpoint. The BarcodeReader fragment from the layout calls
 * onScanned, which beeps and then, on the main thread, shows the code, formats the time, checks
 * the network and calls callUpdateCheckoutApi. That method starts the progress animation and sends
 * the request through ApiRequest; a "yes" reply shows a dialog that closes itself and the screen
 * after two seconds, while other replies and errors are shown and leave the screen open.
 */
package com.zalneno.vms.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.zalneno.vms.R;
import com.zalneno.vms.utils.ApiRequest;
import com.zalneno.vms.utils.CheckNetworkConnection;
import com.zalneno.vms.utils.DisplayAlert;
import com.zalneno.vms.utils.HandleVolleyError;
import com.zalneno.vms.utils.LoadingAnimation;
import com.zalneno.vms.utils.Singleton;
import com.zalneno.vms.utils.VolleyResponseListener;
import com.android.volley.VolleyError;
import com.google.android.gms.vision.barcode.Barcode;

import info.androidhive.barcode.BarcodeReader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements BarcodeReader.BarcodeReaderListener{

    /**
     * Found in onCreate from the layout; onScanned uses it only to play the beep.
     */
    BarcodeReader barcodeReader;
    private static final int REQUEST_CAMERA = 1;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mProgress;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Initialize Views
        initializeViews();

        // The reader is a fragment in activity_main, so the lookup works only after
        // setContentView.
        barcodeReader = (BarcodeReader) getSupportFragmentManager().findFragmentById(R.id.barcode_scanner);

    }

    private void initializeViews()
    {
        // getSupportActionBar() is used without a null check, so the activity's theme must supply
        // an action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Checkout");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Initialize Objects
        mCheck=new CheckNetworkConnection();
        mDisplay=new DisplayAlert();
        mHandle=new HandleVolleyError();
        mProgress=new LoadingAnimation(this);
        mApiRequest=new ApiRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();

        // The up arrow enabled in initializeViews acts like the back key.
        if (id==android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onScanned(final Barcode barcode) {
        final String qrCode;
        // playing barcode reader beep sound
        barcodeReader.playBeep();

        // The scanned text is sent unchanged as the appointment id; nothing here checks its form.
        qrCode=barcode.displayValue;

        //Show QR Code
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this,qrCode,Toast.LENGTH_SHORT).show();
                Date date=new Date();
                // Device default locale and time zone apply.
                SimpleDateFormat dateFormat=new SimpleDateFormat("dd-MM-yyyy HH:mm");
                String checkOutTime=dateFormat.format(date);

                //Check Internet Connection
                if (mCheck.isNetworkAvailable(MainActivity.this))
                {
                    //Call Update Checkout Api
                    callUpdateCheckoutApi(qrCode,checkOutTime);
                }
                else
                {
                    //Display Error
                    mDisplay.displayAlert(MainActivity.this,"Network connection unavailable!\nPlease check your network connection...");
                }
            }
        });

    }

    /**
     * Only single-code scans lead to a checkout; multiple and bitmap results do nothing.
     */
    @Override
    public void onScannedMultiple(List<Barcode> list) {

    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

    }

    @Override
    public void onScanError(String s) {
        Toast.makeText(getApplicationContext(), "Error occurred while scanning " + s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCameraPermissionDenied() {
        // Without camera access nothing can be scanned, so the screen closes.
        finish();
    }

    /**
     * Sends the two values as "appointment_id" and "check_out" to the base URL joined with the
     * checkout path; the progress started here is stopped in both callbacks.
     */
    private void callUpdateCheckoutApi(String appointmentId,String checkOutTime)
    {
        //Start Progress
        mProgress.startAnim(this);

        Map<String,String> map=new HashMap<>();
        map.put("appointment_id",appointmentId);
        map.put("check_out",checkOutTime);

        //Make Request
        mApiRequest.getApiResponse(this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCheckOut(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                Log.d("Checkout Success==>",response);
                //Stop Progress
                mProgress.stopAnim();

                if (response!=null)
                {
                    try {
                        JSONObject object=new JSONObject(response);
                        // Matching ignores case here, unlike the exact "yes" the login screen
                        // needs.
                        if (object.getString("status").equalsIgnoreCase("yes"))
                        {
                            final Dialog dialog = new Dialog(MainActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // Neither back nor a touch can close the dialog, so it stays for the
                            // full delay below.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setContentView(R.layout.dialog_box_check_out);
                            dialog.show();

                            // The Handler uses the looper of the thread running this callback;
                            // after 2000 ms it dismisses the dialog and then finishes the screen.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    finish();
                                }
                            }, 2000);

                        }
                        else
                        {
                            Toast.makeText(MainActivity.this,object.getString("msg"),Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Invalid JSON or a missing "status" or "msg" key ends up here.
                        Toast.makeText(MainActivity.this,"Something wen wrong at server side",Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(MainActivity.this,"Something wen wrong at server side",Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(VolleyError error) {
                Log.d("Checkout Error==>",error.toString());

                //Stop Progress
                mProgress.stopAnim();

                mHandle.handleError(MainActivity.this,error);
            }
        });
    }

}
