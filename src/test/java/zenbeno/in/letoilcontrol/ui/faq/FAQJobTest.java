/*
 * Checks that the FAQ screen reached from the home menu lists the entries under faq in
 * FirebaseDatabase, numbered in key order, and stops updating once it is destroyed. The entries
 * are written before the home starts. The test follows the intent started by the menu click and
 * forces a layout pass so that rows can be read by position.
 */
package zenbeno.in.letoilcontrol.ui.faq;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import in.letoile.myletoile.R;
import zenbeno.in.letoilcontrol.TestSupport;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The home's FAQ item: the questions of faq/* with their answers, numbered in key order. */
@RunWith(RobolectricTestRunner.class)
public class FAQJobTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    @Test
    public void faqListsTheQuestionsNumberedInKeyOrder() {
        // Keys 1, 2 and 10: as strings, 10 would sort before 2. The expected order 1, 2, 10 means
        // the keys are taken as numbers, and the shown number is the position plus one (10 shows
        // as 3), not the key.
        Map<String, Object> faq = new HashMap<>();
        faq.put("10", entry("Can guests use it?", "Yes, from the home."));
        faq.put("2", entry("How do I pair a plate?", "Scan its QR code."));
        faq.put("1", entry("What is MyLetoile?", "The app for Letoile plates."));
        FirebaseDatabase.getInstance().getReference("faq").setValue(faq);

        DemoHomeActivity home = Robolectric.buildActivity(DemoHomeActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity(); // the permissions request
        shadowOf(home).clickMenuItem(R.id.faq);
        // Only the FAQ intent is left in the queue, so the click's target can be checked by class
        // name.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<FAQActivity> controller = Robolectric.buildActivity(FAQActivity.class, next).setup();
        // Idling the main looper delivers the database data to the adapter before the count is
        // read.
        idleMainLooper();
        RecyclerView list = controller.get().findViewById(R.id.recyclerViewFAQ);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("1.What is MyLetoile?", text(list, 0, R.id.txtViewQuestion));
        assertEquals("The app for Letoile plates.", text(list, 0, R.id.txtViewAnswer));
        assertEquals("2.How do I pair a plate?", text(list, 1, R.id.txtViewQuestion));
        assertEquals("3.Can guests use it?", text(list, 2, R.id.txtViewQuestion));

        // A closed screen no longer follows the questions.
        controller.pause().stop().destroy();
        // A fourth entry written after destroy must leave the count at 3.
        FirebaseDatabase.getInstance().getReference("faq/11").setValue(entry("Is there an app?", "This one."));
        idleMainLooper();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewByPosition gives null for rows that are not laid out, so callers need the layout
        // pass first.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    private static Map<String, Object> entry(String q, String a) {
        Map<String, Object> m = new HashMap<>();
        m.put("q", q);
        m.put("a", a);
        return m;
    }
}
