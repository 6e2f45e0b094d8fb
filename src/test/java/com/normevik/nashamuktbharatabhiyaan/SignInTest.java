/*
 * Drives the sign-in screens under Robolectric and checks what the user would see. Each test
 * builds fresh activities, types into fields and clicks buttons, then checks toasts, alert
 * dialogs, which screen opens next and the values kept in MyPreferences. Tests that send a login
 * or reset request wait for the reply before asserting. The tests share stored preferences, so
 * several of them also check what a login or logout left saved.
 */
package com.normevik.nashamuktbharatabhiyaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.normevik.nashamuktbharatabhiyaan.activities.ForgotPasswordScreen;
import com.normevik.nashamuktbharatabhiyaan.activities.LoginScreen;
import com.normevik.nashamuktbharatabhiyaan.activities.MainActivity;
import com.normevik.nashamuktbharatabhiyaan.activities.PrivacyPolicyScreen;
import com.normevik.nashamuktbharatabhiyaan.utils.MyPreferences;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    /**
     * Builds a new LoginScreen (created, started and resumed), fills both fields and presses
     * login, then returns at once; callers check the toast or wait for the outcome themselves.
     */
    private static LoginScreen submitLogin(String user, String password) {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        type(login, R.id.userNameEdit, user);
        type(login, R.id.passwordEdit, password);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    @Test
    public void loginLandsOnTheHomeTilesOfTheUserTypeAndIsRemembered() {
        LoginScreen login = submitLogin("volunteer", "volunteer123");
        // The login screen finishes only once the sign-in reply has been handled, so the test
        // waits for that before looking for the next screen.
        waitFor(login::isFinishing);
        MainActivity home = openNext(login, MainActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.mvLay).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.districtLay).getVisibility());
        // The user id "3" saved under PrefUserId shows that the session for "volunteer" was
        // written to preferences.
        assertEquals("3", new MyPreferences(RuntimeEnvironment.getApplication()).getPref("PrefUserId", ""));

        // A new MainActivity built with no login step stays open and shows the same tiles, so the
        // saved login is read back when it starts.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(again.isFinishing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.mvLay).getVisibility());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersMessageForAWrongPassword() {
        LoginScreen noName = submitLogin("", "district123");
        assertEquals(noName.getString(R.string.please_enter_username), ShadowToast.getTextOfLatestToast());
        // A password of only spaces is refused like an empty one, with the password toast.
        LoginScreen noPassword = submitLogin("district", "  ");
        assertEquals(noPassword.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt showed a dialog, so both were stopped before any request was
        // sent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        LoginScreen wrong = submitLogin("district", "wrong");
        assertEquals("Invalid username or password", messageOf(waitForDialog()));
        assertFalse(wrong.isFinishing());
        // After the failed attempt PrefLogin is still empty, so nothing was stored.
        assertEquals("", new MyPreferences(wrong).getPref("PrefLogin", ""));
    }

    @Test
    public void forgotPasswordShowsTheServersMessageAndOkClosesTheScreen() {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        login.findViewById(R.id.forgotPasswordTxt).performClick();
        ForgotPasswordScreen forgot = openNext(login, ForgotPasswordScreen.class);

        type(forgot, R.id.userNameEdit, "district");
        forgot.findViewById(R.id.submitBtn).performClick();
        AlertDialog dialog = waitForDialog();
        assertTrue(messageOf(dialog).startsWith("Password reset instructions have been sent to"));
        // Pressing the dialog's positive button finishes the forgot-password screen.
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordRefusesAnEmptyNameAndShowsTheServersMessageForAnUnknownOne() {
        ForgotPasswordScreen forgot = Robolectric.buildActivity(ForgotPasswordScreen.class).setup().get();
        forgot.findViewById(R.id.submitBtn).performClick();
        assertEquals(forgot.getString(R.string.please_enter_username), ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.userNameEdit, "nobody");
        forgot.findViewById(R.id.submitBtn).performClick();
        assertEquals("No user found with this username", messageOf(waitForDialog()));
        // For an unknown name the screen stays open after the dialog, unlike the success case.
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void privacyPolicyLinkShowsTheServersPage() throws Exception {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        login.findViewById(R.id.privacyPolicyTxt).performClick();
        PrivacyPolicyScreen policy = openNext(login, PrivacyPolicyScreen.class);

        // Reads the address last loaded into the WebView and fetches that page itself, so the test
        // fails if the page cannot be reached.
        String url = shadowOf((WebView) policy.findViewById(R.id.webView1)).getLastLoadedUrl();
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy Policy"));
        }
    }

    @Test
    public void logoutAfterConfirmingClearsTheLoginAndShowsLogin() {
        login("1", "1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.logoutImg).performClick();
        // The logout click shows a confirmation dialog, which is the most recent alert dialog.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.logout_alert_txt), messageOf(confirm));
        tap(confirm, DialogInterface.BUTTON_POSITIVE);

        assertTrue(home.isFinishing());
        openNext(home, LoginScreen.class);
        // Confirming logout leaves PrefLogin empty.
        assertEquals("", new MyPreferences(home).getPref("PrefLogin", ""));
    }
}
