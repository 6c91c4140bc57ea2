/*
 * Walks through the sign-in flows the way a person does. Each test boots the app into a temporary
 * folder, then StartRunner.perform runs scripted steps and returns the activity on top. The steps
 * are start: with a class name and optional query extras, type:id=text, and tap: with a view id or
 * visible text. Outcomes are read from three places: UserManager's session, the page or toast the
 * app shows, and the JSON data of the server started once per class. The helpers at the end search
 * that data's accounts, codes and sessions. Booting leaves a guest signed in, so tests record the
 * guest id and check it is unchanged after a refused attempt.
 */
package com.lorrenia.quasato.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.MainActivity;
import com.lorrenia.quasato.activity.SplashActivity;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.guide.NuxInfoActivity;
import com.lorrenia.quasato.user.login.email.ui.InputEmailActivity;
import com.lorrenia.quasato.user.login.phone.ui.InputPasswordActivity;
import com.lorrenia.quasato.user.login.phone.ui.InputPhoneActivity;
import com.lorrenia.quasato.user.login.phone.ui.ResetPasswordActivity;
import com.lorrenia.quasato.user.view.InputEditText;
import com.lorrenia.voicex.activity.MainTabActivity;
import com.lorrenia.voicex.fragment.MainTabFragment;
import com.lorrenia.voicex.fragment.MeTabFragment;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Signing in against the server stand-in's accounts, as a person does from the start command:
 * the silent guest sign-in of a first launch, email sign-in with the right and a wrong password
 * or a malformed address, registering by email with the mailed code (or a taken address), phone
 * sign-in with the texted code (or a wrong one) or the account's password, Facebook sign-in that
 * ends without an account, and sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Start steps for the email pages. Tests can add query extras, e.g. EMAIL_REGISTER +
     * "?email=...&user_email_token=..." passes both values to the registration page.
     */
    private static final String EMAIL_LOGIN = "start:" + EmailLoginActivity.class.getName();
    private static final String EMAIL_REGISTER = "start:" + EmailRegisterActivity.class.getName();

    /**
     * Each test boots into its own fresh directory.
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

    /** The app keeps its session in UserPreferences, which outlives a test: each test starts signed out. */
    @Before
    public void signOut() {
        UserManager.logout();
    }

    @Test
    public void firstLaunchSignsInAsAGuestAndOpensTheMainTabs() throws Exception {
        // boot returns the screens it opened in order: the splash screen first and the main tabs
        // last.
        List<Activity> screens = StartRunner.boot(folder.getRoot());

        assertEquals(SplashActivity.class, screens.get(0).getClass());
        Activity main = screens.get(screens.size() - 1);
        assertEquals(MainTabActivity.class, main.getClass());
        assertTrue(UserManager.isLoggedIn());
        assertTrue(UserManager.isAnonymousUser());
        // The silent guest sign-in gives the session a name starting with "Guest ".
        assertTrue(UserManager.getUserName().startsWith("Guest "));

        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // Three tabs. Index 2 is the Me tab, and its fragment is looked up below under the tag
        // "tab:2".
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        // The tab switch takes effect only after the main looper runs.
        StartRunner.settle(500);
        MainTabFragment mainTab = (MainTabFragment) ((MainTabActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment);
        // The tab fragments sit in MainTabFragment's child fragment manager, tagged "tab:N". The
        // selected tab's fragment is shown and not hidden.
        Fragment me = mainTab.getChildFragmentManager().findFragmentByTag("tab:2");
        assertTrue(me instanceof MeTabFragment);
        assertFalse(me.isHidden());
    }

    @Test
    public void emailSignInWithTheRightPasswordSignsTheUserIn() throws Exception {
        StartRunner.boot(folder.getRoot());
        StartRunner.perform(EMAIL_LOGIN);
        StartRunner.perform("type:et_email_input=mira@example.com");
        StartRunner.perform("type:et_email_password=evening1");
        // The tap returns the top activity; a successful sign-in lands on MainTabActivity.
        Activity top = StartRunner.perform("tap:btw_email_confirm");

        assertEquals(MainTabActivity.class, top.getClass());
        assertEquals("1001", UserManager.getCurrentUserId());
        assertEquals("Mira Stone", UserManager.getUserName());
        assertFalse(UserManager.isAnonymousUser());
    }

    @Test
    public void aWrongPasswordOrAMalformedAddressIsShownUnderItsField() throws Exception {
        StartRunner.boot(folder.getRoot());
        // The guest id is kept so the test can show that the refused sign-ins leave the session as
        // it was.
        String guest = UserManager.getCurrentUserId();
        StartRunner.perform(EMAIL_LOGIN);
        StartRunner.perform("type:et_email_input=mira@example.com");
        StartRunner.perform("type:et_email_password=wrong-one");
        Activity top = StartRunner.perform("tap:btw_email_confirm");

        assertEquals(EmailLoginActivity.class, top.getClass());
        // The server's refusal shows as the password field's warning. warning() returns "" while
        // the warning is hidden, so this also checks that it is shown.
        assertEquals("Username or password is not correct", warning(top, R.id.et_email_password));
        assertEquals(guest, UserManager.getCurrentUserId());

        // The same page object stays on top. With a malformed address the warning appears under
        // the email field, and the guest session still stands.
        StartRunner.perform("type:et_email_input=mira@example");
        StartRunner.perform("type:et_email_password=evening1");
        StartRunner.perform("tap:btw_email_confirm");
        assertEquals("Please enter a valid email address", warning(top, R.id.et_email_input));
        assertEquals(guest, UserManager.getCurrentUserId());
    }

    @Test
    public void signingOutFromTheSettingsEndsTheSessionAndLeavesTheMainPageSignedOut() throws Exception {
        StartRunner.boot(folder.getRoot());
        StartRunner.perform("start:" + LoginPageActivity.class.getName());
        StartRunner.perform("tap:rl_login_other");
        StartRunner.perform("type:et_phone=5550001001");
        // The 1001 account's number has a password, so the next step is the password page rather
        // than a texted code.
        StartRunner.perform("tap:btn_next");
        StartRunner.perform("type:et_password=evening1");
        StartRunner.perform("tap:btn_login");
        // Opens the main tabs directly so the Me tab and its settings can be reached.
        StartRunner.perform("start:" + MainTabActivity.class.getName());
        // The token is read before signing out, so the test can check that the server's sessions
        // drop it.
        String token = UserPreferences.INSTANCE.getOauthToken();
        assertEquals("1001", UserManager.getCurrentUserId());
        // sessions() is the sessions JSON as text, so this is a substring search for the token.
        assertTrue(sessions().contains(token));

        StartRunner.perform("tap:Me");
        StartRunner.perform("tap:Settings");
        // The menu entry is tapped by its resource string, and tv_logout then confirms.
        StartRunner.perform("tap:" + ResourceUtils.getString(R.string.log_out));
        Activity top = StartRunner.perform("tap:tv_logout");

        assertFalse(sessions().contains(token));
        // After sign-out the id is no longer 1001, and the page on top is MainActivity.
        assertNotEquals("1001", UserManager.getCurrentUserId());
        assertEquals(MainActivity.class, top.getClass());
    }

    @Test
    public void registeringByEmailWithTheMailedCodeSignsTheNewUserIn() throws Exception {
        StartRunner.boot(folder.getRoot());
        UserManager.logout(); // the email page takes no one who is signed in, a guest neither
        // the sign-out opens the main page (AppSessionHelper); the email page is opened here instead
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Entering the address sends a code, which the server stores in its codes list under that
        // address.
        StartRunner.perform("start:" + InputEmailActivity.class.getName());
        StartRunner.perform("type:et_email=nova@example.com");
        StartRunner.perform("tap:btn_next");
        // The code is read from the server's data, so the test types the one actually sent.
        String code = code("nova@example.com");

        // The registration page is started directly with the address and the mailed code as
        // extras.
        StartRunner.perform(EMAIL_REGISTER + "?email=nova@example.com&user_email_token=" + code);
        StartRunner.perform("type:et_email_input=starlight7");
        StartRunner.perform("tap:btw_email_confirm");

        assertFalse(UserManager.isAnonymousUser());
        // The session is the account created for the address, and that account stores the password
        // typed here.
        assertEquals(account("nova@example.com").get("user_id").getAsString(), UserManager.getCurrentUserId());
        assertEquals("starlight7", account("nova@example.com").get("password").getAsString());
    }

    @Test
    public void registeringATakenEmailIsRefusedWithTheServersMessage() throws Exception {
        StartRunner.boot(folder.getRoot());
        String guest = UserManager.getCurrentUserId();
        // The address belongs to an existing account, so registering is refused whatever token is
        // given.
        StartRunner.perform(EMAIL_REGISTER + "?email=mira@example.com&user_email_token=000000");
        StartRunner.perform("type:et_email_input=starlight7");
        Activity top = StartRunner.perform("tap:btw_email_confirm");

        assertEquals(EmailRegisterActivity.class, top.getClass());
        assertEquals("This email is registered already", ShadowToast.getTextOfLatestToast());
        // The refusal shows only as a toast, and the guest session stays.
        assertEquals(guest, UserManager.getCurrentUserId());
    }

    @Test
    public void aRefusedPasswordKeepsThePasswordPageOpenWithTheServersMessage() throws Exception {
        StartRunner.boot(folder.getRoot());
        // The reset page is started directly with the address as its extra. The server refuses,
        // and the page shows the server's text in a toast.
        StartRunner.perform("start:" + ResetPasswordActivity.class.getName() + "?email=mira@example.com");
        StartRunner.perform("type:et_password1=starlight7");
        StartRunner.perform("type:et_password2=starlight7");
        Activity top = StartRunner.perform("tap:btn_done");

        assertEquals(ResetPasswordActivity.class, top.getClass());
        assertEquals("This email is registered already", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPhoneCodeIsRefusedAndTheTextedCodeSignsIn() throws Exception {
        StartRunner.boot(folder.getRoot());
        String guest = UserManager.getCurrentUserId();
        StartRunner.perform("start:" + InputPhoneActivity.class.getName());
        // Spaces are accepted. With the device's +1 prefix, the code is stored under
        // "+15550001003".
        StartRunner.perform("type:et_phone=555 000 1003"); // the device's country, +1
        StartRunner.perform("tap:btn_next");
        String code = code("+15550001003");

        // Picks a code certain to be wrong: "111111" if the real code is "000000", otherwise
        // "000000".
        StartRunner.perform("type:et_code=" + (code.equals("000000") ? "111111" : "000000"));
        Activity top = StartRunner.perform("tap:btn_next");
        // A wrong code keeps the phone page open, with a toast and the guest session unchanged.
        assertEquals(InputPhoneActivity.class, top.getClass());
        assertEquals("The code is not correct", ShadowToast.getTextOfLatestToast());
        assertEquals(guest, UserManager.getCurrentUserId());

        // On the same page the real code signs in account 1003, and the page finishes.
        StartRunner.perform("type:et_code=" + code);
        StartRunner.perform("tap:btn_next");
        assertTrue(top.isFinishing());
        assertEquals("1003", UserManager.getCurrentUserId());

        // a number whose account has a password signs in with it, and no code is sent
        StartRunner.perform("start:" + InputPhoneActivity.class.getName());
        StartRunner.perform("type:et_phone=5550001001");
        // This account has a password, so the next step opens the password page.
        assertEquals(InputPasswordActivity.class, StartRunner.perform("tap:btn_next").getClass());
        StartRunner.perform("type:et_password=evening1");
        StartRunner.perform("tap:btn_login");
        assertEquals("1001", UserManager.getCurrentUserId());
        // The codes JSON as text holds no entry for this number, so no code was sent for the
        // password sign-in.
        assertFalse(StartRunner.server().data().get("codes").toString().contains("+15550001001"));
    }

    @Test
    public void aNumberWithoutAnAccountIsRegisteredWithItsTextedCodeAndSignedIn() throws Exception {
        StartRunner.boot(folder.getRoot());
        StartRunner.perform("start:" + LoginPageActivity.class.getName());
        StartRunner.perform("tap:rl_login_other");
        StartRunner.perform("type:et_phone=5550009999");
        StartRunner.perform("tap:btn_next");
        // The code sent to the +1-prefixed number is looked up and typed.
        StartRunner.perform("type:et_code=" + code("+15550009999"));
        Activity top = StartRunner.perform("tap:btn_next");

        // the login page takes the page's result as a registration and opens the new user's info page
        assertEquals(NuxInfoActivity.class, top.getClass());
        // The signed-in id is the account that registering created for the number, and it is not a
        // guest.
        assertEquals(phoneAccount("+15550009999").get("user_id").getAsString(), UserManager.getCurrentUserId());
        assertFalse(UserManager.isAnonymousUser());
    }

    @Test
    public void facebookSignInEndsWithoutAnAccountAndTheLoginPageStays() throws Exception {
        StartRunner.boot(folder.getRoot());
        String guest = UserManager.getCurrentUserId();
        StartRunner.perform("start:" + LoginPageActivity.class.getName());
        // In this environment the Facebook sign-in ends without an account, so the login page
        // stays on top.
        Activity top = StartRunner.perform("tap:rl_login_facebook");

        assertEquals(LoginPageActivity.class, top.getClass());
        // The guest session is unchanged.
        assertEquals(guest, UserManager.getCurrentUserId());
        assertEquals(null, ShadowToast.getTextOfLatestToast()); // cancelled, not failed
    }

    private static String code(String to) {
        // Returns the first entry in codes whose "to" matches exactly. If several codes went to
        // the same address, the earliest listed one is returned.
        for (JsonElement code : StartRunner.server().data().getAsJsonArray("codes")) {
            if (code.getAsJsonObject().get("to").getAsString().equals(to)) {
                return code.getAsJsonObject().get("code").getAsString();
            }
        }
        throw new AssertionError("no code was sent to " + to);
    }

    private static JsonObject phoneAccount(String phone) {
        // Accounts with no "phone" field are skipped by the null check.
        for (JsonElement account : StartRunner.server().data().getAsJsonArray("accounts")) {
            JsonElement found = account.getAsJsonObject().get("phone");
            if (found != null && found.getAsString().equals(phone)) {
                return account.getAsJsonObject();
            }
        }
        throw new AssertionError("no account has " + phone);
    }

    private static JsonObject account(String email) {
        // Accounts with no "email" field are skipped by the null check.
        for (JsonElement account : StartRunner.server().data().getAsJsonArray("accounts")) {
            JsonElement found = account.getAsJsonObject().get("email");
            if (found != null && found.getAsString().equals(email)) {
                return account.getAsJsonObject();
            }
        }
        throw new AssertionError("no account has " + email);
    }

    private static String warning(Activity activity, int field) {
        InputEditText input = activity.findViewById(field);
        // Returns "" while the warning is hidden, so comparing the text also checks that the
        // warning is visible.
        return input.getWarningView().getVisibility() == View.VISIBLE ? input.getWarningView().getText().toString() : "";
    }

    private static String sessions() {
        // The whole sessions element as JSON text, for substring checks on a token.
        JsonElement sessions = StartRunner.server().data().get("sessions");
        return sessions.toString();
    }
}

