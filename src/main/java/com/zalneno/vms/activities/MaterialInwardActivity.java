/*
 * Records an incoming material delivery through a form of details, a phone field that fetches past
 * deliveries once three characters are typed, a date-time picker, and a proof photo from the
 * camera or gallery. Choosing a suggested number fills the form and can carry over a stored proof
 * path in mIdProof. Any later edit of the number, or a new photo, clears that path. Submit checks
 * the fields in order, then posts them as a multipart request with either the stored path or the
 * scaled photo file. The screen closes when the server answers yes.
 */
package com.zalneno.vms.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalneno.vms.R;
import com.zalneno.vms.models.MaterialContactBean;
import com.zalneno.vms.utils.ApiRequest;
import com.zalneno.vms.utils.CheckNetworkConnection;
import com.zalneno.vms.utils.Config;
import com.zalneno.vms.utils.DisplayAlert;
import com.zalneno.vms.utils.HandleVolleyError;
import com.zalneno.vms.utils.LoadingAnimation;
import com.zalneno.vms.utils.Singleton;
import com.zalneno.vms.utils.Utils;
import com.zalneno.vms.utils.VolleyResponseListener;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles clicks itself: one onClick switches on the view id for the image, the date
 * field and the submit button.
 */
public class MaterialInwardActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Form inputs. Both validation and submit read the phone number from
     * autoCompleteTextViewPhone, not from mEditTextContactNumber.
     */
    private EditText mEditTextMaterialDetails, mEditTextContactNumber, mEditTextVendor,
            mEditTextQuantity, mEditTextRecipient, mEditTextDeliveredBy, mEditTextDateTime;

    private ImageView mImageViewUpload;
    private LinearLayout mLinearLayoutUpload;
    private Button mButtonSubmit;

    /**
     * Request code for the gallery pick, which starts once permission request 2 is granted;
     * onActivityResult matches on it.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Request code for the camera capture, matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 100;
    /**
     * mIdProof holds the server path of a previously stored proof image; when non-empty, no new
     * photo is needed and none is uploaded. A new camera or gallery photo clears it.
     */
    private String mDate = "", mDate1="", mTime = "", mPath = "", mIdProof = "";
    /**
     * Photo file attached as id_proof when no stored proof path is used; each camera or gallery
     * result replaces it.
     */
    private File mFileImage;
    File destination;
    /**
     * Picker start values, read once in initializeViews. Later picks do not update them, so each
     * dialog opens at the screen's creation moment.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    private ApiRequest mApiRequest;
    private HandleVolleyError mHandle;

    /**
     * Parallel lists rebuilt from each autocomplete response: the number at index i in mContacts
     * belongs to the bean at index i.
     */
    private List<MaterialContactBean> mMaterialContactBeanList;
    private List<String> mContacts;
    private AutoCompleteTextView autoCompleteTextViewPhone;
    private LoadingAnimation mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_inward);

        // Views and helpers must exist before the watcher and the click listeners below are
        // attached to them.
        initializeViews();

        // Each change that leaves three or more characters sends a lookup. Typing a 10-digit
        // number one key at a time therefore sends eight requests, one for each length from 3 to
        // 10.
        autoCompleteTextViewPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clearing the path on both sides of a change drops any proof carried over from an
                // earlier pick as soon as the number is edited.
                mIdProof = "";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 3) {
                    if (mCheck.isNetworkAvailable(MaterialInwardActivity.this)) {
                        callPhoneAuto(s.toString());
                    } else {
                        Toast.makeText(MaterialInwardActivity.this, "No internet connection!", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                mIdProof = "";
            }
        });

        mImageViewUpload.setOnClickListener(this);
        mEditTextDateTime.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);

    }

    /**
     * Sets up the action bar with a back arrow, binds the views, creates the helpers, records the
     * current date and time for the pickers and fills the date field.
     */
    private void initializeViews() {

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Material Inward");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEditTextMaterialDetails = (EditText) findViewById(R.id.activity_material_inward_editText_details);
        mEditTextContactNumber = (EditText) findViewById(R.id.activity_material_inward_editText_phone);
        mEditTextVendor = (EditText) findViewById(R.id.activity_material_inward_editText_vendor);
        mEditTextQuantity = (EditText) findViewById(R.id.activity_material_inward_editText_quantity);
        mEditTextRecipient = (EditText) findViewById(R.id.activity_material_inward_editText_recipient);
        mEditTextDeliveredBy = (EditText) findViewById(R.id.activity_material_inward_editText_delivered);
        mEditTextDateTime = (EditText) findViewById(R.id.activity_material_inward_editText_date);
        mImageViewUpload = (ImageView) findViewById(R.id.activity_material_inward_imageView_upload);
        mLinearLayoutUpload = (LinearLayout) findViewById(R.id.activity_material_inward_ll_upload);
        mButtonSubmit = (Button) findViewById(R.id.activity_material_inward_button_submit);
        autoCompleteTextViewPhone = (AutoCompleteTextView) findViewById(R.id.activity_material_inward_autoCompleteTextView_phone);

        mMaterialContactBeanList = new ArrayList<>();
        mContacts = new ArrayList<>();

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mProgress = new LoadingAnimation(MaterialInwardActivity.this);

        mApiRequest = new ApiRequest();

        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so no
        // adjustment is made here.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // A File with an empty path does not exist, so its length is 0 and the photo check in
        // submit fails until an image is set.
        mFileImage = new File("");

        // The pattern uses hh, the 12-hour field, so the name carries no AM/PM marker.
        String currentTimeStamp = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
        destination = new File(Environment.getExternalStorageDirectory(), currentTimeStamp + ".jpg");

        setCurrentDateTime();

    }

    /**
     * Formats with a new SimpleDateFormat on each call, using the device's default locale and time
     * zone.
     */
    public String dateToString(Date date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    /**
     * Seeds the form with the current moment as dd-MM-yyyy HH:mm, the same shape the pickers
     * write. It also sets mDate1 and mTime; mDate stays empty until a date is picked.
     */
    private void setCurrentDateTime() {

        Date dateNow = new Date ();
        SimpleDateFormat formatDate = new SimpleDateFormat ("dd-MM-yyyy HH:mm");
        SimpleDateFormat formatDate1 = new SimpleDateFormat ("dd-MM-yyyy");
        SimpleDateFormat formatTime = new SimpleDateFormat ("HH:mm");

        String dateTime = formatDate.format (dateNow);
        String date1 = formatDate1.format (dateNow);
        String time = formatTime.format (dateNow);

        mEditTextDateTime.setText(dateTime);

        mDate1 = date1;
        mTime = time;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the partial number as contactno to the autocomplete endpoint. On a yes status, in any
     * letter case, it replaces the suggestions and the item-click handler. Any other status leaves
     * earlier suggestions in place, and errors are only logged.
     */
    private void callPhoneAuto(final String phone){

        Map <String, String> params = new HashMap<>();
        params.put("contactno", phone);

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAutoMaterial(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d("Auto Success==>", response);
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray jsonArray = json.getJSONArray("autocomplete_detail");

                            // Both lists are cleared together before refilling, so their indexes
                            // stay paired. If a row lacks a key, getString throws. The lists then
                            // keep only the rows read so far, and the old adapter stays attached.
                            mMaterialContactBeanList.clear();
                            mContacts.clear();

                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject json1 = jsonArray.getJSONObject(k);

                                MaterialContactBean bean = new MaterialContactBean();
                                bean.setId(json1.getString("id"));
                                bean.setMaterialDetails(json1.getString("material_details"));
                                bean.setPhoneNumber(json1.getString("phone_no"));
                                bean.setVendor(json1.getString("vendor"));
                                bean.setQuantity(json1.getString("quantity"));
                                bean.setRecipientName(json1.getString("recipient_name"));
                                bean.setDeliveredBy(json1.getString("delivered_by"));
                                bean.setIdProof(json1.getString("id_proof"));

                                mContacts.add(json1.getString("phone_no"));

                                mMaterialContactBeanList.add(bean);
                            }

                            // A fresh adapter is built for each response. It filters the numbers
                            // against the typed text and shows one number per row.
                            ArrayAdapter <String> adapterContact = new ArrayAdapter<>(MaterialInwardActivity.this, android.R.layout.simple_list_item_1, mContacts);
                            autoCompleteTextViewPhone.setAdapter(adapterContact);

                            autoCompleteTextViewPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The position is in the rows the typed text left; the
                                    // picked number's own index in mContacts selects its bean.
                                    position = mContacts.indexOf(parent.getItemAtPosition(position));
                                    // With duplicate numbers, indexOf finds the first one, so the
                                    // earliest row with that number fills the form. Example: for
                                    // mContacts [A, B, A], a tap on either A gives index 0.
                                    mEditTextMaterialDetails.setText(mMaterialContactBeanList.get(position).getMaterialDetails());
                                    mEditTextVendor.setText(mMaterialContactBeanList.get(position).getVendor());
                                    mEditTextQuantity.setText(mMaterialContactBeanList.get(position).getQuantity());
                                    mEditTextRecipient.setText(mMaterialContactBeanList.get(position).getRecipientName());
                                    mEditTextDeliveredBy.setText(mMaterialContactBeanList.get(position).getDeliveredBy());
                                    // A non-empty id_proof is a server path. Keeping it lets
                                    // submit skip the photo and send the path as existing_idproof.
                                    mIdProof = mMaterialContactBeanList.get(position).getIdProof();
                                    if (!mMaterialContactBeanList.get(position).getIdProof().isEmpty()) {
                                        mImageViewUpload.setImageResource(0);
                                        // The preview loads from the base URL joined with the
                                        // stored path.
                                        Glide.with(MaterialInwardActivity.this).load(Singleton.getInstance().getUrlBase() + mMaterialContactBeanList.get(position).getIdProof()).into(mImageViewUpload);
                                    } else {
                                        // Without a stored proof the placeholder returns, and a
                                        // photo is required again.
                                        mImageViewUpload.setImageResource(0);
                                        mImageViewUpload.setImageResource(R.mipmap.img_select);

                                    }
                                }
                            });

                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("Auto Error==>", error.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.activity_material_inward_editText_date:
                // The date comes first, then the time. The time dialog opens only after a date is
                // set, and the field is written only once a time is set. Cancelling the time
                // dialog therefore keeps the old text, while mDate and mDate1 already hold the new
                // date.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(MaterialInwardActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                                // monthOfYear is zero-based, hence the +1. Example: year Y, month
                                // index 2 and day 5 give mDate Y-03-05 and mDate1 05-03-Y.
                                mDate = year + "-" + String.format("%02d-%02d", (monthOfYear + 1), dayOfMonth);
                                mDate1 = String.format("%02d-%02d", (dayOfMonth), (monthOfYear+1)) + "-" + year;

                                // The false flag asks for a 12-hour dial, but hourOfDay still
                                // arrives as 0-23, so 2 PM is written as 14:00.
                                TimePickerDialog timePickerDialog = new TimePickerDialog(MaterialInwardActivity.this,
                                        new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                                mTime = String.format ("%02d:%02d", hourOfDay, minute);
                                                mEditTextDateTime.setText(String.format("%02d-%02d", (dayOfMonth), (monthOfYear+1)) + "-" + year + " " + mTime);
                                            }
                                        }, mHour, mMinute, false);
                                timePickerDialog.show();
                            }
                        }, mYear, mMonth, mDay);
                // Days before today cannot be chosen, but earlier times on today's date still can.
                datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
                datePickerDialog.show();
                break;

            case R.id.activity_material_inward_imageView_upload:
                // From Android M on, camera and storage access must be granted at run time. When
                // they are not, verifyCameraPermission asks for them, and the capture then starts
                // from onRequestPermissionsResult.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (verifyCameraPermission(MaterialInwardActivity.this)) {

                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        // The camera writes the full-size shot to temp.jpg in this app's own cache
                        // folder, where onActivityResult looks for it.
                        Intent takePictureIntent = Utils.cameraIntent(this);
                        startActivityForResult (takePictureIntent, REQUEST_IMAGE);
                    } else {
                        Toast.makeText(this, "Enable camera permission", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Before M, permissions are granted at install time, so the camera opens
                    // directly.
                    Intent takePictureIntent = Utils.cameraIntent(this);
                    startActivityForResult (takePictureIntent, REQUEST_IMAGE);
                }
                break;

            case R.id.activity_material_inward_button_submit:

                // The checks run in this order, and only the first failure is reported. For the
                // phone, only the trimmed length of 10 characters is checked here, not whether
                // they are digits.
                if (!mEditTextMaterialDetails.getText().toString().trim().isEmpty()){
                    if (!autoCompleteTextViewPhone.getText().toString().trim().isEmpty()){
                        if (autoCompleteTextViewPhone.getText().toString().trim().length() == 10) {
                            if (!mEditTextVendor.getText().toString().trim().isEmpty()){
                                if (!mEditTextQuantity.getText().toString().trim().isEmpty()){
                                    if (!mEditTextRecipient.getText().toString().trim().isEmpty()){
                                        if (!mEditTextDateTime.getText().toString().trim().isEmpty()){
                                            if (!mEditTextDeliveredBy.getText().toString().trim().isEmpty()){
                                                // Either the stored proof from a pick or a non-empty
                                                // image file satisfies this check.
                                                if (!mIdProof.isEmpty() || mFileImage.length() > 0){
                                                    // The network is checked last, only after every
                                                    // field passes.
                                                    if (mCheck.isNetworkAvailable(this)){
                                                        callMaterialInward();
                                                    }else {
                                                        mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
                                                    }
                                                }else {
                                                    Toast.makeText(this, "Upload truck/vehicle number photo!", Toast.LENGTH_LONG).show();
                                                }
                                            }else {
                                                Toast.makeText(this, "Please enter delivered by name", Toast.LENGTH_LONG).show();
                                            }
                                        }else {
                                            Toast.makeText(this, "Please select date & time", Toast.LENGTH_LONG).show();
                                        }
                                    }else {
                                        Toast.makeText(this, "Please enter recipient name", Toast.LENGTH_LONG).show();
                                    }
                                }else {
                                    Toast.makeText(this, "Please enter quantity", Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Toast.makeText(this, "Please enter vendor name", Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(this, "Please enter valid 10 digit mobile number", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(this, "Please enter contact number", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(this, "Please enter material details", Toast.LENGTH_LONG).show();
                }

                break;

        }
    }

    /**
     * Returns true only when both camera and external-storage write are granted. Otherwise it
     * requests both under code 3 and returns false at once, without waiting for the answer.
     */
    public boolean verifyCameraPermission(Activity activity) {

        int permissionCamera = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        int permissionStorage = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCamera != PackageManager.PERMISSION_GRANTED || permissionStorage != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Code 2 opens the gallery and code 3 opens the camera. Config.RequestPermissionCode only
     * reports the contacts outcome. For code 3, results follow the order requested in
     * verifyCameraPermission: index 0 is the camera, index 1 is storage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            } else {
                Toast.makeText(MaterialInwardActivity.this, "Permission is necessary to take pictures...", Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent takePictureIntent = Utils.cameraIntent(this);
                startActivityForResult (takePictureIntent, REQUEST_IMAGE);
            } else {
                Toast.makeText(MaterialInwardActivity.this, "Permission is necessary to take pictures...", Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == Config.RequestPermissionCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Granted, Now your application can access CONTACTS.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Camera branch: finds temp.jpg, scales it, writes it as photo.jpg and makes that the
        // upload file.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {

            File f = new File(getCacheDir().toString());
            // If no temp.jpg exists, f stays the cache directory. Decoding then yields null and
            // the outer catch ends handling with mFileImage unchanged.
            for (File temp : f.listFiles()) {
                if (temp.getName().equals("temp.jpg")) {
                    f = temp;
                    break;
                }
            }
            try {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                Bitmap bitmap = null;
                bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);
                int imageHeight = bitmap.getHeight();
                int imageWidth = bitmap.getWidth();
                // scale to a width of 512 px, keeping the aspect ratio
                double ratio = 512 / (double) imageWidth;
                // Example: a 4000×3000 shot gives a ratio of 0.128 and a height of 384, so
                // 512×384. A 256-wide image is scaled up by a factor of 2.
                int scaledHeight = (int) (imageHeight * ratio);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 512, scaledHeight, true);

                String path = "" + getCacheDir();
                // temp.jpg is removed once decoded, so only the scaled copy remains.
                f.delete();
                // One name, so each capture replaces the last one's copy.
                File file = new File(path, "photo.jpg");
                // The stream is closed even when compressing or flushing throws.
                try (OutputStream fOut = new FileOutputStream(file)) {
                    // JPEG quality 85 on a 0 to 100 scale.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These lines run whether or not the write above succeeded, since its exceptions
                // are only logged.
                mPath = file.getAbsolutePath();
                mFileImage = new File(mPath);
                mImageViewUpload.setImageResource(0);
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                mImageViewUpload.setImageBitmap(myBitmap);
                mIdProof = "";
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {

            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            if (selectedImage != null) {
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String path = cursor.getString(columnIndex);
                mPath = path;
                System.out.println(mPath);
                cursor.close();
                mFileImage = new File(path);

                // Unlike the camera branch, which clears the image resource, this clears the
                // background before showing the full-size picture.
                mImageViewUpload.setBackgroundResource(0);
                Bitmap bitmap = BitmapFactory.decodeFile(mFileImage.getAbsolutePath());
                mImageViewUpload.setImageBitmap(bitmap);
                mIdProof = "";
            }

        } else {
            // Any other outcome lands here: a cancelled camera or gallery, or a gallery result
            // without data.
            Toast.makeText(this, "Request Cancelled", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a multipart post of the trimmed fields. The date field is sent untrimmed, in its
     * dd-MM-yyyy HH:mm form.
     */
    private void callMaterialInward(){

        AsyncHttpClient client = new AsyncHttpClient();
        mProgress.startAnim(MaterialInwardActivity.this);

        RequestParams params = new RequestParams();
        params.put("material_details", mEditTextMaterialDetails.getText().toString().trim());
        params.put("phone_no", autoCompleteTextViewPhone.getText().toString().trim());
        params.put("vendor", mEditTextVendor.getText().toString().trim());
        params.put("quantity", mEditTextQuantity.getText().toString().trim());
        params.put("recipient_name", mEditTextRecipient.getText().toString().trim());
        params.put("inward_datetime", mEditTextDateTime.getText().toString());
        params.put("delivered_by", mEditTextDeliveredBy.getText().toString().trim());
        // existing_idproof is always sent and is empty when a new photo is used; only in that case
        // does id_proof carry the file.
        params.put("existing_idproof", mIdProof);
        if (mIdProof.isEmpty()){
            try {
                // RequestParams.put with a File throws FileNotFoundException for a missing file.
                // The post then goes ahead with an empty id_proof.
                params.put("id_proof", mFileImage);
            }catch (FileNotFoundException ef){
                ef.printStackTrace();
                params.put("id_proof", "");
                Log.d("file", "File not found!!!");
            }
        }

        // 50000 ms, that is 50 seconds.
        client.setTimeout(50000);
        // The spinner started above is stopped in both callbacks, success or failure.
        client.post(Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlMaterialInward(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                mProgress.stopAnim();
                Log.d("Async upload", "uploadFile ERROR!" + responseString);
                Toast.makeText(MaterialInwardActivity.this, "Sorry! unable to submit your data, try again", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                mProgress.stopAnim();
                Log.d("Async upload", "uploadFile response: " + responseString);

                try {
                    JSONObject json = new JSONObject(responseString);
                    // Unlike the autocomplete check, this comparison is case-sensitive, so only an
                    // exact yes counts. On success the screen closes; otherwise it stays open with
                    // the entered values for a retry.
                    if (json.getString("status").equals("yes")){
                        Toast.makeText(MaterialInwardActivity.this, "Successfully submit your data", Toast.LENGTH_LONG).show();
                        finish();
                    }else {
                        Toast.makeText(MaterialInwardActivity.this, "Unable to submit your data, try again", Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException je){
                    je.printStackTrace();
                    Toast.makeText(MaterialInwardActivity.this, "Unable to submit your data, try again", Toast.LENGTH_LONG).show();
                }



            }
        });
    }

}
