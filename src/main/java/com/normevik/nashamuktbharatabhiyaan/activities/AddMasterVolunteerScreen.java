/*
 * Collects a new master volunteer's details on a form, optionally with a square profile photo, and
 * posts them as an encrypted JSON request to the server's saveUser endpoint. onCreate finds the
 * views, fills three choice lists from string-array resources and wires the click handlers. The
 * choice dialogs write the picked ids into fields that the submit handler later reads. A photo
 * comes from the camera or a picker after permission checks, is cropped with UCrop, compressed and
 * Base64-encoded into another field. On submit the form is validated in a fixed order and sent
 * through RequestAsyncTaskPost, and a statusCode of "1" in the decrypted reply ends the screen
 * with RESULT_OK.
 */
package com.normevik.nashamuktbharatabhiyaan.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.normevik.nashamuktbharatabhiyaan.R;
import com.normevik.nashamuktbharatabhiyaan.beans.SpinnerBean;
import com.normevik.nashamuktbharatabhiyaan.interfaces.AsyncCallback;
import com.normevik.nashamuktbharatabhiyaan.tasks.RequestAsyncTaskPost;
import com.normevik.nashamuktbharatabhiyaan.utils.Constants;
import com.normevik.nashamuktbharatabhiyaan.utils.MyPreferences;
import com.normevik.nashamuktbharatabhiyaan.utils.MyUtils;
import com.yalantis.ucrop.UCrop;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddMasterVolunteerScreen extends BaseActivity {

    private final String TAG = "AddMasterVolScreen";
    private Toolbar toolbar;
    private LinearLayout userLay, genderLay, educationLay, recoveredLay;
    private ImageView userImg;
    private EditText nameEdit, mobileEdit, emailEdit;
    private TextView genderTxt, educationTxt, recoveredTxt;
    private Button submitBtn;
    private MyPreferences pref;
    /**
     * Shared by the request callbacks. processStart creates it only when it is null, and both the
     * error path and the finish path dismiss it and reset it to null so a later submit can show a
     * fresh one.
     */
    private ProgressDialog progressDialog;
    /**
     * setupData sets all four to "". The submit handler treats an empty id as nothing chosen.
     * encodedImage stays "" until a photo is processed and is sent as is, because the photo is
     * optional.
     */
    private String genderId, educationId, recoveredId, encodedImage;
    /**
     * Built once by setupData. A row's position in the choice dialog is the index used to read
     * back its name and id.
     */
    private ArrayList<SpinnerBean> genderAlist, educationAlist, recoveredAlist;
    TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_master_volunteer_screen);

        // Any exception from MyUtils.setupUI is swallowed, so the rest of the screen is still
        // built.
        try {
            MyUtils.setupUI(AddMasterVolunteerScreen.this, findViewById(R.id.parent));
        } catch (Exception e) {
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow; its click arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pref = new MyPreferences(AddMasterVolunteerScreen.this);

        // setupUi must run before the version text is set, because versionText is only assigned
        // there. setupData must run before any click, because the submit check calls
        // equalsIgnoreCase on the id fields it initializes.
        setupUi();
        versionText.setText("V: " + MyUtils.getAppVersion(getApplicationContext()));
        setupData();

        // Tapping the photo area opens the camera/gallery chooser; the chosen photo reaches
        // encodedImage later through onActivityResult.
        userLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createChooserDialog();
            }
        });

        // The three choice rows share showSpinnerDialog. The type string picks the list, and any
        // type other than gender or education uses the recovered list.
        genderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinnerDialog("gender");
            }
        });

        educationLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinnerDialog("education");
            }
        });

        recoveredLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinnerDialog("recovered");
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the typed fields are trimmed here; the picked ids come from fields set by
                // the choice dialogs.
                String nameStr = nameEdit.getText().toString().trim();
                String mobileStr = mobileEdit.getText().toString().trim();
                String emailStr = emailEdit.getText().toString().trim();

                // Checks run in form order and stop at the first failure, so only one toast
                // appears per tap. For example, an empty name with no gender chosen reports only
                // the name.
                if (nameStr.equalsIgnoreCase("")) {
                    Toast.makeText(AddMasterVolunteerScreen.this, getString(R.string.please_enter_name), Toast.LENGTH_SHORT).show();
                } else if (genderId.equalsIgnoreCase("")) {
                    Toast.makeText(AddMasterVolunteerScreen.this, getString(R.string.please_select_gender), Toast.LENGTH_SHORT).show();
                } else if (mobileStr.equalsIgnoreCase("")) {
                    Toast.makeText(AddMasterVolunteerScreen.this, getString(R.string.please_enter_mobile_number), Toast.LENGTH_SHORT).show();
                } else if (mobileStr.length() < 10 || (!"6789".contains(mobileStr.substring(0, 1)))) {
                    Toast.makeText(AddMasterVolunteerScreen.this, getString(R.string.please_enter_valid_number), Toast.LENGTH_SHORT).show();
                } else if (emailStr.equalsIgnoreCase("")) {
                    Toast.makeText(AddMasterVolunteerScreen.this, getString(R.string.please_enter_email), Toast.LENGTH_SHORT).show();
                } else if (!MyUtils.isValidEmail(emailStr)) {
                    Toast.makeText(AddMasterVolunteerScreen.this, getString(R.string.please_enter_valid_email), Toast.LENGTH_SHORT).show();
                } else if (educationId.equalsIgnoreCase("")) {
                    Toast.makeText(AddMasterVolunteerScreen.this, getString(R.string.please_select_education), Toast.LENGTH_SHORT).show();
                } else if (recoveredId.equalsIgnoreCase("")) {
                    Toast.makeText(AddMasterVolunteerScreen.this, getString(R.string.please_select_recovered), Toast.LENGTH_SHORT).show();
                } else {
                    sendAddMVRequest(nameStr, mobileStr, emailStr);
                }
            }
        });
    }

    /**
     * Looks up every view the handlers use; these ids must exist in add_master_volunteer_screen or
     * later calls on the fields throw.
     */
    private void setupUi() {
        userLay = findViewById(R.id.userLay);
        userImg = findViewById(R.id.userImg);
        nameEdit = findViewById(R.id.nameEdit);
        genderLay = findViewById(R.id.genderLay);
        genderTxt = findViewById(R.id.genderTxt);
        mobileEdit = findViewById(R.id.mobileEdit);
        emailEdit = findViewById(R.id.emailEdit);
        educationLay = findViewById(R.id.educationLay);
        educationTxt = findViewById(R.id.educationTxt);
        recoveredLay = findViewById(R.id.recoveredLay);
        recoveredTxt = findViewById(R.id.recoveredTxt);
        submitBtn = findViewById(R.id.submitBtn);
        versionText = findViewById(R.id.versionText);
    }

    /**
     * Resets the selection fields to "" and builds the three choice lists by pairing each label
     * with the id at the same index in its matching array. Each ids array needs at least as many
     * entries as its labels array, otherwise indexing throws; extra ids are ignored. For example,
     * labels {A, B} with ids {1, 2} yield beans (1, A) and (2, B).
     */
    private void setupData() {
        genderId = "";
        educationId = "";
        recoveredId = "";
        encodedImage = "";
        String[] genderLabelsArray = getResources().getStringArray(R.array.gender_labels);
        String[] genderIdsArray = getResources().getStringArray(R.array.gender_ids);
        genderAlist = new ArrayList<SpinnerBean>();
        for (int i = 0; i < genderLabelsArray.length; i++) {
            SpinnerBean item = new SpinnerBean();
            item.setId(genderIdsArray[i]);
            item.setName(genderLabelsArray[i]);
            genderAlist.add(item);
        }

        String[] educationLabelsArray = getResources().getStringArray(R.array.education_labels);
        String[] educationIdsArray = getResources().getStringArray(R.array.education_ids);
        educationAlist = new ArrayList<SpinnerBean>();
        for (int i = 0; i < educationLabelsArray.length; i++) {
            SpinnerBean item = new SpinnerBean();
            item.setId(educationIdsArray[i]);
            item.setName(educationLabelsArray[i]);
            educationAlist.add(item);
        }

        String[] recoveredLabelsArray = getResources().getStringArray(R.array.recovered_labels);
        String[] recoveredIdsArray = getResources().getStringArray(R.array.recovered_ids);
        recoveredAlist = new ArrayList<SpinnerBean>();
        for (int i = 0; i < recoveredLabelsArray.length; i++) {
            SpinnerBean item = new SpinnerBean();
            item.setId(recoveredIdsArray[i]);
            item.setName(recoveredLabelsArray[i]);
            recoveredAlist.add(item);
        }
    }

    /**
     * Builds the JSON body from the arguments, the picked ids, the photo and the stored user id,
     * then encrypts it and posts it on the thread pool. The callbacks drive the progress dialog
     * and read the reply, and only statusCode "1" counts as success.
     */
    private void sendAddMVRequest(String nameStr, String mobileStr, String emailStr) {
        JSONObject requestJsonObj = null;
        try {
            requestJsonObj = new JSONObject();
            requestJsonObj.put("name", nameStr);
            // createdBy falls back to "" when no user id is stored under PrefUserId.
            requestJsonObj.put("createdBy", pref.getPref("PrefUserId", ""));
            requestJsonObj.put("email", emailStr);
            requestJsonObj.put("mobileNo", mobileStr);
            requestJsonObj.put("education", educationId);
            requestJsonObj.put("isrecovered", recoveredId);
            requestJsonObj.put("gender", genderId);
            requestJsonObj.put("image", encodedImage);
        } catch (Exception e) {
            e.printStackTrace();
            requestJsonObj = null;
        }

        String encryptReq = null;
        try {
            // Constants.encrypt receives the JSON text; any failure is rethrown unchecked instead
            // of being reported on screen.
            encryptReq = Constants.encrypt(String.valueOf(requestJsonObj));
            // Removes every whitespace run, line breaks included, from the encrypted text before
            // it is posted.
            encryptReq = encryptReq.replaceAll("\\s+", "");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        if (encryptReq != null) {
            // Add Master Volunteer
            RequestAsyncTaskPost saveUserAsyncTask = new RequestAsyncTaskPost(new AsyncCallback() {
                @Override
                public void processStart() {
                    // Creates the dialog only when none exists, so a repeated start does not stack
                    // a second one. It is not cancelable, so the user waits for the reply.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(AddMasterVolunteerScreen.this);
                        progressDialog.setMessage(getResources().getString(R.string.loading));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                }

                @Override
                public void showNetworkError() {
                    // If progressDialog is null here, the resulting exception is caught and
                    // printed, and the toast below is still shown.
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Toast.makeText(AddMasterVolunteerScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                }

                @Override
                public void processFinish(Object response) {
                    try {
                        // Clearing the field lets processStart build a new dialog on the next
                        // submit.
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The reply is cast to String. A null reply skips decryption and shows the
                        // generic error toast.
                        String responseStr = (String) response;
                        Log.e(TAG, "responseStr: " + responseStr);
                        if (responseStr != null) {
                            // Constants.decrypt turns the reply into JSON text. A failure here, in
                            // parsing or in the cast lands in the catch below and shows the
                            // generic toast.
                            responseStr = Constants.decrypt(responseStr);
                            Log.e(TAG, "decryptedResponse: " + "saveUser " + responseStr);
                            JSONObject responseJson = new JSONObject(responseStr);
                            Log.e(TAG, "JSONObject: " + responseJson.toString());

                            // optString returns "" for a missing key, so a reply without
                            // statusCode takes the failure branch.
                            String statusCode = responseJson.optString("statusCode");
                            Log.e(TAG, "statusCode: " + statusCode);

                            String message = responseJson.optString("message");
                            Log.e(TAG, "message: " + message);

                            // Success depends only on statusCode equal to "1", ignoring case; in
                            // that case the server message is not shown.
                            if (statusCode.equalsIgnoreCase("1")) {
                                Log.e(TAG, "statusCode is 1");
                                AlertDialog alertDialog = new AlertDialog.Builder(AddMasterVolunteerScreen.this)
                                        .setMessage(getString(R.string.master_volunteer_added))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Returns RESULT_OK with status=success to the
                                                // calling activity and closes the screen. This
                                                // happens only when the user taps OK, because the
                                                // dialog cannot be cancelled.
                                                Intent intent = new Intent();
                                                intent.putExtra("status", "success");
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        })
                                        .show();
                            } else {
                                Log.e(TAG, "statusCode is not 1");
                                // Any other status shows the server's message through
                                // MyUtils.showAlertDialog and keeps the form open for correction
                                // and resubmission.
                                MyUtils.showAlertDialog(AddMasterVolunteerScreen.this, message);
                            }
                        } else {
                            Log.e(TAG, "responseStr is null");
                            Toast.makeText(AddMasterVolunteerScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception: " + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(AddMasterVolunteerScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                    }
                }
            }, Constants.BASE_URL + "saveUser", encryptReq, this);
            // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
            // queueing behind them on the serial executor.
            saveUserAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Log.d(TAG, "reqJson == null");
        }
    }

    /**
     * Shows a cancelable two-option dialog. Each option dismisses it first and then goes through
     * the matching permission check before any intent is launched.
     */
    private void createChooserDialog() {
        Dialog chooserDialog = new Dialog(AddMasterVolunteerScreen.this);
        chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooserDialog.setContentView(R.layout.dialog_choose_image_option);
        chooserDialog.setCancelable(true);

        chooserDialog.show();

        LinearLayout cameraTxt = chooserDialog.findViewById(R.id.dialog_camera_txt);
        LinearLayout galleryTxt = chooserDialog.findViewById(R.id.dialog_gallery_txt);

        cameraTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooserDialog.dismiss();
                checkCameraPermission();
            }
        });

        galleryTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooserDialog.dismiss();
                checkGalleryPermissions();
            }
        });
    }

    /**
     * Below API 33 the camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE; from API 33 on
     * the camera intent opens directly with no check. A missing permission for which the system
     * wants a rationale is only counted, and any such count shows a dialog linking to the app's
     * settings page instead of requesting. Otherwise the missing permissions are requested
     * together under code 1101, which onRequestPermissionsResult answers.
     */
    private void checkCameraPermission() {
        // Check for camera permissions
        int permissionCheck;
        // This first read checks CAMERA alone; the branches below then test storage, or both
        // permissions.
        permissionCheck = ContextCompat.checkSelfPermission(AddMasterVolunteerScreen.this, Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // If camera permission already granted
                permissionCheck = ContextCompat.checkSelfPermission(AddMasterVolunteerScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    openCameraIntent();
                } else {
                    // If Storage permission is not granted
                    List<String> permissionsRequestAlist = new ArrayList<>();
                    int permissionNeedExplanationForCount = 0;
                    if (ContextCompat.checkSelfPermission(AddMasterVolunteerScreen.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(AddMasterVolunteerScreen.this,
                                Manifest.permission.CAMERA)) {
                            permissionNeedExplanationForCount = permissionNeedExplanationForCount + 1;
                        } else {
                            permissionsRequestAlist.add(Manifest.permission.CAMERA);
                        }
                    }
                    if (ContextCompat.checkSelfPermission(AddMasterVolunteerScreen.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(AddMasterVolunteerScreen.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            permissionNeedExplanationForCount = permissionNeedExplanationForCount + 1;
                        } else {
                            permissionsRequestAlist.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                    // A rationale for either permission wins over requesting. For example, camera
                    // granted and storage previously denied gives a count of 1, so the settings
                    // dialog appears and nothing is requested.
                    if (permissionNeedExplanationForCount > 0) {
                        new AlertDialog.Builder(AddMasterVolunteerScreen.this)
                                .setMessage(getString(R.string.allow_camera_storage_permission_txt))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // Points the settings screen at this app's own package, so
                                        // the user lands on its details page.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();

                    } else if (permissionsRequestAlist.size() > 0) {
                        ActivityCompat.requestPermissions(AddMasterVolunteerScreen.this,
                                permissionsRequestAlist.toArray(new String[permissionsRequestAlist.size()]), 1101);
                    }
                }
            } else {
                // If camera permission is not granted
                List<String> permissionsRequestAlist = new ArrayList<>();
                int permissionNeedExplanationForCount = 0;
                if (ContextCompat.checkSelfPermission(AddMasterVolunteerScreen.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AddMasterVolunteerScreen.this,
                            Manifest.permission.CAMERA)) {
                        permissionNeedExplanationForCount = permissionNeedExplanationForCount + 1;
                    } else {
                        permissionsRequestAlist.add(Manifest.permission.CAMERA);
                    }
                }
                if (ContextCompat.checkSelfPermission(AddMasterVolunteerScreen.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AddMasterVolunteerScreen.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permissionNeedExplanationForCount = permissionNeedExplanationForCount + 1;
                    } else {
                        permissionsRequestAlist.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                if (permissionNeedExplanationForCount > 0) {
                    new AlertDialog.Builder(AddMasterVolunteerScreen.this)
                            .setMessage(getString(R.string.allow_camera_storage_permission_txt))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();

                } else if (permissionsRequestAlist.size() > 0) {
                    ActivityCompat.requestPermissions(AddMasterVolunteerScreen.this,
                            permissionsRequestAlist.toArray(new String[permissionsRequestAlist.size()]), 1101);
                }
            }
        } else {    // tiramisu or above
            openCameraIntent();
        }
    }

    /**
     * Creates temp.jpg in the app's private files dir, shares it through the FileProvider
     * authority packageName + ".provider", and asks a camera app to write the photo to that URI.
     * The URI is saved in preferences under PrefCaptureImageUri, and onActivityResult reads it
     * back for request code 2000.
     */
    private void openCameraIntent() {
        try {
            File imageStorageDir = new File(getFilesDir(), "temp.jpg");
            Uri mCapturedImageURI = FileProvider.getUriForFile(AddMasterVolunteerScreen.this,
                    getApplicationContext().getPackageName() + ".provider", imageStorageDir);
            // createNewFile creates the file only when it is absent, so an earlier capture's
            // temp.jpg is reused as the target.
            imageStorageDir.createNewFile();
            Log.d(TAG, "mCapturedImageURI.................." + mCapturedImageURI);
            MyPreferences preferences = new MyPreferences(AddMasterVolunteerScreen.this);
            preferences.savePref("PrefCaptureImageUri", mCapturedImageURI.toString());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // setFlags replaces any existing flags with the read grant for the shared URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            startActivityForResult(intent, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below API 33 the picker needs READ_EXTERNAL_STORAGE. If it is granted the picker opens
     * directly, if a rationale is due the settings dialog is shown, and otherwise it is requested
     * with code 1107. From API 33 on the picker opens without a check.
     */
    private void checkGalleryPermissions() {
        // Check for Storage permissions
        int permissionCheck;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) { // if below than tiramisu
            permissionCheck = ContextCompat.checkSelfPermission(AddMasterVolunteerScreen.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {    // If permission not granted
                if (ActivityCompat.shouldShowRequestPermissionRationale(AddMasterVolunteerScreen.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // If user has denied the permission previously your code will come to this block
                    // Generally you should show an alert dialog with the explanation here
                    new AlertDialog.Builder(AddMasterVolunteerScreen.this)
                            .setMessage(getString(R.string.allow_storage_permission_txt))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else { // else no need of explanation at all, simply request permission
                    ActivityCompat.requestPermissions(AddMasterVolunteerScreen.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1107);
                }
            } else { // if Permission already granted
                openGalleryIntent();
            }
        } else {    // if tiramisu or above
            openGalleryIntent();
        }
    }

    /**
     * Opens any openable image through ACTION_GET_CONTENT; the chosen URI comes back under request
     * code 2001 in onActivityResult.
     */
    public void openGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 2001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 1107: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    openGalleryIntent();

                } else {
                    // permission denied
                    Log.d(TAG, "Permission denied........................................");
                    // A denial is only explained in a dialog; the user has to tap the photo area
                    // again to retry.
                    new AlertDialog.Builder(AddMasterVolunteerScreen.this)
                            .setMessage(getString(R.string.denied_storage_permission_txt))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                break;
            }

            case 1101: {
                // On API 33 and above only CAMERA decides; any other result in the arrays is
                // ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Defaults CAMERA to granted, then lays the actual results over it.
                    Map<String, Integer> perms = new HashMap<>();
                    // Initial
                    perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                    // Fill with results
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for permissions
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) { // Permission granted
                        openCameraIntent();
                    } else {    // Permission is denied
                        new AlertDialog.Builder(AddMasterVolunteerScreen.this)
                                .setMessage(getString(R.string.denied_camera_storage_permission_txt))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                } else {
                    // Both permissions start as granted and are overwritten with the real results,
                    // so a permission left out of the request because it was already granted still
                    // passes. For example, with CAMERA granted only storage was requested; if
                    // storage comes back granted, CAMERA keeps its default and the camera opens.
                    Map<String, Integer> perms = new HashMap<>();
                    // Initial
                    perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                    // Fill with results
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    // Check for permissions
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Permission granted
                        openCameraIntent();
                    } else {
                        // Permission is denied
                        new AlertDialog.Builder(AddMasterVolunteerScreen.this)
                                .setMessage(getString(R.string.denied_camera_storage_permission_txt))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                }
                break;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 2000) {
                    Log.d(TAG, "in requestCode camera..................");
                    MyPreferences preferences = new MyPreferences(AddMasterVolunteerScreen.this);
                    // Reads back the URI saved by openCameraIntent, the file the camera was told
                    // to write to.
                    String capturedImagePath = preferences.getPref("PrefCaptureImageUri", "");

                    Uri capturedImageUri = Uri.parse(capturedImagePath);
                    // Camera and gallery crops share cropped_image.jpg in the cache dir, so each
                    // crop replaces the previous one.
                    Uri mDestinationUri = Uri.fromFile(new File(getCacheDir(), "cropped_image.jpg"));
                    // compressed image will matched by width first and center cropped after that
                    UCrop.of(capturedImageUri, mDestinationUri).withAspectRatio(1, 1)
                            .withMaxResultSize(500, 500)
                            .start(AddMasterVolunteerScreen.this);

                } else if (requestCode == UCrop.REQUEST_CROP) {   // for ucrop
                    // On a crop result the file is compressed at quality 80, decoded to a bitmap,
                    // shown in userImg and Base64-encoded into encodedImage. Any failure along the
                    // way is only printed. Because the assignment comes last, encodedImage then
                    // keeps its earlier value, which is "" if no photo ever succeeded.
                    final Uri resultUri = UCrop.getOutput(data);

                    if (resultUri != null) {
                        // getPath yields a file path here because the destination was built with
                        // Uri.fromFile.
                        File resultFile = new File(resultUri.getPath());
                        Log.d("MainActivity", "file size after crop..........." + resultFile.length());
                        try {
                            File compressedImgFile = new Compressor(AddMasterVolunteerScreen.this)
                                    .setQuality(80)
                                    .compressToFile(resultFile);
                            Log.d("MainActivity", "file size after compress..........." + compressedImgFile.length());
                            Uri compressedImgUri = Uri.fromFile(compressedImgFile);
                            Bitmap myBitmap;
                            InputStream compressedStream = getContentResolver().openInputStream(compressedImgUri);
                            myBitmap = BitmapFactory.decodeStream(compressedStream);
                            compressedStream.close();
                            userImg.setImageBitmap(myBitmap);
                            encodedImage = encodeImage(myBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "Crop failed, resultUri is null");
                    }

                } else if (requestCode == 2001) {  // for gallery
                    Log.d(TAG, "in requestCode gallery..................");

                    // for ucrop
                    Uri srcUri = data.getData();
                    Uri mDestinationUri = Uri.fromFile(new File(getCacheDir(), "cropped_image.jpg"));
                    // compressed image will matched by width first and center cropped after that
                    UCrop.of(srcUri, mDestinationUri).withAspectRatio(1, 1)
                            .withMaxResultSize(500, 500)
                            .start(AddMasterVolunteerScreen.this);

                }
                break;

            // UCrop.RESULT_ERROR arrives as the resultCode of the crop request; it is only logged,
            // and the form keeps its previous photo.
            case UCrop.RESULT_ERROR:
                Log.e(TAG, "error....." + UCrop.getError(data));
                break;
        }
    }

    /**
     * Builds a list dialog for one choice field, with the type selecting the heading and the list.
     * Picking a row copies its name into the visible TextView and its id into the field the submit
     * handler checks, then closes the dialog. Cancelling leaves the previous choice in place, or
     * "" if there was none.
     */
    private void showSpinnerDialog(final String type) {
        Dialog spinnerDialog = new Dialog(AddMasterVolunteerScreen.this);
        spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinnerDialog.setContentView(R.layout.dialog_spinner);
        spinnerDialog.setCancelable(true);

        TextView headingTxt = spinnerDialog.findViewById(R.id.headingTxt);
        ListView listView = spinnerDialog.findViewById(R.id.listView);

        CustomAdapter adapter = null;
        if (type.equalsIgnoreCase("gender")) {
            headingTxt.setText(getString(R.string.select_gender));
            adapter = new CustomAdapter(genderAlist);
        } else if (type.equalsIgnoreCase("education")) {
            headingTxt.setText(getString(R.string.select_education));
            adapter = new CustomAdapter(educationAlist);
        } else {
            headingTxt.setText(getString(R.string.please_select));
            adapter = new CustomAdapter(recoveredAlist);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the same list the adapter shows, because both are
                // chosen by the same type test.
                if (type.equalsIgnoreCase("gender")) {
                    genderTxt.setText(genderAlist.get(position).getName());
                    genderId = genderAlist.get(position).getId();
                } else if (type.equalsIgnoreCase("education")) {
                    educationTxt.setText(educationAlist.get(position).getName());
                    educationId = educationAlist.get(position).getId();
                } else {
                    recoveredTxt.setText(recoveredAlist.get(position).getName());
                    recoveredId = recoveredAlist.get(position).getId();
                }

                spinnerDialog.dismiss();
            }
        });

        spinnerDialog.show();
    }

    /**
     * Shows the names of one SpinnerBean list, one row per entry, reusing recycled rows through a
     * ViewHolder kept in each row's tag.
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
        public View getView(int position, View row, ViewGroup parent) {
            // To reuse the items in spinner dropdown
            ViewHolder holder = null;
            // A new row is inflated only when there is none to recycle. Its TextView is stored in
            // a holder in the row's tag, so recycled rows skip the lookup.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.custom_spinner_list_item, null);
                holder = new ViewHolder();
                holder.labelTxt = row.findViewById(R.id.labelTxt);
                // hold the view objects in an object,
                // so they don't need to be re-fetched
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            // The label is set on every call because a recycled row still shows the text of its
            // earlier position.
            holder.labelTxt.setText(dataAlist.get(position).getName());
            return row;
        }

        /**
         * Wrapper for row data.
         */
        private class ViewHolder {
            private TextView labelTxt;
        }
    }

    /**
     * Compresses the bitmap as JPEG at quality 80 and returns the bytes as Base64 with NO_WRAP.
     * The string therefore holds no line breaks and goes into the JSON image field unchanged.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
