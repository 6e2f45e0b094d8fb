/*
 * Decides on each start whether a login is saved, then wires every tile to the screen it opens and
 * the logout icon to a confirm dialog. The login flag must equal "true" ignoring case, so a
 * missing or other value counts as logged out. Tiles and logout share the one MyPreferences
 * instance created here.
 */
package com.normevik.nashamuktbharatabhiyaan.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.normevik.nashamuktbharatabhiyaan.R;
import com.normevik.nashamuktbharatabhiyaan.utils.MyPreferences;
import com.normevik.nashamuktbharatabhiyaan.utils.MyUtils;

/**
 * Launcher and home screen. Without a saved login it hands over to LoginScreen; otherwise it
 * shows the tiles of the saved user type: "1" a district user, "2" a master volunteer.
 */
public class MainActivity extends BaseActivity {

    private static final String USER_TYPE_DISTRICT = "1";
    private static final String USER_TYPE_MASTER_VOLUNTEER = "2";

    private MyPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new MyPreferences(this);

        // The return stops the rest of onCreate, so no layout is inflated and no tile is wired for
        // an activity that is already finishing.
        if (!pref.getPref("PrefLogin", "").equalsIgnoreCase("true")) {
            startActivity(new Intent(this, LoginScreen.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TextView versionText = findViewById(R.id.versionText);
        // MyUtils.getAppVersion gives "" when the version cannot be read, so the label is then
        // just "V: ".
        versionText.setText("V: " + MyUtils.getAppVersion(getApplicationContext()));

        String userType = pref.getPref("PrefUserType", "");
        // Each group shows only for its exact type string. An empty or unknown type, such as "3",
        // hides both groups.
        findViewById(R.id.districtLay).setVisibility(USER_TYPE_DISTRICT.equals(userType) ? View.VISIBLE : View.GONE);
        findViewById(R.id.mvLay).setVisibility(USER_TYPE_MASTER_VOLUNTEER.equals(userType) ? View.VISIBLE : View.GONE);

        openOnClick(R.id.districtDashboardLay, DistrictDashboardScreen.class);
        openOnClick(R.id.districtManageVolunteerLay, ManageMasterVolunteerScreen.class);
        openOnClick(R.id.districtUploadDataLay, MVUploadDataScreen.class);
        openOnClick(R.id.districtAbhiyaanLay, AbhiyaanUpdateScreen.class);
        // Master volunteers reach the same two screens as the district upload and update tiles,
        // through their own tile ids.
        openOnClick(R.id.mvUploadDataLay, MVUploadDataScreen.class);
        openOnClick(R.id.mvAbhiyaanLay, AbhiyaanUpdateScreen.class);

        findViewById(R.id.logoutImg).setOnClickListener(v -> new AlertDialog.Builder(MainActivity.this)
                .setMessage(getString(R.string.logout_alert_txt))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.logout), (dialog, which) -> {
                    // Clearing removes the login flag along with every other saved value, so the
                    // next launch goes to LoginScreen. finish() keeps the back button from
                    // returning to this home screen.
                    pref.clearPrefs();
                    startActivity(new Intent(MainActivity.this, LoginScreen.class));
                    finish();
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show());
    }

    /**
     * Each tap starts a new instance of the given screen. This screen is not finished, so it stays
     * beneath it.
     */
    private void openOnClick(int tileId, Class<?> screen) {
        findViewById(tileId).setOnClickListener(v -> startActivity(new Intent(MainActivity.this, screen)));
    }
}
