package zenbeno.in.letoilcontrol;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import letoile.server.StandInServer;
import zenbeno.in.letoilcontrol.ui.activity.LaunchingActivity;
import zenbeno.in.letoilcontrol.ui.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Starts the app on its host, Robolectric, and does the host's part only: it starts the REST
 * stand-in server, launches SplashActivity as the launcher does, lets the main looper run, starts
 * each activity the app asks for, and prints the screen in front at each step. On the intro it
 * taps the button as a person would. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        TestSupport.resetStatics();
        run();
    }

    /** Runs the start and returns the activities that came to the front, in order. */
    public static List<Activity> run() {
        StandInServer.start();
        List<Activity> screens = new ArrayList<>();
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> type = SplashActivity.class;
        while (type != null && screens.size() < 10) {
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            screens.add(activity);
            print(activity);
            idleMainLooper(3, TimeUnit.SECONDS);
            for (int page = 1; activity instanceof LaunchingActivity && page <= 3; page++) {
                activity.findViewById(in.letoile.myletoile.R.id.buttonNext).performClick();
                idleMainLooper();
                if (page < 3) print(activity);
            }
            next = shadowOf(activity).getNextStartedActivity();
            type = next == null || next.getComponent() == null ? null : classOf(next);
        }
        return screens;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
