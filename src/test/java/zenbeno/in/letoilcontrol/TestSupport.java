package zenbeno.in.letoilcontrol;

import java.lang.reflect.Field;

import zenbeno.in.letoilcontrol.ble3.LetoileSwitchesBLEManager;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.db.DBHelper;
import zenbeno.in.letoilcontrol.db.PlateHelper;

/**
 * Robolectric gives each test a new application, while the app keeps singletons in static fields
 * for the life of a process. Tests start from a clean process state through this.
 */
public class TestSupport {

    public static void resetStatics() {
        setStatic(SharedPreferencesManager.class, "sharedPreferenceManager", null);
        setStatic(DBHelper.class, "dbHelper", null);
        setStatic(PlateHelper.class, "plateHelper", null);
        setStatic(LetoileSwitchesBLEManager.class, "letoileSwitchesBLEManager", null);
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
