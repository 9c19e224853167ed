/*
 * Exercises PlateHelper against Robolectric's SQLite. PlateDetail rows are written with
 * insertOrUpdate and read back three ways: by plate id, by MAC id and as a full list. Each test
 * calls TestSupport.resetStatics before asking getInstance for the helper, so it starts from reset
 * shared state. The first test follows one plate through insert, lookup, clearing the in-range
 * flag, renaming and delete. The second stores a plate that Gson parsed from server-style JSON.
 */
package zenbeno.in.letoilcontrol.db;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenbeno.in.letoilcontrol.TestSupport;
import zenbeno.in.letoilcontrol.model.PlateDetail;

import static org.junit.Assert.assertEquals;

/** The Plate table keeps what the plate list and the plate screen read back. */
@RunWith(RobolectricTestRunner.class)
public class PlateHelperTest {

    @Test
    public void plateRoundTripsThroughSqlite() {
        TestSupport.resetStatics();
        PlateHelper helper = PlateHelper.getInstance(RuntimeEnvironment.getApplication());
        PlateDetail plate = new PlateDetail();
        plate.setPlateId("PLATE00000000001");
        plate.setPlateName("Hall");
        plate.setIconPositionString("1~01-01-05.png");
        plate.setBgColor("#336699");
        plate.setMacId("00:11:22:33:44:55");
        plate.setInRangeStatus(1);
        plate.setAutoConnect(1);
        // This is the first write for this id, so it adds a row; a later call with the same id
        // must replace that row, not add another.
        helper.insertOrUpdate(plate);

        PlateDetail byId = helper.getPlateDetail("PLATE00000000001");
        assertEquals("Hall", byId.getPlateName());
        assertEquals("1~01-01-05.png", byId.getIconPositionString());
        assertEquals("#336699", byId.getBgColor());
        assertEquals(1, byId.getAutoConnect());
        // The MAC lookup reaches the same row, which shows the MAC column is stored and can be
        // searched.
        assertEquals("PLATE00000000001", helper.getPlateByMacId("00:11:22:33:44:55").getPlateId());

        helper.removeInRangeStatus();
        // With one stored row, index 0 is this plate, and its flag drops from 1 to 0.
        assertEquals(0, helper.getAllPlates().get(0).getInRangeStatus());

        plate.setPlateName("Kitchen");
        helper.insertOrUpdate(plate);
        assertEquals(1, helper.getAllPlates().size());
        assertEquals("Kitchen", helper.getPlateDetail("PLATE00000000001").getPlateName());

        helper.delete("PLATE00000000001");
        assertEquals(0, helper.getAllPlates().size());
        // Looking up a deleted id still returns an object, and its id is the empty string.
        assertEquals("", helper.getPlateDetail("PLATE00000000001").getPlateId());
    }

    @Test
    public void clearingInRangeKeepsWhatTheServerSentForThePlate() {
        TestSupport.resetStatics();
        PlateHelper helper = PlateHelper.getInstance(RuntimeEnvironment.getApplication());
        // The JSON uses the reply's own key names, PlateId with a capital P among them, and Gson
        // maps them onto PlateDetail.
        helper.insertOrUpdate(new Gson().fromJson("{\"PlateId\":\"PLATE00000000002\",\"inRangeStatus\":1,"
                + "\"plateLogo\":\"logo.png\",\"bluetoothName\":\"Letoile-2\",\"plateSize\":\"6\"}", PlateDetail.class));

        // Clearing in-range must touch only that flag: logo, Bluetooth name and size come back
        // unchanged.
        helper.removeInRangeStatus();
        PlateDetail stored = helper.getPlateDetail("PLATE00000000002");
        assertEquals(0, stored.getInRangeStatus());
        assertEquals("logo.png", stored.getPlateLogo());
        assertEquals("Letoile-2", stored.getBluetoothName());
        assertEquals("6", stored.getPlateSize());
    }
}
