/*
 * Checks where the launcher activity goes. With no saved login it finishes at once and hands over
 * to the login screen. After a login it shows only the tile group that belongs to the saved user
 * type.
 */
package com.normevik.nashamuktbharatabhiyaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.normevik.nashamuktbharatabhiyaan.activities.LoginScreen;
import com.normevik.nashamuktbharatabhiyaan.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensLoginWhenNoOneIsLoggedIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        openNext(main, LoginScreen.class);
    }

    @Test
    public void launcherShowsTheTilesOfTheSavedUserType() {
        login("1", "1");
        MainActivity district = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, district.findViewById(R.id.districtLay).getVisibility());
        assertEquals(View.GONE, district.findViewById(R.id.mvLay).getVisibility());

        // The second argument of login is the user type: type 1 gets the district tiles and type 2
        // the volunteer tiles. The second build reads the type of the later login.
        login("3", "2");
        MainActivity volunteer = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, volunteer.findViewById(R.id.districtLay).getVisibility());
        assertEquals(View.VISIBLE, volunteer.findViewById(R.id.mvLay).getVisibility());
    }
}
