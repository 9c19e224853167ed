/*
 * Static helpers for the plate command protocol, plus device, network, log-name and
 * activity-logging utilities. Commands are hex strings. The createCheckSum-style builders add a
 * fixed four-character prefix (the moods variant adds none), XOR every two-character byte together
 * through pairString and calculateHex, and append that checksum followed by "03". matchChequeSum
 * runs the same XOR over a received string and compares the result with the checksum byte it
 * carries. The trim helpers cut fixed-length headers and trailers off responses before the payload
 * is parsed into channel counts, firmware bytes or mood strings. fireStoreActivities records an
 * event in Firestore using the stored mobile number and deviceDetails.
 */
package zenbeno.in.letoilcontrol.common;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.PlateButton;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utilities {

    /**
     * Starts a phone call if the call permission is granted.
     */
    public static void makeCall(Context context) {
        // Initialize intent
        Intent intent = new Intent(Intent.ACTION_CALL);
        // set data
        intent.setData(Uri.parse("tel:" + "5550100123"));

        // Check permission
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission not granted, do nothing

        } else {

            // Permission granted, start activity with intent
            context.startActivity(intent);
        }
    }

    /**
     * @param images format 0~_LEFT,1~B_LEFT,2~A_LEFT,3~R_LEFT
     * @return ArrayList data{@link zenbeno.in.letoilcontrol.model.PlateButton}
     */
    public static ArrayList<PlateButton> seperateImages(String images) {
        // Each comma-separated entry must be position~name, and the result keeps input order
        // rather than sorting by position, so "1~B,0~A" gives [(1,B),(0,A)]. An entry without "~"
        // throws ArrayIndexOutOfBoundsException, and a non-numeric position throws
        // NumberFormatException.
        ArrayList<PlateButton> orderedImage = new ArrayList<>();
        String[] commasplit = images.split(",");
        for (int i = 0; i < commasplit.length; i++) {
            String[] tild = commasplit[i].split("~");
            PlateButton plateButton = new PlateButton();

            plateButton.setPosition(Integer.parseInt(tild[0]));
            plateButton.setName(tild[1]);
            orderedImage.add(plateButton);
        }
        return orderedImage;
    }

    /**
     * XOR the command bytes and match the result with the sent check sum
     *
     * @param commandSend command from string
     * @return is matched
     */
    public static boolean matchChequeSum(String commandSend) {
        boolean matched = false;
        //Chequesum + 03 from last
        if (commandSend.substring(commandSend.length() - 2).equals("03")) {
            String numberPart = commandSend.substring(commandSend.length() - 4);
            String checksum = numberPart.substring(0, 2);
            //get the command without checksum
            ArrayList<String> list = pairString(commandSend.substring(0, commandSend.length() - 4));
            String finalChecksum = "";
            /// merge the complete list
            for (int j = 0; j < list.size() - 1; j++) {
                if (j == 0) {
                    finalChecksum = list.get(j);
                }
                finalChecksum = calculateHex(finalChecksum, list.get(j + 1));
            }
            // The comparison ignores case because calculateHex produces lowercase digits, so an
            // uppercase checksum in the response still matches.
            if (checksum.equalsIgnoreCase(finalChecksum)) {
                matched = true;
            } else {
                matched = false;
            }
        } else {
            matched = false;
        }
        return matched;
    }

    /**
     * split the string into pairs of characters
     *
     * @param str string
     * @return array data
     */
    public static ArrayList<String> pairString(String str) {
        ArrayList<String> list = new ArrayList<String>();

        for (String s : getParts(str, 2)) {
            list.add(s);
        }
        return list;
    }

    /**
     * split the string into substring of given length.
     */
    private static List<String> getParts(String text, int chunkSize) {
        List<String> parts = new ArrayList<String>();
        int len = text.length();
        // The last chunk is shorter when the length is not a multiple of chunkSize, so "abcde"
        // gives ab, cd, e. Empty text gives an empty list.
        for (int i = 0; i < len; i += chunkSize) {
            parts.add(text.substring(i, Math.min(len, i + chunkSize)));
        }
        return parts;
    }

    /**
     * XORs two hex bytes, used to calculate the checksum
     *
     * @return result
     */
    public static String calculateHex(String firstHex, String secondHex) {
        int first = Integer.parseInt(firstHex, 16);
        int second = Integer.parseInt(secondHex, 16);
        // "%02x" pads to two lowercase digits, for example "0f" ^ "f0" = "ff" and "0f" ^ "0f" =
        // "00". Inputs longer than two digits give longer results.
        return String.format("%02x", (first ^ second));
    }

    /**
     * Drops a six-character header and a four-character trailer. A length of exactly ten gives "",
     * and anything shorter throws.
     */
    public static String renderPlateId(String response) {
        //remove first 6 character and last 4 character
        return response.substring(6, response.length() - 4);
    }

    /**
     * prepend a211 to the command and append checksum and 03
     */
    public static String createCheckSum(String cmd) {
        // The checksum also covers the prefix. For example, cmd "01" gives pairs a2, 11, 01; then
        // a2^11 = b3 and b3^01 = b2, so the result is "a21101b203".
        String prependcmd = "a211" + cmd;
        //Chequesum + 03 from last
        ArrayList<String> list = pairString(prependcmd);
        String finalChecksum = "";
        /// merge the complete list
        for (int j = 0; j < list.size() - 1; j++) {
            if (j == 0) {
                finalChecksum = list.get(j);
            }
            finalChecksum = calculateHex(finalChecksum, list.get(j + 1));
        }
        Log.d("PlateCmd:", prependcmd + finalChecksum + "03");
        return prependcmd + finalChecksum + "03";
    }


    /**
     * generate checksum based on the command
     */
    public static String createCheckSumForNightHelp(String cmd) {
        // Uses the same XOR fold and suffix as createCheckSum; only the prefix differs.
        String prependcmd = "d219" + cmd;
        //Chequesum + 03 from last
        ArrayList<String> list = pairString(prependcmd);
        String finalChecksum = "";
        /// merge the complete list
        for (int j = 0; j < list.size() - 1; j++) {
            if (j == 0) {
                finalChecksum = list.get(j);
            }
            finalChecksum = calculateHex(finalChecksum, list.get(j + 1));
        }
        Log.d("PlateCmd:", prependcmd + finalChecksum + "03");
        return prependcmd + finalChecksum + "03";
    }

    /**
     * generate checksum for the command as given
     */
    public static String createCheckSumForMoods(String cmd) {
        // No prefix is added. A single-byte cmd leaves the checksum "", so the result is just cmd
        // + "03". For example, "0102" gives "0102" + "03" + "03".
        ArrayList<String> list = pairString(cmd);
        String finalChecksum = "";
        /// merge the complete list
        for (int j = 0; j < list.size() - 1; j++) {
            if (j == 0) {
                finalChecksum = list.get(j);
            }
            finalChecksum = calculateHex(finalChecksum, list.get(j + 1));
        }
        Log.d("PlateCmd:", cmd + finalChecksum + "03");
        return cmd + finalChecksum + "03";
    }

    /**
     * remove the first and last four characters
     */
    public static String trimPlateResponse(String originalString) {
        // Inputs shorter than eight characters throw StringIndexOutOfBoundsException.
        return originalString.substring(4, originalString.length() - 4);
    }

    /**
     * set the moods code
     */
    public static String createMoodCode(String cmd) {
        // Uses the same fold as createCheckSum with a different prefix.
        String prependcmd = "4219" + cmd;
        //Chequesum + 03 from last
        ArrayList<String> list = pairString(prependcmd);
        String finalChecksum = "";
        /// merge the complete list
        for (int j = 0; j < list.size() - 1; j++) {
            if (j == 0) {
                finalChecksum = list.get(j);
            }
            finalChecksum = calculateHex(finalChecksum, list.get(j + 1));
        }
        Log.d("PlateCmd:", prependcmd + finalChecksum + "03");
        return prependcmd + finalChecksum + "03";
    }

    /**
     * set the moods
     */
    public static String setupTheMood(String origin, int speed, int index, char moodNumber) {
        // Positions are 1-based, 1 to 18. If speed equals index, the index value wins because it
        // is written second.
        String originalString = trimPlateResponse(origin);
        // The edits apply to the trimmed payload, and that payload, without header or trailer, is
        // what gets returned. For example, "xxxxabcdefghyyyy" with speed 2, index 5 and '3' gives
        // "a0cd3fgh". Positions outside 1..length leave the string unchanged and do not throw.
        StringBuilder mutableString = new StringBuilder(originalString);
        // Replace single character in String
        for (int k = 1; k <= originalString.length(); k++) {
            //keep the counter as per origin logic
            if (k == speed) {
                //IN alphabet 0
                mutableString.setCharAt(k - 1, '0');
            }
            if (k == index) {
                //replace with new value
                mutableString.setCharAt(k - 1, moodNumber);
            }
        }
        return mutableString.toString();
    }

    /**
     * reset the moods
     */
    public static String setupResetMood(int speed, int index, char moodNumber) {
        // The base string is already all zeros, so the speed step changes nothing and only the
        // index position differs. For example, index 3 with '7' gives "007000000000000000".
        String originalString = "000000000000000000";
        StringBuilder mutableString = new StringBuilder(originalString);
        // Replace single character in String
        for (int k = 1; k <= originalString.length(); k++) {
            //keep the counter as per origin logic
            if (k == speed) {
                //IN alphabet 0
                mutableString.setCharAt(k - 1, '0');
            }
            if (k == index) {
                //replace with new value
                mutableString.setCharAt(k - 1, moodNumber);
            }
        }
        return mutableString.toString();
    }

    public static boolean isNetworkAvailable(Activity context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is false, and a network that is still connecting also
        // gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static String logFileName() {
        // Formatting to dd/MM/yyyy and parsing back drops the time of day, so getTime is local
        // midnight today and the name stays the same for every call on the same day.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        String todaysDate = dateFormat.format(cal.getTime());
        Date givenDate = null;
        try {
            givenDate = dateFormat.parse(todaysDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "myletoile_log_"+givenDate.getTime()+".ltl";
    }

    public static String uploadLogFileName() {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar cal = Calendar.getInstance();
        String todaysDate = dateFormat.format(cal.getTime());
        Date givenDate = null;
        try {
            givenDate = dateFormat.parse(todaysDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Uses the same midnight timestamp as logFileName; the names differ only in the case of
        // "LOG".
        return "myletoile_LOG_"+givenDate.getTime()+".ltl";
    }

    /**
     * Counts have at most six hex digits ("ffffff" is 16777215), which fits an int. More than 31
     * bits, such as "80000000", throws NumberFormatException.
     */
    public static int hexToDecimal(String hexValue) {
        return Integer.parseInt(hexValue, 16);
    }

        public static HashMap<String,String> setCountData(String finalResponse) {
            HashMap<String,String> dataHashMap = new HashMap<>();
    //                0400 0001 0000b7 03

            Log.d("finalResponse", finalResponse.trim());
            String finalData = finalResponse.trim();
            String finalDatareplaced = finalData.substring(0,finalData.length()-4);
            //0001 0000b7 03
            String records = finalDatareplaced.substring(4,finalDatareplaced.length());
            Log.d("firstFourDeleted", records);
            // A four-character header, then 8-character records, then a four-character trailer.
            // For example, "0400010000ffcc03" loses "cc03" and "0400", leaving "010000ff", where
            // channel "01" becomes "1" and count "0000ff" becomes "255". A record length that is
            // not a multiple of 8 throws, and a repeated channel overwrites the earlier count.
            for (int i = 0; i < records.length(); i+=8) {
                String record = records.substring(i,i+8);
                String channelNo = record.substring(0,2);
                String count = record.substring(record.length()-6);
                channelNo = "" + hexToDecimal(channelNo);
                count =  "" + hexToDecimal(count);
                Log.d("ActualData", channelNo + "-" + count);
                dataHashMap.put(channelNo, count);
            }
            return dataHashMap;
        }

        public static ArrayList<String> setFirmwareVersion(String originalString) {
            // Strips four characters from each end of the trimmed string and splits the rest into
            // byte pairs, so "04000102ab03" gives ["01","02"].
            String finalString = originalString.trim().substring(0, originalString.trim().length()-4);
            return pairString(finalString.substring(4, finalString.length()));
        }


    /**
     * @return manufracturer_model_version_deviceId_serialId
     */
    public static String deviceDetails(Activity context) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String versionRelease = Build.VERSION.RELEASE;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serialNumber = Build.SERIAL;
        // Fields are joined with " - ", and the release is preceded by "Android ".
        return (manufacturer + " - " + model + " - Android " + versionRelease + " - " + deviceId
                + " - " + serialNumber);
    }

    /**
     * @return manufracturer_model_version_deviceId_serialId
     */
    public static String deviceDetails(Application context) {
        // Same output as the Activity overload, for callers that only hold an Application.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String versionRelease = Build.VERSION.RELEASE;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serialNumber = Build.SERIAL;
        return (manufacturer + " - " + model + " - Android " + versionRelease + " - " + deviceId
                + " - " + serialNumber);
    }

    public static void fireStoreActivities(Activity context, String action,String note) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        SharedPreferencesManager sharedPreferences = SharedPreferencesManager.getInstance(context);
        Map<String, Object> activity = new HashMap<>();
        // userId and actor are both read from the same "mobileNo" preference.
        activity.put("userId", sharedPreferences.getPreferenceValueString("mobileNo"));
        activity.put("action", action);
        activity.put("source", "MyLetoile");
        activity.put("note", note);
        activity.put("actor", sharedPreferences.getPreferenceValueString("mobileNo"));
        // The timestamp is filled in by the server when the write lands, not taken from the device
        // clock.
        activity.put("time", FieldValue.serverTimestamp());
        activity.put("device", deviceDetails(context));

        // Add a new document with a generated ID
        db.collection("activities")
                .document().set(activity).addOnCompleteListener(new OnCompleteListener<Void>() {
             @Override
             public void onComplete(Task<Void> task)
             {
             }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e)
                    {
                    }
                });
    }


}
