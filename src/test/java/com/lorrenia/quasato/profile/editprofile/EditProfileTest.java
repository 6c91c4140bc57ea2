package com.lorrenia.quasato.profile.editprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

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

    @Before
    public void signIn() {
        StartRunner.signIn("mira@example.com", "evening1");
    }

    /** The edit page as the me tab opens it, for the signed-in user. */
    private static EditProfileActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditProfileActivity.start(host, UserManager.getCurrentUser());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EditProfileActivity page = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        StartRunner.settle(300);
        return page;
    }

    private static EditProfileActivity save(String name) {
        EditProfileActivity page = open();
        ((EditText) page.findViewById(R.id.et_username)).setText(name);
        page.findViewById(R.id.btn_edit_profile_save).performClick();
        StartRunner.settle(1_500);
        return page;
    }

    private static String nameOnServer(String userId) {
        for (JsonElement element : StartRunner.server().data().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (userId.equals(user.get("id").getAsString())) return user.get("stage_name").getAsString();
        }
        return null;
    }

    @Test
    public void anEditedNameIsSavedAndThePageCloses() {
        EditProfileActivity page = open();
        assertEquals(UserManager.getCurrentUser().stageName,
                ((EditText) page.findViewById(R.id.et_username)).getText().toString());

        page = save("Mira Sol");
        assertEquals("Mira Sol", nameOnServer("1001"));
        assertEquals("Mira Sol", UserManager.getCurrentUser().stageName);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aTakenOrEmptyNameIsRefusedAndThePageStays() {
        String before = nameOnServer("1001");
        EditProfileActivity page = save("Tomas Reyes");
        assertEquals(page.getString(R.string.edit_profile_stagename_taken_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        page = save("  ");
        assertEquals(page.getString(R.string.user_warning_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals(before, nameOnServer("1001"));
    }
}
