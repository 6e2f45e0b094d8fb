/*
 * Login screen that checks the entered credentials with the server. On success it stores the
 * user's session in preferences and opens the main screen. onCreate binds the views, shows the
 * version and wires three taps: login, a link to ForgotPasswordScreen and a link to
 * PrivacyPolicyScreen. The login tap requires both trimmed fields to be non-empty.
 * sendLoginRequest then encrypts each value, posts the JSON on the thread pool and handles the
 * encrypted reply in its callback. The progress dialog created in processStart is dismissed in
 * both showNetworkError and processFinish before any message is shown.
 */
package com.normevik.nashamuktbharatabhiyaan.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.nashamuktbharatabhiyaan.R;
import com.normevik.nashamuktbharatabhiyaan.interfaces.AsyncCallback;
import com.normevik.nashamuktbharatabhiyaan.tasks.RequestAsyncTaskPost;
import com.normevik.nashamuktbharatabhiyaan.utils.Constants;
import com.normevik.nashamuktbharatabhiyaan.utils.MyPreferences;
import com.normevik.nashamuktbharatabhiyaan.utils.MyUtils;

import org.json.JSONObject;

public class LoginScreen extends BaseActivity {
    private final String TAG = "LoginScreen";
    private Button loginBtn;
    private EditText userNameEdit, passwordEdit;
    private TextView forgotPasswordTxt, privacyPolicyTxt;
    /**
     * Shared by the callback methods. Null means no dialog is showing, which is what lets
     * processStart avoid creating a duplicate.
     */
    private ProgressDialog progressDialog;
    TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);

        try {
            // Exceptions from the layout helper are swallowed so the screen still loads.
            MyUtils.setupUI(LoginScreen.this, findViewById(R.id.parent));
        } catch (Exception e) {
        }

        // Must run before the version and listener lines below, which use the fields it sets.
        setupUi();
        versionText.setText("V: "+MyUtils.getAppVersion(getApplicationContext()));

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredUserName = userNameEdit.getText().toString().trim();
                String enteredPassword = passwordEdit.getText().toString().trim();

                // The username is checked first, so with both fields blank only the username toast
                // shows.
                if (enteredUserName.equalsIgnoreCase("")) {
                    Toast.makeText(LoginScreen.this, getString(R.string.please_enter_username), Toast.LENGTH_SHORT).show();
                } else if (enteredPassword.equalsIgnoreCase("")) {
                    Toast.makeText(LoginScreen.this, getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show();
                } else {
                    sendLoginRequest(enteredUserName, enteredPassword);
                }
            }
        });

        // Opens the reset screen on top while this screen stays underneath, so when the reset
        // screen finishes after a successful request, the user lands back here.
        forgotPasswordTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginScreen.this, ForgotPasswordScreen.class);
                startActivity(intent);
            }
        });

        privacyPolicyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginScreen.this, PrivacyPolicyScreen.class);
                startActivity(intent);
            }
        });

    }

    private void setupUi() {
        loginBtn = findViewById(R.id.loginBtn);
        userNameEdit = findViewById(R.id.userNameEdit);
        passwordEdit = findViewById(R.id.passwordEdit);
        forgotPasswordTxt = findViewById(R.id.forgotPasswordTxt);
        privacyPolicyTxt = findViewById(R.id.privacyPolicyTxt);
        versionText = findViewById(R.id.versionText);
    }

    private void sendLoginRequest(String username, String password) {
        JSONObject obj = new JSONObject();
        try {
            // Each value is encrypted separately and placed under a plain key, giving a body of
            // the form {"username": ..., "password": ...}.
            String encryptedUsername = Constants.encrypt(username);
            String encryptedPassword = Constants.encrypt(password);
            obj.put("username", encryptedUsername);
            obj.put("password", encryptedPassword);
        } catch (Exception e) {
            e.printStackTrace();
            // If encryption throws, nothing is sent and the user sees no dialog or message.
            return;
        }

        Log.d(TAG, "Request JSON: " + obj.toString());

        RequestAsyncTaskPost postRequest = new RequestAsyncTaskPost(new AsyncCallback() {
            @Override
            public void processStart() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(LoginScreen.this);
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }

            @Override
            public void showNetworkError() {
                // The dismissal is guarded so that an exception from it still lets the error toast
                // below appear.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Toast.makeText(LoginScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
            }

            @Override
            public void processFinish(Object output) {
                // Dismissal comes first and is guarded separately, so a failure here does not skip
                // the response handling below.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    Log.e(TAG, "processFinish: " + output.toString());
                    String encryptedResponse = (String) output;
                    Log.e(TAG, "processFinish:responseStr: " + encryptedResponse);

                    // A null reply shows the generic error toast instead of being decrypted.
                    if (encryptedResponse != null) {
                        String decryptedResponse = Constants.decrypt(encryptedResponse);
                        Log.e(TAG, "decryptedResponse_Login: " + decryptedResponse);

                        JSONObject resJson = new JSONObject(decryptedResponse);
                        String statusCode = resJson.optString("statusCode");
                        String message = resJson.optString("message");

                        // The check ignores case. "1" marks success, and any other value,
                        // including the empty string from a missing key, shows the server message.
                        if (statusCode.equalsIgnoreCase("1")) {
                            JSONObject rows = resJson.optJSONObject("rows");
                            MyPreferences pref = new MyPreferences(LoginScreen.this);
                            // The id is stored as text. optInt gives 0 when the key is absent or
                            // not a number, so such an id is saved as "0".
                            pref.savePref("PrefUserId", rows.optInt("id") + "");
                            pref.savePref("PrefUserType", rows.optString("usertype"));
                            // The string "true" under PrefLogin marks the session as logged in
                            // within the stored preferences.
                            pref.savePref("PrefLogin", "true");
                            Intent intent = new Intent(LoginScreen.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen, so pressing back from
                            // MainActivity does not return here.
                            finish();
                        } else {
                            MyUtils.showAlertDialog(LoginScreen.this, message);
                        }

                    } else {
                        Toast.makeText(LoginScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Cast, decrypt or JSON parse failures end here with the same generic toast as
                    // a null reply.
                    e.printStackTrace();
                    Toast.makeText(LoginScreen.this, getResources().getString(R.string.something_went_wrong_try_again), Toast.LENGTH_LONG).show();
                }
            }
        }, Constants.BASE_URL + "login_V1", obj.toString(), this);

        // Uses the shared thread pool rather than the serial default, so the login post does not
        // wait behind other AsyncTasks.
        postRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
