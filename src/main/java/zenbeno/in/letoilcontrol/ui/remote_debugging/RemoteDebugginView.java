/*
 * Callbacks through which remote-debugging results reach the screen: upload done, server commands
 * read or failed.
 */
package zenbeno.in.letoilcontrol.ui.remote_debugging;

import java.util.ArrayList;

public interface RemoteDebugginView {
    void sendSwitchDetailsSuccessfully();

    void receiveCommandSuccesfully(ArrayList<String> receiveCommandList);

    void receiveCommandFailed();
}
