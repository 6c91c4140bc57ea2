/*
 * Tests the profile edit page against a local server that StartRunner starts once for the class,
 * with the same account signed in before each test. Each test opens the page the way the me tab
 * does: start() runs from a plain host activity, and the intent it records is used to build the
 * page. Helpers find the user's record by id in the server's "users" array, so checks read what
 * the server kept and not only what the page shows. The tests cover a saved name, a taken or blank
 * name being refused, a picked and cropped photo, and a chosen gender.
 */
package com.lorrenia.quasato.profile.editprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.profile.editprofile.activity.EditProfileActivity;
import com.lorrenia.quasato.user.UserManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The me tab's edit page (EditProfileActivity): the signed-in user's name, kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    /**
     * The tests take this account to be user 1001, whose record they read on the server and whose
     * name UserManager.getCurrentUser() reports.
     */
    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    /** The edit page as the me tab opens it, for the signed-in user. */
    private static EditProfileActivity open() {
        // The bare activity is only a context for start(). Robolectric records the intent instead
        // of launching it, and getNextStartedActivity takes that intent off the application's
        // queue.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditProfileActivity.start(host, UserManager.getCurrentUser());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() creates, starts and resumes the page from the launcher's own intent, so it reads
        // the same extras it would in the app. settle(300) then runs before the page is handed
        // back.
        EditProfileActivity page = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        StartRunner.settle(300);
        return page;
    }

    /**
     * Opens a fresh page on each call, types over the name shown and taps save. It returns without
     * waiting, so callers wait for the server's answer themselves.
     */
    private static EditProfileActivity save(String name) {
        EditProfileActivity page = open();
        ((EditText) page.findViewById(R.id.et_username)).setText(name);
        page.findViewById(R.id.btn_edit_profile_save).performClick();
        return page;
    }

    /**
     * If no user has this id, userOnServer returns null and this call throws a
     * NullPointerException.
     */
    private static String nameOnServer(String userId) {
        return userOnServer(userId).get("stage_name").getAsString();
    }

    private static JsonObject userOnServer(String userId) {
        // Reads the server's data again on every call and matches on the string form of each
        // user's "id", so repeated polling sees later writes.
        for (JsonElement element : StartRunner.server().data().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (userId.equals(user.get("id").getAsString())) return user;
        }
        return null;
    }

    @Test
    public void anEditedNameIsSavedAndThePageCloses() {
        EditProfileActivity page = open();
        // Before any edit, the text box must already hold the signed-in user's stage name, which
        // shows the page was filled from the user passed to start().
        assertEquals(UserManager.getCurrentUser().stageName,
                ((EditText) page.findViewById(R.id.et_username)).getText().toString());

        EditProfileActivity saved = save("Mira Sol");
        // The page closing and the local user taking the new name go in one condition, so neither
        // of the asserts below runs before its own change has arrived.
        StartRunner.settleUntil(() -> saved.isFinishing() && "Mira Sol".equals(UserManager.getCurrentUser().stageName));
        assertEquals("Mira Sol", nameOnServer("1001"));
        assertEquals("Mira Sol", UserManager.getCurrentUser().stageName);
        assertTrue(saved.isFinishing());
    }

    @Test
    public void aTakenOrEmptyNameIsRefusedAndThePageStays() {
        // The name is read first rather than assumed and compared again at the end, so the check
        // holds whatever name the server had when this test began.
        String before = nameOnServer("1001");
        // The test treats "Tomas Reyes" as a name already held in the server data, so the save is
        // expected to end in the taken-name toast with the page still open.
        EditProfileActivity taken = save("Tomas Reyes");
        StartRunner.settleUntil(() -> taken.getString(R.string.edit_profile_stagename_taken_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(taken.getString(R.string.edit_profile_stagename_taken_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(taken.isFinishing());

        // A name of only spaces is expected to count as empty: the page should show the empty-name
        // warning and never reach the server.
        EditProfileActivity empty = save("  ");
        StartRunner.settleUntil(() -> empty.getString(R.string.user_warning_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(empty.getString(R.string.user_warning_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        assertEquals(before, nameOnServer("1001"));
    }

    @Test
    public void aPhotoPickedAndCroppedBecomesTheProfilePicture() throws IOException {
        // Read permission is granted up front so the page's gallery path finds it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A real 64 by 48 PNG gives the crop page an image file it can open.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditProfileActivity page = open();
        page.findViewById(R.id.btn_change_my_profile_photo).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The photo button opens a choice sheet, and its second action is the one whose request is
        // answered as a gallery pick below.
        sheet.findViewById(R.id.common_action_second).performClick();
        StartRunner.settle(300);

        // the gallery answers with the photo, the crop page with its cut
        ShadowActivity shadow = shadowOf(page);
        // Requests are taken in the order the page starts them: the gallery first, then the crop
        // page, which is started only once the gallery result is received.
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop page is built from the page's own crop intent, and its result intent is passed
        // back, so the page receives the crop library's real result format.
        CropImageActivity cropPage = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadow.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropPage).getResultIntent());
        // the picture is sent, then kept as the user's
        StartRunner.settleUntil(() -> userOnServer("1001").has("profile_image") && userOnServer("1001").get("profile_image").getAsString().startsWith(StartRunner.server().getAddress() + "/avatars/"));

        // A picture under the server's /avatars/ path shows the upload reached the server and the
        // user's record now points at it. The value is passed as the assert message so that a
        // failure prints it.
        String picture = userOnServer("1001").get("profile_image").getAsString();
        assertTrue(picture, picture.startsWith(StartRunner.server().getAddress() + "/avatars/"));
    }

    /** The list inside view (the choice dialog's rows). */
    private static android.widget.ListView list(android.view.View view) {
        // Depth-first search for the first ListView. The instanceof test in the loop condition
        // makes any view that is not a group give null straight away.
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = list(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theGenderRowBelowTheScreenScrollsIntoReachAndAChosenGenderIsSaved() {
        EditProfileActivity page = open();
        android.view.View gender = page.findViewById(R.id.ll_me_gender);
        ((android.widget.ScrollView) page.findViewById(R.id.scrollView_profile)).scrollTo(0, gender.getTop());
        StartRunner.settle(100);
        assertTrue(gender.getGlobalVisibleRect(new android.graphics.Rect()));

        gender.performClick();
        // The newest dialog is the gender choice, and its rows are reached by searching its
        // window's decor view for a ListView.
        android.widget.ListView choices = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        choices.performItemClick(choices.getChildAt(0), 0, 0); // Male
        page.findViewById(R.id.btn_edit_profile_save).performClick();
        // Row 0, Male, is expected to be stored on the server as gender 1.
        StartRunner.settleUntil(() -> userOnServer("1001").get("gender").getAsInt() == 1);
        assertEquals(1, userOnServer("1001").get("gender").getAsInt());
    }
}
