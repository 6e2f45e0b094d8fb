/*
 * Screen where a user asks the server for a password reset by username. onCreate binds the views,
 * shows the app version and wires the submit button, which rejects a blank trimmed username with a
 * toast and otherwise calls sendForgotPasswordRequest. That method encrypts the username into a
 * JSON body and posts it on the thread pool through RequestAsyncTaskPost. The callback shows a
 * non-cancelable progress dialog at start and dismisses it on a network error or on finish. The
 * reply is decrypted and parsed: statusCode "1" shows the server message in a dialog whose OK
 * closes the screen, and any other code shows the message in a plain alert.
 */
package com.normevik.nashamuktbharatabhiyaan.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.normevik.nashamuktbharatabhiyaan.R;
import com.normevik.nashamuktbharatabhiyaan.interfaces.AsyncCallback;
import com.normevik.nashamuktbharatabhiyaan.tasks.RequestAsyncTaskPost;
import com.normevik.nashamuktbharatabhiyaan.utils.Constants;
import com.normevik.nashamuktbharatabhiyaan.utils.MyUtils;

import org.json.JSONObject;

public class ForgotPasswordScreen extends BaseActivity {
    private final String TAG = "ForgotPasswordScreen";
    private EditText userNameEdit;
    private Button submitBtn;
    TextView versionText;
    private Toolbar toolbar;
    /**
     * Held only while a request is in flight. processStart creates it only when null and
     * dismissProgressDialog nulls it, so a second start while one is showing does not stack
     * another dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_screen);

        try {
            // Exceptions from the layout helper are swallowed, so a failure there does not stop
            // the screen from loading.
            MyUtils.setupUI(ForgotPasswordScreen.this, findViewById(R.id.parent));
        } catch (Exception e) {
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow this enables is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the version text and click listener lines below, which dereference the
        // fields it assigns.
        setupUi();
        versionText.setText("V: " + MyUtils.getAppVersion(getApplicationContext()));

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredUsername = userNameEdit.getText().toString().trim();

                // The username was trimmed, so input of only spaces counts as empty: for example "
                // " becomes "" and shows the toast.
                if (enteredUsername.equalsIgnoreCase("")) {
                    Toast.makeText(ForgotPasswordScreen.this, getString(R.string.please_enter_username), Toast.LENGTH_SHORT).show();
                } else {
                    sendForgotPasswordRequest(enteredUsername);
                }
            }
        });
    }

    private void setupUi() {
        userNameEdit = findViewById(R.id.userNameEdit);
        submitBtn = findViewById(R.id.submitBtn);
        versionText = findViewById(R.id.versionText);
    }

    private void sendForgotPasswordRequest(String username) {

        JSONObject innerJson = new JSONObject();
        try {
            // Only the value is encrypted and the key stays plain, so the posted body has the form
            // {"username": <cipher text>}.
            innerJson.put("username", Constants.encrypt(username));

            // The encrypted request JSON is not used.
            Constants.encrypt(innerJson.toString());

        } catch (Exception e) {
            Log.e(TAG, "Encryption failed", e);
            Toast.makeText(this,
                    getResources().getString(R.string.something_went_wrong_try_again),
                    Toast.LENGTH_LONG).show();
            // Returning here means no request is started and no progress dialog appears.
            return;
        }

        RequestAsyncTaskPost postRequest = new RequestAsyncTaskPost(
                new AsyncCallback() {

                    @Override
                    public void processStart() {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(ForgotPasswordScreen.this);
                            progressDialog.setMessage(getResources().getString(R.string.loading));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void showNetworkError() {
                        dismissProgressDialog();
                        Toast.makeText(ForgotPasswordScreen.this,
                                getResources().getString(R.string.something_went_wrong_try_again),
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void processFinish(Object output) {
                        dismissProgressDialog();

                        // A null output gets the generic error toast and never reaches the cast
                        // and decrypt below.
                        if (output == null) {
                            Toast.makeText(ForgotPasswordScreen.this,
                                    getResources().getString(R.string.something_went_wrong_try_again),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        try {
                            String encryptedResponse = (String) output;
                            String decryptedResponse = Constants.decrypt(encryptedResponse);

                            Log.e(TAG, "decryptedResponse_forgot_password: " + decryptedResponse);

                            JSONObject responseObj = new JSONObject(decryptedResponse);
                            // optString returns an empty string for a missing key, so a reply
                            // without statusCode falls into the else branch instead of throwing.
                            String statusCode = responseObj.optString("statusCode");
                            String message = responseObj.optString("message");

                            if ("1".equals(statusCode)) {
                                // Non-cancelable, so the user must press OK, which finishes the
                                // activity and returns to the previous screen.
                                new AlertDialog.Builder(ForgotPasswordScreen.this)
                                        .setMessage(message)
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> finish())
                                        .show();
                            } else {
                                MyUtils.showAlertDialog(ForgotPasswordScreen.this, message);
                            }

                        } catch (Exception e) {
                            // Any cast, decrypt or JSON parse failure lands here and shows the
                            // same generic toast.
                            Log.e(TAG, "Response processing failed", e);
                            Toast.makeText(ForgotPasswordScreen.this,
                                    getResources().getString(R.string.something_went_wrong_try_again),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                },
                Constants.BASE_URL + "forgotpassword_V1",
                innerJson.toString(),
                this
        );

        // Runs on the shared thread pool instead of the default serial executor, so this request
        // does not queue behind other AsyncTasks.
        postRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Nulling the field after dismissal lets the next processStart create a fresh dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar up button enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
