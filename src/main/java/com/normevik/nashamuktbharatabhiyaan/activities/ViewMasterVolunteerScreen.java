/*
 * Shows one master volunteer's details, taken from the launching Intent's extras, and lets the
 * user delete that volunteer on the server. onCreate binds the views through setupUi, fills them
 * in setData, and wires the delete button to a confirmation dialog that calls sendDeleteMVRequest.
 * That method posts the encrypted id on a background AsyncTask. Its callbacks share the
 * progressDialog field. On a success status it returns the list position to the caller with
 * RESULT_OK and then finishes. Gender, education and recovered codes are shown as labels by
 * matching them against paired id and label string arrays.
 */
package com.normevik.nashamuktbharatabhiyaan.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.normevik.nashamuktbharatabhiyaan.R;
import com.normevik.nashamuktbharatabhiyaan.interfaces.AsyncCallback;
import com.normevik.nashamuktbharatabhiyaan.tasks.RequestAsyncTaskPost;
import com.normevik.nashamuktbharatabhiyaan.utils.Constants;
import com.normevik.nashamuktbharatabhiyaan.utils.MyUtils;

import org.json.JSONObject;

public class ViewMasterVolunteerScreen extends BaseActivity {
    private Toolbar toolbar;
    private ImageView userImg;
    private TextView nameTxt;
    private TextView genderTxt;
    private TextView mobileTxt;
    private TextView emailTxt;
    private TextView educationTxt;
    private TextView recoveredTxt;
    private Button deleteBtn;
    /**
     * Shared by the request callbacks. processStart creates it only when it is null. The finish
     * and error callbacks dismiss it and reset it to null, so a later request builds a new one.
     */
    private ProgressDialog progressDialog;
    TextView versionText;

