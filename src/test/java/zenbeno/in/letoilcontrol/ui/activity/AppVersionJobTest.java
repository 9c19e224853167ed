/*
 * Drives the logged-out home to its app info menu item and checks the version screen that item
 * opens. The home's first started activity is a permissions request. The test takes it off the
 * queue before clicking, so the next start read is the one from the menu. The version screen is
 * then built from the very intent the home sent.
 */
package zenbeno.in.letoilcontrol.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.letoile.myletoile.R;
import zenbeno.in.letoilcontrol.TestSupport;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The home's app info item: the installed and the latest version. */
@RunWith(RobolectricTestRunner.class)
public class AppVersionJobTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    @Test
    public void appInfoShowsTheInstalledAndTheLatestVersion() {
        DemoHomeActivity home = Robolectric.buildActivity(DemoHomeActivity.class).setup().get();
        idleMainLooper();
        shadowOf(home).getNextStartedActivity(); // the permissions request
        // Only the start that follows this click is the version screen.
        shadowOf(home).clickMenuItem(R.id.appInfo);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppVersionActivity.class.getName(), next.getComponent().getClassName());

        AppVersionActivity version = Robolectric.buildActivity(AppVersionActivity.class, next).setup().get();
        // Both lines take the form name (code).
        assertEquals("Installed version: 1.0 (1)",
                ((TextView) version.findViewById(R.id.txtViewInstalledVersion)).getText().toString());
        assertEquals("Latest version: 1.1 (2)",
                ((TextView) version.findViewById(R.id.txtViewLatestVersion)).getText().toString());
    }
}
