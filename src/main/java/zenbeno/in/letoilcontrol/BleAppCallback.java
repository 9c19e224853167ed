/*
 * Callbacks through which BleApp hands results back: commands for a server device, updates for any
 * device, and the maps of online clients.
 */
package zenbeno.in.letoilcontrol;

import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.model.UpdateFromServerModel;

import java.util.HashMap;

public interface BleAppCallback {

    void sendWriteCmdSuccesfully(UpdateFromServerModel updateFromServerModel, PlateDetail plateDetail);
    void processTheCommandSuccesfully(UpdateFromServerModel updateFromServerModel, PlateDetail plateDetail);
    void fetchOnlineClientData(HashMap<String, String> clientList, HashMap<String, String> nameList);
}
