/*
 * Lets the settings presenter hand decoded plate values and prepared commands to the screen.
 */
package zenbeno.in.letoilcontrol.ui.settings;

public interface SettingsView {

    void getResponse(String config, String output, String other, int pos);
    void getPreparedCommand(String command);
}
