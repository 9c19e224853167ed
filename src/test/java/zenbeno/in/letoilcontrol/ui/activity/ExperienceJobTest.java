/*
 * Checks the demo plate shown by ExperienceActivity: three entries on the home start it, and taps
 * on its plate positions show and hide device views. tap clicks a position and spells the visible
 * devices as letters taken from LFTAOC. Each expected string is therefore the full device state
 * after that tap. open builds a fresh activity, which starts from its initial state again. The
 * Firestore activities collection is counted before and after to see how many visits get logged.
 */
package zenbeno.in.letoilcontrol.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.letoile.myletoile.R;
import zenbeno.in.letoilcontrol.TestSupport;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The demo plate of the logged-out home: its switches, scenes and master key. */
@RunWith(RobolectricTestRunner.class)
public class ExperienceJobTest {
    /**
     * tap and id act on this activity, and each open replaces it.
     */
    private ExperienceActivity experience;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    @Test
    public void eachEntryOfTheHomeOpensTheExperience() {
        DemoHomeActivity home = Robolectric.buildActivity(DemoHomeActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity(); // the permissions request
        shadowOf(home).clickMenuItem(R.id.experience);
        home.findViewById(R.id.imgViewEye).performClick();
        home.findViewById(R.id.frameExperience).performClick();
        // The menu item, the eye icon and the frame each queue one start, and each must target
        // ExperienceActivity.
        for (int i = 0; i < 3; i++) {
            assertEquals(ExperienceActivity.class.getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void switchesScenesAndMasterTurnTheDemoDevicesOnAndOff() {
        int documents = FirebaseFirestore.documents("activities").size();
        open();
        // Every position that carries a control must show an icon.
        for (int position : new int[]{1, 2, 3, 6, 9, 12, 15, 16, 17, 18}) {
            assertNotNull(((ImageView) experience.findViewById(id(position))).getDrawable());
        }
        // Positions 6, 2, 15 and 18 each toggle one device: they switch on in turn here and later
        // switch off in the same order.
        tap(6, "L");
        tap(2, "LF");
        tap(15, "LFT");
        tap(18, "LFTA");
        // Positions 9 and 12 exclude each other: opening shows O, and closing replaces it with C.
        tap(9, "LFTAO");
        tap(12, "LFTAC");
        tap(6, "FTAC");
        tap(2, "TAC");
        tap(15, "AC");
        tap(18, "C");

        open();
        // Position 16 steps through five scenes, the fifth with everything off, and then wraps
        // back to the first.
        tap(16, "LF");
        tap(16, "TA");
        tap(16, "LO");
        tap(16, "LFC");
        tap(16, "");
        tap(16, "LF");
        // From LF, position 17 turns light, fan, TV and AC on, and a second tap turns everything
        // off, curtain included.
        tap(17, "LFTA");
        tap(17, "");
        // Both opens together add exactly one document.
        assertEquals(documents + 1, FirebaseFirestore.documents("activities").size());
        assertEquals("Visited Experience in MyLetoile",
                FirebaseFirestore.documents("activities").get(documents).get("note"));
    }

    private void open() {
        // Every open passes EXIT set to true in the starting intent.
        Intent intent = new Intent().putExtra("EXIT", true);
        experience = Robolectric.buildActivity(ExperienceActivity.class, intent).setup().get();
    }

    /** Taps a position and checks which devices show: Light, Fan, Tv, Ac, curtain Open, curtain Closed. */
    private void tap(int position, String expected) {
        experience.findViewById(id(position)).performClick();
        int[] devices = {R.id.imgViewLight, R.id.giffanImgView, R.id.gifTvImgView, R.id.imgViewAc,
                R.id.gifCurtainOpenImgView, R.id.gifCurtainCloseImgView};
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < devices.length; i++) {
            // A device's index in the array picks its letter, so the array order must match
            // LFTAOC.
            if (experience.findViewById(devices[i]).getVisibility() == View.VISIBLE) shown.append("LFTAOC".charAt(i));
        }
        assertEquals("after " + position, expected, shown.toString());
    }

    private int id(int position) {
        // A position maps to the id named imgPosition followed by its number, found by name at run
        // time.
        return experience.getResources().getIdentifier("imgPosition" + position, "id", experience.getPackageName());
    }
}
