/*
 * Scans a QR code with the camera and checks out the appointment it names. onCreate builds the
 * scanner view with a custom square viewfinder that draws a caption beneath the frame. onResume
 * registers the activity as result handler and starts the camera, and onPause stops it. Each
 * decoded text is sent with the current time as the appointment id of a check-out request. Every
 * outcome (success dialog, server message, parse failure, network error or offline alert) ends by
 * resuming the camera preview so the next code can be read.
 */
package com.zalneno.vms.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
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
import com.google.zxing.Result;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleScannerActivity extends AppointmentActivity implements ZXingScannerView.ResultHandler {

    /**
     * Created in onCreate and then used by onResume, onPause and every result path that restarts
     * the preview.
     */
    private ZXingScannerView mScannerView;
    /**
     * These helpers are built once in initializeViews. handleResult and callUpdateCheckoutApi use
     * them for the network check, alerts, error display, the loading spinner and the request
     * itself.
     */
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolleyError mHandle;
    private LoadingAnimation mProgress;
    private ApiRequest mApiRequest;
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // initializeViews runs right after the layout is set, so the helper fields exist before
        // the camera starts in onResume and before any result can arrive.
        setContentView(R.layout.activity_custom_view_finder_scanner);
        initializeViews();

        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        // The anonymous subclass replaces the library's default frame with CustomViewFinderView.
        // onResume uses this field to register the handler and start the camera, so it must be set
        // here in onCreate.
        mScannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(context);
            }
        };
        // The content_frame from this layout hosts the scanner view. Adding it does not start the
        // camera, which waits for onResume.
        contentFrame.addView(mScannerView);
    }

    /**
     * A static nested view, so it holds no reference to the activity. Both constructors go through
     * init, so inflated and code-built instances get the same paint and square frame.
     */
    private static class CustomViewFinderView extends ViewFinderView {
        public static final String TRADE_MARK_TEXT = "Scan QR code to checkout";
        public static final int TRADE_MARK_TEXT_SIZE_SP = 20;
        /**
         * init configures this paint once, and drawTradeMark reads its text size to place the
         * caption.
         */
        public final Paint PAINT = new Paint();

        public CustomViewFinderView(Context context) {
            super(context);
            init();
        }

        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            PAINT.setColor(Color.WHITE);
            PAINT.setAntiAlias(true);
            // Converts 20 sp to pixels using the display's scaled density, so the caption follows
            // the user's font size setting. For example, a scaled density of 2 gives 40 px.
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    TRADE_MARK_TEXT_SIZE_SP, getResources().getDisplayMetrics());
            PAINT.setTextSize(textPixelSize);
            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The parent draws the frame and mask first, so the caption is painted on top of them.
            super.onDraw(canvas);
            drawTradeMark(canvas);
        }

        private void drawTradeMark(Canvas canvas) {
            Rect framingRect = getFramingRect();
            float tradeMarkTop;
            float tradeMarkLeft;
            // If no framing rect is available yet, the caption falls back to the bottom-left corner.
            if (framingRect != null) {
                // drawText places text by its baseline, so adding the text size plus 10 keeps the
                // whole caption below the frame. For example, a frame bottom of 800 with 40 px
                // text puts the baseline at 850, aligned with the frame's left edge.
                tradeMarkTop = framingRect.bottom + PAINT.getTextSize() + 10;
                tradeMarkLeft = framingRect.left;
            } else {
                // Subtracting the text size and 10 keeps the text above the bottom edge. For
                // example, a 1920 px canvas with 40 px text gives a baseline at 1870.
                tradeMarkTop = canvas.getHeight() - PAINT.getTextSize() - 10;
                tradeMarkLeft = 10;
            }
            canvas.drawText(TRADE_MARK_TEXT, tradeMarkLeft, tradeMarkTop, PAINT);
        }
    }


    /**
     * Initialize the viewes
     */
    private void initializeViews() {
        // The up arrow enabled here is turned into a back press by onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Checkout");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mProgress = new LoadingAnimation(this);
        mApiRequest = new ApiRequest();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Start camera on resume
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop camera on pause
        mScannerView.stopCamera();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like the back button instead of navigating to a parent screen.
        if(id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleResult(Result rawResult) {
// The decoded text is passed on unchanged as the appointment id.
String code=rawResult.getText();
        System.out.println(code); // Prints scan results
       Date date = new Date();
        // The time uses the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String checkOutTime = dateFormat.format(date); // Display in the date format
        // When offline, no request is sent; an alert is shown and scanning resumes.
        if(mCheck.isNetworkAvailable(SimpleScannerActivity.this))
        {
            callUpdateCheckoutApi(code,checkOutTime);
        }
        else
        {
            mDisplay.displayAlert(SimpleScannerActivity.this,"Network connection unavailable!\nPlease check your network connection...");
            mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
        }
    }


    /**
     * API Call Method
     *
     */

    private void callUpdateCheckoutApi(String id,String time) {
        // The spinner started here is stopped first in both listener callbacks, before any dialog,
        // toast or alert is shown.
        mProgress.startAnim(SimpleScannerActivity.this);
        // A final copy of the id, so the anonymous listener can split it for the reference number
        // shown in the dialog.
        final String appointmentId=id;

        Map<String, String> parameters = new HashMap<>();
        parameters.put("appointment_id",id);
        parameters.put("check_out", time);
        System.out.println(parameters);
        // The URL is the Singleton's base URL joined with its check-out path. Scanning continues
        // only from the two callbacks below.
        mApiRequest.getApiResponse(SimpleScannerActivity.this,parameters, Singleton.getInstance().getUrlBase()+Singleton.getInstance().getUrlCheckOut(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d("Checkout Success==>",response);
                mProgress.stopAnim();
                if(response!=null)
                {
                    try
                    {
                        JSONObject jsonObject=new JSONObject(response);

                        // Only a "status" of "yes", in any letter case, counts as success, and any
                        // other value shows the server's "msg". A missing key throws JSONException
                        // and lands in the catch below.
                        if(jsonObject.getString("status").equalsIgnoreCase("yes"))
                        {
                            final Dialog dialog = new Dialog(SimpleScannerActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // The user cannot close this dialog. Only the delayed runnable below
                            // dismisses it.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setContentView(R.layout.dialog_box_check_out);
                            TextView mCodeText=(TextView)dialog.findViewById(R.id.dialog_box_check_out_code);
                            // Shows the second hyphen-separated piece of the scanned id. For
                            // example, "APT-42" becomes "Ref No: 42".
                            String[] ref_no=appointmentId.split("-");
                            mCodeText.setText("Ref No: "+ref_no[1]);
                            dialog.show();
                            Handler handler = new Handler();
                            final Runnable r = new Runnable() {
                                public void run() {
                                    dialog.dismiss();
                                    // If you would like to resume scanning, call this method below:
                                    mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
                                }
                            };

                            // The dialog stays up for 3000 ms. The preview remains paused until
                            // the runnable dismisses it and resumes scanning, so no new code is
                            // read while the dialog is showing.
                            handler.postDelayed(r, 3000);
                        }
                        else
                        {
                            Toast.makeText(SimpleScannerActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                            // If you would like to resume scanning, call this method below:
                            mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SimpleScannerActivity.this,"Something wen wrong at server side",Toast.LENGTH_LONG).show();
                        // If you would like to resume scanning, call this method below:
                        mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
                    }
                }
                else
                {
                    Toast.makeText(SimpleScannerActivity.this,"Something wen wrong at server side",Toast.LENGTH_LONG).show();
                    // If you would like to resume scanning, call this method below:
                    mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
                }
            }
            @Override
            public void onError(VolleyError error) {
                Log.d("Checkout Error==>",error.toString());
                mProgress.stopAnim();
                // HandleVolleyError decides how the failure is reported to the user.
                mHandle.handleError(SimpleScannerActivity.this,error);
                // If you would like to resume scanning, call this method below:
                mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
            }
        });
    }
}
