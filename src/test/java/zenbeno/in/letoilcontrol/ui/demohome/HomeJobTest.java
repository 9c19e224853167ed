/*
 * Tests the home activity's intro media strip, its call to support and closing the app. The checks
 * run against Firebase data, preferences and StandInServer. The strip follows records under
 * home-intro-assets. Each card downloads a file and records it in SharedPreferencesManager, then
 * opens or shares it through the app's file provider, and can delete it. Support calls go through
 * a Yes/No dialog that rings the number when permitted and posts a ticket, read back through
 * StandInServer.tickets(). startHome clears the starts the home queues on launch, and card lays
 * the list out so its rows exist.
 */
package zenbeno.in.letoilcontrol.ui.demohome;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.letoile.myletoile.R;
import letoile.server.StandInServer;
import zenbeno.in.letoilcontrol.TestSupport;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.model.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The logged-out home: its intro media strip, the call to support and closing the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
    /**
     * startHome or the test itself sets this, and card reads its list.
     */
    private DemoHomeActivity home;
    private SharedPreferencesManager prefs;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        // The server is started before each test so that ticket posts have somewhere to go.
        StandInServer.start();
        prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void mediaOfEachTypeDownloadsOpensSharesAndDeletes() throws Exception {
        Map<String, Object> assets = new HashMap<>();
        // The loop below expects cards 0 to 2 to be Intro, Guide and Tour.
        assets.put("1", media("Intro", "image", "http://storage.example/media/intro.png"));
        assets.put("2", media("Guide", "pdf", "http://storage.example/media/guide.pdf"));
        assets.put("3", media("Tour", "video", "http://storage.example/media/demo.mp4"));
        FirebaseDatabase.getInstance().getReference("home-intro-assets").setValue(assets);
        // This registers an app that views all three types, so each chooser has a target.
        viewer("image/*", "application/pdf", "video/*");
        startHome();
        // The count is taken after the home is up, so only the downloads below add to it.
        int documents = FirebaseFirestore.documents("activities").size();

        String[][] expected = {{"Intro", ".png", "image/*"}, {"Guide", ".pdf", "application/pdf"}, {"Tour", ".mp4", "video/*"}};
        for (int i = 0; i < 3; i++) {
            String title = expected[i][0];
            card(i).findViewById(R.id.imgViewDownload).performClick();
            // Downloads finish off the main thread, so the test waits for the toast that names the
            // title.
            TestSupport.await(() -> (title + " Downloaded").equals(ShadowToast.getTextOfLatestToast()));
            Media kept = prefs.getDownloadedMedia(title);
            // The stored path keeps the URL's extension.
            assertTrue(kept.getLocalMediaPath().endsWith(expected[i][1]));
            assertTrue(new File(kept.getLocalMediaPath()).isFile());
            assertEquals(View.VISIBLE, card(i).findViewById(R.id.imgViewDelete).getVisibility());
            // After a download, the delete icon takes the place of the download icon.
            assertEquals(View.INVISIBLE, card(i).findViewById(R.id.imgViewDownload).getVisibility());

            card(i).findViewById(R.id.imageViewCard).performClick();
            // Opening goes through a chooser; the wrapped VIEW intent carries the MIME type and a
            // content URI from the app's provider.
            Intent view = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(expected[i][2], view.getType());
            assertEquals("in.letoile.myletoile.provider", view.getData().getAuthority());
        }
        List<Map<String, Object>> docs = FirebaseFirestore.documents("activities");
        // Each download adds one activities document, and the last one is for Tour.
        assertEquals(documents + 3, docs.size());
        assertEquals("Downloaded Tour in MyLetoile", docs.get(docs.size() - 1).get("note"));

        card(1).findViewById(R.id.imgViewShareVideo).performClick();
        // Sharing Guide sends the file through the provider with read permission granted, and uses
        // the title as the text.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Guide", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("in.letoile.myletoile.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        String path = prefs.getDownloadedMedia("Intro").getLocalMediaPath();
        // Delete removes the file, keeps the preferences entry with its delete flag set, and
        // brings back the download icon.
        card(0).findViewById(R.id.imgViewDelete).performClick();
        idleMainLooper();
        assertEquals("Intro Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path).exists());
        assertTrue(prefs.getDownloadedMedia("Intro").isDeleteFlag());
        assertEquals(View.VISIBLE, card(0).findViewById(R.id.imgViewDownload).getVisibility());
    }

    @Test
    public void aMissingFileFailsAndTheCardCanBeDownloadedAgain() throws Exception {
        FirebaseDatabase.getInstance().getReference("home-intro-assets/1")
                .setValue(media("Lost", "image", "http://storage.example/media/missing.png"));
        startHome();
        card(0).findViewById(R.id.imgViewDownload).performClick();
        // A failed download stores nothing in preferences and returns the card to its idle look.
        TestSupport.await(() -> " Download Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(prefs.getDownloadedMedia("Lost"));
        assertEquals(View.VISIBLE, card(0).findViewById(R.id.imgViewDownload).getVisibility());
        assertEquals(View.INVISIBLE, card(0).findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void callSupportRingsTheNumberAndFilesATicketWithTheUsersDetails() throws Exception {
        // The logged-in preferences supply the ticket's name, email and number.
        prefs.setLoginStatus("loginStatus", true);
        prefs.setPrefernceValueString("mobileNo", "+919876543210");
        prefs.setPrefernceValueString("firstName", "Asha");
        prefs.setPrefernceValueString("lastName", "Rao");
        prefs.setPrefernceValueString("email", "asha@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        startHome();
        int tickets = StandInServer.tickets().size();

        shadowOf(home).clickMenuItem(R.id.phone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.textViewYes).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100123", call.getDataString());
        assertFalse(dialog.isShowing());
        // The ticket is posted from another thread, so the test waits until one more has arrived.
        TestSupport.await(() -> StandInServer.tickets().size() > tickets);
        Map<String, String> ticket = StandInServer.tickets().get(tickets);
        assertEquals("Call request from a logged-in user", ticket.get("Question"));
        // UserId carries the email, ContactNo drops the +91, and name joins first and last name.
        assertEquals("asha@example.com", ticket.get("UserId"));
        assertEquals("9876543210", ticket.get("ContactNo"));
        assertEquals("Asha Rao", ticket.get("name"));
    }

    @Test
    public void callSupportLoggedOutNoClosesAndYesFilesAGuestTicketWithoutPermissionToCall() throws Exception {
        startHome();
        int tickets = StandInServer.tickets().size();
        shadowOf(home).clickMenuItem(R.id.phone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No only dismisses the dialog.
        dialog.findViewById(R.id.txtViewNo).performClick();
        assertFalse(dialog.isShowing());

        shadowOf(home).clickMenuItem(R.id.phone);
        dialog.findViewById(R.id.textViewYes).performClick();
        // Without CALL_PHONE, Yes starts no call but still files a ticket.
        assertNull(shadowOf(home).getNextStartedActivity());
        TestSupport.await(() -> StandInServer.tickets().size() > tickets);
        Map<String, String> ticket = StandInServer.tickets().get(tickets);
        assertEquals("Call request from a guest user", ticket.get("Question"));
        // A guest ticket carries 0 as its number and an empty name.
        assertEquals("0", ticket.get("ContactNo"));
        assertEquals("", ticket.get("name"));

        // A ticket the server refuses leaves the home as it is.
        TestSupport.whileServerAnswers(500, answered -> {
            // The server answers 500 inside this block, and the wait ends once it has answered
            // once.
            shadowOf(home).clickMenuItem(R.id.phone);
            dialog.findViewById(R.id.textViewYes).performClick();
            TestSupport.await(() -> answered.get() > 0);
        });
        // After the refused ticket, the dialog is closed and the home stays open.
        assertFalse(dialog.isShowing() || home.isFinishing());
    }

    @Test
    public void aClosedHomeNoLongerFollowsTheIntroMedia() {
        ActivityController<DemoHomeActivity> controller = Robolectric.buildActivity(DemoHomeActivity.class).setup();
        home = controller.get();
        idleMainLooper();
        RecyclerView list = home.findViewById(R.id.recyclerViewCard);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // The home is destroyed before the new record arrives, so the list must keep its old
        // adapter.
        controller.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("home-intro-assets/9").setValue(media("New", "video", "http://storage.example/media/demo.mp4"));
        idleMainLooper();
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void backAsksAndYesClosesTheApp() {
        startHome();
        // Back opens a confirm dialog: No keeps the home, and Yes finishes it.
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.txtViewNo).performClick();
        assertFalse(dialog.isShowing() || home.isFinishing());

        home.onBackPressed();
        dialog.findViewById(R.id.textViewYes).performClick();
        assertTrue(home.isFinishing());
    }

    private void startHome() {
        home = Robolectric.buildActivity(DemoHomeActivity.class).setup().get();
        // After idling, every queued start is taken off, so the next start a test reads comes from
        // its own click.
        idleMainLooper();
        while (shadowOf(home).getNextStartedActivity() != null) ; // the permissions request
    }

    private View card(int position) {
        // Idling lets pending data changes reach the adapter first.
        idleMainLooper();
        RecyclerView list = home.findViewById(R.id.recyclerViewCard);
        // An exact 1000 by 400 measure and layout makes the RecyclerView create its rows;
        // findViewByPosition returns null for any row that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Adds an app that views the given types, for the chooser to find. */
    private void viewer(String... types) throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Only the intent filter matters for the chooser; the package and class are arbitrary.
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String type : types) filter.addDataType(type);
        packages.addIntentFilterForActivity(viewer, filter);
    }

    /** Runs the main looper until the condition holds (network replies come from OkHttp's threads). */

    private static Map<String, Object> media(String title, String type, String url) {
        // The map has the three fields of a home-intro-assets record: title, type and url.
        Map<String, Object> m = new HashMap<>();
        m.put("title", title);
        m.put("type", type);
        m.put("url", url);
        return m;
    }
}
