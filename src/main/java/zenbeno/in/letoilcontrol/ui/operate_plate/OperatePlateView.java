/*
 * Callbacks through which OperatePlatePresenter updates the plate screen: button states, counter
 * values, last operator with time, and connected users.
 */
package zenbeno.in.letoilcontrol.ui.operate_plate;

import zenbeno.in.letoilcontrol.model.User;

import java.util.ArrayList;
import java.util.HashMap;

public interface OperatePlateView {
    void glowPlateButtons(char flagChar, int pos);

    void showCount(HashMap<String, String> data);

    void getFullName(String name);

    void setOnlineClientsData(int size, ArrayList<User> addUsersDataList);
}
