/*
 * Reassembles hex-text frames that arrive in pieces and keeps the ones whose XOR checksum holds.
 * handleResponse carries state between calls: a chunk starting with E2 opens a frame whose next
 * byte gives the data length, and chunks are appended until the frame is long enough. A checked
 * frame goes to counter, and a chunk that arrives while no frame is open goes to general.
 */
package zenbeno.in.letoilcontrol.plate;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PlateResponse {
    public String general = "",counter="";
    boolean isCounterDataInProgress = false;

    int counterLength = 0;
    String finalResp = "";
    String finalResponseStr = "";

    public void handleResponse(String resp) {

        // Needs two characters, or four if it starts with E2, or substring throws. A length byte
        // of 00 opens no frame, so that chunk is dropped.
        if(counterLength==0) {
            String start = resp.substring(0, 2);
            if (start.equals("E2")) {
                String responseLengthhex = resp.substring(2, 4);
                counterLength = hexToDecimal(responseLengthhex);
                Log.d("counterLength", counterLength + "");
            } else {
                general = resp;
            }
        }
        if(counterLength!=0) {
            finalResp = finalResp.concat(resp);
            Log.d("counterLength+finalResp", counterLength+" ==> "+finalResp);
        }
        // A frame is counterLength + 4 bytes (E2, length, data, checksum, 03) at two hex
        // characters each, so length 1 needs 10 characters; a frame that fails the check is
        // discarded.
        if(finalResp.length()>= (counterLength+4)*2)
        {

            if(matchChecksum(finalResp))
            {
                Log.d("finalResponse",finalResp);
                counter = finalResp;
            }
            finalResp="";
            counterLength=0;
        }
    }

    public static int hexToDecimal(String hexRep) {
        return Integer.parseInt(hexRep, 16);
    }

    /**
     * The last byte must be 03 and the byte before it the XOR of every earlier byte, header
     * included. For E20110F303, E2^01=E3 and E3^10=F3, which matches f3 in any case.
     */
    public static boolean matchChecksum(String resp)
    {
        if(resp.substring(resp.length()-2).equals("03"))
        {
            String checksumhex=resp.substring(resp.length()-4);
            checksumhex=checksumhex.substring(0,2);
            String message=resp.substring(0,resp.length()-4);
            ArrayList<String> msg = pairString(message);
            String checksum="";
            for(int i=0;i<msg.size()-1;i++)
            {
                if(i==0)
                    checksum=msg.get(i);
                checksum=calculateHex(checksum,msg.get(i+1));
            }

            if(checksumhex.equalsIgnoreCase(checksum))
                return true;
        }
        return false;
    }

    private static List<String> getParts(String string, int partitionSize) {
        List<String> parts = new ArrayList<String>();
        int len = string.length();
        for (int i=0; i<len; i+=partitionSize)
        {
            parts.add(string.substring(i, Math.min(len, i + partitionSize)));
        }
        return parts;
    }

    public static ArrayList<String> pairString(String input) {
        ArrayList<String> result = new ArrayList<>();
        for (String part : getParts(input, 2))
            result.add(part);
        return result;
    }
    public static String calculateHex(String firstHex, String secondHex)
    {
        int first = Integer.parseInt(firstHex, 16);
        int second = Integer.parseInt(secondHex, 16);
        return String.format("%02x", first ^ second);
    }
}
