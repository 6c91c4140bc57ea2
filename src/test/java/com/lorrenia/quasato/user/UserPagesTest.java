/*
 * Checks the signed-in user's own features against a local server that StartRunner starts once for
 * the whole class: following, editing the profile name, blocking, the daily check-in, and one rule
 * each for a list model and a preference. setUp signs in again and takes the API from
 * ApiServiceHolder before every test, and all tests share the server's data. App calls that answer
 * on the main thread go through await, which lets the looper run until the first item arrives.
 * Direct ApiService calls block with blockingFirst instead. Refusals are read from the
 * HttpException status and from the code in its JSON error body.
 */
package com.lorrenia.quasato.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.profile.blocklist.BlockUserListActivity;
import com.lorrenia.quasato.user.checkIn.CheckInNetwork;
import com.lorrenia.quasato.user.model.CheckInPageModel;
import com.lorrenia.quasato.user.model.CheckInResultModel;
import com.lorrenia.quasato.user.model.EditProfileModel;
import com.lorrenia.quasato.user.model.FollowListModel;
import com.lorrenia.quasato.user.network.ApiService;
import com.lorrenia.quasato.user.network.ApiServiceHolder;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

/** The user's own pages against the server stand-in, through the app's user API (signed in as 1001). */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

    /**
     * Fetched again in setUp after each sign-in rather than once, so it is the API that
     * ApiServiceHolder holds for the current session.
     */
    private ApiService api;

    /**
     * One server serves every test in the class, so changes one test makes to its data stay
     * visible to the tests that run after it.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void setUp() {
        // Signing in before each test makes every test act as the same account, whatever an
        // earlier test did to the session.
        StartRunner.signIn("mira@example.com", "evening1");
        api = ApiServiceHolder.INSTANCE.getApi();
    }

    @Test
    public void followAndUnfollowChangeTheCountsAndLists() {
        // The baseline is read at run time, so the +1 check and the later return to the baseline
        // hold for whatever count the data holds.
        int followers = api.getBasicUserInfo("1003").blockingFirst().getFollowerCount();

        // 1003 follows 1001 in the data: following back makes the two friends (status 3).
        assertTrue(await(UserManager.followUser("profile", "1003")).isFriend());
        // Following must show up in three places: 1003's count goes up by exactly one, 1001
        // appears among 1003's followers, and 1003 appears among the signed-in user's friends.
        assertEquals(followers + 1, api.getBasicUserInfo("1003").blockingFirst().getFollowerCount());
        assertTrue(ids(api.getFollowers("1003").blockingFirst()).contains("1001"));
        assertTrue(ids(api.getFriends().blockingFirst()).contains("1003"));

        // Unfollowing must undo all three effects: the count returns to the baseline and both
        // lists drop the id.
        await(UserManager.unfollowUser("profile", "1003"));
        assertEquals(followers, api.getBasicUserInfo("1003").blockingFirst().getFollowerCount());
        assertFalse(ids(api.getFollowers("1003").blockingFirst()).contains("1001"));
        assertFalse(ids(api.getFriends().blockingFirst()).contains("1003"));
    }

    @Test
    public void anEditedNameIsKeptAndAnEmptyOrTakenOneRefused() {
        // The edit blocks until the server answers, and is then read back through a separate call,
        // so the name is checked as stored.
        api.editProfile(name("Mira S.")).blockingFirst();
        assertEquals("Mira S.", api.getBasicUserInfo("1001").blockingFirst().stageName);

        // A blank name is refused with HTTP 400 and body code 400, and a name that another user
        // holds with HTTP 400 and body code 102005.
        assertRefused(name(" "), 400);
        assertRefused(name("tomas reyes"), 102005);
        // Neither refused edit changes the stored name, so the name accepted earlier is still the
        // one read back.
        assertEquals("Mira S.", api.getBasicUserInfo("1001").blockingFirst().stageName);
    }

    @Test
    public void blockingIsKeptPerUserAndTheBlockListUnblocks() {
        // The block is checked per user: the blocked 1003 reports true, and 1002 stays unblocked.
        await(UserManager.blockUser("profile", "1003"));
        assertTrue(await(UserApi.UserActions.isUserBlocked("1003")));
        assertFalse(await(UserApi.UserActions.isUserBlocked("1002")));

        // the settings' block list shows the blocked user; its unblock asks first
        BlockUserListActivity page = Robolectric.buildActivity(BlockUserListActivity.class).setup().get();
        // setup() runs the activity to resumed, but its list fills asynchronously, so the rows are
        // polled below rather than read at once.
        RecyclerView rows = page.findViewById(R.id.rv_block_user_list);
        // Up to 200 rounds of settle(50), ending early as soon as a row is laid out.
        for (int i = 0; i < 200 && rows.getChildCount() == 0; i++) {
            StartRunner.settle(50);
        }
        // One row, for the user blocked above.
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.tv_unblock).performClick();
        // Unblocking waits for the confirmation dialog: only the click on its positive button
        // carries the unblock through.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls in the same way until the row is removed from the list.
        for (int i = 0; i < 200 && rows.getChildCount() > 0; i++) {
            StartRunner.settle(50);
        }
        assertEquals(0, rows.getChildCount());
        // The unblock also reaches the server, not only the list on screen.
        assertFalse(await(UserApi.UserActions.isUserBlocked("1003")));
    }

    @Test
    public void aDayIsCheckedInOnceAndItsAwardCounted() {
        // 1001 checked in once before (data.json): today is the streak's second day.
        CheckInPageModel page = await(CheckInNetwork.Companion.fetchCheckInPage());
        // Before today's check-in the page reports it as not done, with an award of 10.
        assertFalse(page.getHaveCheckedIn());
        assertEquals(10, (int) page.getCheckInAwardNum());

        CheckInResultModel result = await(CheckInNetwork.Companion.checkIn());
        // The total of 20 is the increase of 10 added to the 10 earned by the earlier check-in.
        assertEquals(10, (int) result.getIncreaseAwardNum());
        assertEquals(20, (int) result.getTotalAwardNum());
        assertTrue(await(CheckInNetwork.Companion.fetchCheckInPage()).getHaveCheckedIn());

        // await subscribes without an error handler, so this second check-in is subscribed by hand
        // with one that collects the failure.
        List<Throwable> errors = new ArrayList<>();
        CheckInNetwork.Companion.checkIn().subscribe(ignored -> { }, errors::add);
        for (int i = 0; i < 200 && errors.isEmpty(); i++) {
            StartRunner.settle(50);
        }
        // A second check-in on the same day is refused with HTTP 400, and afterwards the page's
        // award number reads 20.
        assertEquals(400, ((HttpException) errors.get(0)).code());
        assertEquals(20, (int) await(CheckInNetwork.Companion.fetchCheckInPage()).getCheckInAwardNum());
    }

    @Test
    public void aListedUserWithoutIsFollowReadsAsFollowedByTheFollowStatus() {
        String json = "{\"id\":\"1003\",\"follow_status\":3}";
        // The JSON has follow_status 3 and no is_follow field, so isFollow must come out true from
        // the status alone.
        assertTrue(new Gson().fromJson(json, FollowListModel.FollowUserModel.class).isFollow());
    }

    @Test
    public void theFirstPostRewardFlagIsKeptApartFromTheFirstPostFlag() {
        // The first-post flag is set false and then the reward flag true. Reading the first-post
        // flag back as false shows that the two setters write separate values.
        UserPreferences.INSTANCE.setUserFirstPostRecord(false);
        UserPreferences.INSTANCE.setUserHasCheckFisrtPostReward(true);
        assertFalse(UserPreferences.INSTANCE.getUserFirstPostRecord());
    }

    /** The first item of an app call that answers on the main thread, letting the main looper run. */
    private static <T> T await(Observable<T> call) {
        // Collects items as they arrive. The loop stops at the first one or after 200 rounds, and
        // the assertion below then fails with "no answer".
        List<T> items = new ArrayList<>();
        Disposable subscription = call.subscribe(items::add);
        for (int i = 0; i < 200 && items.isEmpty(); i++) {
            StartRunner.settle(50);
        }
        // Disposed before returning, so the subscription does not outlive the call once the first
        // item is taken.
        subscription.dispose();
        assertFalse("no answer", items.isEmpty());
        return items.get(0);
    }

    /**
     * Every refusal must be HTTP 400, and the error body must hold the given code as "code":N; for
     * example, 102005 must appear as "code":102005.
     */
    private void assertRefused(EditProfileModel model, int code) {
        try {
            api.editProfile(model).blockingFirst();
            fail("accepted");
        } catch (HttpException e) {
            assertEquals(400, e.code());
            try {
                // Reading the error body can throw IOException; it is rethrown as an
                // AssertionError so that the test fails instead of declaring the exception.
                assertTrue(e.response().errorBody().string().contains("\"code\":" + code));
            } catch (IOException unreadable) {
                throw new AssertionError(unreadable);
            }
        }
    }

    private static EditProfileModel name(String name) {
        // Only the stage name is set, so each edit changes that field alone.
        EditProfileModel model = new EditProfileModel();
        model.setStageName(name);
        return model;
    }

    private static String ids(FollowListModel list) {
        // Joins the user ids with commas, e.g. users 1001 and 1003 give "1001,1003", and an empty
        // list gives "". Callers test membership with contains on this string.
        StringBuilder ids = new StringBuilder();
        for (FollowListModel.FollowUserModel user : list.getUserList()) {
            ids.append(ids.length() == 0 ? "" : ",").append(user.getUserID());
        }
        return ids.toString();
    }
}
