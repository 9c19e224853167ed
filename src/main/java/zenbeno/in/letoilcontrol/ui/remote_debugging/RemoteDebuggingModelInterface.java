/*
 * Results that RemoteDebuggingModel reports back to its presenter after Firebase writes and reads.
 */
package zenbeno.in.letoilcontrol.ui.remote_debugging;

import java.util.ArrayList;

public interface RemoteDebuggingModelInterface {
    void remoteDebugStoreDataSuccesfully();

    void receiveCommandSuccessfully(ArrayList<String> receiveCommandList);

    void receiveCommandFailed();
}
