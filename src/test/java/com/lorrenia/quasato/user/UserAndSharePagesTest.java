/*
 * Each test boots the app on its own temporary folder, usually signs in, and drives pages through
 * StartRunner.perform. perform takes short commands: "start:" with an activity class name and an
 * optional query of extras, "tap:" with a target, or "back". Each command returns the activity on
 * top afterwards. Results are checked against the server's shared JSON data, the page's views, the
 * adapter's items, the toast shadow or the local recording store. The server is started once for
 * the class, while the folder is new for each test.
 */
package com.lorrenia.quasato.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.ActiveShareActivity;
import com.lorrenia.quasato.activity.MainActivity;
import com.lorrenia.quasato.connect.activity.ThirdPartyActivity;
import com.lorrenia.quasato.connect.activity.ThirdPartyFriendActivity;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.quasato.guide.GuideVersionAc;
import com.lorrenia.quasato.share.InviteCollabActivity;
import com.lorrenia.quasato.user.connect.bean.ContactsInviteModel;
import com.lorrenia.quasato.user.level.reward.LevelRewardActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user's and sharing pages of other versions, opened as the start's steps open them: the level rewards, the
 * new version's guide, the contest share page, the friends page of a linked platform (the phone's contacts) and
 * the collab's invite page.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAndSharePagesTest {

    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so each boot gets its
     * own empty directory.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void theLevelRewardsLoadAndAWornDecorationIsKept() throws Exception {
        StartRunner.boot(folder.getRoot());
        StartRunner.signIn("mira@example.com", "evening1");
        // The reward list is expected to hold exactly 2 items.
        Activity page = StartRunner.perform("start:" + LevelRewardActivity.class.getName());
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Ticking the checkbox and then the activate text must set is_show_decoration on the
        // server's user record, which is read right after.
        StartRunner.perform("tap:cb_active");
        StartRunner.perform("tap:tv_activate");
        assertTrue(user("1001").get("is_show_decoration").getAsBoolean());

        // opened again, the reward list shows the decoration as worn
        StartRunner.perform("back");
        page = StartRunner.perform("start:" + LevelRewardActivity.class.getName());
        assertTrue(((CheckBox) page.findViewById(R.id.cb_active)).isChecked());
    }

    @Test
    public void theGuidesSkipGoesOnToTheMainPage() throws Exception {
        StartRunner.boot(folder.getRoot());
        // No sign-in is done here; the guide's skip is checked on a freshly booted app.
        StartRunner.perform("start:" + GuideVersionAc.class.getName());
        Activity top = StartRunner.perform("tap:skip_guide");

        assertEquals(MainActivity.class, top.getClass());
    }

    @Test
    public void theContestSharePageShowsTheRecordingAndAsksTheFriendsToVote() throws Exception {
        StartRunner.boot(folder.getRoot());
        StartRunner.signIn("mira@example.com", "evening1");
        // The query after "?" becomes the intent's extras, with "bool:true" giving the router flag
        // as a boolean, as the explicit putExtra calls in the next test do.
        Activity page = StartRunner.perform("start:" + ActiveShareActivity.class.getName()
                + "?com.quavarex.router.from_route=bool:true&recording_id=r1&activity_id=c1&votingTime=Friday");
        assertEquals("Evening Song", ((TextView) page.findViewById(R.id.active_share_act_share_song_name)).getText().toString());

        StartRunner.perform("tap:active_share_act_share_btn");
        // The check searches the JSON text of "contest_canvasses" for the recording id.
        assertTrue(StartRunner.server().data().get("contest_canvasses").toString().contains("\"recording_id\":\"r1\""));
    }

    @Test
    public void theContestSharePageOfARecordingThatIsGoneCloses() throws Exception {
        StartRunner.boot(folder.getRoot());
        StartRunner.signIn("mira@example.com", "evening1");
        // The intent is built directly, instead of through perform, so the test holds the page and
        // can wait for it to finish; "r404" is a recording that is not in the server data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveShareActivity.class)
                .putExtra("com.quavarex.router.from_route", true).putExtra("recording_id", "r404").putExtra("activity_id", "c1");
        Activity page = Robolectric.buildActivity(ActiveShareActivity.class, intent).setup().get();
        // Pumps the main looper until the page finishes itself.
        StartRunner.settleUntil(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theContactsFriendsPageListsTheUsersAndTheContactsToInviteAndFollowsAll() throws Exception {
        StartRunner.boot(folder.getRoot());
        StartRunner.signIn("mira@example.com", "evening1");
        // the address book that the contacts page sent: Lina's number has an account (1003), Ada's has none
        StartRunner.server().data().add("contacts", JsonParser.parseString("{\"1001\": ["
                + "{\"contact_username\": \"Lina\", \"contact_user_phones\": [\"5550001003\"]},"
                + "{\"contact_username\": \"Ada\", \"contact_user_phones\": [\"5550002222\"]}]}"));
        // The address book is placed in the server data under user 1001 before the third-party
        // page opens.
        StartRunner.perform("start:" + ThirdPartyActivity.class.getName());
        Activity page = StartRunner.perform("tap:Contacts");

        assertEquals(ThirdPartyFriendActivity.class, page.getClass());
        // The contact with an account is expected under the account's display name, and the one
        // without an account under the contact name.
        assertTrue(shows(page, "Lina Park"));
        assertTrue(shows(page, "Ada"));
        StartRunner.perform("tap:third_party_follow_all");
        // Follows are checked as a follower/followee pair in the JSON text, so the key order must
        // match the server's output.
        assertTrue(StartRunner.server().data().get("follows").toString().contains("{\"follower\":\"1001\",\"followee\":\"1003\"}"));
    }

    @Test
    public void aContactTickedOnTheContactsFriendsPageIsTheOneToInvite() throws Exception {
        StartRunner.boot(folder.getRoot());
        StartRunner.signIn("mira@example.com", "evening1");
        // Lina's number has an account; Ada's and Bea's have none, so both are contacts to invite
        StartRunner.server().data().add("contacts", JsonParser.parseString("{\"1001\": ["
                + "{\"contact_username\": \"Lina\", \"contact_user_phones\": [\"5550001003\"]},"
                + "{\"contact_username\": \"Ada\", \"contact_user_phones\": [\"5550002222\"]},"
                + "{\"contact_username\": \"Bea\", \"contact_user_phones\": [\"5550003333\"]}]}"));
        StartRunner.perform("start:" + ThirdPartyActivity.class.getName());
        Activity page = StartRunner.perform("tap:Contacts");
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, and
        // the first match is taken.
        page.getWindow().getDecorView().findViewsWithText(found, "Bea", android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View row = found.get(0);
        // Climbs from the text view through its parents until one contains an invite view, which
        // is taken as the contact's row.
        while (row.findViewById(R.id.invite) == null) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(R.id.invite).performClick();

        RecyclerView list = page.findViewById(R.id.third_party_friend_list);
        // Each ContactsInviteModel in the adapter is checked: only the ticked contact may be
        // marked to invite, with the contact's name as the failure message.
        for (Object item : ((MultiTypeAdapter) list.getAdapter()).getItems()) {
            if (item instanceof ContactsInviteModel) {
                ContactsInviteModel contact = (ContactsInviteModel) item;
                assertEquals(contact.externalName, "Bea".equals(contact.externalName), contact.isInvite);
            }
        }
    }

    @Test
    public void theCollabInvitePageInvitesTheFriendsChosen() throws Exception {
        StartRunner.boot(folder.getRoot());
        StartRunner.signIn("mira@example.com", "evening1");
        // the user's collab on this device, as the recorder keeps a take that it published
        Recording collab = new Recording();
        collab.setRecordingId("r1");
        collab.setSongId("101");
        collab.setSongName("Evening Song");
        collab.setMediaType("audio");
        collab.setRecordingUserId("1001");
        RecordingManager.getInstance().saveRecording(collab);
        // Lina (1003) follows Mira in the data; Mira follows back, so they are friends
        StartRunner.server().data().getAsJsonArray("follows").add(JsonParser.parseString("{\"follower\": \"1001\", \"followee\": \"1003\"}"));
        // The added follow from 1001 to 1003 makes that user a friend the page can list.
        StartRunner.perform("start:" + InviteCollabActivity.class.getName() + "?id=r1");
        StartRunner.perform("tap:chk_invite");
        StartRunner.perform("tap:tv_done");

        // The message is matched as a fragment of the JSON text, so its fields must appear in
        // exactly this order.
        assertTrue(StartRunner.server().data().get("messages").toString().contains("\"kind\":\"collab\",\"read\":false,\"from\":\"1001\",\"rec_id\":\"r1\""));
    }

    /** A user without a family, the saved family choice on, who chooses nobody: done sends no invitation, it only closes the page. */
    @Test
    public void theCollabInvitePageOfAUserWithoutAFamilyInvitesNobodyWhenNobodyIsChosen() throws Exception {
        StartRunner.boot(folder.getRoot());
        StartRunner.signIn("mira@example.com", "evening1");
        Recording collab = new Recording();
        collab.setRecordingId("r1");
        collab.setSongId("101");
        collab.setMediaType("audio");
        collab.setRecordingUserId("1001");
        RecordingManager.getInstance().saveRecording(collab);
        // The saved family choice is set before the page opens, so the page starts with it on.
        com.lorrenia.quasato.user.UserPreferences.INSTANCE.setLastInviteFamilyStatus(true);
        // Toasts are cleared so that only a toast raised by this test could show up as the latest.
        org.robolectric.shadows.ShadowToast.reset();
        Activity page = StartRunner.perform("start:" + InviteCollabActivity.class.getName() + "?id=r1");
        StartRunner.perform("tap:tv_done");
        StartRunner.settleUntil(page::isFinishing);

        assertTrue(page.isFinishing());
        // null means no toast was shown at all.
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Whether a shown text view of the page shows text. */
    private static boolean shows(Activity page, String text) {
        // The whole window is searched, so a match anywhere on the page counts, not only in the
        // list.
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * A missing user throws an AssertionError naming the id instead of returning null.
     */
    private static com.google.gson.JsonObject user(String id) {
        for (JsonElement user : StartRunner.server().data().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(id)) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("no user " + id);
    }
}
