/*
 * Checks both ways the start can go, using AppStart.run to follow each activity the app starts and
 * get them back in order. Static singletons are reset before each test, so preferences begin
 * empty. The first test leaves login unset and goes through the intro. The second writes login
 * status and profile before the run, so the splash goes straight home.
 */
package zenbeno.in.letoilcontrol;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import in.letoile.myletoile.R;

import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.ui.activity.LaunchingActivity;
import zenbeno.in.letoilcontrol.ui.activity.SplashActivity;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The app's start: from the splash to the intro or straight to the home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Without this, the login status written by the second test would stay in the static
        // preferences manager and send the first test straight home.
        TestSupport.resetStatics();
    }

    @Test
    public void newUserGoesThroughTheIntroToTheLoggedOutHome() {
        List<Activity> screens = AppStart.run();
        // The run stops once no further activity is started, so three means splash, intro, home
        // and nothing after.
        assertEquals(3, screens.size());
        assertEquals(SplashActivity.class, screens.get(0).getClass());
        assertEquals(LaunchingActivity.class, screens.get(1).getClass());
        assertEquals(DemoHomeActivity.class, screens.get(2).getClass());
        RecyclerView cards = screens.get(2).findViewById(R.id.recyclerViewCard);
        // The first card's title must equal the database value at home-intro-assets/1/title, which
        // shows the home filled its cards from there.
        assertEquals(TestSupport.read("home-intro-assets/1/title"), ((TextView) cards.getChildAt(0).findViewById(R.id.txtViewVideoTxt)).getText().toString());
    }

    @Test
    public void loggedInUserGoesStraightHomeAndTheDeviceIsRecorded() {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        // Must be set before AppStart.run, since the splash reads it as it starts.
        prefs.setLoginStatus("loginStatus", true);
        prefs.setPrefernceValueString("mobileNo", "+919876543210");
        prefs.setPrefernceValueString("firstName", "Asha");
        List<Activity> screens = AppStart.run();
        assertEquals(2, screens.size());
        assertEquals(DemoHomeActivity.class, screens.get(1).getClass());
        // The record is expected under the ten digits after "+91": "+919876543210" gives
        // users/9876543210.
        assertNotNull(TestSupport.read("users/9876543210/deviceId"));
    }
}
