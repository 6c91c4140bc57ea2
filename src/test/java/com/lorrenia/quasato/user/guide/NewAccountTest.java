/*
 * Drives a new account's first screens through StartRunner's scripted steps and then reads the
 * server's stored JSON to check what the app sent. Each test starts signed out, boots the app into
 * its own temporary folder and signs in by phone from the login page. The number chosen decides
 * the page that follows: the profile page for a number with no account, or the age check for a
 * marked user. The activity on top after the last step is what each test checks first.
 */
package com.lorrenia.quasato.user.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.MainActivity;
import com.lorrenia.quasato.activity.childrenprotect.CheckAgeActivity;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.login.LoginPageActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * A new account's first pages, from the start: the new user's profile page (NuxInfoActivity) after registering by
 * phone, and the age check (CheckAgeActivity) that the main page opens for a user whom the server marks.
 */
@RunWith(RobolectricTestRunner.class)
public class NewAccountTest {

    /**
     * A fresh directory for each test, handed to boot as the app's root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        StartRunner.startServer(null);
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void signOut() {
        UserManager.logout();
    }

    /** Signs in from the login page by phone with the texted code: registers a number that has no account. */
    private Activity signInByPhone(String number) throws Exception {
        // Boots the app, opens the login page by class name, and reaches the phone entry through
        // the rl_login_other option.
        StartRunner.boot(folder.getRoot());
        StartRunner.perform("start:" + LoginPageActivity.class.getName());
        StartRunner.perform("tap:rl_login_other");
        StartRunner.perform("type:et_phone=" + number);
        StartRunner.perform("tap:btn_next");
        // The number takes a +1 prefix here, the form in which the server's records hold phone
        // numbers.
        StartRunner.perform("type:et_code=code:+1" + number);
        // Returns the activity on top after the last tap, which callers check to learn where
        // sign-in led.
        return StartRunner.perform("tap:btn_next");
    }

    private static JsonObject user(String id) {
        // Searches the server's users array linearly by id string; a missing user throws
        // AssertionError, so the test fails there.
        for (JsonElement user : StartRunner.server().data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(id)) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + id);
    }

    @Test
    public void aNewAccountsProfileIsSavedThroughTheProfilePage() throws Exception {
        // This number has no account, so signing in registers it and opens NuxInfoActivity.
        Activity page = signInByPhone("5550009999");
        assertEquals(NuxInfoActivity.class, page.getClass());
        // The new account's id is read right after sign-in, so the checks below find its record
        // among the server's users.
        String me = UserManager.getCurrentUserId();

        // a name that another user has is refused with free names to pick instead
        StartRunner.perform("type:et_stage_name=Mira Stone");
        View suggestions = page.findViewById(R.id.lyt_suggest);
        // The suggestions are laid out after the taken name is typed, so the test waits until they
        // are visible before tapping one.
        StartRunner.settleUntil(() -> suggestions.getVisibility() == View.VISIBLE);
        // Taps a suggestion by its visible text.
        StartRunner.perform("tap:Mira Stone1");
        StartRunner.perform("tap:gender_female");
        StartRunner.perform("tap:tv_save");
        StartRunner.perform("tap:common_tip_cancel"); // no picture for now

        // The page finishes once saving is done. The stored record then holds the suggested name
        // and gender 2 from the gender_female choice.
        StartRunner.settleUntil(page::isFinishing);
        assertEquals("Mira Stone1", user(me).get("stage_name").getAsString());
        assertEquals(2, user(me).get("gender").getAsInt());
        // "wait:0" only reports the top activity, which is now the main page.
        assertEquals(MainActivity.class, StartRunner.perform("wait:0").getClass());
    }

    @Test
    public void theAgeCheckOpensForAMarkedUserAndSendsAnAdultsBirthDate() throws Exception {
        // This number belongs to account 1004, which the server marks, so the main page opens the
        // age check.
        Activity page = signInByPhone("5550001004");
        assertEquals(CheckAgeActivity.class, page.getClass());

        ((DatePicker) page.findViewById(R.id.date_picker)).updateDate(1990, 0, 15);
        StartRunner.perform("tap:age_store");

        StartRunner.settleUntil(page::isFinishing);
        assertTrue(page.isFinishing());
        assertEquals("19900115", user("1004").get("birthday").getAsString());
        // Once the birth date is accepted, the server drops the mark from the user's record.
        assertFalse(user("1004").has("need_age_verify"));
    }
}
