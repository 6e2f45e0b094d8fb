/*
 * Reports an activity the way a user does, starting from the upload tile of the main screen for
 * the chosen user type. Category and activity come from list dialogs, and the form built from the
 * server's field list appears under dynamicLay. Helpers find each form row by its label text, then
 * type, tick, pick dates and options, or feed camera, gallery, crop and file-picker results back
 * through Robolectric shadows. Location comes from a simulated device position. Checks read the
 * widgets, the toasts and the submissions that the shared server stores, and download the stored
 * files again. The @Before step grants camera and location permissions so no permission prompt
 * interrupts a test.
 */
package com.normevik.nashamuktbharatabhiyaan;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.normevik.nashamuktbharatabhiyaan.activities.MVUploadDataScreen;
import com.normevik.nashamuktbharatabhiyaan.activities.MainActivity;
import com.normevik.nashamuktbharatabhiyaan.utils.Constants;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Reporting an activity through MVUploadDataScreen: category, activity, the server's form, submit. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportActivityTest extends AppTest {

    @Before
    public void userAllowsCameraAndLocation() {
        // Granted before each test, so the camera and location buttons go straight to their work.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    @Test
    public void pickListsTheUserTypesCategoriesThenTheCategorysActivitiesThenShowsTheForm() {
        open("1", "1").findViewById(R.id.categoryLay).performClick();
        // User type 1 is offered four categories.
        assertEquals(asList("Awareness Programmes", "Educational Institutions", "Special Days", "District Reviews"), listed());

        MVUploadDataScreen s = open("3", "2");
        s.findViewById(R.id.activityLay).performClick();
        assertEquals(s.getString(R.string.please_select_category), ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.categoryLay).performClick();
        // User type 2 is offered one fewer category, the last of type 1's list being absent.
        assertEquals(asList("Awareness Programmes", "Educational Institutions", "Special Days"), listed());
        pick("Awareness Programmes");
        // Choosing a category alone does not show the field card; it appears only once an activity
        // is chosen.
        assertEquals(View.GONE, s.findViewById(R.id.fieldCardView).getVisibility());

        JsonArray reversed = new JsonArray(); // the server sends the fields in another order
        // Inserting each field at the front reverses the server's list before the form is fetched.
        // The labels checked below keep the same order regardless.
        for (JsonElement f : activity("41").getAsJsonArray("fields")) reversed.asList().add(0, f);
        activity("41").add("fields", reversed);
        s.findViewById(R.id.activityLay).performClick();
        assertEquals(asList("Awareness Rally", "Door to Door Campaign", "Any Other Awareness Activity"), listed());
        pick("Awareness Rally");
        // The submit button appears once the form has loaded, so waiting for it waits for the
        // server's reply.
        waitFor(() -> s.findViewById(R.id.submitBtn).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, s.findViewById(R.id.fieldCardView).getVisibility());
        assertEquals(asList("Venue", "Number of participants", "Mode of rally", "Target groups", "Date of rally",
                "Pictures", "Location", "Attachments"), labels(s));
    }

    @Test
    public void volunteerReportsEveryFieldTypeAndTheServerStoresTheReportWithItsPicturesAndFiles() throws Exception {
        // User 3 with type 2 reports the rally activity, whose form holds every kind of field.
        MVUploadDataScreen s = choose(open("3", "2"), "Awareness Programmes", "Awareness Rally");
        type(s, "Venue", "Town Hall");
        type(s, "Number of participants", "500");
        dropdown(s, "Mode of rally", "Cycle");
        assertEquals("Cycle", text(field(s, "Mode of rally"), R.id.dropdownTxt));
        // Youth is ticked twice, so it ends unticked; only the two other groups are sent.
        for (String group : new String[]{"Parents", "Students", "Youth", "Youth"}) tick(s, "Target groups", group);
        date(s, "Date of rally", 2024, Calendar.AUGUST, 5);
        // Calendar months count from zero, and the picked date is shown as dd/MM/yyyy.
        assertEquals("05/08/2024", text(field(s, "Date of rally"), R.id.dateTxt));

        field(s, "Pictures").findViewById(R.id.uploadBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera_txt).performClick();
        Intent camera = shadowOf(s).getNextStartedActivityForResult().intent; // the camera app writes its JPEG
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = s.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(s).receiveResult(camera, Activity.RESULT_OK, null);
        crop(s);
        galleryPicture(s);
        // One camera and one gallery picture each add a thumbnail row.
        assertEquals(2, ((ViewGroup) field(s, "Pictures").findViewById(R.id.dynamicPictureLay)).getChildCount());

        setDevicePosition(28.6139, 77.209);
        locate(s);
        assertEquals("77.209", text(field(s, "Location"), R.id.longitudeTxt));

        byte[] poster = {1, 2, 3, 4, 5};
        byte[] song = new byte[300_000];
        attach(s, R.id.imageLay, write("poster.png", poster));
        // Each attachment is picked through its own kind in the upload dialog, and both file names
        // are listed.
        attach(s, R.id.audioLay, write("song.mp3", song));
        assertEquals(asList("poster.png", "song.mp3"), fileNames(s));

        s.findViewById(R.id.submitBtn).performClick();
        AlertDialog done = waitForDialog();
        assertEquals(s.getString(R.string.data_uploaded_successfully), shadowOf(done).getMessage().toString());
        JsonArray subs = server.data().getAsJsonArray("submissions");
        JsonObject sub = subs.get(subs.size() - 1).getAsJsonObject();
        // The newest stored submission must carry adid 4, actid 41 and user id 3.
        assertEquals(asList(4, 41, 3), asList(sub.get("adid").getAsInt(), sub.get("actid").getAsInt(), sub.get("userId").getAsInt()));
        Map<Integer, String> a = new HashMap<>();
        // Answers are keyed by their mafmid so their order in the array does not matter.
        for (JsonElement e : sub.getAsJsonArray("answers")) {
            a.put(e.getAsJsonObject().get("mafmid").getAsInt(), e.getAsJsonObject().get("answer").getAsString());
        }
        // The dropdown and the checkboxes send option ids, and a group of ticked options is joined
        // with commas. Location is sent as "latitude,longitude". Picture names carry the adid, the
        // field's mafmid and a 1-based index; file names carry the adid and the original name.
        assertEquals(asList("Town Hall", "500", "121", "125,123", "05/08/2024", "4_106_1.jpg,4_106_2.jpg", "28.6139,77.209",
                "4_poster.png,4_song.mp3"), asList(a.get(101), a.get(102), a.get(103), a.get(104), a.get(105), a.get(106), a.get(107), a.get(108)));
        for (String picture : new String[]{"4_106_1.jpg", "4_106_2.jpg"}) {
            byte[] jpg = download(picture);
            Bitmap stored = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
            // The crop screen makes each picture square, so the stored width equals the height.
            assertEquals(stored.getWidth(), stored.getHeight()); // cropped 1:1
        }
        assertArrayEquals(poster, download("4_poster.png"));
        // The attachment bytes must come back unchanged, the larger file included.
        assertArrayEquals(song, download("4_song.mp3"));

        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog's OK runs on the main looper and finishes the screen.
        idle();
        assertTrue(s.isFinishing());
    }

    @Test
    public void pickersOfferNoDayAfterTodayAndRefuseFilesOf10MB() throws Exception {
        MVUploadDataScreen s = choose(open("3", "2"), "Awareness Programmes", "Awareness Rally");
        field(s, "Date of rally").findViewById(R.id.dateLay).performClick();
        idle();
        long lastDay = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate();
        // The two times are compared as formatted dates, so only the day counts, not the time of
        // day.
        assertEquals(DateUtils.formatDateTime(s, System.currentTimeMillis(), 0), DateUtils.formatDateTime(s, lastDay, 0));
        ShadowDialog.getLatestDialog().dismiss();

        // A file of exactly 10*1024*1024 bytes is refused with a dialog and is not listed. One
        // byte less is accepted.
        attach(s, R.id.videoLay, write("big.mp4", new byte[10 * 1024 * 1024]));
        assertEquals("File size can not be greater than 10 MB", messageOf(waitForDialog()));
        assertEquals(asList(), fileNames(s));
        attach(s, R.id.videoLay, write("clip.mp4", new byte[10 * 1024 * 1024 - 1]));
        assertEquals(asList("clip.mp4"), fileNames(s));

        field(s, "Date of rally").findViewById(R.id.dateLay).performClick();
        idle();
        // After recreating the screen with the picker open, the picker's OK is pressed. The test
        // passes only if this runs without an exception.
        s.recreate(); // a rotation while the picker is open
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void locationWithGpsOffAsksToTurnItOnThenTakesTheNextPosition() {
        MVUploadDataScreen s = choose(open("3", "2"), "Awareness Programmes", "Awareness Rally");
        device().setLocationEnabled(false);
        field(s, "Location").findViewById(R.id.locationBtn).performClick();
        // With location off, a toast asks for GPS and the location settings screen is started for
        // result.
        assertEquals("Please turn on GPS", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // the user switches location on and comes back (Settings gives no result), then taps again
        device().setLocationEnabled(true);
        // The settings screen returns RESULT_CANCELED even when the user turned location on.
        shadowOf(s).receiveResult(settings, Activity.RESULT_CANCELED, null);
        field(s, "Location").findViewById(R.id.locationBtn).performClick();
        idle();
        // Right after the tap the latitude stays empty; it fills only when the next position
        // arrives.
        assertEquals("", text(field(s, "Location"), R.id.latitudeTxt)); // no position known yet
        setDevicePosition(19.076, 72.8777);
        waitFor(() -> !text(field(s, "Location"), R.id.latitudeTxt).isEmpty());
        assertEquals(asList("19.076", "72.8777"), asList(text(field(s, "Location"), R.id.latitudeTxt), text(field(s, "Location"), R.id.longitudeTxt)));
    }

    @Test
    public void submitChecksTheFormInOrderAndSendsNothingUntilItIsComplete() throws Exception {
        MVUploadDataScreen s = open("3", "2");
        String fillAll = s.getString(R.string.please_fill_all_fields);
        // Nothing is chosen yet, so the general fill-all toast appears first.
        assertEquals(fillAll, submitToast(s)); // no category or activity
        choose(s, "Awareness Programmes", "Awareness Rally");
        // The same toast stays while the form's required fields are empty.
        assertEquals(fillAll, submitToast(s));
        type(s, "Venue", "Town Hall");
        type(s, "Number of participants", "501");
        dropdown(s, "Mode of rally", "Walk");
        date(s, "Date of rally", 2024, Calendar.JANUARY, 26);
        setDevicePosition(28.6, 77.2);
        locate(s);
        // 501 is over the field's limit of 500, so the number check comes before the picture and
        // file checks.
        assertEquals("Max Limit for Number of participants is 500", submitToast(s));
        type(s, "Number of participants", "500");
        assertEquals(s.getString(R.string.please_upload_image), submitToast(s));
        galleryPicture(s);
        assertEquals(s.getString(R.string.please_upload_file), submitToast(s));
        // Every failed check stopped before sending, so the seed's three submissions are
        // unchanged.
        assertEquals(3, server.data().getAsJsonArray("submissions").size());
    }

    @Test
    public void serverFailureShowsItsMessageAndKeepsTheForm() {
        MVUploadDataScreen s = choose(open("1", "1"), "Awareness Programmes", "Door to Door Campaign");
        type(s, "Village/Ward", "Ward 7");
        type(s, "Households visited", "40");
        // Removing the activity on the server makes the submit fail there. The server's message is
        // shown in a dialog and the form stays.
        server.data().getAsJsonArray("activities").remove(activity("40")); // withdrawn meanwhile
        s.findViewById(R.id.submitBtn).performClick();
        assertEquals("No activity found with this id", messageOf(waitForDialog()));
        assertFalse(s.isFinishing());

        // With the server stopped the request itself fails: a generic toast appears and the form
        // stays.
        stopServer();
        s.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> s.getString(R.string.something_went_wrong_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(s.isFinishing());
    }

    @Test
    public void activity43ShowsTheDetailFieldsOnYesKeepingTheAnswersAndHidesThemOnNo() {
        MVUploadDataScreen s = choose(open("3", "2"), "Educational Institutions", "Anti-Drug Committee in Institution");
        String hostel = "Was an awareness drive held in the hostel?", club = "Is there an anti-drug club?";
        // The detail fields are hidden until their question is answered Yes.
        assertFalse(labels(s).contains("Enter Details") || labels(s).contains("Enter Name Of Club"));
        type(s, "Name of the Institution", "Govt College");
        type(s, "No. of Activities Undertaken", "4");
        date(s, "Date the Committee was formed", 2025, Calendar.JULY, 1);
        tick(s, "Members of the Committee", "Students");
        dropdown(s, "Type of institution", "University");

        // Answering Yes rebuilds part of the form. The checks below prove that typed text, dates,
        // ticks and dropdown choices survive it.
        dropdown(s, hostel, "Yes");
        assertEquals("01/07/2025", text(field(s, "Date the Committee was formed"), R.id.dateTxt));
        assertTrue(((CheckBox) field(s, "Members of the Committee").findViewWithTag("128")).isChecked());
        assertEquals("University", text(field(s, "Type of institution"), R.id.dropdownTxt));
        assertEquals(asList(hostel, "Enter Details", "Number of people reached out to in the community"),
                labels(s).subList(labels(s).indexOf(hostel), labels(s).indexOf(hostel) + 3));
        assertEquals("Govt College", text(field(s, "Name of the Institution"), R.id.valueEdit));
        assertEquals("4", text(field(s, "No. of Activities Undertaken"), R.id.valueEdit));
        assertEquals("Yes", text(field(s, hostel), R.id.dropdownTxt));
        type(s, "Enter Details", "Hostel drive");

        dropdown(s, club, "Yes");
        // The club-name field sits right after the club question.
        assertEquals(club, labels(s).get(labels(s).indexOf("Enter Name Of Club") - 1));
        assertEquals("Hostel drive", text(field(s, "Enter Details"), R.id.valueEdit));
        assertEquals("Yes", text(field(s, hostel), R.id.dropdownTxt));

        // Answering No removes only that question's detail field; the other stays.
        dropdown(s, hostel, "No");
        assertFalse(labels(s).contains("Enter Details"));
        assertTrue(labels(s).contains("Enter Name Of Club"));
        dropdown(s, club, "No");
        assertFalse(labels(s).contains("Enter Name Of Club"));
        assertEquals("Govt College", text(field(s, "Name of the Institution"), R.id.valueEdit));
    }

    @Test
    public void activity44ShowsTheAnyOtherFieldOnlyForAnyOtherAndFillsTheDay() {
        MVUploadDataScreen s = choose(open("3", "2"), "Special Days", "International Day Against Drug Abuse");
        String day = "International Day Against Drug Abuse and Illicit Trafficking Day";
        // The event field comes prefilled with the day's name.
        assertEquals(day, text(field(s, "Event/Day Celebrated"), R.id.valueEdit));
        assertFalse(labels(s).contains("Any Other"));
        date(s, "Date of event", 2026, Calendar.JUNE, 26);
        type(s, "Number of participants", "80");

        dropdown(s, "Type of Event", "Any Other");
        assertEquals("26/06/2026", text(field(s, "Date of event"), R.id.dateTxt));
        assertEquals("80", text(field(s, "Number of participants"), R.id.valueEdit));
        // Choosing Any Other inserts its field right after Type of Event. The date and the
        // participant count stay as entered.
        assertEquals(asList("Event/Day Celebrated", "Type of Event", "Any Other", "Date of event", "Number of participants"), labels(s));
        assertEquals("Any Other", text(field(s, "Type of Event"), R.id.dropdownTxt));
        assertEquals(day, text(field(s, "Event/Day Celebrated"), R.id.valueEdit));

        dropdown(s, "Type of Event", "Rally");
        assertFalse(labels(s).contains("Any Other"));
        assertEquals("Rally", text(field(s, "Type of Event"), R.id.dropdownTxt));

        // Choosing the same activity again resets the form, so the dropdown is empty.
        choose(s, "Special Days", "International Day Against Drug Abuse");
        assertEquals("", text(field(s, "Type of Event"), R.id.dropdownTxt));
    }

    // ------------------------------------------------------------------ the user's and the host's part

    private static void idle() {
        // Runs pending main-thread work, such as dialog and click callbacks, before the test reads
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MVUploadDataScreen open(String userId, String userType) {
        login(userId, userType);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Type 1 opens the district upload tile and any other type the volunteer one. Both start
        // MVUploadDataScreen.
        main.findViewById("1".equals(userType) ? R.id.districtUploadDataLay : R.id.mvUploadDataLay).performClick();
        return openNext(main, MVUploadDataScreen.class);
    }

    private static MVUploadDataScreen choose(MVUploadDataScreen s, String category, String activity) {
        s.findViewById(R.id.categoryLay).performClick();
        pick(category);
        s.findViewById(R.id.activityLay).performClick();
        pick(activity);
        // The submit button appears only after the form has loaded, so the helper returns a
        // filled-in form.
        waitFor(() -> s.findViewById(R.id.submitBtn).getVisibility() == View.VISIBLE);
        return s;
    }

    private static JsonObject activity(String id) {
        for (JsonElement e : server.data().getAsJsonArray("activities")) {
            // Returns the live object inside the server data, so a test's edits change what the
            // server sends next.
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new AssertionError("No activity " + id);
    }

    /** The names in the list dialog the screen shows, once it shows. */
    private static List<String> listed() {
        // The dialog is shown after a reply or a click, so the test polls until it shows and holds
        // a list.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.listView) != null;
        });
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        // Each item is drawn from the adapter to read its label, whether or not it is laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(text(list.getAdapter().getView(i, null, list), R.id.labelTxt));
        return names;
    }

    private static void pick(String name) {
        // listed() also waits for the dialog, so the index is taken from the dialog on screen.
        int i = listed().indexOf(name);
        assertTrue(name + " not listed", i >= 0);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The click gets the drawn item view and the position; the id is not used.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        idle();
    }

    private static List<String> labels(Activity s) {
        ViewGroup form = s.findViewById(R.id.dynamicLay);
        List<String> labels = new ArrayList<>();
        // One label per child of dynamicLay, in screen order, so field() can use the same index.
        for (int i = 0; i < form.getChildCount(); i++) labels.add(text(form.getChildAt(i), R.id.labelTxt));
        return labels;
    }

    private static View field(Activity s, String label) {
        int i = labels(s).indexOf(label);
        // A missing label fails the test with its name instead of a null.
        assertTrue("No field " + label, i >= 0);
        return ((ViewGroup) s.findViewById(R.id.dynamicLay)).getChildAt(i);
    }

    /**
     * Sets the text directly, without key events, into the row's valueEdit.
     */
    private static void type(Activity s, String label, String value) {
        ((TextView) field(s, label).findViewById(R.id.valueEdit)).setText(value);
    }

    private static void dropdown(Activity s, String label, String option) {
        field(s, label).findViewById(R.id.dropdownLay).performClick();
        pick(option);
    }

    private static void tick(Activity s, String label, String option) {
        ViewGroup boxes = field(s, label).findViewById(R.id.dynamicCheckBoxLay);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = boxes.getChildAt(i).findViewById(R.id.checkBox1);
            // Every box whose text matches is clicked, and a click toggles, so clicking twice
            // unticks.
            if (box.getText().toString().equals(option)) box.performClick();
        }
    }

    private static void date(Activity s, String label, int year, int month, int day) {
        field(s, label).findViewById(R.id.dateLay).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker's date and presses OK, as a user would; the month is zero-based.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void locate(Activity s) {
        field(s, "Location").findViewById(R.id.locationBtn).performClick();
        // The position may arrive later, so the test waits until the latitude is filled.
        waitFor(() -> !text(field(s, "Location"), R.id.latitudeTxt).isEmpty());
    }

    /** The gallery hands back a JPEG, then the crop screen crops it. */
    private static void galleryPicture(Activity s) throws Exception {
        field(s, "Pictures").findViewById(R.id.uploadBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gallery_txt).performClick();
        Intent gallery = shadowOf(s).getNextStartedActivityForResult().intent;
        // A 300x400 JPEG in the files dir stands for the gallery's picture; the crop step then
        // squares it.
        File photo = new File(s.getFilesDir(), "gallery.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(s).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        crop(s);
    }

    private static void crop(Activity s) {
        Intent request = shadowOf(s).getNextStartedActivityForResult().intent;
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request).create().get();
        // The crop screen is only created, and its result code and intent are forwarded to the
        // form.
        shadowOf(s).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
    }

    /** A file a picker app hands back (in the files dir: the screen copies picks into its cache dir). */
    private static File write(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Upload file, then image, audio or video: the picker hands back the file. */
    private static void attach(Activity s, int kind, File file) {
        field(s, "Attachments").findViewById(R.id.uploadBtn).performClick();
        // kind is the id of the image, audio or video option in the attachment dialog.
        ShadowDialog.getLatestDialog().findViewById(kind).performClick();
        Intent picker = shadowOf(s).getNextStartedActivityForResult().intent;
        shadowOf(s).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static List<String> fileNames(Activity s) {
        ViewGroup names = field(s, "Attachments").findViewById(R.id.dynamicFileLay);
        List<String> list = new ArrayList<>();
        // Each attached file shows one row, whose name is read from its textView1.
        for (int i = 0; i < names.getChildCount(); i++) list.add(text(names.getChildAt(i), R.id.textView1));
        return list;
    }

    private static ShadowLocationManager device() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private static void setDevicePosition(double latitude, double longitude) {
        // A GPS fix stamped with the current time is simulated through the location manager's
        // shadow.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        device().simulateLocation(location);
    }

    private static String submitToast(Activity s) {
        // Clearing the toasts first means a toast from an earlier step is never read as this
        // submit's answer.
        ShadowToast.reset();
        s.findViewById(R.id.submitBtn).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static byte[] download(String name) throws Exception {
        // Reads the stored file's bytes over HTTP from the file URL constant followed by the file
        // name.
        try (InputStream in = new URL(Constants.FILE_URL + name).openStream()) {
            return in.readAllBytes();
        }
    }
}
