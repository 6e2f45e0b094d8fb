/*
 * Runs one launch as a user would see it and records the result. The server property must be set
 * before MainActivity is built, because Constants.BASE_URL reads it only once, when that class
 * first loads.
 */
package com.normevik.nashamuktbharatabhiyaan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normevik.nashamuktbharatabhiyaan.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The app's start (README): starts the server stand-in of stubs/ on the port of the system
 * property "stub.port" (default 8086), opens the launcher activity under Robolectric, prints the
 * texts on the screen it lands on and saves a picture of it as target/screen.png. Not part of the
 * test run; run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // A port of 0 lets the system pick a free one, and server.port() then reports it.
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 8086));
        System.setProperty("nmba.server.url", "http://127.0.0.1:" + server.port() + "/");
        System.out.println("Server stand-in on http://127.0.0.1:" + server.port() + "/");

        // With no saved login, MainActivity starts LoginScreen and finishes itself. Robolectric
        // does not launch the started activity, so the code builds it from the same intent.
        // Otherwise the home screen is the one kept.
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null && screen.isFinishing()) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Runs the work posted to the main thread so the views show its results before they are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);

        // Uses the laid-out size of the decor view. NATIVE graphics mode lets draw() produce real
        // pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream fails if target/
        // does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint. An empty field prints its hint in brackets, and a view with
            // neither prints nothing.
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
