package com.normevik.nashamuktbharatabhiyaan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.normevik.nashamuktbharatabhiyaan.utils.MyPreferences;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Base of the tests: one server stand-in for the whole run, on a free port, which the app finds
 * through its setting "nmba.server.url"; each test starts from the seed with no one logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;
    private static final int port;
    private static boolean serverDown;

    static {
        try {
            server = StubServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        port = server.port();
        System.setProperty("nmba.server.url", "http://127.0.0.1:" + port + "/");
    }

    @Before
    public void resetServer() throws IOException {
        if (serverDown) {
            server = StubServer.start(port);
            serverDown = false;
        } else {
            server.reset();
        }
    }

    /**
     * FileProvider keeps each authority's folders in a static cache, while Robolectric gives every
     * test a new data folder: start each test with an empty cache, as a new process would.
     */
    @Before
    public void forgetFileProviderFolders() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Makes the server unreachable until the next test, or until startServer. */
    protected static void stopServer() {
        server.stop();
        serverDown = true;
    }

    protected static void startServer() throws IOException {
        server = StubServer.start(port);
        serverDown = false;
    }

    protected static void login(String userId, String userType) {
        MyPreferences pref = new MyPreferences(RuntimeEnvironment.getApplication());
        pref.savePref("PrefUserId", userId);
        pref.savePref("PrefUserType", userType);
        pref.savePref("PrefLogin", "true");
    }

    /** Runs the main looper until the condition holds, as requests finish on their own threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for a message dialog (not a progress dialog) to show, and returns it. */
    protected static AlertDialog waitForDialog() {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String messageOf(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    protected static void tap(AlertDialog dialog, int whichButton) {
        dialog.getButton(whichButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that the activity last started, as Android would. */
    protected static <T extends Activity> T openNext(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            fail("Expected " + screen.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(screen, next).setup().get();
    }
}
