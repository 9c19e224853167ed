package zenbeno.in.letoilcontrol;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import zenbeno.in.letoilcontrol.ble3.LetoileSwitchManagerCallbacks;
import zenbeno.in.letoilcontrol.ble3.SwitchPlate;
import zenbeno.in.letoilcontrol.model.PlateDetail;
import zenbeno.in.letoilcontrol.ui.operate_plate.OperatePlateActivity;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import zenbeno.in.letoilcontrol.ble3.LetoileSwitchesBLEManager;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.db.DBHelper;
import zenbeno.in.letoilcontrol.db.PlateHelper;
import zenbeno.in.letoilcontrol.model.PlateServerDetails;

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
        stopHeartbeats();
        setStatic(BleApp.class, "bleApp", null);
        setStatic(BleApp.class, "appLaunch", false);
        setStatic(FirebaseDatabase.class, "root", getStatic(FirebaseDatabase.class, "STARTING_CONTENT"));
        ((Collection<?>) getStatic(FirebaseDatabase.class, "registrations")).clear();
    }

    /** The plates' presence heartbeats are java.util.Timers on real time: stop them. */
    public static void stopHeartbeats() {
        BleApp bleApp = (BleApp) getStatic(BleApp.class, "bleApp");
        if (bleApp == null || bleApp.getHashMapServerDetails() == null) return;
        for (PlateServerDetails details : bleApp.getHashMapServerDetails().values()) {
            if (details != null && details.getTimeStoredData() != null) details.getTimeStoredData().cancel();
        }
    }

    /** Runs the main looper until the condition holds, while replies come on other threads. */
    public static void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); LockSupport.parkNanos(20_000_000)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** Reads a path of the Realtime Database stand-in, as a listener of the app would. */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idleMainLooper();
        return value[0];
    }

    public static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /**
     * The plate screen of the phone that serves the connected plate, recorded as its server the
     * way the home records it, then the screen that the given menu item of it opens.
     */
    public static <T extends Activity> T openFromPlateMenu(SwitchPlate plate, PlateDetail detail, int item, Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesManager.getInstance(app).setPrefernceValueString("mobileNo", "+919876543210");
        plate.connectThroughApp(app, (LetoileSwitchManagerCallbacks) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
                new Class[]{LetoileSwitchManagerCallbacks.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null));
        detail.setMacId(plate.address());
        PlateServerDetails server = new PlateServerDetails();
        server.setMode("Server");
        HashMap<String, PlateServerDetails> servers = new HashMap<>();
        servers.put(detail.getPlateId(), server);
        BleApp.newInstance().setHashMapServerDetails(servers);
        Activity screen = Robolectric.buildActivity(OperatePlateActivity.class,
                new Intent(app, OperatePlateActivity.class).putExtra("BundlePlateDetailObj", detail)).setup().get();
        SwitchPlate.idle(500);
        shadowOf(screen).clickMenuItem(item);
        return Robolectric.buildActivity(type, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /**
     * Asha's logged-in phone knows the plate (users/<number>/plates) but not its address: the
     * plate's detail, for the caller to store in SQLite.
     */
    public static PlateDetail loggedInPhoneKnowsPlate(String id) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.setLoginStatus("loginStatus", true);
        prefs.setPrefernceValueString("mobileNo", "+919876543210");
        prefs.setPrefernceValueString("firstName", "Asha");
        prefs.setPrefernceValueString("lastName", "Rao");
        prefs.setPrefernceValueString("city", "Pune");
        FirebaseDatabase.getInstance().getReference("users/9876543210/plates/" + id).setValue(true);
        PlateDetail stored = new PlateDetail();
        stored.setPlateId(id);
        stored.setPlateName("Living Room");
        stored.setBgColor("#1E88E5");
        stored.setIconPositionString("1~up01.png,2~02-01-08.png,3~down01.png,4~Empty,5~Empty,6~01-01-05.png,"
                + "7~Empty,8~Empty,9~07-01-01.png,10~Empty,11~Empty,12~07-01-02.png,13~Empty,14~Empty,"
                + "15~01-01-08.png,16~05-01-03.png,17~06-01-01.png,18~04-01-04.png");
        return stored;
    }

    /**
     * Runs the step while every REST call of the app is answered with this HTTP status and no body;
     * the step gets the count of calls answered, then waits a moment for their callbacks.
     */
    public static void whileServerAnswers(int status, Consumer<AtomicInteger> step) throws IOException {
        AtomicInteger answered = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            answered.incrementAndGet();
        });
        server.start();
        String standIn = System.getProperty("letoile.server");
        System.setProperty("letoile.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            step.accept(answered);
            LockSupport.parkNanos(300_000_000);
            idleMainLooper();
        } finally {
            System.setProperty("letoile.server", standIn);
            server.stop(0);
        }
    }
}
