/*
 * Pins the hex frame rules that Utilities, PlateResponse, BLECommand and LetoileSwitchManager
 * apply to plate traffic. A frame ends in a checksum byte, the XOR of every earlier byte, followed
 * by 03. The tests build such frames, check and trim them, and patch the 18 mood digits. They also
 * rebuild counter frames that arrive in pieces, and parse icon strings and firmware replies.
 */
package zenbeno.in.letoilcontrol.plate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import zenbeno.in.letoilcontrol.ble2.BLECommand;
import zenbeno.in.letoilcontrol.ble3.LetoileSwitchManager;
import zenbeno.in.letoilcontrol.common.Utilities;
import zenbeno.in.letoilcontrol.model.PlateButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The frame rules of the plate protocol: checksums, trimming, mood codes, counters, icons. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    @Test
    public void framesEndInTheXorOfEveryEarlierByteAnd03() {
        // a2 ^ 11 = b3, then ^ 01 = b2, so the frame a2 11 01 closes with b2 03.
        assertEquals("a21101b203", Utilities.createCheckSum("01"));
        assertEquals("a21112a103", Utilities.createCheckSum("12"));
        // d2 ^ 19 = cb, ^ 01 = ca, and ^ 00 leaves ca.
        assertEquals("d2190100ca03", Utilities.createCheckSumForNightHelp("0100"));
        // Here the input already carries its first byte: 42 ^ 01 ^ 01 = 42, while 42 ^ 01 ^ 04 =
        // 47.
        assertEquals("4201014203", Utilities.createCheckSumForMoods("420101"));
        assertEquals("4201044703", Utilities.createCheckSumForMoods("420104"));
        // Zero digits leave the XOR at 42 ^ 19 = 5b.
        assertEquals("4219" + "000000000000000000" + "5b03", Utilities.createMoodCode("000000000000000000"));
    }

    @Test
    public void checksumIsCheckedAndTheFrameTrimmed() {
        // Case does not matter; a wrong checksum (b3 instead of b2) fails, and so does a last byte
        // other than 03.
        assertTrue(Utilities.matchChequeSum("a21101b203"));
        assertTrue(Utilities.matchChequeSum("A21101B203"));
        assertFalse(Utilities.matchChequeSum("a21101b303"));
        assertFalse(Utilities.matchChequeSum("a21101b204"));
        // Trimming drops the two leading bytes and the trailing checksum and 03; a plate id loses
        // six leading and four trailing hex digits.
        assertEquals("01", Utilities.trimPlateResponse("a21101b203"));
        assertEquals("abcd", Utilities.renderPlateId("060000abcd1203"));
    }

    @Test
    public void moodsPutTheMasterOffAndTheMoodDigitInPlace() {
        // The 18 digits between the four-character head and tail are all 1 here.
        String status = "a219" + "111111111111111111" + "b303";
        // Digit 3, counted from 1, turns to 0 and digit 5 takes the mood digit 2; every other
        // digit is kept from the status.
        assertEquals("110121111111111111", Utilities.setupTheMood(status, 3, 5, '2'));
        // Reset starts from 18 zeros and puts 4 at digit 5.
        assertEquals("000040000000000000", Utilities.setupResetMood(1, 5, '4'));
    }

    @Test
    public void iconStringGivesPositionAndName() {
        // Entries are split on commas, each as position~name, and Empty is kept as an ordinary
        // name.
        ArrayList<PlateButton> buttons = Utilities.seperateImages("1~01-01-05.png,2~Empty,18~up01.png");
        assertEquals(3, buttons.size());
        assertEquals(1, buttons.get(0).getPosition());
        assertEquals("01-01-05.png", buttons.get(0).getName());
        assertEquals("Empty", buttons.get(1).getName());
        assertEquals(18, buttons.get(2).getPosition());
    }

    @Test
    public void counterFrameSplitOverNotificationsIsRebuilt() {
        PlateResponse response = new PlateResponse();
        // A fragment without its closing bytes is held back, so counter stays empty until the
        // second notification completes the frame.
        response.handleResponse("E20401");
        assertEquals("", response.counter);
        response.handleResponse("0000B75003");
        assertEquals("E204010000B75003", response.counter);
        HashMap<String, String> counts = Utilities.setCountData(response.counter);
        // E2 ^ 04 ^ 01 ^ 00 ^ 00 = e7, and ^ b7 = 50, which matches the frame's end; the byte
        // after E204 becomes key 1, and b7 gives 183.
        assertEquals("183", counts.get("1"));

        // A general frame, whose checksum is a2 ^ 19 ^ 01 = ba, lands in general and leaves the
        // stored counter alone.
        response.handleResponse("A2190100000000000000000000000000BA03");
        assertEquals("A2190100000000000000000000000000BA03", response.general);
        assertEquals("E204010000B75003", response.counter);
    }

    @Test
    public void counterFrameWithABadChecksumIsDropped() {
        PlateResponse response = new PlateResponse();
        // These bytes XOR to e5, not 51, so the frame is dropped; the same payload ending in e5 is
        // kept.
        response.handleResponse("E204020000015103");
        assertEquals("", response.counter);
        response.handleResponse("E20402000001E503");
        assertEquals("E20402000001E503", response.counter);
        assertEquals("1", Utilities.setCountData(response.counter).get("2"));
    }

    @Test
    public void counterAndFirmwareRepliesEndingInALineBreakAreCutAfterTrimming() {
        // Trailing line breaks and surrounding spaces are cut before the frame is read; the three
        // middle bytes of the firmware reply become the list.
        assertEquals("183", Utilities.setCountData("E204010000B75003\r\n").get("1"));
        assertEquals(Arrays.asList("01", "02", "03"), Utilities.setFirmwareVersion(" B103010203B303\n"));
    }

    @Test
    public void bytesToHexIsTheInverseOfHexStringToByteArray() {
        // Parsing ignores case and bytesToHex writes upper case, so the round trip comes back
        // upper-cased; 0xff prints as FF, with no sign extension.
        assertEquals("A21101B203", BLECommand.bytesToHex(LetoileSwitchManager.hexStringToByteArray("a21101b203")));
        assertEquals("FF000A", BLECommand.bytesToHex(new byte[]{(byte) 0xff, 0, 10}));
    }
}