    private final String TAG = "ViewMasterVolScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_master_volunteer_screen);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the toolbar up arrow; taps on it reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // setupUi must run before the versionText and setData calls, because they use the views it
        // looks up; without it those fields are still null.
        setupUi();
        versionText.setText("V: " + MyUtils.getAppVersion(getApplicationContext()));
        setData();

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ViewMasterVolunteerScreen.this)
                        .setMessage(getString(R.string.delete_alert_txt))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Reads the volunteer id and list position from the same Intent
                                // that supplied the display data; if the position extra is
                                // missing, it falls back to 0.
                                sendDeleteMVRequest(getIntent().getStringExtra("id"), getIntent().getIntExtra("position", 0) );
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; no request is sent.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .show();
            }
        });
    }

    private void setupUi() {
        userImg = findViewById(R.id.userImg);
        nameTxt = findViewById(R.id.nameTxt);
        genderTxt = findViewById(R.id.genderTxt);
        mobileTxt = findViewById(R.id.mobileTxt);
        emailTxt = findViewById(R.id.emailTxt);
        educationTxt = findViewById(R.id.educationTxt);
        recoveredTxt = findViewById(R.id.recoveredTxt);
        deleteBtn = findViewById(R.id.deleteBtn);
        versionText = findViewById(R.id.versionText);
    }

    /**
     * Copies name, mobile and email straight from the extras. It loads the photo by appending the
     * "image" extra to Constants.FILE_URL and shows icon_user while the image loads.
     */
    private void setData() {
        nameTxt.setText(getIntent().getStringExtra("name"));
        mobileTxt.setText(getIntent().getStringExtra("mobile"));
        emailTxt.setText(getIntent().getStringExtra("email"));
        String userImage = getIntent().getStringExtra("image");
        try {
            Glide.with(this)
                    .load(Constants.FILE_URL + userImage)
                    .placeholder(R.drawable.icon_user)
                    .into(userImg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // gender_ids and gender_labels are paired index by index. The first id that equals the
        // extra, ignoring case, picks the label at the same index, so a match at index 1 shows
        // gender_labels[1]. With no match the text stays empty.
        String gender = getIntent().getStringExtra("gender");
        String[] genderLabelsArr = getResources().getStringArray(R.array.gender_labels);
        String[] genderIdsArr = getResources().getStringArray(R.array.gender_ids);
        String genderLbl = "";
        for(int i=0; i< genderIdsArr.length; i++) {
            if(gender.equalsIgnoreCase(genderIdsArr[i])) {
                genderLbl = genderLabelsArr[i];
                break;
            }
        }
        genderTxt.setText(genderLbl);

        // Same id-to-label lookup as for gender, using the education arrays.
        String education = getIntent().getStringExtra("education");
        String[] educationLabelsArr = getResources().getStringArray(R.array.education_labels);
        String[] educationIdsArr = getResources().getStringArray(R.array.education_ids);
        String educationLbl = "";
        for(int i=0; i< educationIdsArr.length; i++) {
            if(education.equalsIgnoreCase(educationIdsArr[i])) {
                educationLbl = educationLabelsArr[i];
                break;
            }
        }
        educationTxt.setText(educationLbl);

        // Same id-to-label lookup, using the recovered arrays.
        String recovered = getIntent().getStringExtra("recovered");
        String[] recoveredLabelsArr = getResources().getStringArray(R.array.recovered_labels);
        String[] recoveredIdsArr = getResources().getStringArray(R.array.recovered_ids);
        String recoveredLbl = "";
        for(int i=0; i< recoveredIdsArr.length; i++) {
            if(recovered.equalsIgnoreCase(recoveredIdsArr[i])) {
                recoveredLbl = recoveredLabelsArr[i];
                break;
            }
        }
        recoveredTxt.setText(recoveredLbl);
    }

    /**
     * Builds {"id": encrypted userId}, posts it to deleteUserDetails_V1 and handles the reply;
     * position is only carried through to the success result. If encrypting or putting the id
     * throws, js becomes null and the request is skipped with only a log line.
     */
    private void sendDeleteMVRequest(String userId, int position) {
        JSONObject js = new JSONObject();
        try {
            js.put("id", Constants.encrypt(userId));
        } catch (Exception e) {
            e.printStackTrace();
            js = null;
        }

        try {
            Constants.encrypt(String.valueOf(js));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if (js != null){

            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor. The callbacks below are handed
            // to RequestAsyncTaskPost together with the URL, the JSON body and this activity.
            new RequestAsyncTaskPost(new AsyncCallback() {
                @Override
                public void processStart() {
                    // The null check keeps a second dialog from being stacked if processStart runs
                    // while one is still showing.
                    if(progressDialog==null){
                        progressDialog= new ProgressDialog(ViewMasterVolunteerScreen.this);
                        progressDialog.setMessage(getResources().getString(R.string.loading));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }

                @Override
                public void showNetworkError() {
                    // Wrapped in try because progressDialog may already be null here; resetting it
                    // lets the next request create a fresh dialog.
                    try {
                        progressDialog.dismiss();
                        progressDialog =null;

                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    Toast.makeText(ViewMasterVolunteerScreen.this, getResources().getString(R.string.something_went_wrong_try_again),Toast.LENGTH_LONG).show();
                }

                @Override
                public void processFinish(Object result) {
                    try {
                        progressDialog.dismiss();
                        progressDialog =null;
                    } catch (Exception e){
                        e.printStackTrace();

                    }

                    try{
                        String decryptedResponse;
                        // result is expected to be the raw encrypted response text; a failed cast
                        // lands in the outer catch and shows the generic error toast.
                        String reqResponse = (String) result;
                        if (reqResponse != null) {
                            try {
                                // The reply is decrypted before parsing; a decryption or JSON
                                // error falls to the inner catch and shows the generic toast.
                                decryptedResponse = Constants.decrypt(reqResponse);
                                Log.e(TAG,"decryptedResponse_DeleteUser Details: "+ decryptedResponse);
                                final JSONObject js = new JSONObject(decryptedResponse);
                                // optString returns an empty string for a missing key. A reply
                                // without statusCode therefore takes the failure branch, and a
                                // missing message shows an empty alert.
                                final String status = js.optString("statusCode");
                                final String message = js.optString("message");

                                    // Only a statusCode of "1" counts as deleted; any other value
                                    // shows the server's message.
                                    if (status.equalsIgnoreCase("1")) {
                                        new AlertDialog.Builder(ViewMasterVolunteerScreen.this)
                                                .setMessage(getString(R.string.master_volunteer_deleted))
                                                .setCancelable(false)
                                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Returns the deleted item's position to the
                                                        // launching activity and closes this screen, but
                                                        // only after the user acknowledges the dialog.
                                                        Intent intent = new Intent();
                                                        intent.putExtra("position", position);
                                                        setResult(Activity.RESULT_OK, intent);
                                                        finish();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        MyUtils.showAlertDialog(ViewMasterVolunteerScreen.this, message);
                                    }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ViewMasterVolunteerScreen.this, getResources().getString(R.string.something_went_wrong_try_again),Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(ViewMasterVolunteerScreen.this, getResources().getString(R.string.something_went_wrong_try_again),Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(ViewMasterVolunteerScreen.this, getResources().getString(R.string.something_went_wrong_try_again),Toast.LENGTH_LONG).show();
                    }
                }
            }, Constants.BASE_URL + "deleteUserDetails_V1", js.toString(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            Log.d(TAG,"reqJson == null");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves like the back button; returning true marks the item as
        // handled.
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
