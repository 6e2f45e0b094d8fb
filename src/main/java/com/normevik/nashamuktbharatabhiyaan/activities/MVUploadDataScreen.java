/*
 * Builds and submits a data-entry form whose fields come from the server. The user picks a
 * category, then an activity, and that activity's field list is fetched and turned into inflated
 * views. Each input is recorded as a DataBean in finalDataAlist, and the submit handler walks that
 * list to build the "details" JSON, which goes out in a multipart request with the picked files.
 * Pictures are cropped, compressed and kept as base64 strings, and locations come from the fused
 * location client. Some dropdown picks in activities 43 and 44 snapshot the answers into the
 * static Constants.reqJson and rebuild the form from temp_dataList, and each field builder then
 * restores its value from that snapshot.
 */
package com.normevik.nashamuktbharatabhiyaan.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.normevik.nashamuktbharatabhiyaan.R;
import com.normevik.nashamuktbharatabhiyaan.beans.DataBean;
import com.normevik.nashamuktbharatabhiyaan.beans.FieldsBean;
import com.normevik.nashamuktbharatabhiyaan.beans.SpinnerBean;
import com.normevik.nashamuktbharatabhiyaan.dialogfragment.DatePickerFragment;
import com.normevik.nashamuktbharatabhiyaan.interfaces.AsyncCallback;
import com.normevik.nashamuktbharatabhiyaan.interfaces.OnDatePicker;
import com.normevik.nashamuktbharatabhiyaan.tasks.RequestAsyncTaskGet;
import com.normevik.nashamuktbharatabhiyaan.tasks.RequestAsyncTaskMultiPart;
import com.normevik.nashamuktbharatabhiyaan.tasks.RequestAsyncTaskPost;
import com.normevik.nashamuktbharatabhiyaan.utils.Constants;
import com.normevik.nashamuktbharatabhiyaan.utils.FileUtil;
import com.normevik.nashamuktbharatabhiyaan.utils.GpsUtils;
import com.normevik.nashamuktbharatabhiyaan.utils.MyPreferences;
import com.normevik.nashamuktbharatabhiyaan.utils.MyUtils;
import com.yalantis.ucrop.UCrop;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDatePicker so DatePickerFragment can hand its result back through onDatePick. That
 * method writes the date into whichever field tempFieldId points at.
 */
public class MVUploadDataScreen extends BaseActivity implements OnDatePicker {

    private final String TAG = "MVUploadDataScreen";
    /**
     * Id of the chosen category, or "" until one is picked. The activity selector refuses to open
     * while it is empty, and submit refuses to run.
     */
    private String categoryId;
    /**
     * Id of the chosen activity. It is "" until one is picked and is reset to "" whenever a
     * category or activity list request starts. Submit refuses to run while it is empty, and every
     * activity 43 and 44 rule in the field builders and the option dialog compares against it.
     */
    private String activityId;
    TextView versionText;

    private LinearLayout categoryLay;
    private LinearLayout activityLay;

    private TextView categoryTxt;
    private TextView activityTxt;
    private Button submitBtn;
    private Toolbar toolbar;

    private CardView fieldCardView;

    private MyPreferences pref;

    /**
     * Holds one DataBean per input, in build order, with the view to read at submit. Location
     * fields add two beans with the same id, latitude first and longitude second. A
     * multi-selection field gets its bean only once a box is ticked, and that bean holds the
     * ticked ids instead of a view.
     */
    private ArrayList<DataBean> finalDataAlist;

    /**
     * Shared by every request on this screen. processStart creates it only when it is null, and
     * each finish path dismisses it and sets it back to null. Requests that overlap therefore
     * share one dialog, and the first one to finish closes it.
     */
    private ProgressDialog progressDialog;

    /**
     * Container that every field view is inflated into. It is emptied before each build and each
     * rebuild.
     */
    private ViewGroup dynamicLay;
    /**
     * Id of the field whose date picker, picture chooser, file chooser or location button was used
     * last, or -1 after a reset. Results that arrive later (a date, a picture, a file name, a
     * location) go to the first bean with this id. It must therefore be set before the picker or
     * fetch starts.
     */
    private int tempFieldId;
    /**
     * Last coordinates read from the fused location client. They are written by getLocation, by
     * the permission result and by the update callback, then shown by updateLocationTxt.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;
    /**
     * All captured pictures as base64 JPEGs joined by commas, or "" when none. Each picture field
     * sends only its own, kept in its DataBean's answer list.
     */
    private String finalImageData;
    /**
     * Content URI strings of the picked files, handed to the multipart request. The list runs
     * parallel to finalFileNameArr, index for index. It is reset when a new field list or list
     * request starts, but a rebuild by callNewUI keeps it.
     */
    private ArrayList<String> finalFileUriArr;
    /**
     * Display names of the picked files, with "" where FileUtil returned no name. They are shown
     * again under file fields after a rebuild.
     */
    private ArrayList<String> finalFileNameArr;

    /**
     * The client, request and callback are created once in initLocation and reused for every press
     * of a location button.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Set by the GpsUtils listener and set to true by a successful GPS_REQUEST result. getLocation
     * stops early while it is false.
     */
    private boolean isGPS = false;

    /**
     * Field definitions of the current activity, kept so callNewUI can rebuild the form without a
     * new request. It also keeps the conditional fields that addFields skips. It is cleared at the
     * start of sendFieldsRequest and refilled when that response succeeds.
     */
    ArrayList<FieldsBean> temp_dataList;
    /**
     * While true, field 208 of activity 44 is built. Picking an option named "Any Other" in
     * activity 44 sets it, and any other pick clears it. A new field list also resets it to false.
     */
    boolean isAnyOther = false;
    /**
     * While true, field 224 of activity 43 is built. The Yes options with ids 104, 106 and 108 set
     * it, and the No options 105, 107 and 109 clear it, so the latest of these picks decides.
     */
    boolean isEnter_Details_Hostel_214 = false;
    /**
     * While true, field 227 of activity 43 is built. Option 110 sets it and option 111 clears it,
     * each followed at once by a rebuild.
     */
    boolean isEnter_Name_of_Club_217 = false;

