/*
 * Drives the district screens end to end against the stub server's data: home tile, activity grid,
 * submission list, answer detail, file download, plus the campaign update list. Each test saves a
 * login, builds MainActivity, taps a tile and follows the started intent with openNext, because
 * Robolectric does not launch activities itself. Lists fill from requests that finish on other
 * threads, so every check first waits for a child count or a visibility. The helpers nest:
 * openFirstRallyAnswers calls openRallySubmissions, which calls openDashboard. A change to one
 * step therefore affects every test built on it.
 */
package com.normevik.nashamuktbharatabhiyaan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.normevik.nashamuktbharatabhiyaan.activities.AbhiyaanUpdateScreen;
import com.normevik.nashamuktbharatabhiyaan.activities.ActivityDetailScreen;
import com.normevik.nashamuktbharatabhiyaan.activities.DashboardDetailScreen;
import com.normevik.nashamuktbharatabhiyaan.activities.DistrictDashboardScreen;
import com.normevik.nashamuktbharatabhiyaan.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends AppTest {

    @Test
    public void dashboardShowsTheCountOfEachReportedActivity() {
        DistrictDashboardScreen dashboard = openDashboard("1");
        AdapterView<?> grid = dashboard.findViewById(R.id.gridView);
        // Waiting for exactly two cells also proves no third activity shows.
        waitFor(() -> grid.getChildCount() == 2);
        assertCell(grid.getChildAt(0), "Door to Door Campaign", "1");
        assertCell(grid.getChildAt(1), "Awareness Rally", "2");
    }

    @Test
    public void dashboardShowsNoRecordOrRetriesWhenTheServerIsAway() throws Exception {
        // User "2" has no reported activity, so the screen shows its empty layout rather than the
        // grid.
        DistrictDashboardScreen empty = openDashboard("2");
        waitFor(() -> empty.findViewById(R.id.noRecordLay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.dashboardLay).getVisibility());

        // With nothing listening, the request cannot connect and the screen takes its
        // network-error path, showing the retry layout.
        stopServer();
        DistrictDashboardScreen away = openDashboard("1");
        waitFor(() -> away.findViewById(R.id.retryLay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, away.findViewById(R.id.dashboardLay).getVisibility());

        // The server comes back on the same port, so the address that Constants read once still
        // reaches it.
        startServer();
        // Retry reloads within the same activity instance. The grid fills and the retry layout
        // hides.
        away.findViewById(R.id.clickableLay).performClick();
        AdapterView<?> grid = away.findViewById(R.id.gridView);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals(View.GONE, away.findViewById(R.id.retryLay).getVisibility());
    }

    @Test
    public void tappingAnActivityListsItsSubmissions() {
        DashboardDetailScreen rally = openRallySubmissions();
        assertEquals("Awareness Rally", text(rally, R.id.activityNameTxt));
        AdapterView<?> list = rally.findViewById(R.id.listView);
        assertEquals("Asha Verma", text(list.getChildAt(0), R.id.userTxt));
        // The server's "yyyy-MM-dd HH:mm:ss" time is shown as dd/MM/yyyy by
        // MyUtils.getDateForActivity.
        assertEquals("26/06/2026", text(list.getChildAt(0), R.id.dateTxt));
        assertEquals("Asha Verma", text(list.getChildAt(1), R.id.userTxt));
        assertEquals("27/06/2026", text(list.getChildAt(1), R.id.dateTxt));
    }

    @Test
    public void tappingASubmissionShowsEachAnswerByItsType() {
        ActivityDetailScreen detail = openFirstRallyAnswers();
        assertEquals("Awareness Rally", text(detail, R.id.activityNameTxt));
        ViewGroup rows = detail.findViewById(R.id.dynamicLay);
        // One row per answer, in the order the server sends them.
        assertEquals(8, rows.getChildCount());
        assertAnswer(rows.getChildAt(0), "Venue", "Town Hall Grounds");
        assertAnswer(rows.getChildAt(1), "Number of participants", "150");
        assertAnswer(rows.getChildAt(2), "Mode of rally", "Walk");
        // A multi-choice answer lists each choice as its position, a dot, three spaces and the
        // name, each ending in a newline.
        assertAnswer(rows.getChildAt(3), "Target groups", "1.   Students\n2.   Youth\n");
        assertAnswer(rows.getChildAt(4), "Date of rally", "26/06/2026");
        assertEquals("Pictures", text(rows.getChildAt(5), R.id.labelTxt));
        ImageView picture = rows.getChildAt(5).findViewById(R.id.imageView1);
        // The picture loads from the server asynchronously, so the test waits for a drawable.
        waitFor(() -> picture.getDrawable() != null);
        // The location row splits the answer into separate latitude and longitude fields.
        assertEquals("28.6139", text(rows.getChildAt(6), R.id.latitudeTxt));
        assertEquals("77.2090", text(rows.getChildAt(6), R.id.longitudeTxt));
        assertEquals("Attachments", text(rows.getChildAt(7), R.id.labelTxt));
        assertEquals("sample_report.pdf", text(rows.getChildAt(7), R.id.textView1));
    }

    @Test
    public void tappingAFileDownloadsItAndOpensItInAViewer() throws Exception {
        ActivityDetailScreen detail = openFirstRallyAnswers();
        // The download shows a progress dialog at once, before any bytes arrive.
        detail.findViewById(R.id.fileLay).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        // The viewer gets a FileProvider content URI with a read grant instead of a file path.
        assertEquals(detail.getPackageName() + ".provider", uri.getAuthority());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] served = Files.readAllBytes(Paths.get("stubs/files/sample_report.pdf"));
        // The saved copy sits in filesDir under the URI's last segment and must match the served
        // file byte for byte.
        File stored = new File(detail.getFilesDir(), uri.getLastPathSegment());
        assertArrayEquals(served, Files.readAllBytes(stored.toPath()));
        assertFalse(progress.isShowing());

        // A second download is cancelled from its progress dialog. Waiting for the wake lock's
        // release shows that cancelling ends the download's hold on the device.
        detail.findViewById(R.id.fileLay).performClick();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aFileTheServerLacksShowsTheFailureToast() {
        // Edits to server.data() last only for this test, since AppTest resets the server before
        // each one. Answer 7 is the attachment row.
        JsonObject firstRally = server.data().getAsJsonArray("submissions").get(0).getAsJsonObject();
        firstRally.getAsJsonArray("answers").get(7).getAsJsonObject().addProperty("answer", "missing_report.pdf");
        ActivityDetailScreen detail = openFirstRallyAnswers();
        detail.findViewById(R.id.fileLay).performClick();
        String failure = detail.getString(R.string.something_went_wrong_try_again);
        waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        // After a failure no viewer starts and the progress dialog is closed.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void campaignUpdatesListByNameAndOpenTheirLink() {
        // User type "2" shows only the master volunteer tiles, so the update screen is reached
        // through mvAbhiyaanLay.
        AbhiyaanUpdateScreen updates = openUpdates("3", "2", R.id.mvAbhiyaanLay);
        AdapterView<?> list = updates.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 4);
        assertEquals("Campaign guidelines 2026", text(list.getChildAt(0), R.id.textView1));
        assertEquals("Awareness poster pack", text(list.getChildAt(3), R.id.textView1));

        list.getChildAt(1).findViewById(R.id.linearLay1).performClick();
        // Tapping an item starts an ACTION_VIEW intent whose data is that item's path unchanged.
        Intent link = shadowOf(updates).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/nmba/pledge-video.mp4", link.getDataString());
    }

    @Test
    public void campaignUpdatesRetryWhenTheServerIsAway() throws Exception {
        stopServer();
        // A district user reaches the same update screen through its own tile.
        AbhiyaanUpdateScreen updates = openUpdates("1", "1", R.id.districtAbhiyaanLay);
        waitFor(() -> updates.findViewById(R.id.retryLay).getVisibility() == View.VISIBLE);
        // While the request fails, the list area stays hidden behind the retry layout.
        assertEquals(View.GONE, updates.findViewById(R.id.trainingLay).getVisibility());

        startServer();
        updates.findViewById(R.id.clickableLay).performClick();
        AdapterView<?> list = updates.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 4);
        assertEquals(View.VISIBLE, updates.findViewById(R.id.trainingLay).getVisibility());
    }

    /**
     * User type "1" makes the district tiles visible, which the tap needs.
     */
    private static DistrictDashboardScreen openDashboard(String userId) {
        login(userId, "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.districtDashboardLay).performClick();
        return openNext(main, DistrictDashboardScreen.class);
    }

    private static DashboardDetailScreen openRallySubmissions() {
        DistrictDashboardScreen dashboard = openDashboard("1");
        AdapterView<?> grid = dashboard.findViewById(R.id.gridView);
        waitFor(() -> grid.getChildCount() == 2);
        // The second cell is the rally, in the order that the first test checks.
        grid.getChildAt(1).findViewById(R.id.activityLay).performClick();
        DashboardDetailScreen rally = openNext(dashboard, DashboardDetailScreen.class);
        AdapterView<?> list = rally.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 2);
        return rally;
    }

    private static ActivityDetailScreen openFirstRallyAnswers() {
        DashboardDetailScreen rally = openRallySubmissions();
        AdapterView<?> list = rally.findViewById(R.id.listView);
        list.getChildAt(0).findViewById(R.id.linearLay1).performClick();
        return openNext(rally, ActivityDetailScreen.class);
    }

    private static AbhiyaanUpdateScreen openUpdates(String userId, String userType, int tile) {
        login(userId, userType);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tile).performClick();
        return openNext(main, AbhiyaanUpdateScreen.class);
    }

    private static void assertCell(View cell, String name, String count) {
        assertEquals(name, text(cell, R.id.activityNameTxt));
        assertEquals(count, text(cell, R.id.activityCountTxt));
    }

    private static void assertAnswer(View row, String label, String value) {
        assertEquals(label, text(row, R.id.labelTxt));
        assertEquals(value, text(row, R.id.valueTxt));
    }

    /**
     * An Activity is not a View, so this overload looks up text on a screen where AppTest's
     * version takes a parent view.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

}
