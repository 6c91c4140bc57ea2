/*
 * Opens the profile editor with the signed-in user as its intent extra and finds list rows by
 * their visible text. It drives the dialogs and child pages through Robolectric, then checks both
 * the screen and the server's JSON user record. The server is started once for the class, and the
 * tests run in name order: editor, education edit, gender and the rest, then deletion. Because of
 * that order, the education entry is removed only after the earlier tests have used it.
 */
package com.lorrenia.quasato.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.user.profile.EditDetailInfoActivity;
import com.lorrenia.quasato.user.profile.EditMainBodyActivity;
import com.lorrenia.quasato.user.profile.ProfileInfoActivity;
import com.lorrenia.quasato.user.view.InputEditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * Another version's profile editor (user/profile): ProfileInfoActivity with the signed-in user's profile from the
 * server, its pickers and inputs, the education entry's page (EditDetailInfoActivity) and the signature's
 * (EditMainBodyActivity).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the profile shown first, then changed
public class ProfileInfoTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    /** The editor for the signed-in user, who is handed to it as its parcel. */
    private static ProfileInfoActivity open() {
        // The current user goes in under the "profile_user" key, which the editor reads to know
        // whose profile it shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileInfoActivity.class)
                .putExtra("profile_user", UserManager.getCurrentUser());
        ProfileInfoActivity page = Robolectric.buildActivity(ProfileInfoActivity.class, intent).setup().get();
        // 300 ms of settling lets the profile arrive from the server and fill the list before any
        // row is searched.
        StartRunner.settle(300);
        return page;
    }

    /** The list's row that shows text (all rows laid out on a tall list), or null. */
    private static View row(ProfileInfoActivity page, String text) {
        RecyclerView list = page.findViewById(R.id.rv_profile);
        // The list is measured at exactly 1080 by 20000 pixels so that one layout pass creates
        // every row as a child; otherwise rows below a normal screen height would not exist as
        // views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Only attached children are searched, and the first row whose subtree shows the text is
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled or editable text
        // matches plain text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        // Nested groups are searched depth first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Reads the server's in-memory JSON, matching the string form of each user's "id". It returns
     * null when the user is absent, so callers that chain .get would throw NullPointerException.
     */
    private static JsonObject userOnServer(String userId) {
        for (JsonElement element : StartRunner.server().data().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (userId.equals(user.get("id").getAsString())) return user;
        }
        return null;
    }

    @Test
    public void editorShowsTheServersProfileAndOpensTheSignature() {
        ProfileInfoActivity page = open();
        assertNotNull(row(page, "Mira Stone"));
        assertNotNull(row(page, "Female"));
        assertNotNull(row(page, "Portland"));
        assertNotNull(row(page, "Riverside College"));

        // The click starts the signature page for a result; the test builds that page from the
        // recorded intent to check that the text carried over.
        row(page, "Singing every evening").performClick();
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        EditMainBodyActivity signature = Robolectric.buildActivity(EditMainBodyActivity.class, started).setup().get();
        assertEquals("Singing every evening", ((EditText) signature.findViewById(R.id.edt_content)).getText().toString());
    }

    @Test
    public void genderBirthdayAndHometownChangedAreSentAndKept() {
        ProfileInfoActivity page = open();
        row(page, "Female").performClick();
        Dialog genders = ShadowDialog.getLatestDialog();
        ((NumberPicker) genders.findViewById(R.id.gender_picker)).setValue(1);
        // The picker's value 1 is later expected as the stored gender and as the "Male" row.
        genders.findViewById(R.id.tv_ok).performClick();

        row(page, page.getString(R.string.user_info_birthday)).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 3 is April, and the server is expected to
        // store "19950412".
        date.updateDate(1995, 3, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartRunner.settle(100); // the dialog hands its button on through the main looper

        row(page, "Portland").performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((InputEditText) input.findViewById(R.id.edt_info)).setText("Seattle");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the hometown row refreshes; the gender row is checked only after that.
        StartRunner.settleUntil(() -> row(page, "Seattle") != null);
        assertNotNull(row(page, "Male"));

        // The wait keys on the hometown as the last field changed, and then all three fields are
        // checked against the server.
        page.findViewById(R.id.btn_save).performClick();
        StartRunner.settleUntil(() -> "Seattle".equals(userOnServer("1001").get("hometown").getAsString()));
        JsonObject user = userOnServer("1001");
        assertEquals(1, user.get("gender").getAsInt());
        assertEquals("19950412", user.get("birthday").getAsString());
        assertEquals("Seattle", user.get("hometown").getAsString());
    }

    @Test
    public void educationEntryEditedIsSentAndKept() {
        ProfileInfoActivity page = open();
        row(page, "Riverside College").performClick();
        Intent started = shadowOf(page).getNextStartedActivityForResult().intent;
        // The education row opens the detail page for a result, and its primary field comes
        // prefilled with the entry's field of study.
        EditDetailInfoActivity detail = Robolectric.buildActivity(EditDetailInfoActivity.class, started).setup().get();
        InputEditText field = detail.findViewById(R.id.edt_primary);
        assertEquals("Music", field.getText());

        field.setText("Composition");
        detail.findViewById(R.id.btn_save).performClick();
        // Waits for both the page closing and the server change, since the save and the finish can
        // complete at different times.
        StartRunner.settleUntil(() -> detail.isFinishing()
                && "Composition".equals(userOnServer("1001").getAsJsonArray("education").get(0).getAsJsonObject().get("field").getAsString()));
        JsonObject school = userOnServer("1001").getAsJsonArray("education").get(0).getAsJsonObject();
        assertEquals("Composition", school.get("field").getAsString());
        // The unchanged name shows that only the field of study was replaced.
        assertEquals("Riverside College", school.get("name").getAsString());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theDeletedEducationEntryLeavesTheList() {
        ProfileInfoActivity page = open();
        // A long click asks for confirmation in a platform AlertDialog, unlike the AppCompat
        // dialog used for text input.
        row(page, "Riverside College").performLongClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until both the server's education array is empty and the list no longer shows the
        // row.
        StartRunner.settleUntil(() -> userOnServer("1001").getAsJsonArray("education").size() == 0
                && row(page, "Riverside College") == null);
        assertEquals(0, userOnServer("1001").getAsJsonArray("education").size());
        assertNull(row(page, "Riverside College"));
    }
}
