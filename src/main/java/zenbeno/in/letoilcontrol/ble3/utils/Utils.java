package zenbeno.in.letoilcontrol.ble3.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Static utility methods.
 */
public class Utils {

    /**
     * Determines whether Location services are enabled or not.
     *
     * @param context Current context.
     * @return {@code true} if Location is enabled, or if the SDK is {@link Build.VERSION_CODES#LOLLIPOP_MR1} or
     * older. {@code false} if Location is disabled
     */
    public static boolean isLocationEnabled(Context context) {
        // Location mode is read only on M and above; on older versions location always counts as
        // enabled.
        if (Utils.isMarshmallowOrAbove()) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                // A missing setting is treated the same as location being off.
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            return true;
        }
    }

    /**
     *
     * @return true if SDK version >= Build.VERSION_CODES.M, false otherwise
     *
     **/
    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