    /**
     * Name and id of the last option picked in any dropdown of activity 44.
     */
    String tempSelectedValue = "";
    String tempSelectedTag = "";
    /**
     * Name and id of the last pick among options 108 and 109 of activity 43. After a rebuild,
     * addDynamicDropdownLayout puts them back into field 223, ahead of the snapshot.
     */
    String tempSelectedValue_223 = "";
    String tempSelectedTag_223 = "";
    /**
     * Name and id of the last pick among options 110 and 111 of activity 43, put back into field
     * 226 after a rebuild.
     */
    String tempSelectedValue_226 = "";
    String tempSelectedTag_226 = "";
    /**
     * Name and id of the last pick among options 104 and 105 of activity 43, put back into field
     * 215 after a rebuild.
     */
    String tempSelectedValue_104 = "";
    String tempSelectedTag_104 = "";
    /**
     * Name and id of the last pick among options 106 and 107 of activity 43, put back into field
     * 221 after a rebuild.
     */
    String tempSelectedValue_106 = "";
    String tempSelectedTag_106 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mv_upload_data_screen);

        // Any exception from MyUtils.setupUI is swallowed, so the screen still opens without
        // whatever that call sets up.
        try {
            MyUtils.setupUI(MVUploadDataScreen.this, findViewById(R.id.parent));
        } catch (Exception e) {
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow. Its press arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref = new MyPreferences(MVUploadDataScreen.this);

        // setupUi must run before the listeners below and before versionText is used. It finds the
        // views and sets categoryId, activityId and the answer lists, which those listeners read.
        setupUi();

        versionText.setText("V: "+ MyUtils.getAppVersion(getApplicationContext()));

        // Only prepares the location client and its callback. No location is asked for until a
        // location button is pressed.
        initLocation();

        // Every press fetches the category list afresh and shows it in a dialog. Starting that
        // fetch also clears the chosen activity and the form.
        categoryLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCategoryRequest();
            }
        });

        activityLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity list is requested per category, so it cannot be fetched until one
                // is chosen.
                if(categoryId.equalsIgnoreCase(""))
                {
                    Toast.makeText(MVUploadDataScreen.this, getString(R.string.please_select_category), Toast.LENGTH_LONG).show();
                }
                else
                {
                    sendActivityRequest();
                }
            }
        });

        // Validates the form first, then builds the details JSON and hands it to
        // sendUploadDataRequest. Any failed check shows a message and sends nothing.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First pass over the fields, for required values and max limits. It stops at the
                // first failing field, so each press reports at most one such problem.
                boolean isAnyFieldEmpty = false;
                String maxLimitMsg = "";

                for (int i = 0; i < finalDataAlist.size(); i++)
                {
                    // Numeric and text fields are EditTexts. A value that is empty after trimming
                    // counts as missing, so a field holding only spaces fails.
                    if(finalDataAlist.get(i).getType() == 1 || finalDataAlist.get(i).getType() == 2)
                    {
                        if(((EditText)finalDataAlist.get(i).getView()).getText().toString().trim().equalsIgnoreCase(""))
                        {
                            isAnyFieldEmpty = true;
                            break;
                        }

                        // Only fields whose validationType is "maxLimit", in any case, get a
                        // numeric check against validationValue. Example: with validationValue
                        // 500, an entry of 650 gives "Max Limit for <field name> is 500", while
                        // 500 itself passes.
                        if(finalDataAlist.get(i).getValidationType() != null &&
                                !finalDataAlist.get(i).getValidationType().isEmpty() &&
                                finalDataAlist.get(i).getValidationType().equalsIgnoreCase("maxLimit"))
                        {
                            if(Integer.parseInt(((EditText)finalDataAlist.get(i).getView()).getText().toString().trim()) >
                                    finalDataAlist.get(i).getValidationValue())
                            {
                                maxLimitMsg = "Max Limit for "+finalDataAlist.get(i).getFieldName() + " is "+
                                        finalDataAlist.get(i).getValidationValue();

                                break;
                            }
                        }
                    }
                    else if(finalDataAlist.get(i).getType() == 3 || finalDataAlist.get(i).getType() == 7 || finalDataAlist.get(i).getType() == 9)
                    {
                        if(((TextView)finalDataAlist.get(i).getView()).getText().toString().trim().equalsIgnoreCase(""))
                        {
                            isAnyFieldEmpty = true;
                            break;
                        }
                    }
                }

                // Picture and file fields are checked only for whether anything was collected,
                // through the screen-wide finalImageData and finalFileUriArr. One picture or one
                // file therefore satisfies every field of that type.
                boolean isAnyImageUploadField = false;
                for (int i = 0; i < finalDataAlist.size(); i++)
                {
                    if(finalDataAlist.get(i).getType() == 8)
                    {
                        isAnyImageUploadField = true;
                        break;
                    }
                }

                boolean isAnyFileUploadField = false;
                for (int i = 0; i < finalDataAlist.size(); i++)
                {
                    if(finalDataAlist.get(i).getType() == 10)
                    {
                        isAnyFileUploadField = true;
                        break;
                    }
                }

                // The checks run in this order, and only the first one that fails is shown.
                if(categoryId.equalsIgnoreCase("") || activityId.equalsIgnoreCase(""))
                {
                    Toast.makeText(MVUploadDataScreen.this, getString(R.string.please_fill_all_fields), Toast.LENGTH_LONG).show();
                }
                else if(isAnyFieldEmpty)
                {
                    Toast.makeText(MVUploadDataScreen.this, getString(R.string.please_fill_all_fields), Toast.LENGTH_LONG).show();
                }
                else if(!maxLimitMsg.isEmpty())
                {
                    Toast.makeText(MVUploadDataScreen.this, maxLimitMsg, Toast.LENGTH_LONG).show();
                }
                else if(isAnyImageUploadField && finalImageData.equalsIgnoreCase(""))
                {
                    Toast.makeText(MVUploadDataScreen.this, getString(R.string.please_upload_image), Toast.LENGTH_LONG).show();
                }
                else if(isAnyFileUploadField && finalFileUriArr.size()==0)
                {
                    Toast.makeText(MVUploadDataScreen.this, getString(R.string.please_upload_file), Toast.LENGTH_LONG).show();
                }
                else
                {
                    try
                    {
                        // Second pass: builds one details entry per answered field. Every entry
                        // carries the same actid (the activity id), adid 0, and userId and
                        // createdBy both taken from PrefUserId. mafmid is the field id as a
                        // string, and answer holds the value.
                        JSONObject job = new JSONObject();
                        JSONArray detailsArr = new JSONArray();

                        String temp_lat_long = "";
                        for (int i = 0; i < finalDataAlist.size(); i++)
                        {
                            if(finalDataAlist.get(i).getType() == 1 || finalDataAlist.get(i).getType() == 2)
                            {
                                JSONObject details = new JSONObject();
                                details.put("actid",activityId);
                                details.put("adid",0);
                                details.put("userId",pref.getPref("PrefUserId",""));
                                details.put("createdBy",pref.getPref("PrefUserId",""));
                                details.put("mafmid",""+finalDataAlist.get(i).getId());
                                details.put("answer",((EditText)finalDataAlist.get(i).getView()).getText().toString().trim());
                                details.put("dataType","");
                                detailsArr.put(details);
                            }
                            else if(finalDataAlist.get(i).getType() == 3)
                            {
                                JSONObject details = new JSONObject();
                                details.put("actid",activityId);
                                details.put("adid",0);
                                details.put("userId",pref.getPref("PrefUserId",""));
                                details.put("createdBy",pref.getPref("PrefUserId",""));
                                details.put("mafmid",""+finalDataAlist.get(i).getId());
                                // A dropdown sends its tag, which is the chosen option id, not the
                                // shown name. A null tag leaves no answer key at all, because
                                // org.json removes a mapping when it is put with a null value.
                                details.put("answer",((TextView)finalDataAlist.get(i).getView()).getTag());
                                details.put("dataType","");
                                detailsArr.put(details);
                            }
                            else if(finalDataAlist.get(i).getType() == 4)
                            {
                                // Ticked option ids are joined with commas in the order they were
                                // ticked, so ticking 5 then 3 gives "5,3". A multi-selection field
                                // with nothing ticked has no bean and sends no entry.
                                ArrayList<String> answerAlist = finalDataAlist.get(i).getAnswerAlist();
                                String answerStr = "";
                                for (int j = 0; j < answerAlist.size(); j++)
                                {
                                    if(answerStr.equalsIgnoreCase(""))
                                    {
                                        answerStr = answerAlist.get(j);
                                    }
                                    else
                                    {
                                        answerStr = answerStr + "," + answerAlist.get(j);
                                    }
                                }

                                JSONObject details = new JSONObject();
                                details.put("actid",activityId);
                                details.put("adid",0);
                                details.put("userId",pref.getPref("PrefUserId",""));
                                details.put("createdBy",pref.getPref("PrefUserId",""));
                                details.put("mafmid",""+finalDataAlist.get(i).getId());
                                details.put("answer",answerStr);
                                details.put("dataType","");
                                detailsArr.put(details);
                            }
                            else if(finalDataAlist.get(i).getType() == 7)
                            {
                                JSONObject details = new JSONObject();
                                details.put("actid",activityId);
                                details.put("adid",0);
                                details.put("userId",pref.getPref("PrefUserId",""));
                                details.put("createdBy",pref.getPref("PrefUserId",""));
                                details.put("mafmid",""+finalDataAlist.get(i).getId());
                                // The date is sent exactly as DatePickerFragment wrote it into the
                                // TextView.
                                details.put("answer",((TextView)finalDataAlist.get(i).getView()).getText().toString().trim());
                                details.put("dataType","");
                                detailsArr.put(details);
                            }
                            else if(finalDataAlist.get(i).getType() == 8)
                            {
                                JSONObject details = new JSONObject();
                                details.put("actid",activityId);
                                details.put("adid",0);
                                details.put("userId",pref.getPref("PrefUserId",""));
                                details.put("createdBy",pref.getPref("PrefUserId",""));
                                details.put("mafmid",""+finalDataAlist.get(i).getId());
                                // Each picture field sends only the base64 strings in its own
                                // answer list, joined with commas. Base64 text contains no commas,
                                // so the restore code can split on commas to get the pictures
                                // back.
                                details.put("answer",TextUtils.join(",",finalDataAlist.get(i).getAnswerAlist()));
                                details.put("dataType","base64");
                                detailsArr.put(details);
                            }
                            else if(finalDataAlist.get(i).getType() == 9)
                            {
                                // A location field has two beans with the same id, latitude first.
                                // The first value is held until the second completes the pair, so
                                // each field sends one entry such as "28.61,77.2".
                                if(temp_lat_long.equalsIgnoreCase(""))
                                {
                                    temp_lat_long = ((TextView)finalDataAlist.get(i).getView()).getText().toString().trim();
                                }
                                else
                                {
                                    temp_lat_long = temp_lat_long + "," + ((TextView)finalDataAlist.get(i).getView()).getText().toString().trim();

                                    JSONObject details = new JSONObject();
                                    details.put("actid",activityId);
                                    details.put("adid",0);
                                    details.put("userId",pref.getPref("PrefUserId",""));
                                    details.put("createdBy",pref.getPref("PrefUserId",""));
                                    details.put("mafmid",""+finalDataAlist.get(i).getId());
                                    details.put("answer",temp_lat_long);
                                    details.put("dataType","");
                                    detailsArr.put(details);
                                    temp_lat_long = "";
                                }
                            }
                        }

                        // File fields add nothing to details. Their files travel with the request
                        // through finalFileUriArr and finalFileNameArr.
                        job.put("details",detailsArr);

                        Log.d(TAG,"detailsArr.............."+detailsArr.length());
                        Log.d(TAG,"job.............."+job.toString());

                        sendUploadDataRequest(job);
                    }
                    catch (Exception e)
                    {
                        // Any exception while building, such as a JSONException, is only printed,
                        // and nothing is sent.
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fix still awaited when the screen goes is no longer wanted.
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Resets the selection state and the answer lists. It also hides the field card and the submit
     * button until an activity's fields are loaded. Called once from onCreate, before any listener
     * can fire.
     */
    private void setupUi() {

        categoryId = "";
        activityId = "";

        finalDataAlist = new ArrayList<>();
        tempFieldId = -1;
        finalImageData = "";
        finalFileUriArr = new ArrayList<>();
        finalFileNameArr = new ArrayList<>();

        categoryLay = findViewById(R.id.categoryLay);
        activityLay = findViewById(R.id.activityLay);

        categoryTxt = findViewById(R.id.categoryTxt);
        activityTxt = findViewById(R.id.activityTxt);

        submitBtn = findViewById(R.id.submitBtn);

        versionText = findViewById(R.id.versionText);

        fieldCardView = findViewById(R.id.fieldCardView);
        fieldCardView.setVisibility(View.GONE);

        submitBtn.setVisibility(View.GONE);

        dynamicLay = findViewById(R.id.dynamicLay);
        dynamicLay.removeAllViews();

    }

    /**
     * Sends the details JSON and the picked files to saveActivityDetails_new as a multipart
     * request. The response is decrypted with Constants.decrypt and parsed. statusCode "1" shows a
     * success dialog that cannot be cancelled and whose OK closes the screen; any other code shows
     * the server's message.
     */
    private void sendUploadDataRequest(JSONObject reqJson) {

        Log.d(TAG,"reqJson.............."+reqJson.length());

        if(reqJson != null)
        {
            new RequestAsyncTaskMultiPart(new AsyncCallback() {
                @Override
                public void processStart() {

                    // No second dialog is made while another request's dialog is still showing.
                    if(progressDialog == null)
                    {
                        progressDialog = new ProgressDialog(MVUploadDataScreen.this);
                        progressDialog.setMessage(getResources().getString(R.string.loading));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }

                @Override
                public void showNetworkError() {

                    // A null dialog throws here and the exception is only printed, so the toast
                    // below still shows.
                    try
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    Toast.makeText(MVUploadDataScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();

                }

                @Override
                public void processFinish(Object result) {

                    try
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        // A null result means no body came back and is handled like any other
                        // failure. A body that cannot be decrypted or parsed lands in the catch
                        // with the same toast.
                        String responseStr = (String) result;

                        if(responseStr != null)
                        {
                            String decryptedResponse = Constants.decrypt(responseStr);
                            Log.e(TAG, "decryptedResponse_SaveUserDeatils: " + decryptedResponse);

                            JSONObject responseJson = new JSONObject(decryptedResponse);

                            String statusCode = responseJson.optString("statusCode");
                            String message = responseJson.optString("message");

                            // On success the only way on is the dialog's OK, which closes the
                            // screen, so the same form is not left open for a second submit.
                            if (statusCode.equalsIgnoreCase("1"))
                            {
                                new AlertDialog.Builder(MVUploadDataScreen.this)
                                        .setMessage(getString(R.string.data_uploaded_successfully))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                finish();
                                            }
                                        }).show();
                            }
                            else
                            {
                                MyUtils.showAlertDialog(MVUploadDataScreen.this, message);
                            }
                        }
                        else
                        {
                            Toast.makeText(MVUploadDataScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(MVUploadDataScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                    }

                }
            }, Constants.BASE_URL+"saveActivityDetails_new", reqJson, MVUploadDataScreen.this, finalFileUriArr, finalFileNameArr)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            Log.d(TAG,"reqJson == null");
        }

    }

    /**
     * Joins the strings with commas, or returns "" for a null or empty list. For example,
     * ["a","b"] gives "a,b".
     */
    private String convertArrayListToString(ArrayList<String> stringList) {

        String commaSeparatedString = "";

        if (stringList != null && !stringList.isEmpty()) {
            commaSeparatedString = TextUtils.join(",", stringList);
        }

        return commaSeparatedString;
    }

    /**
     * Prepares a high-accuracy request (every 10 s, at most every 5 s) and a callback. Both are
     * used only when getLastLocation returns no location.
     */
    private void initLocation() {

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                // Each non-null location updates the stored coordinates and the fields of
                // tempFieldId, then removes the updates, so one result ends the request. The loop
                // does not stop early, so a result holding several locations writes each in turn
                // and the last one stays.
                for (Location location : locationResult.getLocations())
                {
                    if (location != null)
                    {
                        wayLatitude = location.getLatitude();
                        wayLongitude = location.getLongitude();

                        Log.d(TAG,"location in location callback....."+String.format(Locale.US, "%s - %s", wayLatitude, wayLongitude));

                        updateLocationTxt();

                        if(mFusedLocationClient != null)
                        {
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }

                    }
                }
            }
        };

    }

    /**
     * Fetches the categories for the stored user type with a GET request and shows them in the
     * category dialog. The user type is encrypted with Constants.encrypt and URL-encoded into the
     * query. The body is the encrypted text of an empty JSON object with all whitespace removed.
     */
    private void sendCategoryRequest() {

        JSONObject reqJson = null;
        try {
            reqJson = new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String encUserType = null;
        String encryptedRequest = null;
        String categoryListUrl = null;
        // Any failure to encrypt or encode is rethrown as an unchecked exception and is not caught
        // in this method.
        try {
            encUserType = Constants.encrypt(pref.getPref("PrefUserType",""));
            encryptedRequest = Constants.encrypt(String.valueOf(reqJson)).replaceAll("\\s+", "");
            categoryListUrl = Constants.BASE_URL + "categorylistlangUser?userType=" + URLEncoder.encode(encUserType, StandardCharsets.UTF_8.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if(encryptedRequest != null)
        {
            new RequestAsyncTaskGet(new AsyncCallback() {
                @Override
                public void processStart() {

                    // Starting a category fetch drops the chosen activity and the whole built
                    // form, including pictures and files. Nothing from the old activity can then
                    // be submitted under a new category.
                    activityId = "";
                    activityTxt.setText("");

                    dynamicLay.removeAllViews();
                    finalDataAlist.clear();
                    tempFieldId = -1;
                    finalImageData = "";
                    finalFileUriArr = new ArrayList<>();
                    finalFileNameArr = new ArrayList<>();

                    fieldCardView.setVisibility(View.GONE);
                    submitBtn.setVisibility(View.GONE);

                    if(progressDialog == null)
                    {
                        progressDialog = new ProgressDialog(MVUploadDataScreen.this);
                        progressDialog.setMessage(getResources().getString(R.string.loading));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }

                @Override
                public void showNetworkError() {

                    try
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Log.e(TAG, "showNetworkError: "+e.getMessage().toString() );
                    }

                    // The "1 " prefix tells this failure apart from the same message shown by the
                    // other requests.
                    Toast.makeText(MVUploadDataScreen.this, "1 "+getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();

                }

                @Override
                public void processFinish(Object result) {

                    try
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        String responseStr = (String) result;

                        if(responseStr != null)
                        {
                            String decryptedResponse = Constants.decrypt(responseStr);
                            Log.e(TAG, "decryptedResponse_categorylistlangUser: " + decryptedResponse);

                            JSONObject responseJson = new JSONObject(decryptedResponse);

                            String statusCode = responseJson.optString("statusCode");
                            String message = responseJson.optString("message");

                            if (statusCode.equalsIgnoreCase("1"))
                            {
                                ArrayList<SpinnerBean> dataAlist = new ArrayList<>();

                                // rows is read as an array of objects with id and name. If it is
                                // missing, optJSONArray gives null, length() throws, and the catch
                                // below shows the generic toast.
                                JSONArray rowsArr = responseJson.optJSONArray("rows");

                                for (int i = 0; i < rowsArr.length(); i++)
                                {
                                    SpinnerBean spinnerBean = new SpinnerBean();
                                    spinnerBean.setId(rowsArr.optJSONObject(i).optString("id"));
                                    spinnerBean.setName(rowsArr.optJSONObject(i).optString("name"));
                                    dataAlist.add(spinnerBean);
                                }

                                // The categories keep the server's order; only activities are
                                // sorted.
                                showSpinnerDialog("category",dataAlist);

                            }
                            else
                            {
                                MyUtils.showAlertDialog(MVUploadDataScreen.this, message);
                            }
                        }
                        else
                        {
                            Toast.makeText(MVUploadDataScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(MVUploadDataScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                    }

                }
            }, categoryListUrl, encryptedRequest, MVUploadDataScreen.this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            Log.d(TAG,"reqJson == null");
        }

    }

    /**
     * Fetches the activities of categoryId for the stored user type, in language "en", and shows
     * them in the activity dialog. catid, lang and userType are each encrypted, then URL-encoded
     * into the query string.
     */
    private void sendActivityRequest() {

        JSONObject reqJson = null;
        try {
            reqJson = new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String encCategoryId = null;
        String encLanguageCode = null;
        String encUserType = null;
        String encryptedRequest = null;
        try {
            encUserType = Constants.encrypt(pref.getPref("PrefUserType",""));
            encCategoryId = Constants.encrypt(categoryId);
            encryptedRequest = Constants.encrypt(String.valueOf(reqJson));
            encLanguageCode = Constants.encrypt("en");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if(encryptedRequest != null)
        {
            try {
                // Encode URL parameters
                String encodedCatId = URLEncoder.encode(encCategoryId, StandardCharsets.UTF_8.toString());
                String encodedLang = URLEncoder.encode(encLanguageCode, StandardCharsets.UTF_8.toString());
                String encodedUserType = URLEncoder.encode(encUserType, StandardCharsets.UTF_8.toString());

                new RequestAsyncTaskGet(new AsyncCallback() {
                    @Override
                    public void processStart() {

                        // Same reset as a category fetch: the previous activity and its whole form
                        // are dropped before the new list arrives.
                        activityId = "";
                        activityTxt.setText("");

                        dynamicLay.removeAllViews();
                        finalDataAlist.clear();
                        tempFieldId = -1;
                        finalImageData = "";
                        finalFileUriArr = new ArrayList<>();
                        finalFileNameArr = new ArrayList<>();

                        fieldCardView.setVisibility(View.GONE);
                        submitBtn.setVisibility(View.GONE);

                        if(progressDialog == null)
                        {
                            progressDialog = new ProgressDialog(MVUploadDataScreen.this);
                            progressDialog.setMessage(getResources().getString(R.string.loading));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void showNetworkError() {

                        try
                        {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        Toast.makeText(MVUploadDataScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void processFinish(Object result) {

                        try
                        {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        try
                        {
                            String responseStr = (String) result;

                            if(responseStr != null)
                            {
                                String decryptedResponse = Constants.decrypt(responseStr);
                                Log.e(TAG, "decryptedResponse_activitylistlang: " + decryptedResponse);

                                JSONObject responseJson = new JSONObject(decryptedResponse);

                                String statusCode = responseJson.optString("statusCode");
                                String message = responseJson.optString("message");

                                if (statusCode.equalsIgnoreCase("1"))
                                {
                                    ArrayList<SpinnerBean> dataAlist = new ArrayList<>();

                                    JSONArray rowsArr = responseJson.optJSONArray("rows");

                                    for (int i = 0; i < rowsArr.length(); i++)
                                    {
                                        SpinnerBean spinnerBean = new SpinnerBean();
                                        spinnerBean.setId(rowsArr.optJSONObject(i).optString("id"));
                                        spinnerBean.setName(rowsArr.optJSONObject(i).optString("name"));
                                        dataAlist.add(spinnerBean);
                                    }

                                    // Names containing "any other", in any case, sort after all
                                    // the others. Within each group, names sort alphabetically
                                    // ignoring case. Example: "Rally", "Any Other Event",
                                    // "awareness" become "awareness", "Rally", "Any Other Event".
                                    Collections.sort(dataAlist, new Comparator<SpinnerBean>() {
                                        @Override
                                        public int compare(SpinnerBean s1, SpinnerBean s2) {
                                            boolean s1Contains = s1.getName().toLowerCase().contains("any other");
                                            boolean s2Contains = s2.getName().toLowerCase().contains("any other");

                                            if (s1Contains && !s2Contains) {
                                                return 1;
                                            } else if (!s1Contains && s2Contains) {
                                                return -1;
                                            } else {
                                                return s1.getName().compareToIgnoreCase(s2.getName());
                                            }
                                        }
                                    });

                                    showSpinnerDialog("activity",dataAlist);

                                }
                                else
                                {
                                    MyUtils.showAlertDialog(MVUploadDataScreen.this, message);
                                }
                            }
                            else
                            {
                                Toast.makeText(MVUploadDataScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(MVUploadDataScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                        }

                    }
                }, Constants.BASE_URL + "activitylistlang?catid=" + encodedCatId.trim() +
                        "&lang=" + encodedLang + "&userType=" + encodedUserType, encryptedRequest, MVUploadDataScreen.this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (Exception e) {
                // A failure to encode the query parameters is only logged. No request is sent and
                // no message is shown.
                Log.e(TAG, "Error encoding URL parameters", e);
            }
        }
        else
        {
            Log.d(TAG,"reqJson == null");
        }

    }

    /**
     * Shows the category or activity list in a dialog that can be cancelled. screenName sets the
     * heading and decides what a pick changes, and an activity pick also fetches that activity's
     * fields. The field dropdowns use the other overload, which takes a TextView.
     */
    private void showSpinnerDialog(String screenName, ArrayList<SpinnerBean> dataAlist) {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_spinner);
        dialog.setCancelable(true);

        TextView headingTxt = dialog.findViewById(R.id.headingTxt);
        ListView listView = dialog.findViewById(R.id.listView);

        if(screenName.equalsIgnoreCase("category"))
        {
            headingTxt.setText(getString(R.string.select_category));
        }
        else if(screenName.equalsIgnoreCase("activity"))
        {
            headingTxt.setText(getString(R.string.select_activity));
        }

        CustomAdapter customAdapter = new CustomAdapter(dataAlist);
        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picking a category does not clear the activity here. That reset happens when the
                // next list fetch starts, which is already the case when the activity list opens.
                if(screenName.equalsIgnoreCase("category"))
                {
                    categoryTxt.setText(dataAlist.get(position).getName());
                    categoryId = dataAlist.get(position).getId();
                }
                else if(screenName.equalsIgnoreCase("activity"))
                {
                    activityTxt.setText(dataAlist.get(position).getName());
                    activityId = dataAlist.get(position).getId();

                    sendFieldsRequest();

                }

                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Fetches the field definitions of activityId by POSTing encrypted userid, actid and lang
     * values, then builds the form. Each entry of the response's rows.messagemodelUI array gives a
     * field's id, fieldname, datatypeid, validationType, validationValue and its idnamemodelUI
     * options.
     */
    private void sendFieldsRequest() {

        // The old definitions are cleared before the request, so temp_dataList stays empty if the
        // request fails.
        if(temp_dataList != null && !temp_dataList.isEmpty())
        {
            temp_dataList.clear();
        }

        // Dropping the snapshot keeps the answers of an earlier activity from being restored into
        // the new form.
        Constants.reqJson = null;

        JSONObject reqJson = null;
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("userid", Constants.encrypt(pref.getPref("PrefUserId","")));
            requestJson.put("actid", Constants.encrypt(activityId));
            requestJson.put("lang", Constants.encrypt("en"));
            reqJson = requestJson;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(reqJson != null)
        {
            new RequestAsyncTaskPost(new AsyncCallback() {
                @Override
                public void processStart() {

                    if(progressDialog == null)
                    {
                        progressDialog = new ProgressDialog(MVUploadDataScreen.this);
                        progressDialog.setMessage(getResources().getString(R.string.loading));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }

                @Override
                public void showNetworkError() {

                    try
                    {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    Toast.makeText(MVUploadDataScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();

                }

                @Override
                public void processFinish(Object result) {

                    try
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        String responseStr = (String) result;

                        if(responseStr != null)
                        {
                            String decryptedResponse = Constants.decrypt(responseStr);
                            Log.e(TAG, "decryptedResponse_MasterActivity: " + decryptedResponse);

                            JSONObject responseJson = new JSONObject(decryptedResponse);

                            String statusCode = responseJson.optString("statusCode");
                            String message = responseJson.optString("message");

                            if (statusCode.equalsIgnoreCase("1"))
                            {
                                ArrayList<FieldsBean> dataAlist = new ArrayList<>();

                                // A missing rows object or messagemodelUI array throws. The catch
                                // below reports it with the generic toast and builds nothing.
                                JSONArray rowsArr = responseJson.optJSONObject("rows").optJSONArray("messagemodelUI");

                                for (int i = 0; i < rowsArr.length(); i++)
                                {
                                    JSONObject fieldsJson = rowsArr.optJSONObject(i);

                                    FieldsBean fieldsBean = new FieldsBean();
                                    // Missing numbers read as 0 and missing strings as "". A field
                                    // without validationType therefore gets no max-limit check at
                                    // submit.
                                    fieldsBean.setFieldId(fieldsJson.optInt("id"));
                                    fieldsBean.setFieldName(fieldsJson.optString("fieldname"));
                                    fieldsBean.setFieldType(fieldsJson.optInt("datatypeid"));
                                    fieldsBean.setValidationType(fieldsJson.optString("validationType"));
                                    fieldsBean.setValidationValue(fieldsJson.optInt("validationValue"));

                                    ArrayList<SpinnerBean> multiFieldAlist = new ArrayList<>();
                                    ArrayList<SpinnerBean> tempMultiFieldAlist = new ArrayList<>();

                                    JSONArray idnamemodelUI_Arr = fieldsJson.optJSONArray("idnamemodelUI");

                                    // Every field needs an idnamemodelUI array, even an empty one.
                                    // If it is missing, optJSONArray gives null and length()
                                    // throws, which ends the whole build in the catch.
                                    for (int j = 0; j < idnamemodelUI_Arr.length(); j++)
                                    {
                                        JSONObject idnamemodelUI_Json = idnamemodelUI_Arr.optJSONObject(j);

                                        SpinnerBean spinnerBean = new SpinnerBean();
                                        spinnerBean.setId(idnamemodelUI_Json.optString("id"));
                                        spinnerBean.setName(idnamemodelUI_Json.optString("name"));
                                        tempMultiFieldAlist.add(spinnerBean);
                                    }

                                    // Options sort by numeric id, so "9" comes before "10". A pair
                                    // where either id is not a number is compared as strings,
                                    // where "10" would come before "9".
                                    Collections.sort(tempMultiFieldAlist, new Comparator<SpinnerBean>() {
                                        @Override
                                        public int compare(SpinnerBean sb1, SpinnerBean sb2) {
                                            try {
                                                int id1 = Integer.parseInt(sb1.getId());
                                                int id2 = Integer.parseInt(sb2.getId());
                                                return Integer.compare(id1, id2);
                                            } catch (NumberFormatException e) {
                                                return sb1.getId().compareTo(sb2.getId());
                                            }
                                        }
                                    });

                                    multiFieldAlist.addAll(tempMultiFieldAlist);

                                    fieldsBean.setMultiFieldAlist(multiFieldAlist);

                                    dataAlist.add(fieldsBean);
                                }

                                // Fields are built in ascending id order, whatever order the
                                // server sent them in.
                                Collections.sort(dataAlist, new Comparator<FieldsBean>() {
                                    @Override
                                    public int compare(FieldsBean fb1, FieldsBean fb2) {
                                        return Integer.compare(fb1.getFieldId(), fb2.getFieldId());
                                    }
                                });

                                // Keeps every definition, including the conditional fields that
                                // addFields skips, so callNewUI can rebuild with the flags
                                // changed.
                                if(temp_dataList == null)
                                {
                                    temp_dataList = new ArrayList<>();
                                }
                                temp_dataList.addAll(dataAlist);
                                // A new field list starts with field 208 hidden.
                                isAnyOther = false;

                                fieldCardView.setVisibility(View.VISIBLE);
                                submitBtn.setVisibility(View.VISIBLE);

                                // The form, the answers, the pictures and the files are all reset
                                // before building, so nothing from a previous list survives.
                                dynamicLay.removeAllViews();
                                finalDataAlist.clear();
                                tempFieldId = -1;
                                finalImageData = "";
                                finalFileUriArr = new ArrayList<>();
                                finalFileNameArr = new ArrayList<>();

                                // addFields appends beans in this order. The location pairing and
                                // every tempFieldId lookup depend on that order.
                                for (int i = 0; i < dataAlist.size(); i++)
                                {
                                    addFields(dataAlist.get(i));
                                }

                            }
                            else
                            {
                                MyUtils.showAlertDialog(MVUploadDataScreen.this, message);
                            }
                        }
                        else
                        {
                            Toast.makeText(MVUploadDataScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(MVUploadDataScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                    }

                }
            }, Constants.BASE_URL + "masteractivitylistlang_V1", reqJson.toString(), MVUploadDataScreen.this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            Log.d(TAG,"reqJson == null");
        }

    }

    /**
     * Builds one field view by its type. For three conditional fields it builds nothing while
     * their flag is off: field 224 of activity 43 needs isEnter_Details_Hostel_214, field 227 of
     * activity 43 needs isEnter_Name_of_Club_217, and field 208 of activity 44 needs isAnyOther.
     * Each of these is matched by activity id, exact field name and field id together. Types other
     * than 1, 2, 3, 4, 7, 8, 9 and 10 produce no view and no bean.
     */
    private void addFields(FieldsBean fieldsBean) {

        if (activityId.equals("43") &&
                fieldsBean.getFieldName().equals("Enter Details") &&
                fieldsBean.getFieldId() == 224 &&
                !isEnter_Details_Hostel_214) {
            // Skip field 224 until it is enabled
            Log.e(TAG, "addFields:======================= 223");
        } else if(activityId.equals("43") &&
                fieldsBean.getFieldName().equals("Enter Name Of Club") &&
                fieldsBean.getFieldId() == 227 &&
                !isEnter_Name_of_Club_217) {

            Log.e(TAG, "addFields:======================= 226");
        } else if(activityId.equals("44") &&
                fieldsBean.getFieldName().equals("Any Other") &&
                fieldsBean.getFieldId() == 208 &&
                !isAnyOther)
        {
            // Skip field 208 unless "Any Other" is selected
        } else {

            // Type codes pick the builder: 1 numeric, 2 text, 3 dropdown, 4 multi-selection, 7
            // date, 8 picture, 9 location and 10 file.
            if(fieldsBean.getFieldType() == 1)
            {
                addDynamicNumericLayout(fieldsBean);
            }
            else if(fieldsBean.getFieldType() == 2)
            {
                addDynamicTextLayout(fieldsBean);
            }
            else if(fieldsBean.getFieldType() == 3)
            {
                addDynamicDropdownLayout(fieldsBean);
            }
            else if(fieldsBean.getFieldType() == 4)
            {
                addDynamicMultiSelectionLayout(fieldsBean);
            }
            else if(fieldsBean.getFieldType() == 7)
            {
                addDynamicDateLayout(fieldsBean);
            }
            else if(fieldsBean.getFieldType() == 8)
            {
                addDynamicPictureLayout(fieldsBean);
            }
            else if(fieldsBean.getFieldType() == 9)
            {
                addDynamicLocationLayout(fieldsBean);
            }
            else if(fieldsBean.getFieldType() == 10)
            {
                addDynamicUploadFileLayout(fieldsBean);
            }
        }
    }

    /**
     * Builds a numeric input whose EditText is read at submit as a type 1 answer. When a snapshot
     * exists, it is filled with the answer saved under the field's id.
     */
    private void addDynamicNumericLayout(FieldsBean fieldsBean) {

        LayoutInflater inflater = LayoutInflater.from(MVUploadDataScreen.this);
        // Inflated without attaching, so dynamicLay's layout params apply. The view is added only
        // at the end, after the bean and any restored value.
        ViewGroup subView = (ViewGroup) inflater.inflate(R.layout.dynamic_numeric_field, dynamicLay, false);

        TextView labelTxt = subView.findViewById(R.id.labelTxt);
        EditText valueEdit = subView.findViewById(R.id.valueEdit);

        labelTxt.setText(fieldsBean.getFieldName());

        // Copies the definition into the bean that submit, saveData and the tempFieldId lookups
        // read.
        DataBean dataBean = new DataBean();
        dataBean.setId(fieldsBean.getFieldId());
        dataBean.setType(fieldsBean.getFieldType());
        dataBean.setValidationType(fieldsBean.getValidationType());
        dataBean.setValidationValue(fieldsBean.getValidationValue());
        dataBean.setFieldName(fieldsBean.getFieldName());
        dataBean.setView(valueEdit);
        finalDataAlist.add(dataBean);

        // Numeric answers come back from the snapshot in Constants.reqJson after a rebuild, matched
        // by the field's id.
        if (Constants.reqJson != null) {
            try {
                JSONArray detailsArray = Constants.reqJson.optJSONArray("details");

                if (detailsArray != null) {
                    // Every branch below does the same lookup by field id. The named branches also
                    // need the exact label, and every other field falls to the last branch.
                    // getAnswerForMafmid returns "" rather than null, so a missing answer leaves
                    // the field empty.
                    int fieldId = fieldsBean.getFieldId();
                    String fieldName = fieldsBean.getFieldName();

                    // Check if this is one of our target fields
                    if (fieldId == 216 && "No. of Activities Undertaken".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "216");
                        // Set the answer if available, otherwise set empty
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else if (fieldId == 217 && "Number of people reached out".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "217");                    // Set the answer if available, otherwise set empty
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else if (fieldId == 218 && "Number of Committee Trainings held".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "218");                    // Set the answer if available, otherwise set empty
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else if (fieldId == 219 && "Number of 1st year resident students who signed the Anti-Drug Declaration form".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "219");                    // Set the answer if available, otherwise set empty
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else if (fieldId == 220 && "Total no. of residents reached out".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "220");                    // Set the answer if available, otherwise set empty
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else if (fieldId == 222 && "Number of 1st year day scholars who signed the Anti-Drug Declaration form".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "222");                    // Set the answer if available, otherwise set empty
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else if (fieldId == 225 && "Number of people reached out to in the community".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "225");                    // Set the answer if available, otherwise set empty
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else {
                        valueEdit.setText(getAnswerForMafmid(detailsArray, "" + fieldId));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On exception, still ensure we set empty text
                valueEdit.setText("");
            }
        }

        dynamicLay.addView(subView);

    }

    /**
     * Builds a text input whose EditText is read at submit as a type 2 answer. It is restored from
     * the snapshot the same way as a numeric field.
     */
    private void addDynamicTextLayout(FieldsBean fieldsBean) {

        LayoutInflater inflater = LayoutInflater.from(MVUploadDataScreen.this);
        ViewGroup subView = (ViewGroup) inflater.inflate(R.layout.dynamic_text_field, dynamicLay, false);

        TextView labelTxt = subView.findViewById(R.id.labelTxt);
        EditText valueEdit = subView.findViewById(R.id.valueEdit);

        labelTxt.setText(fieldsBean.getFieldName());

        DataBean dataBean = new DataBean();
        dataBean.setId(fieldsBean.getFieldId());
        dataBean.setType(fieldsBean.getFieldType());
        dataBean.setValidationType(fieldsBean.getValidationType());
        dataBean.setValidationValue(fieldsBean.getValidationValue());
        dataBean.setFieldName(fieldsBean.getFieldName());
        dataBean.setView(valueEdit);
        finalDataAlist.add(dataBean);

        // Field 206 of activity 44 is filled with a fixed text on every build. After a rebuild the
        // snapshot below puts back what the field held.
        if(activityId.equals("44") && fieldsBean.getFieldName().equals("Event/Day Celebrated") && fieldsBean.getFieldId() == 206){

            // Without a snapshot this fixed text stays. With one, the lookup below overwrites it,
            // so a value the user cleared before a rebuild comes back empty.
            valueEdit.setText("International Day Against Drug Abuse and Illicit Trafficking Day");

        }
        // Text answers are restored the same way, including those of the conditional fields 224
        // and 227.
        if (Constants.reqJson != null) {
            try {
                JSONArray detailsArray = Constants.reqJson.optJSONArray("details");

                if (detailsArray != null) {
                    // As for numeric fields, all branches look the answer up by field id, and a
                    // missing answer gives an empty field.
                    int fieldId = fieldsBean.getFieldId();
                    String fieldName = fieldsBean.getFieldName();

                    // Check if this is one of our target fields
                    if (fieldId == 198 && "Name of the Institution".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "198");
                        // Set the answer if available, otherwise set empty
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else if (fieldId == 199 && "Academic Year".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "199");
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else if (fieldId == 200 && "Name of the Nodal Officer of the Anti-Drug Committee".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "200");
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else if (fieldId == 201 && "Designation of the Nodal Officer of the Anti-Drug Committee".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "201");
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else if (fieldId == 202 && "Email-ID of the Nodal Officer of the Anti-Drug Committee".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "202");
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else if (fieldId == 205 && "Remarks/Comments".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "205");
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else if (fieldId == 224 && "Enter Details".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "224");
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else if (fieldId == 227 && "Enter Name Of Club".equals(fieldName)) {
                        String answer = getAnswerForMafmid(detailsArray, "227");
                        valueEdit.setText(answer != null ? answer : "");
                    }
                    else {
                        valueEdit.setText(getAnswerForMafmid(detailsArray, "" + fieldId));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On exception, still ensure we set empty text
                valueEdit.setText("");
            }
        }
        dynamicLay.addView(subView);

    }

    /**
     * Builds a date field whose TextView shows the picked date. A tap opens DatePickerFragment,
     * seeded with the text currently shown.
     */
    private void addDynamicDateLayout(FieldsBean fieldsBean) {

        LayoutInflater inflater = LayoutInflater.from(MVUploadDataScreen.this);
        ViewGroup subView = (ViewGroup) inflater.inflate(R.layout.dynamic_date_field, dynamicLay, false);

        TextView labelTxt = subView.findViewById(R.id.labelTxt);
        TextView dateTxt = subView.findViewById(R.id.dateTxt);
        LinearLayout dateLay = subView.findViewById(R.id.dateLay);

        labelTxt.setText(fieldsBean.getFieldName());

        DataBean dataBean = new DataBean();
        dataBean.setId(fieldsBean.getFieldId());
        dataBean.setType(fieldsBean.getFieldType());
        dataBean.setValidationType(fieldsBean.getValidationType());
        dataBean.setValidationValue(fieldsBean.getValidationValue());
        dataBean.setFieldName(fieldsBean.getFieldName());
        dataBean.setView(dateTxt);
        finalDataAlist.add(dataBean);

        // After a rebuild the date comes back from the snapshot.
        if (Constants.reqJson != null) {
            dateTxt.setText(getAnswerForMafmid(Constants.reqJson.optJSONArray("details"), "" + fieldsBean.getFieldId()));
        }

        dateLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // tempFieldId must point at this field before the picker opens, because onDatePick
                // finds its target through it.
                tempFieldId = fieldsBean.getFieldId();

                DatePickerFragment datePicker = DatePickerFragment.newInstance(
                        dateTxt.getText().toString(),MVUploadDataScreen.this);
                datePicker.show(getSupportFragmentManager(), "datePicker");

            }
        });

        dynamicLay.addView(subView);

    }

    /**
     * Builds a dropdown whose TextView shows the chosen name and keeps the chosen option id as its
     * tag; submit sends the tag. The builder then puts back an earlier choice, and a tap opens the
     * option dialog.
     */
    private void addDynamicDropdownLayout(FieldsBean fieldsBean) {

        LayoutInflater inflater = LayoutInflater.from(MVUploadDataScreen.this);
        ViewGroup subView = (ViewGroup) inflater.inflate(R.layout.dynamic_dropdown_field, dynamicLay, false);

        TextView labelTxt = subView.findViewById(R.id.labelTxt);
        TextView dropdownTxt = subView.findViewById(R.id.dropdownTxt);
        LinearLayout dropdownLay = subView.findViewById(R.id.dropdownLay);

        labelTxt.setText(fieldsBean.getFieldName());

        DataBean dataBean = new DataBean();
        dataBean.setId(fieldsBean.getFieldId());
        dataBean.setType(fieldsBean.getFieldType());
        dataBean.setValidationType(fieldsBean.getValidationType());
        dataBean.setValidationValue(fieldsBean.getValidationValue());
        dataBean.setFieldName(fieldsBean.getFieldName());
        dataBean.setView(dropdownTxt);
        finalDataAlist.add(dataBean);

        // Check activityId and set tempSelectedValue/Tag immediately if applicable
        if ("43".equals(activityId)) {
            // Yes/No only for activityId 43
            if (fieldsBean.getFieldId() == 223 && tempSelectedValue_223 != null && !tempSelectedValue_223.isEmpty()) {
                // For field 223 a remembered pick wins over the snapshot. Fields 226, 215 and 221
                // below work the same way with their own variables.
                dropdownTxt.setText(tempSelectedValue_223);
                dropdownTxt.setTag(tempSelectedTag_223);
            }
            else if(fieldsBean.getFieldId() == 226 && tempSelectedValue_226 != null && !tempSelectedValue_226.isEmpty()){
                dropdownTxt.setText(tempSelectedValue_226);
                dropdownTxt.setTag(tempSelectedTag_226);
            }
            else if(fieldsBean.getFieldId() == 215 && tempSelectedValue_104 != null && !tempSelectedValue_104.isEmpty()){
                dropdownTxt.setText(tempSelectedValue_104);
                dropdownTxt.setTag(tempSelectedTag_104);
            }
            else if(fieldsBean.getFieldId() == 221 && tempSelectedValue_106 != null && !tempSelectedValue_106.isEmpty()){
                dropdownTxt.setText(tempSelectedValue_106);
                dropdownTxt.setTag(tempSelectedTag_106);
            }
            else {
                // Other activity 43 dropdowns get their choice back from the snapshot.
                restoreDropdown(fieldsBean, dropdownTxt);
            }
        } else if ("44".equals(activityId)) {
            // Any Other only for activityId 44: each dropdown gets back its own choice
            restoreDropdown(fieldsBean, dropdownTxt);
        }

        // Dropdowns of activities other than 43 and 44 restore nothing. A tap opens the option
        // dialog, and some picks there rebuild the whole form.
        dropdownLay.setOnClickListener(view -> {
            showSpinnerDialog(fieldsBean.getMultiFieldAlist(), dropdownTxt);
        });

        dynamicLay.addView(subView);

    }

    /**
     * Builds a location field: TextViews for latitude and longitude, each with its own bean under
     * the same field id, and a button that fetches the current location into them.
     */
    private void addDynamicLocationLayout(FieldsBean fieldsBean) {

        LayoutInflater inflater = LayoutInflater.from(MVUploadDataScreen.this);
        ViewGroup subView = (ViewGroup) inflater.inflate(R.layout.dynamic_location_field, dynamicLay, false);

        TextView labelTxt = subView.findViewById(R.id.labelTxt);
        TextView latitudeTxt = subView.findViewById(R.id.latitudeTxt);
        TextView longitudeTxt = subView.findViewById(R.id.longitudeTxt);
        Button locationBtn = subView.findViewById(R.id.locationBtn);

        labelTxt.setText(fieldsBean.getFieldName());

        // The latitude bean must be added before the longitude bean, because updateLocationTxt and
        // the submit pairing both treat the first match as latitude.
        DataBean dataBean = new DataBean();
        dataBean.setId(fieldsBean.getFieldId());
        dataBean.setType(fieldsBean.getFieldType());
        dataBean.setValidationType(fieldsBean.getValidationType());
        dataBean.setValidationValue(fieldsBean.getValidationValue());
        dataBean.setFieldName(fieldsBean.getFieldName());
        dataBean.setView(latitudeTxt);
        finalDataAlist.add(dataBean);

        DataBean dataBean2 = new DataBean();
        dataBean2.setId(fieldsBean.getFieldId());
        dataBean2.setType(fieldsBean.getFieldType());
        dataBean2.setValidationType(fieldsBean.getValidationType());
        dataBean2.setValidationValue(fieldsBean.getValidationValue());
        dataBean2.setFieldName(fieldsBean.getFieldName());
        dataBean2.setView(longitudeTxt);
        finalDataAlist.add(dataBean2);

        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // tempFieldId tells updateLocationTxt which pair to fill. The location may arrive
                // later, from the update callback.
                tempFieldId = fieldsBean.getFieldId();
                getLocation();

            }
        });

        if (Constants.reqJson != null) {
            try {
                // Deep clone the reqJson
                JSONObject clonedReqJson = new JSONObject(Constants.reqJson.toString());

                // getJSONArray throws when details is missing, and the catch then empties both
                // coordinates.
                JSONArray detailsArray = clonedReqJson.getJSONArray("details");

                // Any location field, such as field 204 of activity 43, gets back its saved pair
                if (detailsArray.length() > 0) {

                    boolean foundGeoCoordinates = false;

                    // Search for the field's mafmid in the details array
                    for (int i = 0; i < detailsArray.length(); i++) {
                        JSONObject detailObj = detailsArray.getJSONObject(i);
                        String currentMafmid = detailObj.optString("mafmid");

                        if (("" + fieldsBean.getFieldId()).equals(currentMafmid)) {
                            String answer = detailObj.optString("answer");
                            // The saved answer has the form "lat,long"; for example "28.61,77.2"
                            // fills in 28.61 and 77.2. If it splits into fewer than two parts, or
                            // the field has no entry, both coordinates are emptied.
                            String[] coords = answer.split(",");

                            if (coords.length >= 2) {
                                latitudeTxt.setText(coords[0].trim());
                                longitudeTxt.setText(coords[1].trim());
                                foundGeoCoordinates = true;
                            }
                            break;
                        }
                    }

                    // Always set empty strings if no data found
                    if (!foundGeoCoordinates) {
                        latitudeTxt.setText("");
                        longitudeTxt.setText("");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Ensure fields are empty on exception
                latitudeTxt.setText("");
                longitudeTxt.setText("");
            }
        }

        dynamicLay.addView(subView);

    }

    /**
     * Builds a picture field: a container for thumbnails and a button that opens the camera or
     * gallery chooser. The container is the bean's view, which lets addDynamicPictureItem find it
     * through tempFieldId.
     */
    private void addDynamicPictureLayout(FieldsBean fieldsBean) {

        LayoutInflater inflater = LayoutInflater.from(MVUploadDataScreen.this);
        ViewGroup subView = (ViewGroup) inflater.inflate(R.layout.dynamic_picture_field, dynamicLay, false);

        TextView labelTxt = subView.findViewById(R.id.labelTxt);
        Button uploadBtn = subView.findViewById(R.id.uploadBtn);
        ViewGroup dynamicPictureLay = subView.findViewById(R.id.dynamicPictureLay);
        dynamicPictureLay.removeAllViews();

        labelTxt.setText(fieldsBean.getFieldName());

        DataBean dataBean = new DataBean();
        dataBean.setId(fieldsBean.getFieldId());
        dataBean.setType(fieldsBean.getFieldType());
        dataBean.setValidationType(fieldsBean.getValidationType());
        dataBean.setValidationValue(fieldsBean.getValidationValue());
        dataBean.setFieldName(fieldsBean.getFieldName());
        dataBean.setView(dynamicPictureLay);
        finalDataAlist.add(dataBean);

        if (Constants.reqJson != null) {
            try {
                // Deep clone the reqJson
                JSONObject clonedReqJson = new JSONObject(Constants.reqJson.toString());

                JSONArray detailsArray = clonedReqJson.getJSONArray("details");

                // Any picture field, such as field 203 of activity 43, gets back its pictures
                if (detailsArray.length() > 0) {

                    String answer = null;

                    // Search for the field's mafmid in the details array
                    for (int i = 0; i < detailsArray.length(); i++) {
                        JSONObject detailObj = detailsArray.getJSONObject(i);
                        String currentMafmid = detailObj.optString("mafmid");

                        if (("" + fieldsBean.getFieldId()).equals(currentMafmid)) {
                            answer = detailObj.optString("answer");
                            break;
                        }
                    }

                    // Restoring also sets tempFieldId, so addDynamicPictureItem below finds this
                    // field's layout. It also puts the images back into the field's answer list,
                    // so they survive the next snapshot and the submit, and into finalImageData.
                    tempFieldId = fieldsBean.getFieldId();

                    if (answer != null && !answer.isEmpty()) {
                        // Joined the same way as a new capture: an existing "A" plus a restored
                        // "B,C" gives "A,B,C".
                        finalImageData = finalImageData.isEmpty() ? answer : finalImageData + "," + answer;
                        String[] imageStringsArray = answer.split(",");
                        dataBean.getAnswerAlist().addAll(Arrays.asList(imageStringsArray));

                        dynamicPictureLay.removeAllViews();

                        for (String base64String : imageStringsArray) {
                            String trimmedBase64String = base64String.trim();
                            // Bytes that BitmapFactory cannot read give null, and that picture is
                            // skipped. Text that is not valid base64 throws instead, and the catch
                            // removes all thumbnails while the strings stay in the answer list.
                            byte[] decodedBytes = Base64.decode(trimmedBase64String, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

                            if (bitmap != null) {
                                addDynamicPictureItem(bitmap);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clear the layout on exception
                if (dynamicPictureLay != null) {
                    dynamicPictureLay.removeAllViews();
                }
            }
        }

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tempFieldId sends the coming picture to this field's answer list and thumbnail
                // container.
                tempFieldId = fieldsBean.getFieldId();
                createChooserDialog();
            }
        });

        dynamicLay.addView(subView);

    }

    /**
     * Builds a multi-selection field with one checkbox per option. No bean is added here; ticking
     * a box creates or updates the field's bean in addCheckBoxLayout.
     */
    private void addDynamicMultiSelectionLayout(FieldsBean fieldsBean) {

        LayoutInflater inflater = LayoutInflater.from(MVUploadDataScreen.this);
        ViewGroup subView = (ViewGroup) inflater.inflate(R.layout.dynamic_multi_selection_field, dynamicLay, false);

        TextView labelTxt = subView.findViewById(R.id.labelTxt);
        ViewGroup dynamicCheckBoxLay = subView.findViewById(R.id.dynamicCheckBoxLay);
        dynamicCheckBoxLay.removeAllViews();

        labelTxt.setText(fieldsBean.getFieldName());

        for (int i = 0; i < fieldsBean.getMultiFieldAlist().size(); i++)
        {
            addCheckBoxLayout(dynamicCheckBoxLay, fieldsBean.getMultiFieldAlist().get(i),
                    fieldsBean.getFieldId(),fieldsBean.getFieldType());
        }

        // After a rebuild the options saved in the snapshot are ticked again, which also puts
        // their answer bean back.
        if (Constants.reqJson != null) {
            // Ticks are matched by option id against the saved answer split on commas, so "3,5"
            // ticks the boxes tagged 3 and 5. The new bean's list follows the box order, not the
            // saved order.
            List<String> ticked = Arrays.asList(getAnswerForMafmid(Constants.reqJson.optJSONArray("details"), "" + fieldsBean.getFieldId()).split(","));
            for (int i = 0; i < dynamicCheckBoxLay.getChildCount(); i++) {
                CheckBox checkBox = dynamicCheckBoxLay.getChildAt(i).findViewById(R.id.checkBox1);
                checkBox.setChecked(ticked.contains(checkBox.getTag()));
            }
        }

        dynamicLay.addView(subView);

    }

    /**
     * Builds a file field with a container for file names and a button that opens the image, audio
     * or video chooser.
     */
    private void addDynamicUploadFileLayout(FieldsBean fieldsBean) {

        LayoutInflater inflater = LayoutInflater.from(MVUploadDataScreen.this);
        ViewGroup subView = (ViewGroup) inflater.inflate(R.layout.dynamic_file_field, dynamicLay, false);

        TextView labelTxt = subView.findViewById(R.id.labelTxt);
        Button uploadBtn = subView.findViewById(R.id.uploadBtn);
        ViewGroup dynamicFileLay = subView.findViewById(R.id.dynamicFileLay);
        dynamicFileLay.removeAllViews();

        labelTxt.setText(fieldsBean.getFieldName());

        DataBean dataBean = new DataBean();
        dataBean.setId(fieldsBean.getFieldId());
        dataBean.setType(fieldsBean.getFieldType());
        dataBean.setValidationType(fieldsBean.getValidationType());
        dataBean.setValidationValue(fieldsBean.getValidationValue());
        dataBean.setFieldName(fieldsBean.getFieldName());
        dataBean.setView(dynamicFileLay);
        finalDataAlist.add(dataBean);

        // Files picked before a rebuild are still attached; their names are shown again under
        // this field, which tempFieldId points addDynamicNameItem at.
        for (String fileName : finalFileNameArr) {
            // The file names are held for the whole screen, so every file field shows every file
            // picked so far.
            tempFieldId = fieldsBean.getFieldId();
            addDynamicNameItem(fileName);
        }

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // tempFieldId sends the picked file's name to this field's container.
                tempFieldId = fieldsBean.getFieldId();
                createFileChooserDialog();

            }
        });

        dynamicLay.addView(subView);

    }

    /**
     * Adds one checkbox whose tag is the option id. Its listener keeps one bean per
     * multi-selection field in finalDataAlist, holding the ticked ids. Ticking 3 then 5 gives [3,
     * 5]; unticking 3 leaves [5]; unticking 5 removes the bean, so the field sends nothing.
     */
    private void addCheckBoxLayout(ViewGroup viewGroup, SpinnerBean spinnerBean, int fieldId, int fieldType) {

        LayoutInflater inflater = LayoutInflater.from(MVUploadDataScreen.this);
        ViewGroup subView = (ViewGroup) inflater.inflate(R.layout.dynamic_checkbox_item, viewGroup, false);

        CheckBox checkBox1 = subView.findViewById(R.id.checkBox1);
        checkBox1.setText(spinnerBean.getName());
        checkBox1.setTag(spinnerBean.getId());

        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                Log.d(TAG,"checkbox..........."+spinnerBean.getName()+"......."+isChecked);

                if(isChecked)
                {
                    boolean isFieldIdExists = false;
                    int tempIndex = 0;
                    // The first bean with this field id is the field's answer bean, if one exists
                    // yet.
                    for (int i = 0; i < finalDataAlist.size(); i++)
                    {
                        if(finalDataAlist.get(i).getId() == fieldId)
                        {
                            isFieldIdExists = true;
                            tempIndex = i;
                            break;
                        }
                    }

                    if(!isFieldIdExists)
                    {
                        ArrayList<String> temp_answerAlist = new ArrayList<>();
                        temp_answerAlist.add((String) checkBox1.getTag());

                        DataBean dataBean = new DataBean();
                        dataBean.setId(fieldId);
                        dataBean.setType(fieldType);
                        dataBean.setAnswerAlist(temp_answerAlist);
                        finalDataAlist.add(dataBean);
                    }
                    else
                    {
                        // The same list is moved into a fresh bean at the end of finalDataAlist.
                        // The field's entry therefore moves after all the others in the submitted
                        // order.
                        ArrayList<String> temp_answerAlist = finalDataAlist.get(tempIndex).getAnswerAlist();
                        temp_answerAlist.add((String) checkBox1.getTag());

                        DataBean dataBean = new DataBean();
                        dataBean.setId(fieldId);
                        dataBean.setType(fieldType);
                        dataBean.setAnswerAlist(temp_answerAlist);
                        finalDataAlist.remove(tempIndex);
                        finalDataAlist.add(dataBean);
                    }
                }
                else
                {
                    int tempIndex = 0;
                    for (int i = 0; i < finalDataAlist.size(); i++)
                    {
                        if(finalDataAlist.get(i).getId() == fieldId)
                        {
                            tempIndex = i;
                            break;
                        }
                    }

                    ArrayList<String> temp_answerAlist = finalDataAlist.get(tempIndex).getAnswerAlist();
                    temp_answerAlist.remove(checkBox1.getTag());

                    DataBean dataBean = new DataBean();
                    dataBean.setId(fieldId);
                    dataBean.setType(fieldType);
                    dataBean.setAnswerAlist(temp_answerAlist);
                    // A list emptied by unticking is not put back, so the field counts as
                    // unanswered.
                    finalDataAlist.remove(tempIndex);
                    if(temp_answerAlist.size() > 0)
                    {
                        finalDataAlist.add(dataBean);
                    }
                }

            }
        });

        viewGroup.addView(subView);

    }

    /**
     * Shows a field's options in a dialog. A pick sets the dropdown's text to the option name and
     * its tag to the option id. In activities 43 and 44 some picks also change the show flags,
     * remember the pick, and rebuild the whole form through saveData and then callNewUI.
     */
    private void showSpinnerDialog(ArrayList<SpinnerBean> spinnerAlist, TextView dropdownTxt) {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_spinner);
        dialog.setCancelable(true);

        TextView headingTxt = dialog.findViewById(R.id.headingTxt);
        ListView listView = dialog.findViewById(R.id.listView);

        headingTxt.setText(getString(R.string.please_select));

        CustomAdapter customAdapter = new CustomAdapter(spinnerAlist);
        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // These are set before the rebuild below, so saveData records this choice from the
                // tag. The rebuilt dropdown then gets the choice back from the remembered pick or
                // the snapshot.
                dropdownTxt.setText(spinnerAlist.get(position).getName());
                dropdownTxt.setTag(spinnerAlist.get(position).getId());

                if(spinnerAlist.get(position).getName().equals("Any Other"))
                {
                    Log.e(TAG, "onClick: "+spinnerAlist.get(position).getName() );
                }

                // Activity 43 options are matched by exact name and id. Picks 104/105 and 106/107
                // only set isEnter_Details_Hostel_214 and remember the pick, so field 224 changes
                // on the next rebuild. Picks 108/109 and 110/111 rebuild at once.
                if (activityId.equals("43") &&
                        spinnerAlist.get(position).getName().equals("Yes") &&
                        spinnerAlist.get(position).getId().equals("104")) {

                    isEnter_Details_Hostel_214 = true;
                    tempSelectedValue_104 = spinnerAlist.get(position).getName();
                    tempSelectedTag_104 = spinnerAlist.get(position).getId();

                } else if (activityId.equals("43") &&
                        spinnerAlist.get(position).getName().equals("No") &&
                        spinnerAlist.get(position).getId().equals("105")) {

                    isEnter_Details_Hostel_214 = false;
                    tempSelectedValue_104 = spinnerAlist.get(position).getName();
                    tempSelectedTag_104 = spinnerAlist.get(position).getId();

                } else if (activityId.equals("43") &&
                        spinnerAlist.get(position).getName().equals("Yes") &&
                        spinnerAlist.get(position).getId().equals("106")) {

                    isEnter_Details_Hostel_214 = true;
                    tempSelectedValue_106 = spinnerAlist.get(position).getName();
                    tempSelectedTag_106 = spinnerAlist.get(position).getId();

                } else if (activityId.equals("43") &&
                        spinnerAlist.get(position).getName().equals("No") &&
                        spinnerAlist.get(position).getId().equals("107")) {

                    isEnter_Details_Hostel_214 = false;
                    tempSelectedValue_106 = spinnerAlist.get(position).getName();
                    tempSelectedTag_106 = spinnerAlist.get(position).getId();

                } else if (activityId.equals("43") &&
                        spinnerAlist.get(position).getName().equals("Yes") &&
                        spinnerAlist.get(position).getId().equals("108")) {

                    isEnter_Details_Hostel_214 = true;
                    tempSelectedValue_223 = spinnerAlist.get(position).getName();
                    tempSelectedTag_223 = spinnerAlist.get(position).getId();

                    // saveData must run before callNewUI. The rebuild clears every view, and the
                    // snapshot is the only copy of the answers entered so far.
                    saveData();
                    callNewUI();

                } else if (activityId.equals("43") &&
                        spinnerAlist.get(position).getName().equals("No") &&
                        spinnerAlist.get(position).getId().equals("109")) {

                    isEnter_Details_Hostel_214 = false;
                    tempSelectedValue_223 = spinnerAlist.get(position).getName();
                    tempSelectedTag_223 = spinnerAlist.get(position).getId();

                    saveData();
                    callNewUI();

                } else if (activityId.equals("43") &&
                        spinnerAlist.get(position).getName().equals("Yes") &&
                        spinnerAlist.get(position).getId().equals("110")) {

                    isEnter_Name_of_Club_217 = true;
                    tempSelectedValue_226 = spinnerAlist.get(position).getName();
                    tempSelectedTag_226 = spinnerAlist.get(position).getId();

                    saveData();
                    callNewUI();

                } else if (activityId.equals("43") &&
                        spinnerAlist.get(position).getName().equals("No") &&
                        spinnerAlist.get(position).getId().equals("111")) {

                    isEnter_Name_of_Club_217 = false;
                    tempSelectedValue_226 = spinnerAlist.get(position).getName();
                    tempSelectedTag_226 = spinnerAlist.get(position).getId();

                    saveData();
                    callNewUI();

                } else if (activityId.equals("44") && spinnerAlist.get(position).getName().equals("Any Other")) {

                    // Activity 44 saves the answers as activity 43 does, so that they all come
                    // back in the rebuilt form.
                    isAnyOther = true;
                    tempSelectedValue = spinnerAlist.get(position).getName();
                    tempSelectedTag = spinnerAlist.get(position).getId();

                    saveData();
                    callNewUI();

                } else if (activityId.equals("44") && !spinnerAlist.get(position).getName().equals("Any Other")) {

                    isAnyOther = false;
                    tempSelectedValue = spinnerAlist.get(position).getName();
                    tempSelectedTag = spinnerAlist.get(position).getId();

                    saveData();
                    callNewUI();

                } else {

                    // Picks in other activities, or unmatched picks in activity 43, clear
                    // isAnyOther without a rebuild.
                    isAnyOther = false;
                }

                dialog.dismiss();

                Log.e(TAG, "onClick: "+spinnerAlist.get(position).getName() );

            }
        });

        dialog.show();

    }

    /**
     * Writes the picked date into the first bean whose id is tempFieldId, which is the date field
     * that opened the picker.
     */
    @Override
    public void onDatePick(String date, String day) {

        Log.d(TAG,"onDatePick............"+date);

        for (int i = 0; i < finalDataAlist.size(); i++)
        {
            if(finalDataAlist.get(i).getId() == tempFieldId)
            {
                ((TextView)finalDataAlist.get(i).getView()).setText(date);
                break;
            }
        }

    }

    /**
     * Lists the SpinnerBean names for both dialog kinds. The click handlers index their own list
     * by position rather than going through getItem.
     */
    private class CustomAdapter extends BaseAdapter {

        ArrayList<SpinnerBean> dataAlist;

        public CustomAdapter(ArrayList<SpinnerBean> dataAlist) {
            this.dataAlist = dataAlist;
        }

        @Override
        public int getCount() {
            return dataAlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are recycled: a row is inflated only when none is passed in. Its ViewHolder is
            // kept in the tag, so the label is found without another lookup.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.custom_spinner_list_item, null);

                holder = new ViewHolder();
                holder.labelTxt = convertView.findViewById(R.id.labelTxt);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.labelTxt.setText(dataAlist.get(position).getName());

            return convertView;
        }

        private class ViewHolder {
            private TextView labelTxt;
        }
    }

    /**
     * Puts back into dropdownTxt the option that the snapshot in Constants.reqJson holds under the
     * field's id. Without a snapshot, or with no option saved, the dropdown stays empty.
     */
    private void restoreDropdown(FieldsBean fieldsBean, TextView dropdownTxt) {
        if (Constants.reqJson != null) {
            String answer = getAnswerForMafmid(Constants.reqJson.optJSONArray("details"), "" + fieldsBean.getFieldId());
            for (SpinnerBean option : fieldsBean.getMultiFieldAlist()) {
                // Matches by option id, because the snapshot holds the tag, not the name.
                if (option.getId().equals(answer)) {
                    dropdownTxt.setText(option.getName());
                    dropdownTxt.setTag(option.getId());
                }
            }
        }
    }

    /**
     * Returns the answer of the first details entry whose mafmid equals targetMafmid. It returns
     * "" when no entry matches or the matching entry has no answer key. A null detailsArray
     * throws, so callers pass the details array of a snapshot built by saveData.
     */
    private String getAnswerForMafmid(JSONArray detailsArray, String targetMafmid) {
        for (int i = 0; i < detailsArray.length(); i++) {
            JSONObject detailObj = detailsArray.optJSONObject(i);
            if (detailObj != null) {
                String currentMafmid = detailObj.optString("mafmid");
                if (targetMafmid.equals(currentMafmid)) {
                    // MAFMID matches, return the answer value
                    return detailObj.optString("answer");
                }
            }
        }
        // MAFMID not found, return empty string
        return "";
    }

    /**
     * Snapshots every answer in the same details format that submit builds, but without
     * validation, and stores it in the static Constants.reqJson. The addDynamic* builders restore
     * from it after callNewUI. Empty fields are saved too, so a field that was empty comes back
     * empty.
     */
    private void saveData(){

        try {
            JSONObject job = new JSONObject();
            JSONArray detailsArr = new JSONArray();

            String temp_lat_long = "";
            for (int i = 0; i < finalDataAlist.size(); i++) {
                if (finalDataAlist.get(i).getType() == 1 || finalDataAlist.get(i).getType() == 2) {
                    JSONObject details = new JSONObject();
                    details.put("actid", activityId);
                    details.put("adid", 0);
                    details.put("userId", pref.getPref("PrefUserId", ""));
                    details.put("createdBy", pref.getPref("PrefUserId", ""));
                    details.put("mafmid", "" + finalDataAlist.get(i).getId());
                    details.put("answer", ((EditText) finalDataAlist.get(i).getView()).getText().toString().trim());
                    details.put("dataType", "");
                    detailsArr.put(details);
                } else if (finalDataAlist.get(i).getType() == 3) {
                    JSONObject details = new JSONObject();
                    details.put("actid", activityId);
                    details.put("adid", 0);
                    details.put("userId", pref.getPref("PrefUserId", ""));
                    details.put("createdBy", pref.getPref("PrefUserId", ""));
                    details.put("mafmid", "" + finalDataAlist.get(i).getId());
                    details.put("answer", ((TextView) finalDataAlist.get(i).getView()).getTag());
                    details.put("dataType", "");
                    detailsArr.put(details);
                } else if (finalDataAlist.get(i).getType() == 4) {
                    ArrayList<String> answerAlist = finalDataAlist.get(i).getAnswerAlist();
                    String answerStr = "";
                    for (int j = 0; j < answerAlist.size(); j++) {
                        if (answerStr.equalsIgnoreCase("")) {
                            answerStr = answerAlist.get(j);
                        } else {
                            answerStr = answerStr + "," + answerAlist.get(j);
                        }
                    }

                    JSONObject details = new JSONObject();
                    details.put("actid", activityId);
                    details.put("adid", 0);
                    details.put("userId", pref.getPref("PrefUserId", ""));
                    details.put("createdBy", pref.getPref("PrefUserId", ""));
                    details.put("mafmid", "" + finalDataAlist.get(i).getId());
                    details.put("answer", answerStr);
                    details.put("dataType", "");
                    detailsArr.put(details);
                } else if (finalDataAlist.get(i).getType() == 7) {
                    JSONObject details = new JSONObject();
                    details.put("actid", activityId);
                    details.put("adid", 0);
                    details.put("userId", pref.getPref("PrefUserId", ""));
                    details.put("createdBy", pref.getPref("PrefUserId", ""));
                    details.put("mafmid", "" + finalDataAlist.get(i).getId());
                    details.put("answer", ((TextView) finalDataAlist.get(i).getView()).getText().toString().trim());
                    details.put("dataType", "");
                    detailsArr.put(details);
                } else if (finalDataAlist.get(i).getType() == 8) {
                    JSONObject details = new JSONObject();
                    details.put("actid", activityId);
                    details.put("adid", 0);
                    details.put("userId", pref.getPref("PrefUserId", ""));
                    details.put("createdBy", pref.getPref("PrefUserId", ""));
                    details.put("mafmid", "" + finalDataAlist.get(i).getId());
                    details.put("answer", TextUtils.join(",", finalDataAlist.get(i).getAnswerAlist()));
                    details.put("dataType", "base64");
                    detailsArr.put(details);
                } else if (finalDataAlist.get(i).getType() == 9) {
                    // As at submit, the two beans of a location field are paired into one
                    // "lat,long" entry.
                    if (temp_lat_long.equalsIgnoreCase("")) {
                        temp_lat_long = ((TextView) finalDataAlist.get(i).getView()).getText().toString().trim();
                    } else {
                        temp_lat_long = temp_lat_long + "," + ((TextView) finalDataAlist.get(i).getView()).getText().toString().trim();

                        JSONObject details = new JSONObject();
                        details.put("actid", activityId);
                        details.put("adid", 0);
                        details.put("userId", pref.getPref("PrefUserId", ""));
                        details.put("createdBy", pref.getPref("PrefUserId", ""));
                        details.put("mafmid", "" + finalDataAlist.get(i).getId());
                        details.put("answer", temp_lat_long);
                        details.put("dataType", "");
                        detailsArr.put(details);
                        temp_lat_long = "";
                    }
                }
            }

            job.put("details", detailsArr);

            // The snapshot lives in a static field, so it outlives the rebuild and stays until
            // sendFieldsRequest clears it.
            Constants.reqJson = job;

            Log.d(TAG, "job.............." + job.toString());
            Log.d(TAG, "Constants.reqJson.............." + Constants.reqJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the form from temp_dataList with the current show flags. Picked files stay attached
     * and their names are shown again. Pictures and all other answers return through the
     * Constants.reqJson restore in the addDynamic* methods.
     */
    private void callNewUI() {
        fieldCardView.setVisibility(View.VISIBLE);
        submitBtn.setVisibility(View.VISIBLE);

        // Clear existing views and data
        dynamicLay.removeAllViews();
        // finalImageData is emptied here and refilled as each picture field is restored. The file
        // lists are kept.
        finalDataAlist.clear();
        tempFieldId = -1;
        finalImageData = "";

        // Recreate UI elements from temp_dataList
        for (int i = 0; i < temp_dataList.size(); i++) {
            addFields(temp_dataList.get(i));
        }
    }

    /**
     * Asks GpsUtils to turn GPS on. If GPS is on and a location permission is held, it reads the
     * last known location into the fields of tempFieldId. When there is no last location, it
     * starts updates whose callback fills the fields and then stops itself.
     */
    public void getLocation() {
        GpsUtils gpsUtils = new GpsUtils(this);
        gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean enabled) {
                isGPS = enabled;
            }
        });

        // While GPS is off the press ends here. A successful GPS_REQUEST result in
        // onActivityResult calls getLocation again.
        if (!isGPS) {
            Toast.makeText(this, "Please turn on GPS", Toast.LENGTH_SHORT).show();
            return;
        }

        // Either location permission is enough. Without both, they are requested with code 1000,
        // and the result handler fetches the location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);
            return;
        }

        // A cached location is used straight away; when there is none, the update request set up
        // in initLocation supplies one.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {

                if (location != null) {
                    wayLatitude = location.getLatitude();
                    wayLongitude = location.getLongitude();

                    Log.d(TAG,"location in getLocation method..."+String.format(Locale.US, "%s - %s", wayLatitude, wayLongitude));

                    updateLocationTxt();

                } else {
                    // Location is null, try requesting location updates
                    mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                }

            }
        });

    }

    /**
     * Routes permission results by request code: 1000 location, 1101 camera, 1107 gallery for
     * pictures, and 1108, 1109 and 1110 for image, audio and video files. A grant opens whatever
     * was asked for, and a refusal shows a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1000) {
            // Either entry requested in getLocation will do: fine, or coarse when the user
            // allows only an approximate location.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {

                // Same flow as getLocation after its permission check, without the GPS check.
                mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            wayLatitude = location.getLatitude();
                            wayLongitude = location.getLongitude();

                            Log.d(TAG,"location in onRequestPermissionResult...."+String.format(Locale.US, "%s - %s", wayLatitude, wayLongitude));

                            updateLocationTxt();

                        } else {
                            // Location is null, try requesting location updates
                            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                        }

                    }
                });

            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }

        }
        else if(requestCode==1101)
        {
            // Android 13 and later asked only for CAMERA, so only CAMERA decides here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Permissions missing from the result count as granted
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Check for CAMERA
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED )
                {
                    // All Permissions Granted
                    openCameraIntent();
                } else {
                    // Permission Denied
                    MyUtils.showAlertDialog(MVUploadDataScreen.this, getString(R.string.denied_camera_storage_permission_txt));
                }
            }
            else
            {
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Permissions missing from the result count as granted
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Example: with the camera already allowed, checkCameraPermission asks only for
                // storage. CAMERA then keeps its granted default, and only the storage result
                // decides.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Check for CAMERA and WRITE_EXTERNAL_STORAGE
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    // All Permissions Granted
                    openCameraIntent();
                } else {
                    // Permission Denied
                    MyUtils.showAlertDialog(MVUploadDataScreen.this, getString(R.string.denied_camera_storage_permission_txt));
                }
            }
        }
        else if (requestCode == 1107) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                openGalleryIntent();
            }
            else
            {
                Log.d(TAG, "Permission denied........................................");
                MyUtils.showAlertDialog(MVUploadDataScreen.this, getString(R.string.denied_storage_permission_txt));
            }
        }
        else if (requestCode == 1108) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                openGalleryIntentImage();
            }
            else
            {
                Log.d(TAG, "Permission denied........................................");
                MyUtils.showAlertDialog(MVUploadDataScreen.this, getString(R.string.denied_storage_permission_txt));
            }
        }
        else if (requestCode == 1109) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                openGalleryIntentAudio();
            }
            else
            {
                Log.d(TAG, "Permission denied........................................");
                MyUtils.showAlertDialog(MVUploadDataScreen.this, getString(R.string.denied_storage_permission_txt));
            }
        }
        else if (requestCode == 1110) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                openGalleryIntentVideo();
            }
            else
            {
                Log.d(TAG, "Permission denied........................................");
                MyUtils.showAlertDialog(MVUploadDataScreen.this, getString(R.string.denied_storage_permission_txt));
            }
        }

    }

    /**
     * Handles the activities started from this screen: enabling GPS, camera capture and crop,
     * gallery pick and crop, and file picks. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // A successful GPS_REQUEST result marks GPS as on and retries the location fetch for
            // tempFieldId.
            if (requestCode == GpsUtils.GPS_REQUEST) {

                isGPS = true;
                Log.d(TAG, "GPS turned on");
                getLocation();
            }
            else if (requestCode == 2000)
            {
                Log.d(TAG,"in requestCode camera..................");

                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // The crop goes into a new cache file named from the current time with the pattern
                // yyyyMMdd_HHmmss. It is cropped to a square of at most 1080 by 1080 pixels, and
                // the result returns as UCrop.REQUEST_CROP.
                String croppedFileName = timestamp + "_cropped_image.jpg";

                // The capture URI is read back from preferences, where openCameraIntent saved it
                // before starting the camera.
                Uri capturedUri = Uri.parse(new MyPreferences(MVUploadDataScreen.this).getPref("PrefCaptureImageUri",""));

                // Output file for cropped image
                Uri destinationUri = Uri.fromFile(new File(getCacheDir(), croppedFileName));
                // Start UCrop activity
                UCrop.of(capturedUri, destinationUri)
                        .withAspectRatio(1, 1)
                        .withMaxResultSize(1080, 1080)
                        .start(MVUploadDataScreen.this);

            }
            else if (requestCode == UCrop.REQUEST_CROP)
            {
                Uri resultUri = UCrop.getOutput(data);

                if (resultUri != null)
                {

                    // Handle the cropped image URI
                    Log.d(TAG, "uri before compress......."+resultUri);

                    // The crop output is a file URI, so its path is used directly.
                    File file = new File(resultUri.getPath());
                    Log.d("MainActivity", "file size after crop..........."+file.length());

                    File compressedImage = null;
                    try {
                        // Compressor re-encodes at quality 60, and encodeImage then re-encodes the
                        // decoded bitmap as JPEG at quality 70 before base64. The string that is
                        // sent is the result of both steps.
                        compressedImage = new Compressor(this).setQuality(60).compressToFile(file);
                        Log.d("MainActivity", "file size after compress..........."+compressedImage.length());

                        resultUri = Uri.fromFile(compressedImage);

                        Log.d(TAG, "uri after compress........."+resultUri);

                        InputStream compressedStream = getContentResolver().openInputStream(resultUri);
                        Bitmap mBitmap = BitmapFactory.decodeStream(compressedStream);
                        compressedStream.close();

                        String image64data = encodeImage(mBitmap);
                        if(finalImageData.equalsIgnoreCase(""))
                        {
                            finalImageData = image64data;
                        }
                        else
                        {
                            finalImageData = finalImageData +","+ image64data;
                        }
                        // The field that opened the chooser keeps its own pictures for the submit.
                        for (int i = 0; i < finalDataAlist.size(); i++)
                        {
                            if(finalDataAlist.get(i).getId() == tempFieldId)
                            {
                                finalDataAlist.get(i).getAnswerAlist().add(image64data);
                                break;
                            }
                        }
                        // addDynamicPictureItem also uses tempFieldId, so the thumbnail goes to
                        // the same field as the string.
                        addDynamicPictureItem(mBitmap);

                    } catch (Exception e) {
                        // Any failure drops this picture without a message to the user.
                        e.printStackTrace();
                    }

                }
                else
                {
                    Log.e(TAG, "Crop failed, resultUri is null");
                }

            }
            else if (requestCode == 2001) {
                // Code 2001 comes from the gallery option of the picture chooser. The picked image
                // goes through the same crop, and then the same REQUEST_CROP branch, as a camera
                // shot.
                Log.d(TAG,"in requestCode gallery..................");

                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String croppedFileName = timestamp + "_cropped_image.jpg";

                // Output file for cropped image
                Uri destinationUri = Uri.fromFile(new File(getCacheDir(), croppedFileName));
                // Start UCrop activity
                UCrop.of(data.getData(), destinationUri)
                        .withAspectRatio(1, 1)
                        .withMaxResultSize(1080, 1080)
                        .start(MVUploadDataScreen.this);

            }
            else if (requestCode == 2002) {
                Log.d(TAG,"in requestCode gallery image..................");

                // Codes 2002, 2003 and 2004 share one flow. The file is checked against the size
                // limit, its name is shown under the field of tempFieldId, and its URI and name
                // are queued for the upload.
                Uri uri = data.getData();
                String filename = FileUtil.getFileName(MVUploadDataScreen.this, uri);

                Log.d(TAG, "uri............"+uri);
                Log.d(TAG, "filename.........."+ (filename != null ? filename : ""));

                long tempFileSize = getFileSize(uri);
                // getFileSize returns whole MiB rounded down, so anything below 10,485,760 bytes
                // passes. For example, 10,400,000 bytes counts as 9 and is accepted, while
                // 10,485,760 bytes counts as 10 and is refused.
                if(tempFileSize < 10)
                {
                    addDynamicNameItem(filename != null ? filename : "");
                    finalFileUriArr.add(uri.toString());
                    finalFileNameArr.add(filename != null ? filename : "");
                }
                else
                {
                    MyUtils.showAlertDialog(MVUploadDataScreen.this, "File size can not be greater than 10 MB");
                }

            }
            else if (requestCode == 2003) {
                Log.d(TAG,"in requestCode gallery audio..................");

                Uri uri = data.getData();
                String filename = FileUtil.getFileName(MVUploadDataScreen.this, uri);

                Log.d(TAG, "uri............"+uri);
                Log.d(TAG, "filename.........."+ (filename != null ? filename : ""));

                long tempFileSize = getFileSize(uri);
                if(tempFileSize < 10)
                {
                    addDynamicNameItem(filename != null ? filename : "");
                    finalFileUriArr.add(uri.toString());
                    finalFileNameArr.add(filename != null ? filename : "");
                }
                else
                {
                    MyUtils.showAlertDialog(MVUploadDataScreen.this, "File size can not be greater than 10 MB");
                }

            }
            else if (requestCode == 2004) {
                Log.d(TAG,"in requestCode gallery video..................");

                Uri uri = data.getData();
                String filename = FileUtil.getFileName(MVUploadDataScreen.this, uri);

                Log.d(TAG, "uri............"+uri);
                Log.d(TAG, "filename.........."+ (filename != null ? filename : ""));

                long tempFileSize = getFileSize(uri);
                if(tempFileSize < 10)
                {
                    addDynamicNameItem(filename != null ? filename : "");
                    finalFileUriArr.add(uri.toString());
                    finalFileNameArr.add(filename != null ? filename : "");
                }
                else
                {
                    MyUtils.showAlertDialog(MVUploadDataScreen.this, "File size can not be greater than 10 MB");
                }

            }

        }

    }

    /**
     * Returns the size in whole MiB: bytes divided by 1,048,576 with the fraction dropped, so
     * 15,000,000 bytes gives 14. FileUtil.from supplies the File. If anything throws, 0 is
     * returned, which callers accept as a small file.
     */
    private long getFileSize(Uri uri) {

        long fileSizeInMB = 0;

        try
        {
            File file = FileUtil.from(MVUploadDataScreen.this, uri);
            long fileSizeInBytes = file.length();

            // Convert bytes to megabytes
            fileSizeInMB = fileSizeInBytes / (1024 * 1024);

            Log.d(TAG,"fileSizeInMB........."+fileSizeInMB);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileSizeInMB;

    }

    /**
     * Adds a thumbnail to the picture container of the first bean whose id is tempFieldId. If no
     * bean matches, as after a reset to -1, or the match has no ViewGroup view, it logs and shows
     * nothing.
     */
    private void addDynamicPictureItem(Bitmap pictureBitmap) {

        ViewGroup dynamicPictureLay = null;

        // Find the dynamicPictureLay within finalDataAlist
        for (int i = 0; i < finalDataAlist.size(); i++) {
            if (finalDataAlist.get(i).getId() == tempFieldId) {
                View view = finalDataAlist.get(i).getView();
                if (view instanceof ViewGroup) {
                    dynamicPictureLay = (ViewGroup) view;
                } else {
                    Log.e("addDynamicPictureItem", "View found but is not a ViewGroup. ID: "+tempFieldId);
                }
                break;
            }
        }

        if(dynamicPictureLay == null) {
            Log.e("addDynamicPictureItem", "dynamicPictureLay is null. Could not find matching view for field ID: " + tempFieldId);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(MVUploadDataScreen.this);
        ViewGroup subView = (ViewGroup) inflater.inflate(R.layout.dynamic_image_item, dynamicPictureLay, false);

        ImageView imageView1 = subView.findViewById(R.id.imageView1);
        imageView1.setImageBitmap(pictureBitmap);

        dynamicPictureLay.addView(subView);

    }

    /**
     * Adds a file-name row to the container of the first bean whose id is tempFieldId. It relies
     * on that bean's view being a file container.
     */
    private void addDynamicNameItem(String fileName) {

        ViewGroup dynamicFileLay = null;

        // Find the dynamicFileLay within finalDataAlist
        for (int i = 0; i < finalDataAlist.size(); i++) {
            if (finalDataAlist.get(i).getId() == tempFieldId) {
                dynamicFileLay = (ViewGroup) finalDataAlist.get(i).getView();
                break;
            }
        }

        LayoutInflater inflater = LayoutInflater.from(MVUploadDataScreen.this);
        ViewGroup subView = (ViewGroup) inflater.inflate(R.layout.dynamic_file_name_item, dynamicFileLay, false);

        TextView textView1 = subView.findViewById(R.id.textView1);
        textView1.setText(fileName);

        dynamicFileLay.addView(subView);

    }

    /**
     * Writes wayLatitude into the first bean with id tempFieldId and wayLongitude into the second,
     * relying on the latitude bean being added first. The doubles become text by string
     * concatenation, so 77.20 shows as "77.2".
     */
    private void updateLocationTxt() {

        int tempCount = 0;
        for (int i = 0; i < finalDataAlist.size(); i++)
        {
            if(finalDataAlist.get(i).getId() == tempFieldId)
            {
                if(tempCount == 0)
                {
                    ((TextView) finalDataAlist.get(i).getView()).setText(""+ wayLatitude);
                    tempCount++;
                }
                else
                {
                    ((TextView) finalDataAlist.get(i).getView()).setText(""+ wayLongitude);
                    break;
                }
            }
        }

    }

    /**
     * Offers camera or gallery for a picture field. Each option dismisses the dialog, then checks
     * its permissions and opens its source.
     */
    private void createChooserDialog() {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_image_option);
        dialog.setCancelable(true);
        dialog.show();

        LinearLayout cameraTxt = dialog.findViewById(R.id.dialog_camera_txt);
        LinearLayout galleryTxt = dialog.findViewById(R.id.dialog_gallery_txt);

        cameraTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                checkCameraPermission();

            }
        });

        galleryTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                checkGalleryPermissions();

            }
        });

    }

    /**
     * Offers image, audio or video for a file field. Each option leads to its own permission check
     * and a picker with its own result code.
     */
    private void createFileChooserDialog() {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_file_option);
        dialog.setCancelable(true);
        dialog.show();

        LinearLayout imageLay = dialog.findViewById(R.id.imageLay);
        LinearLayout audioLay = dialog.findViewById(R.id.audioLay);
        LinearLayout videoLay = dialog.findViewById(R.id.videoLay);

        imageLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                checkGalleryPermissionsImage();

            }
        });

        audioLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                checkGalleryPermissionsAudio();

            }
        });

        videoLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                checkGalleryPermissionsVideo();

            }
        });

    }

    /**
     * On Android 13 and later only CAMERA is checked; earlier versions also need
     * WRITE_EXTERNAL_STORAGE. A permission that needs a rationale shows a dialog pointing to the
     * app's settings page instead of a request. Otherwise the missing permissions are requested
     * with code 1101, and openCameraIntent runs directly when nothing is missing.
     */
    private void checkCameraPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                List<String> listPermissionsNeeded = new ArrayList<>();
                final int PERMISSIONS_REQUEST_CODE = 1101;

                if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(MVUploadDataScreen.this, Manifest.permission.CAMERA)) {

                        new AlertDialog.Builder(MVUploadDataScreen.this)
                                .setMessage(getString(R.string.allow_camera_storage_permission_txt))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).show();

                        return;

                    } else {
                        listPermissionsNeeded.add(Manifest.permission.CAMERA);
                    }

                }

                if (listPermissionsNeeded.size() > 0) {
                    ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSIONS_REQUEST_CODE);
                }

            } else {
                openCameraIntent();
            }

        } else {

            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                List<String> listPermissionsNeeded = new ArrayList<>();
                final int PERMISSIONS_REQUEST_CODE = 1101;

                boolean isPermissionNeedsToBeExplained = false;

                if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(MVUploadDataScreen.this, Manifest.permission.CAMERA)) {
                        isPermissionNeedsToBeExplained = true;
                    } else {
                        listPermissionsNeeded.add(Manifest.permission.CAMERA);
                    }

                }

                if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(MVUploadDataScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        isPermissionNeedsToBeExplained = true;
                    } else {
                        listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                }

                // If either permission needs a rationale, nothing is requested this time, not even
                // the other permission.
                if(isPermissionNeedsToBeExplained) {

                    new AlertDialog.Builder(MVUploadDataScreen.this)
                            .setMessage(getString(R.string.allow_camera_storage_permission_txt))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();

                    return;

                }

                if(listPermissionsNeeded.size() > 0) {
                    ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSIONS_REQUEST_CODE);
                }

            } else {
                openCameraIntent();
            }

        }

    }

    /**
     * Creates temp.jpg in the app's files directory and shares it through FileProvider, with the
     * package name plus ".provider" as authority. It saves that URI in preferences for
     * onActivityResult and starts the camera with code 2000 to write into it. Every capture reuses
     * the same file, and failures are only printed.
     */
    private void openCameraIntent() {

        try
        {
            File outputFile = new File(getFilesDir(), "temp.jpg");
            Uri capturedImageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", outputFile);

            outputFile.createNewFile();
            Log.d(TAG,"mCapturedImageURI.................."+capturedImageUri);
            new MyPreferences(MVUploadDataScreen.this).savePref("PrefCaptureImageUri",capturedImageUri.toString());

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
            startActivityForResult(cameraIntent, 2000);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On Android 13 and later the gallery opens without asking for READ_EXTERNAL_STORAGE. Earlier
     * versions check it, show a settings dialog when the system asks for a rationale, or else
     * request it with code 1107.
     */
    private void checkGalleryPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            openGalleryIntent();
        } else {
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(MVUploadDataScreen.this)
                            .setMessage(getString(R.string.allow_storage_permission_txt))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1107);
                }
            } else {
                openGalleryIntent();
            }
        }
    }

    /**
     * Same as checkGalleryPermissions, for the image option of a file field, with code 1108.
     */
    private void checkGalleryPermissionsImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            openGalleryIntentImage();
        } else {
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(MVUploadDataScreen.this)
                            .setMessage(getString(R.string.allow_storage_permission_txt))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1108);
                }
            } else {
                openGalleryIntentImage();
            }
        }
    }

    /**
     * Same as checkGalleryPermissions, for the audio option of a file field, with code 1109.
     */
    private void checkGalleryPermissionsAudio() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            openGalleryIntentAudio();
        } else {
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(MVUploadDataScreen.this)
                            .setMessage(getString(R.string.allow_storage_permission_txt))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1109);
                }
            } else {
                openGalleryIntentAudio();
            }
        }
    }

    /**
     * Same as checkGalleryPermissions, for the video option of a file field, with code 1110.
     */
    private void checkGalleryPermissionsVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            openGalleryIntentVideo();
        } else {
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(MVUploadDataScreen.this)
                            .setMessage(getString(R.string.allow_storage_permission_txt))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1110);
                }
            } else {
                openGalleryIntentVideo();
            }
        }
    }

    /**
     * Picks an image for a picture field with ACTION_GET_CONTENT. The result, code 2001, goes on
     * to cropping.
     */
    public void openGalleryIntent() {

        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(galleryIntent, 2001);

    }

    /**
     * Picks an image for a file field. Result code 2002 attaches it as a file, without cropping or
     * base64.
     */
    public void openGalleryIntentImage() {

        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(galleryIntent, 2002);

    }

    /**
     * Picks an audio file for a file field. It returns with code 2003.
     */
    public void openGalleryIntentAudio() {

        Intent galleryIntent = new Intent();
        galleryIntent.setType("audio/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(galleryIntent, 2003);

    }

    /**
     * Picks a video for a file field. It returns with code 2004.
     */
    public void openGalleryIntentVideo() {

        Intent galleryIntent = new Intent();
        galleryIntent.setType("video/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(galleryIntent, 2004);

    }

    /**
     * Encodes as JPEG at quality 70, then as base64 with NO_WRAP, so the string has no line
     * breaks. Since base64 uses no commas, the comma-joined picture lists can be split back into
     * single pictures.
     */
    private String encodeImage(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);

        byte[] b = baos.toByteArray();

        return Base64.encodeToString(b, Base64.NO_WRAP);

    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
