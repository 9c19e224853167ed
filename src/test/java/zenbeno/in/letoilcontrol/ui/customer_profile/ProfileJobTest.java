/*
 * Tests the customer profile screens reached from the logged-in home menu. logIn writes the
 * session and the user's details into SharedPreferencesManager. It also writes a user record into
 * the Firebase Realtime Database under users/ plus the number without its +91. openProfile and
 * openEdit click the real menu items and start each screen from the intent that was actually sent.
 * Cases cover display, updates stopping after destroy, saving edits, picking and uploading a
 * photo, a failed upload, calling support, the logged-out state and validation.
 */
package zenbeno.in.letoilcontrol.ui.customer_profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import in.letoile.myletoile.R;
import zenbeno.in.letoilcontrol.TestSupport;
import zenbeno.in.letoilcontrol.common.sharedpreference.SharedPreferencesManager;
import zenbeno.in.letoilcontrol.ui.customer_profile.disply_profile.CustomerProfileActivity;
import zenbeno.in.letoilcontrol.ui.customer_profile.edit_profile.CustomerProfileEditActivity;
import zenbeno.in.letoilcontrol.ui.demohome.DemoHomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The logged-in user's profile from the home menu: shown, edited, its photo changed, support called. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
    private SharedPreferencesManager prefs;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        // This is taken after the statics reset, so each test uses the manager for the current
        // application.
        prefs = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private void logIn() {
        prefs.setLoginStatus("loginStatus", true);
        prefs.setPrefernceValueString("mobileNo", "+919876543210");
        prefs.setPrefernceValueString("firstName", "Asha");
        prefs.setPrefernceValueString("lastName", "Rao");
        prefs.setPrefernceValueString("city", "Pune");
        Map<String, Object> user = new HashMap<>();
        user.put("fname", "Asha");
        user.put("lname", "Rao");
        user.put("email", "asha@example.com");
        user.put("address", "1 Lake Road");
        user.put("city", "Pune");
        user.put("pincode", "411001");
        // deviceId is not a form field; the edit test checks that saving keeps it.
        user.put("deviceId", "dev-1");
        FirebaseDatabase.getInstance().getReference("users/9876543210").setValue(user);
        // Idling lets the database write reach its listeners before any screen opens.
        idleMainLooper();
    }

    /** Opens the profile from the logged-in home's menu. */
    private CustomerProfileActivity openProfile() {
        Activity home = Robolectric.buildActivity(DemoHomeActivity.class).setup().get();
        idleMainLooper();
        // The profile item must be visible in the toolbar menu before it is clicked.
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.profile).isVisible());
        shadowOf(home).clickMenuItem(R.id.profile);
        return start(CustomerProfileActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private CustomerProfileEditActivity openEdit(CustomerProfileActivity profile) {
        shadowOf(profile).clickMenuItem(R.id.edit);
        return start(CustomerProfileEditActivity.class, shadowOf(profile).getNextStartedActivity());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // This fails early when the sent intent targets a different screen than the caller
        // expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs work posted during setup, such as database callbacks, before the caller
        // checks the views.
        idleMainLooper();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Picasso loads off the main thread: waits until the avatar holds a bitmap of that width. */
    private static void awaitAvatarWidth(Activity a, int width) throws InterruptedException {
        ImageView avatar = a.findViewById(R.id.imgvUserAvatar);
        // This allows at most 500 rounds of 10 ms looper time plus a 10 ms sleep, about ten
        // seconds; checking the width tells the picked 7-pixel bitmap apart from anything shown
        // earlier.
        for (int i = 0; i < 500; i++) {
            idleMainLooper(10, TimeUnit.MILLISECONDS); // lets Picasso's batching delay pass
            Drawable d = avatar.getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width) return;
            Thread.sleep(10);
        }
        throw new AssertionError("avatar never showed the image");
    }

    @Test
    public void profileShowsTheStoredUser() {
        logIn();
        CustomerProfileActivity profile = openProfile();
        // The name joins first and last name, and the number drops the +91 that preferences keep.
        assertEquals("Asha Rao", text(profile, R.id.txtViewName));
        assertEquals("9876543210", text(profile, R.id.txtViewNumber));
        assertEquals("asha@example.com", text(profile, R.id.txtViewEmail));
        assertEquals("1 Lake Road", text(profile, R.id.txtViewAddress));
        assertEquals("Pune", text(profile, R.id.txtViewCity));
        assertEquals("411001", text(profile, R.id.txtViewPincode));
    }

    @Test
    public void aClosedProfileNoLongerFollowsTheRecord() {
        logIn();
        // This screen is built directly, without the home, so its controller can take it through
        // destroy.
        ActivityController<CustomerProfileActivity> profile = Robolectric.buildActivity(CustomerProfileActivity.class).setup();
        idleMainLooper();
        profile.pause().stop().destroy();
        // A change made after destroy must not reach the views, so the name still reads Asha Rao.
        FirebaseDatabase.getInstance().getReference("users/9876543210/fname").setValue("Meera");
        idleMainLooper();
        assertEquals("Asha Rao", text(profile.get(), R.id.txtViewName));
    }

    @Test
    public void editSavesTheFieldsAndTheProfileShowsThem() {
        logIn();
        CustomerProfileActivity profile = openProfile();
        CustomerProfileEditActivity edit = openEdit(profile);
        assertEquals("Asha", text(edit, R.id.editTextFirstName));
        // Surrounding spaces are trimmed before saving.
        type(edit, R.id.editTextFirstName, " Meera ");
        type(edit, R.id.editTextCity, "Mumbai");
        type(edit, R.id.editTextPincode, "400001");
        edit.findViewById(R.id.buttonSave).performClick();
        idleMainLooper();
        // A save shows this toast and finishes the edit screen.
        assertEquals("Data save successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertEquals("Meera", TestSupport.read("users/9876543210/fname"));
        assertEquals("400001", TestSupport.read("users/9876543210/pincode"));
        // Fields that are not on the form, such as deviceId, survive the save.
        assertEquals("dev-1", TestSupport.read("users/9876543210/deviceId"));
        assertEquals("Meera", prefs.getPreferenceValueString("firstName"));
        assertEquals("Mumbai", prefs.getPreferenceValueString("city"));
        // The profile that is still open shows the change without being reopened.
        assertEquals("Meera Rao", text(profile, R.id.txtViewName));
        assertEquals("Mumbai", text(profile, R.id.txtViewCity));
    }

    @Test
    public void aChosenPhotoIsShownStoredAndLinked() throws Exception {
        logIn();
        // A real 7 by 5 PNG is written to the cache dir for the picker result to point at.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CustomerProfileActivity profile = openProfile();
        CustomerProfileEditActivity edit = openEdit(profile);
        edit.findViewById(R.id.imgvUserAvatar).performClick();
        // Tapping the avatar starts a chooser that wraps a GET_CONTENT request for any image.
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        awaitAvatarWidth(edit, 7);
        // The upload lands in the app's files dir at this path, with the same byte length as the
        // picked file.
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage-bucket/profilePhoto/9876543210/profilePic.png");
        assertEquals(image.length(), stored.length());
        // The record gets the stored file's URI as its photo link, while other fields such as
        // fname stay as they were.
        assertEquals(Uri.fromFile(stored).toString(), TestSupport.read("users/9876543210/profilePhotoUrl"));
        assertEquals("Profile set successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha", TestSupport.read("users/9876543210/fname"));
        // The profile screen behind the edit screen also shows the new photo.
        awaitAvatarWidth(profile, 7);
    }

    @Test
    public void aPhotoThatCannotBeUploadedIsReported() {
        logIn();
        CustomerProfileEditActivity edit = openEdit(openProfile());
        edit.findViewById(R.id.imgvUserAvatar).performClick();
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        // A file URI pointing to a file that was never written makes the upload fail.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        idleMainLooper();
        // The failure toast names the file, and no photo link is written.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.png"));
        assertNull(TestSupport.read("users/9876543210/profilePhotoUrl"));
    }

    @Test
    public void callSupportFromTheProfileMenu() {
        logIn();
        // With CALL_PHONE granted, Yes can start the call directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        CustomerProfileActivity profile = openProfile();
        shadowOf(profile).clickMenuItem(R.id.phone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.textViewYes).performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is fixed, and the dialog closes once the call starts.
        assertEquals("tel:5550100123", call.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loggedOutProfileAsksToLogIn() {
        // With no login stored, the profile shows a snackbar asking the user to log in.
        Activity profile = Robolectric.buildActivity(CustomerProfileActivity.class).setup().get();
        idleMainLooper();
        assertEquals(profile.getString(R.string.login_validation), text(profile, R.id.snackbar_text));
        shadowOf(profile).clickMenuItem(R.id.edit);
        // Edit starts nothing while the user is logged out.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void editRejectsBlankFieldsAndWritesNothing() {
        logIn();
        CustomerProfileEditActivity edit = openEdit(openProfile());
        // Blank is judged after trimming, so two spaces count as empty.
        type(edit, R.id.editTextLastName, "  ");
        edit.findViewById(R.id.buttonSave).performClick();
        idleMainLooper();
        assertEquals("Last Name is empty", ((TextInputLayout) edit.findViewById(R.id.textInputLastName)).getError());
        type(edit, R.id.editTextLastName, "Iyer");
        type(edit, R.id.editTextAddress, " ");
        edit.findViewById(R.id.buttonSave).performClick();
        assertEquals("Please Enter Address", ((TextInputLayout) edit.findViewById(R.id.textInputAddress)).getError());
        // Each save clears the error of any field that now passes.
        assertNull(((TextInputLayout) edit.findViewById(R.id.textInputLastName)).getError());
        type(edit, R.id.editTextAddress, "1 Lake Road");
        type(edit, R.id.editTextPincode, "");
        edit.findViewById(R.id.buttonSave).performClick();
        idleMainLooper();
        assertEquals("Please Enter Pincode", ((TextInputLayout) edit.findViewById(R.id.textInputPincode)).getError());
        // While any field fails, the screen stays open and the record keeps Rao and 411001.
        assertFalse(edit.isFinishing());
        assertEquals("Rao", TestSupport.read("users/9876543210/lname"));
        assertEquals("411001", TestSupport.read("users/9876543210/pincode"));
    }
}
