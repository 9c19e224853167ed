/*
 * Tests for the mood screen reached from the plate screen's menu, each run against a new
 * SwitchPlate. Expanding a mood group reads that mood from the plate and shows its positions as
 * checked boxes. Tapping a position toggles it on the plate; save stores the current states into
 * the mood, and reset clears them. Scrolling an open group away and back must keep its states and
 * must not resend the read. The last test calls the Utilities mood-code builders directly, with no
 * screen.
 */
package zenbeno.in.letoilcontrol.ui.set_moods;

import android.widget.CheckBox;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import java.util.Collections;

import in.letoile.myletoile.R;
import zenbeno.in.letoilcontrol.TestSupport;
import zenbeno.in.letoilcontrol.ble3.SwitchPlate;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.model.PlateDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 11: the plate's moods, set from the plate screen's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SetMoodsJobTest {
    private static final String ID = "1A2B3C4D5E6F7001";
    private SwitchPlate plate;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        plate = new SwitchPlate("0A1B2C3D4E5F6071");
        // Every test starts from this config; tests that need a stored mood set it before opening
        // the screen.
        plate.setRegister("82", "000000000000000900"); // the mood button is position 16
    }

    /** The server phone's plate screen, as the home records it, then its moods item. */
    private SetMoodsActivity openMoods() {
        PlateDetail detail = new PlateDetail();
        detail.setPlateId(ID);
        detail.setBgColor("#1E88E5");
        // The entries include an arrow image at position 1 and an "Empty" marker at position 4,
        // alongside plain icons.
        detail.setIconPositionString("1~up01.png,2~02-01-08.png,4~Empty,6~01-01-05.png,16~05-01-03.png,17~06-01-01.png");
        return TestSupport.openFromPlateMenu(plate, detail, R.id.moods, SetMoodsActivity.class);
    }

    /**
     * Group indexes start at zero, so expand(list, 1) opens mood 2. The group is turned into a
     * flat list position and its row view is clicked, then the plate gets 200 ms to answer the
     * mood read.
     */
    private static void expand(ExpandableListView list, int mood) {
        int at = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(mood));
        // getChildAt counts only the rows on screen, so the first visible position is subtracted
        // from the flat position.
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
        SwitchPlate.idle(200);
    }

    @Test
    public void moodIsShownSetSavedAndReset() {
        plate.setMood(2, "010000000000000200");
        SetMoodsActivity moods = openMoods();
        ExpandableListView list = moods.findViewById(R.id.expandableListViewMoods);
        expand(list, 1);
        // Index 1 is the second command the plate received, the read of mood 2. It is built
        // through the same checksum helper the app uses.
        assertEquals(Utilities.createCheckSumForMoods("420102"), plate.received().get(1));
        assertEquals("010000000000000200", plate.states());
        assertTrue(((CheckBox) moods.findViewById(R.id.checkBox2)).isChecked());

        // Tapping position 6 turns its digit on: "010000000000000200" becomes "010001000000000200"
        // in the live states.
        moods.findViewById(R.id.relativeLayout6).performClick();
        SwitchPlate.idle(200);
        assertEquals("010001000000000200", plate.states());
        assertTrue(((CheckBox) moods.findViewById(R.id.checkBox6)).isChecked());
        moods.findViewById(R.id.buttonSave).performClick();
        SwitchPlate.idle(200);
        // Save copies the live states into mood 2's stored value.
        assertEquals("010001000000000200", plate.mood(2));
        assertEquals("Mood saved successfully", ShadowToast.getTextOfLatestToast());
        moods.findViewById(R.id.buttonReset).performClick();
        SwitchPlate.idle(200);
        // Reset clears every position digit to 0, but the trailing "200" stays.
        assertEquals("000000000000000200", plate.mood(2));
        assertEquals("Mood Reset Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w400dp-h480dp") // the open mood's plate does not fit: the list scrolls
    public void scrollingAnOpenMoodAwayAndBackKeepsItsStripsAndSendsItOnce() {
        plate.setMood(2, "010000000000000200");
        SetMoodsActivity moods = openMoods();
        ExpandableListView list = moods.findViewById(R.id.expandableListViewMoods);
        expand(list, 1);
        moods.findViewById(R.id.relativeLayout6).performClick();
        SwitchPlate.idle(200);
        assertEquals("010001000000000200", plate.states());

        // Scrolling one full height each way forces the open group's views to be recycled and
        // bound again.
        list.scrollListBy(list.getHeight());
        SwitchPlate.idle(200);
        list.scrollListBy(-list.getHeight());
        SwitchPlate.idle(200);
        assertEquals("010001000000000200", plate.states());
        // Exactly one copy of the mood-2 read means binding the group again did not send the read
        // a second time.
        assertEquals(1, Collections.frequency(plate.received(), Utilities.createCheckSumForMoods("420102")));
    }

    @Test
    public void moodCodeTurnsTheMasterOffAndPutsTheMoodOnItsButton() {
        // The status has a four-character prefix, eighteen digits and a four-character suffix.
        // With arguments 17, 18, '3' the result puts '0' at digit 17 and '3' at digit 18; swapping
        // the two indexes gives "…30" instead.
        String status = "a219" + "111111111111111111" + "b303";
        assertEquals("111111111111111103", Utilities.setupTheMood(status, 17, 18, '3'));
        assertEquals("111111111111111130", Utilities.setupTheMood(status, 18, 17, '3'));
        // A reset puts the mood digit '4' at position 18 and zeros everywhere else.
        assertEquals("000000000000000004", Utilities.setupResetMood(1, 18, '4'));
        // The mood code wraps the eighteen digits between the shown prefix and its checksum
        // suffix.
        assertEquals("4219" + "000000000000000004" + "5f03", Utilities.createMoodCode("000000000000000004"));
    }
}
