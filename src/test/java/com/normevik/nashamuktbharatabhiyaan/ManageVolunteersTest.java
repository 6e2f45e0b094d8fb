/*
 * Drives a district user's volunteer screens through Robolectric: the list, the add form, the view
 * screen and the crop screen. Each screen is built from the intent the previous one started for a
 * result, and each result is handed back with receiveResult. The field request keeps the last such
 * start, so returnResult can answer on the list's behalf. Checks read the widgets on screen and
 * the server's JSON data, which the tests also edit to change what the next request sees. Waits
 * poll with waitFor until a network reply has reached the screen.
 */
package com.normevik.nashamuktbharatabhiyaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.normevik.nashamuktbharatabhiyaan.activities.AddMasterVolunteerScreen;
import com.normevik.nashamuktbharatabhiyaan.activities.ManageMasterVolunteerScreen;
import com.normevik.nashamuktbharatabhiyaan.activities.ViewMasterVolunteerScreen;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A district user manages their master volunteers: list, add (with a photo), view, delete. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageVolunteersTest extends AppTest {

    /**
     * The list rows expected for user 1, each written as "name mobile" the way rows() builds them.
     */
    private static final List<String> BOTH = Arrays.asList("Asha Verma 9800000003", "Ravi Kumar 9800000004");
    /**
     * A view of the second entry only: the list that remains once the first volunteer is gone.
     */
    private static final List<String> RAVI = BOTH.subList(1, 2);

    /**
     * Set by openAdd and openView and read by returnResult, which must answer with the same intent
     * the list started with. Each test starts with it unset, so a test must open a screen before
     * it returns a result.
     */
    private IntentForResult request;

    @Test
    public void listShowsTheUsersVolunteersAndPullingDownAsksAgain() throws Exception {
        ManageMasterVolunteerScreen list = openList("1");
        // Every captured log line is scanned: none may contain a volunteer's mobile number or a
        // dump of user records.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse("The list is logged: " + line.msg, line.msg.contains("9800000003") || line.msg.contains("User _ID"));
        }
        // Drops the third seeded user, the first volunteer in the list, straight from the server
        // data. Only a fresh request can notice the change, so the later wait proves that pulling
        // down refetched the list.
        server.data().getAsJsonArray("users").remove(2);
        pullDown(list.findViewById(R.id.swipeLay));
        waitFor(() -> rows(list).equals(RAVI));
    }

    @Test
    public void listShowsNoVolunteerLayoutOrRetryLayout() throws Exception {
        // User 2 is a district user with no volunteers, so the empty layout replaces the list.
        login("2", "1");
        ManageMasterVolunteerScreen empty = Robolectric.buildActivity(ManageMasterVolunteerScreen.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.noVolunteerLay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.swipeLay).getVisibility());

        login("1", "1");
        // With the server stopped the request fails, and the retry layout is shown instead of the
        // list.
        stopServer();
        ManageMasterVolunteerScreen list = Robolectric.buildActivity(ManageMasterVolunteerScreen.class).setup().get();
        waitFor(() -> list.findViewById(R.id.retryLay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.swipeLay).getVisibility());
        startServer();
        // The retry area refetches once the server is back, and the list replaces the retry
        // layout.
        list.findViewById(R.id.clickableLay).performClick();
        waitFor(() -> rows(list).equals(BOTH));
        assertEquals(View.GONE, list.findViewById(R.id.retryLay).getVisibility());
    }

    @Test
    public void addSavesTheVolunteerAndTheListReloads() {
        ManageMasterVolunteerScreen list = openList("1");
        AddMasterVolunteerScreen add = openAdd(list);
        fillAndSubmit(add);
        // The new user gets id 5 after the four seeded users. The server stores gender, education
        // and recovered as codes rather than labels, createdBy holds the logged-in user's id, and
        // imagepath stays empty when no photo was chosen.
        assertEquals("[Meena Devi, 7012345678, meena@example.org, 2, 4, 1, 1, ]",
                fields(user("5"), "name", "mobileNo", "email", "gender", "education", "isrecovered", "createdBy", "imagepath"));
        // The list reloads only after it receives the add screen's OK result, and the new
        // volunteer is appended as the third row.
        returnResult(add, list);
        waitFor(() -> rows(list).size() == 3 && rows(list).get(2).equals("Meena Devi 7012345678"));
    }

    @Test
    public void addFormChecksEachFieldInOrderAndShowsTheServersRefusal() {
        login("1", "1");
        AddMasterVolunteerScreen add = Robolectric.buildActivity(AddMasterVolunteerScreen.class).setup().get();
        // Each press of submit is checked with one more field filled in, so the toast shows the
        // first rule still unmet. Field order is name, gender, mobile, email, education,
        // recovered.
        submitSays(add, R.string.please_enter_name);
        type(add, R.id.nameEdit, "Meena Devi");
        submitSays(add, R.string.please_select_gender);
        pick(add, R.id.genderLay, "Female");
        submitSays(add, R.string.please_enter_mobile_number);
        type(add, R.id.mobileEdit, "98765");
        submitSays(add, R.string.please_enter_valid_number);
        // Ten digits are not enough: this ten-digit number is still refused by the local check.
        type(add, R.id.mobileEdit, "5987654321");
        submitSays(add, R.string.please_enter_valid_number);
        // A number that passes every local check but already belongs to a seeded volunteer, so
        // only the server can refuse it.
        type(add, R.id.mobileEdit, "9800000003"); // Asha's
        submitSays(add, R.string.please_enter_email);
        type(add, R.id.emailEdit, "meena@");
        submitSays(add, R.string.please_enter_valid_email);
        type(add, R.id.emailEdit, "meena@example.org");
        submitSays(add, R.string.please_select_education);
        pick(add, R.id.educationLay, "Graduate");
        submitSays(add, R.string.please_select_recovered);

        pick(add, R.id.recoveredLay, "Yes");
        add.findViewById(R.id.submitBtn).performClick();
        // The server's refusal arrives as a dialog message; the form stays open and no user is
        // added.
        waitFor(() -> message().equals("A user with this mobile number already exists"));
        assertFalse(add.isFinishing());
        assertEquals(4, server.data().getAsJsonArray("users").size());
    }

    @Test
    public void photoFromCameraOrGalleryIsCroppedSentAndShownOnTheViewScreen() throws Exception {
        ManageMasterVolunteerScreen list = openList("1");
        AddMasterVolunteerScreen add = openAdd(list);
        ImageView preview = add.findViewById(R.id.userImg);

        // The camera app writes its picture into the file the app shares through its FileProvider.
        IntentForResult camera = choosePhotoSource(add, R.id.dialog_camera_txt);
        // The capture intent names, in EXTRA_OUTPUT, the uri the camera app must write to. The
        // test writes an 800x600 JPEG there before returning RESULT_OK.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        try (OutputStream out = add.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            solid(800, 600, Color.RED).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(add);
        // The crop yields a square, so the 800x600 shot shows as 500x500.
        assertPhoto(preview, 500, Color.RED);

        // The gallery hands back a picture of its own, which replaces the first.
        IntentForResult gallery = choosePhotoSource(add, R.id.dialog_gallery_txt);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picked = new File(add.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            solid(300, 400, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The gallery's result carries the chosen file's uri in its data, as a real picker would.
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(add);
        // The 300x400 picture crops to 300x300, and the blue replaces the earlier red.
        assertPhoto(preview, 300, Color.BLUE);

        fillAndSubmit(add);
        // With a photo chosen the server saves it under a name built from the new user's id.
        assertEquals("user_5.jpg", user("5").get("imagepath").getAsString());
        returnResult(add, list);
        waitFor(() -> rows(list).size() == 3);
        row(list, "Meena Devi").findViewById(R.id.linearLay1).performClick();
        ImageView photo = openNext(list, ViewMasterVolunteerScreen.class).findViewById(R.id.userImg);
        // The view screen loads the photo asynchronously, so the test polls until a blue bitmap is
        // shown.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && isColor(((BitmapDrawable) photo.getDrawable()).getBitmap(), Color.BLUE));
    }

    @Test
    public void viewShowsTheVolunteersDetailsFromTheRowOrItsMenu() {
        ManageMasterVolunteerScreen list = openList("1");
        ViewMasterVolunteerScreen asha = openView(list, "Asha Verma");
        // Opening a row starts the view screen for result with code 101; adding uses 100.
        assertEquals(101, request.requestCode);
        // The view screen shows labels where the server stores codes, for example Female rather
        // than a gender code.
        assertEquals("[Asha Verma, 9800000003, asha.verma@example.org, Female, Graduate, No]", details(asha));

        row(list, "Ravi Kumar").findViewById(R.id.menuImg).performClick();
        pickFromPopup(list, "View");
        ViewMasterVolunteerScreen ravi = openNext(list, ViewMasterVolunteerScreen.class);
        assertEquals("[Ravi Kumar, 9800000004, ravi.kumar@example.org, Male, 12th, Yes]", details(ravi));
    }

    @Test
    public void deleteFromTheRowMenuAfterConfirming() {
        ManageMasterVolunteerScreen list = openList("1");
        row(list, "Asha Verma").findViewById(R.id.menuImg).performClick();
        pickFromPopup(list, "Delete");
        // Delete asks first: the confirm dialog shows the delete alert text.
        assertEquals(list.getString(R.string.delete_alert_txt), message());
        // Cancelling sends no request: the rows and the server's four users stay as they were.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(BOTH, rows(list));
        assertEquals(4, server.data().getAsJsonArray("users").size());

        row(list, "Asha Verma").findViewById(R.id.menuImg).performClick();
        pickFromPopup(list, "Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        // After confirming, the success dialog appears and the row is removed at once, before any
        // reload.
        waitFor(() -> message().equals(list.getString(R.string.master_volunteer_deleted)));
        assertEquals(RAVI, rows(list));
        assertNull(user("3"));
        // Pressing OK on the success dialog makes the list refetch; the row stays gone afterwards.
        press(AlertDialog.BUTTON_POSITIVE);
        waitForReload(list);
        assertEquals(RAVI, rows(list));
    }

    @Test
    public void deleteFromTheViewScreenAfterConfirming() {
        ManageMasterVolunteerScreen list = openList("1");
        ViewMasterVolunteerScreen view = openView(list, "Asha Verma");
        view.findViewById(R.id.deleteBtn).performClick();
        // Cancelling keeps the view screen open, and the server still has four users.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(view.isFinishing());
        assertEquals(4, server.data().getAsJsonArray("users").size());

        view.findViewById(R.id.deleteBtn).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> message().equals(view.getString(R.string.master_volunteer_deleted)));
        assertNull(user("3"));
        // The view screen finishes with OK and returns to the list. The row is already removed
        // when the result arrives, and it stays removed after the reload.
        returnResult(view, list);
        assertEquals(RAVI, rows(list));
        waitForReload(list);
        assertEquals(RAVI, rows(list));

        // The view intent without its "id" extra: confirming delete then sends nothing, and the
        // screen stays open. The server keeps the three users left from the earlier delete.
        Intent withoutId = new Intent(request.intent);
        withoutId.removeExtra("id");
        ViewMasterVolunteerScreen broken = Robolectric.buildActivity(ViewMasterVolunteerScreen.class, withoutId).setup().get();
        broken.findViewById(R.id.deleteBtn).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(broken.isFinishing());
        assertEquals(3, server.data().getAsJsonArray("users").size());
    }

    // ------------------------------------------------------------------ the screens

    /** Opens the list as the given district user and waits for the seed's volunteers of user 1. */
    private static ManageMasterVolunteerScreen openList(String userId) {
        // The second argument of login is the user type; 1 is the district type that owns this
        // screen.
        login(userId, "1");
        ManageMasterVolunteerScreen list = Robolectric.buildActivity(ManageMasterVolunteerScreen.class).setup().get();
        waitFor(() -> rows(list).equals(BOTH));
        return list;
    }

    private AddMasterVolunteerScreen openAdd(ManageMasterVolunteerScreen list) {
        list.findViewById(R.id.addBtn).performClick();
        request = shadowOf(list).getNextStartedActivityForResult();
        // The list starts the add form for result with request code 100. The form is built from
        // that very intent, so its result can later be routed back.
        assertEquals(100, request.requestCode);
        return Robolectric.buildActivity(AddMasterVolunteerScreen.class, request.intent).setup().get();
    }

    private ViewMasterVolunteerScreen openView(ManageMasterVolunteerScreen list, String name) {
        row(list, name).findViewById(R.id.linearLay1).performClick();
        // The request is kept in the field so returnResult can answer the list with the same
        // intent.
        request = shadowOf(list).getNextStartedActivityForResult();
        return Robolectric.buildActivity(ViewMasterVolunteerScreen.class, request.intent).setup().get();
    }

    /** Presses OK on the screen's success dialog and hands the screen's result to the list. */
    private void returnResult(Activity screen, ManageMasterVolunteerScreen list) {
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The list is given the screen's own result intent, so it sees whatever data the screen
        // put there.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // Runs the list's main-thread work after the result, such as starting the reload.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows the list shows, as "name mobile". */
    private static List<String> rows(ManageMasterVolunteerScreen list) {
        ListView lv = list.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // A hidden swipe layout means the empty or retry layout is showing, so the list reads as
        // no rows. Only child views are counted, so only rows that are laid out appear.
        for (int i = 0; list.findViewById(R.id.swipeLay).getVisibility() == View.VISIBLE && i < lv.getChildCount(); i++) {
            rows.add(text(lv.getChildAt(i), R.id.nameTxt) + " " + text(lv.getChildAt(i), R.id.mobileTxt));
        }
        return rows;
    }

    private static View row(ManageMasterVolunteerScreen list, String name) {
        ListView lv = list.findViewById(R.id.listView);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (name.equals(text(lv.getChildAt(i), R.id.nameTxt))) {
                return lv.getChildAt(i);
            }
        }
        // Fails the test instead of returning null, so a missing row is reported by name.
        throw new AssertionError("No row for " + name);
    }

    private static void waitForReload(ManageMasterVolunteerScreen list) {
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeLay);
        // The swipe layout's refresh flag is on while a reload runs, so its clearing marks the end
        // of the refetch.
        waitFor(() -> !swipe.isRefreshing());
    }

    /**
     * A finger drags the list down and lets go. The refresh starts when the spinner's animation
     * ends, which Android reports from a drawn frame (View.onAnimationEnd); Robolectric never
     * draws, so that call is made here.
     */
    private static void pullDown(ViewGroup swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp. The finger goes down at y=10 and then moves to 30, 50
        // and so on up to 610: 30 moves of 20 pixels, far enough to pass the pull-to-refresh
        // threshold.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 610; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 610, 0));
        // onAnimationEnd is not public on View, so it is reached through reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Every child except the list gets the call, which reaches the spinner view whose
        // animation end starts the refresh.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (!(swipe.getChildAt(i) instanceof ListView)) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
    }

    /** Picks the titled item of the popup menu the activity shows (the last window it added). */
    private static void pickFromPopup(Activity activity, String title) {
        // Idling first lets the popup finish showing and add its window.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The popup's window holds its item list somewhere inside, so find searches for it
        // depth-first.
        ListView menu = find(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getCount(); i++) {
            // The adapter's items are the menu's MenuItem entries, so items are matched on their
            // titles.
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                // Idles again so the menu item's click work runs before the test goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No menu item " + title);
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth-first: the first ListView found in child order wins. A null from a branch means
        // that branch has none, and the search moves on to the next child.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String details(ViewMasterVolunteerScreen view) {
        List<String> shown = new ArrayList<>();
        // Reads the six detail fields from the whole window, in a fixed order, and joins them as a
        // list string like "[name, mobile, ...]".
        for (int id : new int[]{R.id.nameTxt, R.id.mobileTxt, R.id.emailTxt, R.id.genderTxt, R.id.educationTxt, R.id.recoveredTxt}) {
            shown.add(text(view.getWindow().getDecorView(), id));
        }
        return shown.toString();
    }

    // ------------------------------------------------------------------ the add form

    /** Picks a label from the choice dialog that the field opens. */
    private static void pick(Activity screen, int field, String label) {
        screen.findViewById(field).performClick();
        // The choice dialog holds its options in a ListView with the same listView id as the
        // volunteer list.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < choices.getCount(); i++) {
            // Each option is drawn from the adapter to read its label, so options that are not
            // laid out can still be matched.
            if (label.equals(text(choices.getAdapter().getView(i, null, choices), R.id.labelTxt))) {
                // Passes no view and id 0; only the position is used to choose the option.
                choices.performItemClick(null, i, 0);
                return;
            }
        }
        fail("No choice " + label);
    }

    private static void fillAndSubmit(AddMasterVolunteerScreen add) {
        type(add, R.id.nameEdit, "Meena Devi");
        pick(add, R.id.genderLay, "Female");
        type(add, R.id.mobileEdit, "7012345678");
        type(add, R.id.emailEdit, "meena@example.org");
        pick(add, R.id.educationLay, "Graduate");
        pick(add, R.id.recoveredLay, "Yes");
        View form = add.getWindow().getDecorView();
        // The three pickers must show the chosen labels in their text views before submit is
        // pressed.
        assertEquals("Female Graduate Yes", text(form, R.id.genderTxt) + " " + text(form, R.id.educationTxt) + " " + text(form, R.id.recoveredTxt));
        add.findViewById(R.id.submitBtn).performClick();
        // Waits for the server's reply, which shows a success dialog with the added message.
        waitFor(() -> message().equals(add.getString(R.string.master_volunteer_added)));
    }

    private static void submitSays(AddMasterVolunteerScreen add, int message) {
        add.findViewById(R.id.submitBtn).performClick();
        // A failed local check shows a toast and nothing is sent, so the server still holds four
        // users.
        assertEquals(add.getString(message), ShadowToast.getTextOfLatestToast());
        assertEquals(4, server.data().getAsJsonArray("users").size());
    }

    private static IntentForResult choosePhotoSource(AddMasterVolunteerScreen add, int option) {
        add.findViewById(R.id.userLay).performClick();
        // Tapping the photo area opens a dialog whose camera or gallery option starts the chosen
        // app for result.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return shadowOf(add).getNextStartedActivityForResult();
    }

    /** Runs the crop screen the form started and hands its result back. */
    private static void crop(AddMasterVolunteerScreen add) {
        IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        // The crop activity is only created, and its result code and intent are read right after
        // create. They are forwarded as if the crop screen had finished.
        UCropActivity screen = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        shadowOf(add).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static Bitmap solid(int width, int height, int color) {
        // ARGB_8888 keeps full colour, so the JPEG written from it holds the same solid colour.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static void assertPhoto(ImageView view, int size, int color) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The preview is square; the side is compared as "WxH" so a mismatch shows both numbers.
        assertEquals(size + "x" + size, shown.getWidth() + "x" + shown.getHeight());
        assertTrue(isColor(shown, color));
    }

    private static boolean isColor(Bitmap bitmap, int color) {
        // Only the centre pixel is read. JPEG compression shifts colours a little, so the check
        // allows a small distance.
        int p = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The distance is the sum of the three channel differences and must stay below 40. A red
        // pixel read back as (250, 5, 3) gives 5+5+3=13 and passes.
        return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                + Math.abs(Color.blue(p) - Color.blue(color)) < 40;
    }

    // ------------------------------------------------------------------ small reads

    /** Presses a button of the latest dialog; its listener runs once the main looper idles. */
    private static void press(int button) {
        tap(ShadowAlertDialog.getLatestAlertDialog(), button);
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string when no alert exists yet, so the polling checks can compare without a
        // null check.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static JsonObject user(String id) {
        // Scans the server's user array by id and returns the live object, or null when deleted.
        for (JsonElement u : server.data().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(id)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static String fields(JsonObject o, String... keys) {
        List<String> values = new ArrayList<>();
        for (String k : keys) {
            // Each key must exist. Values are read with getAsString, so numbers appear as digit
            // strings, for example a gender code.
            values.add(o.get(k).getAsString());
        }
        return values.toString();
    }
}
