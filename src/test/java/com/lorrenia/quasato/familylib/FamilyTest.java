/*
 * Tests the family features against a local AppServer's JSON data. Some calls go straight through
 * FamilyApiClient, with an Outcome subscriber capturing what the app is told. Others drive
 * activities, dialogs and a presenter under Robolectric, then read the server's data to see what
 * was kept. One server serves the whole class, and a deep copy of its starting data is taken
 * first. Before each test, the sections that tests change are restored from that copy and the app
 * is signed in as 1001. Family homes opened through homePage are torn down after each test, and
 * asynchronous results are awaited with settleUntil.
 */
package com.lorrenia.quasato.familylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lorrenia.quasato.StartRunner.settleUntil;


import com.lorrenia.config.AppConfig;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.quasato.familyinterface.bean.FamilyBoardBean;
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean;
import com.lorrenia.quasato.familylib.bean.FamilyCreateBean;
import com.lorrenia.quasato.familylib.bean.FamilyMembersModel;
import com.lorrenia.quasato.familylib.network.FamilyApiClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import localserver.AppServer;

/**
 * Families against the server stand-in's data (stubs/localserver/data.json): the signed-in user
 * (1001) is in no family; 1002 owns "Night Singers" (501), 1003 owns "Morning Choir" (502), which
 * is full.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    /**
     * Shared by every test in the class. Tests read and edit its data() object in place.
     */
    private static AppServer server;
    /**
     * A snapshot of the whole data object, not only its "families" section; resetFamilies restores
     * "live", "feed_posts" and "family_invites" from it too.
     */
    private static JsonObject families;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
        // Deep-copied before any test runs, so later in-place edits to the server's data (new
        // members, requests, posts) never reach the snapshot.
        families = server.data().deepCopy();
        // Points the app's server setting at this server's address. stopServer clears it again, so
        // the property does not carry over to other classes run in the same JVM.
        System.setProperty(AppConfig.SERVER_SETTING, server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(AppConfig.SERVER_SETTING);
        server.stop();
    }

    /** Each test starts from the data file's families, gifts, balances and invitations, with no task done, signed in as 1001. */
    @Before
    public void resetFamilies() {
        // JsonObject.add replaces each section with a fresh deep copy of the snapshot, so this
        // test's edits cannot leak into the snapshot used by the next test.
        server.data().add("families", families.get("families").deepCopy());
        server.data().add("live", families.get("live").deepCopy());
        server.data().add("feed_posts", families.get("feed_posts").deepCopy());
        server.data().add("family_invites", families.get("family_invites").deepCopy());
        // Resets the stored moments sort mode, so a test that stores one (1 in the sort test) does
        // not change the order that later tests expect.
        com.lorrenia.quasato.user.UserPreferences.INSTANCE.setFamilyMomentSortMode(-1);
        // Removing "family_tasks" leaves no check-in or task done. The server is left to build
        // that state from nothing.
        server.data().remove("family_tasks");
        // Signing in comes last, after the data has been restored, so the session is made against
        // the starting accounts.
        signIn("1001");
    }

    /**
     * Controllers of every home that homePage built during the current test. closeHomes drives
     * each of them to destroy and then empties the list.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<FamilyHomeActivity>> homes = new java.util.ArrayList<>();

    /** A family home, destroyed after the test: its lists stop listening to the app's events (a post sent by a later test). */
    private static FamilyHomeActivity homePage(Intent intent) {
        org.robolectric.android.controller.ActivityController<FamilyHomeActivity> home = Robolectric.buildActivity(FamilyHomeActivity.class, intent);
        homes.add(home);
        // The controller is recorded before setup so that closeHomes can finish its lifecycle
        // later. setup() itself runs create, start and resume.
        return home.setup().get();
    }

    @org.junit.After
    public void closeHomes() {
        for (org.robolectric.android.controller.ActivityController<FamilyHomeActivity> home : homes) {
            // Steps through pause, stop and destroy in lifecycle order, because a Robolectric
            // controller moves the activity one state at a time.
            home.pause().stop().destroy();
        }
        homes.clear();
    }

    /** Signs in through the app as 1001 or 1002, by their email and password in the data file. */
    private void signIn(String userId) {
        // Any id other than "1001" signs in as 1002, so a call with "1003" would also act as the
        // owner.
        if ("1001".equals(userId)) {
            StartRunner.signIn("mira@example.com", "evening1");
        } else {
            StartRunner.signIn("tomas@example.com", "duets22");
        }
    }

    /** What the app's subscriber is told: the data, or the refusal's code and message. */
    private static final class Outcome<T> extends ApiSubscriber<T> {
        T data;
        /**
         * Stays 0 unless showError ran. onNetworkError sets only error, to "network", and leaves
         * code at 0.
         */
        int code;
        String error;

        @Override
        public void onData(T t) {
            data = t;
        }

        @Override
        public void showError(int errorCode, String message) {
            code = errorCode;
            error = message;
        }

        @Override
        public void onNetworkError() {
            error = "network";
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Subscribes the given observable and returns the Outcome at once. Its fields are read as the
     * result of the call.
     */
    private static <T> Outcome<T> call(Observable<T> call) {
        Outcome<T> outcome = new Outcome<>();
        call.subscribe(outcome);
        return outcome;
    }

    /**
     * Only the name changes between the families that tests build. The other arguments are fixed,
     * and the last three are null.
     */
    private static FamilyCreateBean family(String name) {
        return new FamilyCreateBean(name, "We sing", "http://127.0.0.1/cover.jpg", "Welcome", null, null, null);
    }

    @Test
    public void buildingAFamilyMakesTheUserItsOwner() {
        Outcome<FamilyInfoBean> built = call(FamilyApiClient.INSTANCE.getAPI().createFamily(family("Evening Duets")));

        // The create response itself carries the caller's role, so the builder is the owner before
        // anything is read back.
        assertEquals(FamilyInfoBean.RoleBean.OWNER, built.data.getRole());
        FamilyBoardBean board = call(FamilyApiClient.INSTANCE.getAPI().getFamilyInfo(built.data.getId())).data;
        assertEquals("Evening Duets", board.getFamily().getName());
        // The first entry in the member list of the new family is the builder, 1001.
        assertEquals("1001", board.getMembers().get(0).getUser().userID);
    }

    /** The intent of the screen of type that the app started since the last look, or null (the start's own screens pass by). */
    private static Intent started(android.app.Activity page, Class<?> type) {
        for (Intent intent; (intent = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        return null;
    }

    @Test
    public void withoutAFamilyItsEntranceChecksTheCoinsThatBuildingCosts() {
        // as the pages that open it do (their family buttons), from a page
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // With 500 coins, the entrance shows a dialog and starts no build page. With 5000 coins,
        // the next entrance does start it, so the cost lies between these two amounts.
        com.lorrenia.live.balance.BalanceManager.INSTANCE.setGold(500);
        com.lorrenia.quasato.familyinterface.FamilyService.INSTANCE.openFamily(page);
        Intent entrance = started(page, FamilyBuildEntranceActivity.class);
        // Each buildActivity call makes a new entrance from the same intent. This is how the check
        // runs again after the balance changes.
        Robolectric.buildActivity(FamilyBuildEntranceActivity.class, entrance).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, started(page, FamilyBuildActivity.class));

        com.lorrenia.live.balance.BalanceManager.INSTANCE.setGold(5000);
        Robolectric.buildActivity(FamilyBuildEntranceActivity.class, entrance).setup();
        Intent[] build = new Intent[1];
        // A one-element array holds the intent, because the lambda can only capture effectively
        // final locals. Each poll of started also drains the queue.
        settleUntil(() -> (build[0] = started(page, FamilyBuildActivity.class)) != null);
        assertEquals(FamilyBuildActivity.class.getName(), build[0].getComponent().getClassName());
    }

    @Test
    public void theMainPagesGuideOffersTheFamiliesWithRoomAndAsksToJoinThem() {
        // the guide is asked for once a day, and not while an earlier main page's request or guide is open
        android.app.Activity earlier = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Pausing and stopping an earlier activity at the guide manager means no earlier main
        // page's request or guide counts as open.
        com.lorrenia.quasato.guide.family.FamilyGuideManager.INSTANCE.onPause(earlier);
        com.lorrenia.quasato.guide.family.FamilyGuideManager.INSTANCE.onStop(earlier);
        // Setting the last pull time to 0L puts the last guide request at the epoch, so the
        // once-a-day check lets this main page ask.
        com.lorrenia.quasato.user.UserPreferences.INSTANCE.setLastPullFamilyGuideTime(0L);
        Robolectric.buildActivity(com.lorrenia.quasato.activity.MainActivity.class).setup();
        settleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.lorrenia.quasato.guide.family.JoinFamilyGuideDialog);
        Dialog guide = ShadowDialog.getLatestDialog();
        RecyclerView offered = guide.findViewById(R.id.family_list);
        // Morning Choir (502) is full: Night Singers is the one row shown, checked
        settleUntil(() -> offered.getChildCount() == 1);
        TextView name = offered.getChildAt(0).findViewById(R.id.family_name);
        assertEquals("Night Singers", name.getText().toString());
        // isShown together with a non-zero height confirms that the row is actually laid out, not
        // just bound.
        assertTrue(name.isShown() && name.getHeight() > 0);
        assertTrue(((android.widget.CheckBox) offered.getChildAt(0).findViewById(R.id.join_check)).isChecked());
        assertEquals(1, offered.getAdapter().getItemCount());

        guide.findViewById(R.id.join).performClick();
        // Index 0 of the restored families array is Night Singers. The object is read once and
        // then polled, so the wait works only because the server adds requests to this same object
        // in place.
        JsonObject nightSingers = server.data().getAsJsonArray("families").get(0).getAsJsonObject();
        settleUntil(() -> nightSingers.getAsJsonArray("join_requests").size() == 1);
        assertEquals("1001", nightSingers.getAsJsonArray("join_requests").get(0).getAsString());
    }

    @Test
    public void aMembersFamilyButtonOpensTheHomeOfTheFamilyThatTheServerKeepsItIn() {
        signIn("1002");
        // The family id comes with the signed-in user, before any page asks the server.
        assertEquals("501", com.lorrenia.quasato.user.UserManager.getCurrentUser().family.getFamilyId());
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.lorrenia.quasato.familyinterface.FamilyService.INSTANCE.openFamily(page);
        // started returns null if no home was started, and the call to getStringExtra would then
        // throw.
        assertEquals("501", started(page, FamilyHomeActivity.class).getStringExtra("id"));
    }

    @Test
    public void aNameThatIsTakenIsRefused() {
        // The lower-case name is refused although the stored family is "Night Singers", so the
        // server's check for taken names ignores case.
        Outcome<FamilyInfoBean> built = call(FamilyApiClient.INSTANCE.getAPI().createFamily(family("night singers")));

        assertEquals(null, built.data);
        assertEquals("The name night singers is taken", built.error);
    }

    @Test
    public void theOwnersAnnouncementIsKept() {
        String id = call(FamilyApiClient.INSTANCE.getAPI().createFamily(family("Evening Duets"))).data.getId();

        // No family id is sent. The change lands on the family that is then read back by id: the
        // one that 1001 has just built and owns.
        call(FamilyApiClient.INSTANCE.getAPI().modifyFamily(
                new FamilyCreateBean(null, null, null, null, null, "Rehearsal moves to Saturday", null)));

        assertEquals("Rehearsal moves to Saturday",
                call(FamilyApiClient.INSTANCE.getAPI().getFamilyInfo(id)).data.getFamily().getDesc());
    }

    /**
     * 1001 asks to join "Night Singers" and its owner, 1002, accepts the request on the family
     * requests page (the notification tab's family row).
     */
    private void joinNightSingers() {
        // Sent as 1001, who is signed in by resetFamilies. The accept that follows must be done by
        // the owner, so the session switches to 1002.
        call(FamilyApiClient.INSTANCE.joinFamily("501", "", false));
        signIn("1002");
        com.lorrenia.quasato.message.activity.MessageFamilyApplicationActivity page = Robolectric.buildActivity(
                com.lorrenia.quasato.message.activity.MessageFamilyApplicationActivity.class).setup().get();
        RecyclerView requests = page.findViewById(R.id.content_lyt);
        // Exactly one pending request is expected, the one just sent.
        settleUntil(() -> requests.getChildCount() == 1);
        assertEquals("Mira Stone wants to join your family",
                ((TextView) requests.getChildAt(0).findViewById(R.id.item_message_content)).getText().toString());

        // btn_right accepts the request. roleOf returns non-null once 1001 appears in the server's
        // member list, and only then does the helper sign back in as 1001 for the calling test.
        requests.getChildAt(0).findViewById(R.id.btn_right).performClick();
        settleUntil(() -> roleOf("1001") != null);
        signIn("1001");
    }

    @Test
    public void anOwnerAcceptsARequestToJoin() {
        joinNightSingers();

        FamilyMembersModel members = call(FamilyApiClient.INSTANCE.getAPI().getFamilyMembers("501", 0)).data;
        // Two members are expected: the owner, followed by 1001 appended at index 1.
        assertEquals(2, members.items.size());
        assertEquals("1001", members.items.get(1).getUser().userID);
        assertEquals(Integer.valueOf(10), members.getSelfRole());
    }

    @Test
    public void aMemberWithoutTheRoleCannotEditTheFamily() {
        joinNightSingers();

        // Sent as 1001, now a plain member of 501, so the server refuses the change. The read-back
        // shows the data file's announcement still in place.
        Outcome<EmptyResponse> changed = call(FamilyApiClient.INSTANCE.getAPI().modifyFamily(
                new FamilyCreateBean(null, null, null, null, null, "Party tonight", null)));

        assertEquals("Only the family's owner and managers can change it", changed.error);
        assertEquals("Rehearsal every Friday", call(FamilyApiClient.INSTANCE.getAPI().getFamilyInfo("501")).data.getFamily().getDesc());
    }

    /** What the family home's presenter hands its page: the home, the messages, the answer to joining. */
    private static final class HomeSeen implements com.lorrenia.quasato.familylib.base.FamilyHomeView {
        com.lorrenia.quasato.familylib.bean.FamilyHomeBean home;
        String message;
        boolean applied;

        @Override
        public void showMessage(String error) {
            message = error;
        }

        @Override
        public void trackHomeData(com.lorrenia.quasato.familylib.bean.FamilyHomeBean home) {
        }

        @Override
        public void showHomeData(com.lorrenia.quasato.familylib.bean.FamilyHomeBean home) {
            this.home = home;
        }

        @Override
        public void showErrorAndFinish(String message) {
            this.message = message;
        }

        @Override
        public void stopRefreshing() {
        }

        @Override
        public void onApplyResult(boolean applied) {
            this.applied = applied;
        }

        @Override
        public void showPrivilegeGuide(com.lorrenia.quasato.familylib.bean.FamilyPrivilegeBean privilege) {
        }

        @Override
        public void finishPage() {
        }

        @Override
        public void showTitleGuide(com.lorrenia.quasato.familylib.bean.FamilyTitleGuideBean guideTitleBean) {
        }
    }

    private static HomeSeen openHome(String familyId, com.lorrenia.quasato.familylib.presenter.FamilyHomePresenter presenter) {
        // The family id travels in the intent, as it would for a real page. The presenter is given
        // the intent before attachView and refresh.
        presenter.setIntent(new Intent().putExtra("id", familyId));
        HomeSeen seen = new HomeSeen();
        presenter.attachView(seen);
        presenter.refresh();
        // Returns only after showHomeData has delivered the home. Messages shown before that point
        // stay recorded in seen.
        settleUntil(() -> seen.home != null);
        return seen;
    }

    @Test
    public void aFamilysLinkOpensItsHomeWithTheServersFamilyAndAVisitorAsksToJoinIt() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The router starts the family home from the application context, so the started intent is
        // recorded on the application's shadow, not on an activity's.
        com.lorrenia.framework.utils.UrlRouter.INSTANCE.openUrl(app, com.lorrenia.framework.utils.DeepLinks.getFamilyHomeUrl("501"));
        Intent opened = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(FamilyHomeActivity.class.getName(), opened.getComponent().getClassName());

        FamilyHomeActivity page = homePage(opened);
        TextView name = page.findViewById(R.id.txt_title);
        settleUntil(() -> "Night Singers".equals(name.getText().toString()));
        assertEquals("Night Singers", name.getText().toString());
        assertEquals("ID: 501", ((TextView) page.findViewById(R.id.txt_serial)).getText().toString());
        android.widget.Button join = page.findViewById(R.id.btn_join);
        // The footer with the join button is visible to 1001, who is not a member of 501.
        assertEquals(View.VISIBLE, page.findViewById(R.id.lyt_footer).getVisibility());

        join.performClick();
        // The button is disabled once the application has been accepted. That is the signal for
        // checking its "Applied" label and the server's request.
        settleUntil(() -> !join.isEnabled());

        assertEquals("Applied", join.getText().toString());
        assertEquals("1001", server.data().getAsJsonArray("families").get(0).getAsJsonObject()
                .getAsJsonArray("join_requests").get(0).getAsString());
    }

    @Test
    public void aMembersInvitationLinkJoinsTheFamilyAtOnce() {
        // the link that the home's share hands on (its family's share link) carries the member's invite code
        signIn("1002");
        // Read while signed in as the owner, so the share link carries 1002's invite code. The
        // session then switches to 1001 to open it.
        com.lorrenia.quasato.familylib.bean.FamilyHomeBean home = call(FamilyApiClient.INSTANCE.getAPI().getFamilyHome("501")).data;
        String invitation = home.family.getShareLink();
        signIn("1001");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.lorrenia.framework.utils.UrlRouter.INSTANCE.openUrl(app, invitation);
        FamilyHomeActivity page = homePage(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
        android.widget.Button join = page.findViewById(R.id.btn_join);
        // The join button becomes enabled only after the home loads, so the test waits for that
        // before clicking.
        settleUntil(join::isEnabled);

        join.performClick();
        JsonObject nightSingers = server.data().getAsJsonArray("families").get(0).getAsJsonObject();
        settleUntil(() -> nightSingers.getAsJsonArray("members").size() == 2);
        assertEquals("1001", nightSingers.getAsJsonArray("members").get(1).getAsJsonObject().get("user_id").getAsString());
        // An invitation link adds the member directly: the members array grows to two, and no join
        // request is left pending.
        assertEquals(0, nightSingers.getAsJsonArray("join_requests").size());
    }

    /** The family home of "Night Singers" on its tab [tab] (0 moments, 1 albums, 2 ranking, 3 covers, 4 songs). */
    private static FamilyHomeActivity homeAtTab(int tab) {
        // Builds the home through homePage, so closeHomes tears it down after the test.
        FamilyHomeActivity page = homePage(new Intent().putExtra("id", "501"));
        androidx.viewpager.widget.ViewPager tabs = page.findViewById(R.id.vpg_pager);
        // setCurrentItem is called only after the adapter holds all five tabs, so the index passed
        // in always has a page.
        settleUntil(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 5);
        tabs.setCurrentItem(tab);
        return page;
    }

    /** The rows that the home's tab (a page of that class) shows, once it shows posts: the posts' ids, and the announcement. A tab shows its kept list before the server's answer: a test waits for the rows that it asserts. */
    private static java.util.List<String> rowsOfTab(androidx.fragment.app.FragmentActivity page, Class<? extends com.lorrenia.quasato.trend.adapter2.TrendFollowingFragment> pageClass) {
        java.util.List<String> shown = new java.util.ArrayList<>();
        settleUntil(() -> {
            shown.clear();
            boolean posts = false;
            for (androidx.fragment.app.Fragment fragment : page.getSupportFragmentManager().getFragments()) {
                if (pageClass.isInstance(fragment)) {
                    for (Object item : pageClass.cast(fragment).getAdapter().getItems()) {
                        if (item instanceof com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel) {
                            shown.add(((com.lorrenia.quasato.trend.bean.TrendBaseTweetViewModel) item).tweetBean.tweetId);
                            posts = true;
                        } else if (item instanceof com.lorrenia.quasato.familyinterface.bean.FamilyTrendAnnouncementBean) {
                            shown.add("announcement: " + ((com.lorrenia.quasato.familyinterface.bean.FamilyTrendAnnouncementBean) item).getAnnouncement());
                        }
                    }
                }
            }
            return posts;
        });
        return shown;
    }

    @Test
    public void theHomesMomentsTabShowsTheAnnouncementOverTheMembersPostsNewestFirst() {
        FamilyHomeActivity page = homeAtTab(0);
        // Posts 5 and then 3, newest first, both under the announcement.
        java.util.List<String> rows = java.util.Arrays.asList("announcement: Rehearsal every Friday", "5", "3");
        settleUntil(() -> rows.equals(rowsOfTab(page, com.lorrenia.quasato.trend.subpage.FamilyMomentFragment.class)));
        assertEquals(rows, rowsOfTab(page, com.lorrenia.quasato.trend.subpage.FamilyMomentFragment.class));
    }

    @Test
    public void theOwnerRewritesTheAnnouncementFromTheMomentsTab() {
        signIn("1002");
        FamilyHomeActivity page = homeAtTab(0);
        // Called only to wait until the tab has its posts from the server; the announcement row is
        // looked for afterwards.
        rowsOfTab(page, com.lorrenia.quasato.trend.subpage.FamilyMomentFragment.class);
        View[] row = new View[1];
        // The row must be found and also be shown, because the view can exist before it is
        // visible.
        settleUntil(() -> (row[0] = page.findViewById(R.id.lyt_announcement)) != null && row[0].isShown());

        row[0].performClick();
        settleUntil(() -> page.findViewById(R.id.edt_text) != null);
        ((android.widget.EditText) page.findViewById(R.id.edt_text)).setText("Rehearsal moves to Saturday");
        page.findViewById(R.id.right_tv).performClick();
        JsonObject family = server.data().getAsJsonArray("families").get(0).getAsJsonObject();
        // Waits for the server's stored desc first, then for the row's text. The page changes the
        // row only after the server has answered.
        settleUntil(() -> "Rehearsal moves to Saturday".equals(family.get("desc").getAsString()));

        // The same row view is read again, so the change is seen in place rather than in a newly
        // built row.
        TextView text = row[0].findViewById(R.id.txt_announcement);
        settleUntil(() -> "Rehearsal moves to Saturday".equals(text.getText().toString()));
        assertEquals("Rehearsal moves to Saturday", text.getText().toString());
    }

    @Test
    public void aMemberSortsTheMomentsMostLikedFirst() {
        signIn("1002");
        FamilyHomeActivity page = homeAtTab(0);
        java.util.List<String> newest = java.util.Arrays.asList("announcement: Rehearsal every Friday", "5", "3");
        settleUntil(() -> newest.equals(rowsOfTab(page, com.lorrenia.quasato.trend.subpage.FamilyMomentFragment.class)));
        assertEquals(newest, rowsOfTab(page, com.lorrenia.quasato.trend.subpage.FamilyMomentFragment.class));
        View sort = page.findViewById(R.id.moment_sort);
        // The sort button is shown only once the tab is ready, so it is tapped only after this
        // wait.
        settleUntil(sort::isShown);

        sort.performClick();
        settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // sort_by_recommend is picked and then confirmed with btn_ok. The order changes only after
        // the confirmation.
        dialog.findViewById(R.id.sort_by_recommend).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();

        // post 3 has a like and two comments, post 5 none
        java.util.List<String> sorted = java.util.Arrays.asList("announcement: Rehearsal every Friday", "3", "5");
        settleUntil(() -> sorted.equals(rowsOfTab(page, com.lorrenia.quasato.trend.subpage.FamilyMomentFragment.class)));
        assertEquals(sorted, rowsOfTab(page, com.lorrenia.quasato.trend.subpage.FamilyMomentFragment.class));
    }

    @Test
    public void aMembersPostFromTheHomesCreateShortcutShowsFirstInTheMoments() {
        signIn("1002");
        // Has StartRunner serve the app's SendService, which the composer's send goes through.
        StartRunner.serve(com.lorrenia.quasato.general.publish.SendService.class);
        FamilyHomeActivity page = homeAtTab(0);
        View[] create = new View[1];
        settleUntil(() -> (create[0] = page.findViewById(R.id.btn_action)) != null && create[0].isShown());
        assertEquals("Post", ((TextView) create[0]).getText().toString());

        create[0].performClick();
        Intent opened = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The create shortcut opens the post composer through the application context.
        assertEquals(com.lorrenia.quasato.lofter.post.activity.PicassoActivity.class.getName(), opened.getComponent().getClassName());
        com.lorrenia.quasato.lofter.post.activity.PicassoActivity composer =
                Robolectric.buildActivity(com.lorrenia.quasato.lofter.post.activity.PicassoActivity.class, opened).setup().get();
        // A fixed settle lets the composer's start-up run before text is typed; a second fixed
        // settle follows before btn_next.
        StartRunner.settle(1_000);
        ((android.widget.EditText) composer.findViewById(R.id.writing_edit_view)).setText("Rehearsal went well");
        StartRunner.settle(500);
        composer.findViewById(R.id.btn_next).performClick();
        com.google.gson.JsonArray posts = server.data().getAsJsonArray("feed_posts");
        // The count comes from the snapshot, which matches the restored feed. The live posts array
        // is read once and polled, so the server's append is seen in place.
        int before = families.getAsJsonArray("feed_posts").size();
        settleUntil(() -> posts.size() > before);
        // The new post is the last element of the feed. Its id is not known in advance and is read
        // from here.
        JsonObject post = posts.get(posts.size() - 1).getAsJsonObject();
        assertEquals("1002", post.get("user_id").getAsString());

        // A second home is built, so the moments list is loaded fresh from the server. The first
        // home stays open until closeHomes.
        FamilyHomeActivity again = homeAtTab(0);
        java.util.List<String> rows = java.util.Arrays.asList("announcement: Rehearsal every Friday", post.get("id").getAsString(), "5", "3");
        settleUntil(() -> rows.equals(rowsOfTab(again, com.lorrenia.quasato.trend.subpage.FamilyMomentFragment.class)));
        assertEquals(rows, rowsOfTab(again, com.lorrenia.quasato.trend.subpage.FamilyMomentFragment.class));
    }

    @Test
    public void theSortDialogConfirmedUnchangedKeepsTheStoredOrder() {
        signIn("1002");
        // Mode 1 is the one the dialog shows with sort_by_recommend checked, as the assertion
        // below confirms. Confirming without a change must leave it stored as 1.
        com.lorrenia.quasato.user.UserPreferences.INSTANCE.setFamilyMomentSortMode(1);
        FamilyHomeActivity page = homeAtTab(0);
        View sort = page.findViewById(R.id.moment_sort);
        settleUntil(sort::isShown);

        sort.performClick();
        settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.sort_by_recommend)).isChecked());
        dialog.findViewById(R.id.btn_ok).performClick();

        assertEquals(1, com.lorrenia.quasato.user.UserPreferences.INSTANCE.getFamilyMomentSortMode());
    }

    @Test
    public void theHomesCoversTabListsTheMembersRecordings() {
        FamilyHomeActivity page = homeAtTab(3);
        // Tab 3 is served by FamilyMomentsFragment and holds post 3 only.
        settleUntil(() -> java.util.Arrays.asList("3").equals(rowsOfTab(page, com.lorrenia.quasato.trend.subpage.FamilyMomentsFragment.class)));
        assertEquals(java.util.Arrays.asList("3"), rowsOfTab(page, com.lorrenia.quasato.trend.subpage.FamilyMomentsFragment.class));
    }

    @Test
    public void theHomesSongsTabListsTheMembersSongs() {
        FamilyHomeActivity page = homeAtTab(4);
        // Tab 4 is served by FamilySingFragment and also holds only post 3.
        settleUntil(() -> java.util.Arrays.asList("3").equals(rowsOfTab(page, com.lorrenia.quasato.trend.subpage.FamilySingFragment.class)));
        assertEquals(java.util.Arrays.asList("3"), rowsOfTab(page, com.lorrenia.quasato.trend.subpage.FamilySingFragment.class));
    }

    @Test
    public void theFamilysSongListPageListsTheMembersSongs() {
        // This page takes the family's id under the extra "family_id", not under "id" as the home
        // does.
        com.lorrenia.quasato.trend.subpage.FamilySongListActivity page = Robolectric.buildActivity(
                com.lorrenia.quasato.trend.subpage.FamilySongListActivity.class, new Intent().putExtra("family_id", "501")).setup().get();
        settleUntil(() -> java.util.Arrays.asList("3").equals(rowsOfTab(page, com.lorrenia.quasato.trend.subpage.FamilySongListFragment.class)));
        assertEquals(java.util.Arrays.asList("3"), rowsOfTab(page, com.lorrenia.quasato.trend.subpage.FamilySongListFragment.class));
    }

    @Test
    public void theFamilyChatsPartyButtonListsTheMembersOpenRoomsAndEntersOne() {
        FamilyHomeActivity host = homePage(new Intent().putExtra("id", "501"));
        com.lorrenia.quasato.familyinterface.FamilyService.showFamilyDialog(host.getSupportFragmentManager(), "5003"); // family 501's group
        // Tomas's open rooms; his closed one and the other members' are not listed
        java.util.List<String> rooms = java.util.Arrays.asList("Evening Songs", "Sunday Brunch");
        java.util.List<String> shown = new java.util.ArrayList<>();
        settleUntil(() -> {
            shown.clear();
            androidx.fragment.app.Fragment dialog = host.getSupportFragmentManager().findFragmentByTag("FamilyPartyRoomDialog");
            // The dialog fragment and then its view appear asynchronously, so each is null-checked
            // and the list is read as empty until both exist.
            androidx.recyclerview.widget.RecyclerView list = dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.family_rcc_rooms);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
            }
            // The poll ends only when the titles match the expected list, including its order.
            return shown.equals(rooms);
        });
        assertEquals(rooms, shown);

        // The list is looked up again after the wait, because the lambda's local variable is not
        // visible here.
        androidx.recyclerview.widget.RecyclerView list = host.getSupportFragmentManager().findFragmentByTag("FamilyPartyRoomDialog").getView().findViewById(R.id.family_rcc_rooms);
        list.getChildAt(0).performClick();
        Intent opened = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.lorrenia.voicex.PartyTransitActivity.class.getName(), opened.getComponent().getClassName());
        // The first listed room starts PartyTransitActivity with roomId 5001.
        assertEquals("5001", opened.getStringExtra("roomId"));
    }

    @Test
    public void anInvitationOnTheInvitationsPageJoinsItsFamilyAtOnce() {
        signIn("1001");
        com.lorrenia.chatlib.invite.FamilyInviteDetailActivity invitation = openInvitation();
        RecyclerView cells = invitation.findViewById(R.id.rv_list);
        View[] join = new View[1];
        settleUntil(() -> {
            // Stops at the first row that has a tv_join view. Rows without one are passed over.
            for (int i = 0; i < cells.getChildCount() && join[0] == null; i++) {
                join[0] = cells.getChildAt(i).findViewById(R.id.tv_join);
            }
            return join[0] != null;
        });
        join[0].performClick();
        JsonObject family = server.data().getAsJsonArray("families").get(0).getAsJsonObject();
        // Matches the quoted string "1001" anywhere in the members array's JSON text, so any field
        // holding that value would count.
        settleUntil(() -> family.getAsJsonArray("members").toString().contains("\"1001\""));

        assertTrue("Tomas's invitation made Mira a member of the Night Singers", family.getAsJsonArray("members").toString().contains("\"1001\""));
    }

    @Test
    public void anIgnoredInvitationIsGone() {
        signIn("1001");
        openInvitation().findViewById(R.id.tv_ignore).performClick();
        // The ignore removes the invitation from the server's list. resetFamilies restores it
        // before the next test.
        settleUntil(() -> server.data().getAsJsonArray("family_invites").size() == 0);

        assertEquals(0, server.data().getAsJsonArray("family_invites").size());
    }

    /** The user's invitations page (as the inbox's invitations entry opens it) lists Tomas's invitation; its row opens it. */
    private static com.lorrenia.chatlib.invite.FamilyInviteDetailActivity openInvitation() {
        // The list page is started with the extra familyInviteListDays set to "7".
        com.lorrenia.chatlib.invite.FamilyInviteListActivity list = Robolectric.buildActivity(com.lorrenia.chatlib.invite.FamilyInviteListActivity.class,
                new Intent().putExtra("familyInviteListDays", "7")).setup().get();
        RecyclerView rows = list.findViewById(R.id.content_lyt);
        // Exactly one invitation row is expected. Tapping it starts the detail page through the
        // application context.
        settleUntil(() -> rows.getChildCount() == 1);
        assertEquals("Tomas Reyes", ((TextView) rows.getChildAt(0).findViewById(R.id.conversation_user_name)).getText().toString());
        rows.getChildAt(0).performClick();
        Intent opened = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(com.lorrenia.chatlib.invite.FamilyInviteDetailActivity.class, opened).setup().get();
    }

    @Test
    public void theOwnerPinsACoverFromItsRowsMoreButton() {
        signIn("1002");
        FamilyHomeActivity page = homeAtTab(3);
        View[] more = new View[1];
        settleUntil(() -> {
            for (androidx.fragment.app.Fragment tab : page.getSupportFragmentManager().getFragments()) {
                // Only FamilyMomentsFragment instances whose view exists are searched. If several
                // match, the one checked last overwrites the others.
                if (tab instanceof com.lorrenia.quasato.trend.subpage.FamilyMomentsFragment && tab.getView() != null) {
                    more[0] = tab.getView().findViewById(R.id.img_trend_more);
                }
            }
            return more[0] != null && more[0].isShown();
        });

        more[0].performClick();
        settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The menu entry is found by the text of the family_pin_sing string resource, so a changed
        // label still matches.
        tapInDialog(page.getString(R.string.family_pin_sing));
        JsonObject family = server.data().getAsJsonArray("families").get(0).getAsJsonObject();
        // pinned_posts may be missing from the family until the first pin, so has() is checked
        // before the array is read.
        settleUntil(() -> family.has("pinned_posts") && family.getAsJsonArray("pinned_posts").size() == 1);

        assertEquals("3", family.getAsJsonArray("pinned_posts").get(0).getAsString());
    }

    @Test
    public void theHomeTurnedWithItsPinDialogOpenKeepsTheDialog() {
        org.robolectric.android.controller.ActivityController<FamilyHomeActivity> home = Robolectric.buildActivity(FamilyHomeActivity.class, new Intent().putExtra("id", "501"));
        // The controller is added by hand to the list so closeHomes destroys this home too,
        // including after it has been recreated.
        homes.add(home);
        home.setup();
        new com.lorrenia.quasato.trend.topset.FamilyTopSetDialog("3", false, null, 2).show(home.get().getSupportFragmentManager(), "pin");
        settleUntil(() -> home.get().getSupportFragmentManager().findFragmentByTag("pin") != null);

        // recreate() destroys the activity and builds a new one. home.get() then returns the new
        // activity, whose FragmentManager restores the dialog under its tag.
        home.recreate();

        assertTrue(home.get().getSupportFragmentManager().findFragmentByTag("pin") != null);
    }

    @Test
    public void joiningAFullFamilyIsRefused() {
        // The presenter is used without an activity: HomeSeen receives everything it would hand a
        // page.
        com.lorrenia.quasato.familylib.presenter.FamilyHomePresenter presenter = new com.lorrenia.quasato.familylib.presenter.FamilyHomePresenter();
        // Family 502 is full, so the application is expected to be refused.
        HomeSeen seen = openHome("502", presenter);

        presenter.applyForFamily();
        settleUntil(() -> seen.message != null);

        assertEquals("This family is full", seen.message);
        // applied is false both if onApplyResult(false) ran and if it was never called.
        assertEquals(false, seen.applied);
        // Index 1 of the restored families is Morning Choir. It must still have no join request.
        assertTrue(server.data().getAsJsonArray("families").get(1).getAsJsonObject()
                .getAsJsonArray("join_requests").size() == 0);
    }

    @Test
    public void theTaskPageChecksTheMemberInAndTheFamilyGainsItsExperience() {
        signIn("1002");
        // No intent is needed. The check-in dialog fragment is shown by the page itself, tagged
        // FamilyTaskCheckInDialog.
        FamilyTaskActivity page = Robolectric.buildActivity(FamilyTaskActivity.class).setup().get();
        settleUntil(() -> page.getSupportFragmentManager().findFragmentByTag("FamilyTaskCheckInDialog") != null);

        View dialog = page.getSupportFragmentManager().findFragmentByTag("FamilyTaskCheckInDialog").getView();
        assertEquals("Checked in", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        JsonObject family = server.data().getAsJsonArray("families").get(0).getAsJsonObject();
        // These are the family's and the owner's experience totals as the server stores them after
        // the check-in.
        assertEquals(870, family.get("exp").getAsInt());
        assertEquals(530, family.getAsJsonArray("members").get(0).getAsJsonObject().get("exp").getAsInt());
    }

    @Test
    public void aTasksRewardIsGivenOnlyOnceItsTaskIsDone() {
        com.lorrenia.quasato.familylib.bean.FamilyTaskGetPresentBean gift =
                new com.lorrenia.quasato.familylib.bean.FamilyTaskGetPresentBean("daily", "send_gift");
        // Before any gift exists, the server refuses the send_gift reward.
        assertEquals("This task is not done yet", call(FamilyApiClient.INSTANCE.getAPI().getPresent(gift)).error);

        JsonObject sent = new JsonObject();
        sent.addProperty("from", "1001");
        sent.addProperty("to", "1002");
        sent.addProperty("live_id", "7001");
        sent.addProperty("diamonds", 30);
        // The time is given in seconds, from the current clock, so the recorded gift falls within
        // the current day's task.
        sent.addProperty("at", System.currentTimeMillis() / 1000);
        server.data().getAsJsonObject("live").getAsJsonArray("gifts").add(sent);
        // The gold balance is read before the claim so that the reward can be measured as a
        // difference.
        long gold = Long.parseLong(call(FamilyApiClient.INSTANCE.getAPI().getUserMoney()).data.getItem().getGold());
        assertEquals(2, call(FamilyApiClient.INSTANCE.getAPI().getPresent(gift)).data.getData().getStatus());

        // A successful claim adds exactly 5 gold, and a second claim of the same task is refused.
        assertEquals(gold + 5, Long.parseLong(call(FamilyApiClient.INSTANCE.getAPI().getUserMoney()).data.getItem().getGold()));
        assertEquals("You have received this reward", call(FamilyApiClient.INSTANCE.getAPI().getPresent(gift)).error);
    }

    /** The family square as the family home's rank button opens it (the link imy://family/square). */
    private static FamilySquareActivity openSquare() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        FamilyHomeActivity home = homePage(new Intent().putExtra("id", "501"));
        home.findViewById(R.id.lyt_rank).performClick();
        Intent opened = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(FamilySquareActivity.class.getName(), opened.getComponent().getClassName());
        FamilySquareActivity square = Robolectric.buildActivity(FamilySquareActivity.class, opened).setup().get();
        androidx.viewpager.widget.ViewPager pager = square.findViewById(R.id.vp_square);
        settleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        return square;
    }

    /** The names that a list's rows show (the square's rank rows, the search's rows). */
    private static java.util.List<String> namesIn(View root, int nameId) {
        java.util.List<String> names = new java.util.ArrayList<>();
        RecyclerView list = root.findViewById(R.id.content_lyt);
        for (int i = 0; i < list.getChildCount(); i++) {
            com.lorrenia.quasato.user.view.UserNameView name = list.getChildAt(i).findViewById(nameId);
            if (name != null) {
                TextView text = find(name);
                names.add(text == null ? null : text.getText().toString());
            }
        }
        return names;
    }

    /** The first TextView with text inside the view (a name view's name). */
    private static TextView find(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown list whose rows hold a ranking's top three (the family home's rank tab). */
    private static com.lorrenia.quasato.familylib.adapter2.RankHeadBinder.RankHeadModel rankHead(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof com.quavarex.lego.LegoAdapter) {
            for (Object item : ((com.quavarex.lego.LegoAdapter) ((RecyclerView) view).getAdapter()).getItems()) {
                if (item instanceof com.lorrenia.quasato.familylib.adapter2.RankHeadBinder.RankHeadModel) {
                    return (com.lorrenia.quasato.familylib.adapter2.RankHeadBinder.RankHeadModel) item;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                com.lorrenia.quasato.familylib.adapter2.RankHeadBinder.RankHeadModel found = rankHead(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theHomesRankingTabRanksTheMembersByTheirContribution() {
        // addMembers gives 1003 900 experience and 1001 40. The owner's 520 comes from the data
        // file, which puts the expected order at 900, 520, 40.
        addMembers();
        FamilyHomeActivity home = homePage(new Intent().putExtra("id", "501"));
        androidx.viewpager.widget.ViewPager tabs = home.findViewById(R.id.vpg_pager);
        // This test waits for two pages before selecting index 1 as the ranking.
        settleUntil(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 2);
        tabs.setCurrentItem(1);
        View page = home.getWindow().getDecorView();
        settleUntil(() -> rankHead(page) != null);

        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.lorrenia.quasato.familylib.model.FamilyRankBaseViewModel member : rankHead(page).items) {
            names.add(member.getUser().stageName + " " + member.getRankScore());
        }
        assertEquals(java.util.Arrays.asList("Lina Park 900", "Tomas Reyes 520", "Mira Stone 40"), names);
    }

    @Test
    public void theSquaresRankListsFamiliesByExperience() {
        FamilySquareActivity square = openSquare();
        androidx.viewpager.widget.ViewPager pager = square.findViewById(R.id.vp_square);
        pager.setCurrentItem(1);
        StartRunner.settle(100);
        // instantiateItem returns the fragment that the pager already holds at position 1, so its
        // view can be read.
        View ranking = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        // Two families are expected. Morning Choir comes first, ahead of Night Singers, because
        // the square ranks by experience.
        settleUntil(() -> namesIn(ranking, R.id.txt_title).size() == 2);

        assertEquals(java.util.Arrays.asList("Morning Choir", "Night Singers"), namesIn(ranking, R.id.txt_title));
    }

    @Test
    public void theSquaresSearchFindsAFamilyAndAsksToJoinIt() {
        FamilySquareActivity square = openSquare();
        square.findViewById(R.id.iv_search).performClick();
        StartRunner.settle(100);
        android.widget.EditText field = square.findViewById(R.id.et_search);
        field.setText("singers");
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The search field's grandparent is used as the search panel root. namesIn looks inside it
        // for content_lyt, which keeps the search separate from the ranking list.
        View search = (View) field.getParent().getParent();
        settleUntil(() -> namesIn(search, R.id.tv_name).size() == 1);
        assertEquals(java.util.Collections.singletonList("Night Singers"), namesIn(search, R.id.tv_name));

        // The join button of the first result row, which is Night Singers.
        android.widget.Button join = ((RecyclerView) search.findViewById(R.id.content_lyt)).getChildAt(0).findViewById(R.id.btn_join);
        join.performClick();
        settleUntil(() -> !join.isEnabled());

        assertEquals("Applied", join.getText().toString());
        assertEquals("1001", server.data().getAsJsonArray("families").get(0).getAsJsonObject()
                .getAsJsonArray("join_requests").get(0).getAsString());
    }

    /** Night Singers with 1001 and 1003 as plain members besides its owner 1002. */
    private void addMembers() {
        // Appends to the live Night Singers object, so the server sees the new members at once.
        // resetFamilies drops them before the next test.
        JsonObject family = server.data().getAsJsonArray("families").get(0).getAsJsonObject();
        for (String id : new String[]{"1001", "1003"}) {
            JsonObject member = new JsonObject();
            member.addProperty("user_id", id);
            member.addProperty("role", "member");
            member.addProperty("exp", id.equals("1003") ? 900 : 40);
            family.getAsJsonArray("members").add(member);
        }
    }

    /**
     * Waits until at least three rows are laid out before returning the list.
     */
    private static RecyclerView openMembers() {
        FamilyMembersActivity page = Robolectric.buildActivity(FamilyMembersActivity.class,
                new Intent().putExtra("id", "501")).setup().get();
        RecyclerView list = page.findViewById(R.id.content_lyt);
        settleUntil(() -> list.getChildCount() >= 3);
        return list;
    }

    /** The row of the member with this name. */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.txt_name);
            if (shown != null && name.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /** Taps the shown text in the latest dialog (the long-press menu, the role dialog). */
    private static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no " + text + " in the dialog", found != null);
        found.performClick();
    }

    /**
     * Same depth-first walk as find(View), but it matches an exact text through contentEquals
     * rather than any non-empty text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks only at families index 0, Night Singers. It returns null when the user is not a
     * member, which is what joinNightSingers waits on.
     */
    private static String roleOf(String userId) {
        for (com.google.gson.JsonElement member : server.data().getAsJsonArray("families").get(0).getAsJsonObject()
                .getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                return member.getAsJsonObject().get("role").getAsString();
            }
        }
        return null;
    }

    @Test
    public void theOwnerMakesAMemberAnAdminFromTheMembersList() {
        addMembers();
        signIn("1002");
        RecyclerView list = openMembers();

        // A long press opens the row menu. "Change the role" opens the role dialog, "Admin" picks
        // the role, and btn_ok sends it.
        row(list, "Mira Stone").performLongClick();
        tapInDialog("Change the role");
        tapInDialog("Admin");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settleUntil(() -> "admin".equals(roleOf("1001")));

        assertEquals("admin", roleOf("1001"));
        settleUntil(() -> ((TextView) row(list, "Mira Stone").findViewById(R.id.txt_position)).isShown());
        // The server stores "admin" while the row shows "ADMIN".
        assertEquals("ADMIN", ((TextView) row(list, "Mira Stone").findViewById(R.id.txt_position)).getText().toString());
    }

    @Test
    public void theRoleDialogConfirmedUnchangedKeepsAnAdminAnAdmin() {
        addMembers();
        JsonObject mira = null;
        for (com.google.gson.JsonElement member : server.data().getAsJsonArray("families").get(0).getAsJsonObject()
                .getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("user_id").getAsString().equals("1001")) {
                mira = member.getAsJsonObject();
            }
        }
        // Sets 1001 as admin directly in the server's data before the members page loads.
        mira.addProperty("role", "admin");
        JsonObject stored = mira;
        // Keeps the JsonElement object itself. Because addProperty stores a new element even for
        // an equal value, the reference comparison below can detect a rewrite of an unchanged
        // role.
        com.google.gson.JsonElement before = stored.get("role");
        signIn("1002");
        RecyclerView list = openMembers();

        row(list, "Mira Stone").performLongClick();
        tapInDialog("Change the role");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // the server writes the role that it is sent anew, even an unchanged one
        settleUntil(() -> stored.get("role") != before);

        assertEquals("admin", roleOf("1001"));
    }

    @Test
    public void membersAreListedByRoleOrByThisWeeksExperience() {
        addMembers();
        RecyclerView list = openMembers();
        // Under the default role order, the owner's row is at index 1.
        assertEquals("Tomas Reyes", ((TextView) list.getChildAt(1).findViewById(R.id.txt_name)).getText().toString());

        ((com.lorrenia.quasato.familylib.ui.FamilyMembersFragment) ((FamilyMembersActivity) list.getContext())
                .getSupportFragmentManager().findFragmentById(R.id.fm_family_members)).onSortChanged(1);
        // Index 1 switches to the member with 900 experience (1003) once the re-sorted list
        // arrives.
        settleUntil(() -> "Lina Park".contentEquals(((TextView) list.getChildAt(1).findViewById(R.id.txt_name)).getText()));

        assertEquals("Lina Park", ((TextView) list.getChildAt(1).findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void aPlainMemberCannotRemoveAnother() {
        addMembers();
        RecyclerView list = openMembers();

        // Signed in as 1001, a plain member, who asks to remove 1003.
        row(list, "Lina Park").performLongClick();
        tapInDialog("Remove from the family");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("You can't change this member's role", ShadowToast.getTextOfLatestToast());
        // The server leaves 1003 as a member after refusing.
        assertEquals("member", roleOf("1003"));
    }

    /** Opens the titles page of Night Singers by its link, on its titles tab (0) or its rules tab (1). */
    private static FamilyTitleActivity openTitles(int subPage) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The title link carries both the family id and the sub-page index, which picks the tab
        // that opens.
        com.lorrenia.framework.utils.UrlRouter.INSTANCE.openUrl(app, com.lorrenia.framework.utils.DeepLinks.BUILDER.getFamilyTitleUrl("501", subPage));
        Intent opened = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(FamilyTitleActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(FamilyTitleActivity.class, opened).setup().get();
    }

    @Test
    public void theTitlesPageShowsTheHoldersAndTheOwnerRewritesTheRules() {
        signIn("1002");
        FamilyTitleActivity page = openTitles(0);
        RecyclerView holders = page.findViewById(R.id.title_members);
        RecyclerView titles = page.findViewById(R.id.title_desc);
        // Two title rows are expected. The holders list shows the owner first with the title "Lead
        // voice", and the first title row shows "1/2".
        settleUntil(() -> titles.getChildCount() == 2);
        assertEquals("Tomas Reyes", ((TextView) holders.getChildAt(0).findViewById(R.id.txt_info)).getText().toString());
        assertEquals("Lead voice", ((TextView) holders.getChildAt(0).findViewById(R.id.family_title)).getText().toString());
        assertEquals("1/2", ((TextView) titles.getChildAt(0).findViewById(R.id.title_num)).getText().toString());

        ((androidx.viewpager.widget.ViewPager) page.findViewById(R.id.vp_title)).setCurrentItem(1);
        TextView rules = page.findViewById(R.id.family_annoucement);
        settleUntil(() -> "Titles go to the members who sing most each month.".equals(rules.getText().toString()));
        assertEquals("Titles go to the members who sing most each month.", rules.getText().toString());
        page.findViewById(R.id.btn_edit).performClick();
        // Robolectric does not hand results between activities that are built separately. The
        // editor is therefore built from the recorded intent, and its result is passed back by
        // hand with receiveResult.
        Intent editing = org.robolectric.Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        EdittextActivity editor = Robolectric.buildActivity(EdittextActivity.class, editing).setup().get();
        ((TextView) editor.findViewById(R.id.edt_text)).setText("Titles change each season.");
        editor.findViewById(R.id.right_tv).performClick();
        // The editor finishes after the server has accepted the rules, so the stored value can be
        // checked next.
        settleUntil(editor::isFinishing);

        assertEquals("Titles change each season.", server.data().getAsJsonArray("families").get(0).getAsJsonObject()
                .get("title_rules").getAsString());
        org.robolectric.Shadows.shadowOf(page).receiveResult(editing, android.app.Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(editor).getResultIntent());
        // The page takes the new rules from the returned result and shows them without waiting.
        assertEquals("Titles change each season.", rules.getText().toString());
    }

    @Test
    public void aPlainMemberCannotRewriteTheTitleRules() {
        addMembers();
        FamilyTitleActivity page = openTitles(1);
        TextView rules = page.findViewById(R.id.family_annoucement);
        settleUntil(() -> rules.getText().length() > 0);
        // As 1001, a plain member once addMembers has run, the edit button's layout is GONE.
        assertEquals(View.GONE, page.findViewById(R.id.btn_layout).getVisibility());

        // The editor is built directly with the type and content extras, since the page hides its
        // button. This checks that the server itself refuses the rewrite.
        EdittextActivity editor = Robolectric.buildActivity(EdittextActivity.class, new Intent()
                .putExtra(EdittextActivity.Companion.getTypeKey(), EdittextActivity.Companion.getTitleKey())
                .putExtra(EdittextActivity.Companion.getContentKey(), rules.getText().toString())).setup().get();
        ((TextView) editor.findViewById(R.id.edt_text)).setText("Everyone is a lead voice.");
        editor.findViewById(R.id.right_tv).performClick();
        settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Only the family's owner and managers can write the title rules", ShadowToast.getTextOfLatestToast());
        // On refusal the editor stays open and shows a toast, and the stored rules keep the data
        // file's text.
        assertTrue(!editor.isFinishing());
        assertEquals("Titles go to the members who sing most each month.", server.data().getAsJsonArray("families")
                .get(0).getAsJsonObject().get("title_rules").getAsString());
    }

    /** The first view under root (itself included) that shows text. */
    private static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aReloadFromTheWarningLeavesPullToRefreshOn() {
        FamilyTitleActivity page = openTitles(0);
        RecyclerView titles = page.findViewById(R.id.title_desc);
        settleUntil(() -> titles.getChildCount() == 2);
        // Three parents up from the titles list is taken as the container that holds the warning,
        // and its parent as the SwipeRefreshLayout. This depends on the layout's nesting.
        ViewGroup container = (ViewGroup) titles.getParent().getParent().getParent();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe =
                (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) container.getParent();

        // The reload control is found by the text of the common_reload string. Clicking it must
        // leave pull-to-refresh enabled.
        viewWithText(container, page.getString(com.lorrenia.common.R.string.common_reload)).performClick();
        settleUntil(swipe::isEnabled);

        assertTrue(swipe.isEnabled());
    }

    /**
     * Searches the albums of families index 0, Night Singers, by id. It returns null when no album
     * has that id.
     */
    private static JsonObject albumOf(String id) {
        for (com.google.gson.JsonElement album : server.data().getAsJsonArray("families").get(0).getAsJsonObject()
                .getAsJsonArray("albums")) {
            if (album.getAsJsonObject().get("id").getAsString().equals(id)) {
                return album.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void theOwnerMakesAnAlbumAndItsPageOpens() {
        signIn("1002");
        FamilyAlbumBuildAndEditActivity page = Robolectric.buildActivity(FamilyAlbumBuildAndEditActivity.class).setup().get();
        ((TextView) page.findViewById(R.id.album_title)).setText("Summer tour");
        ((TextView) page.findViewById(R.id.album_description)).setText("On the road");
        page.findViewById(R.id.create_button).performClick();
        // The server gives the new album the id 703. The wait needs both the stored album and the
        // builder page finishing.
        settleUntil(() -> albumOf("703") != null && page.isFinishing());

        assertEquals("Summer tour", albumOf("703").get("name").getAsString());
        // On finishing, the builder starts the new album's detail page with the id 703.
        Intent opened = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(FamilyAlbumDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("703", opened.getStringExtra("id"));
    }

    @Test
    public void anAlbumsPageShowsItsPhotos() {
        FamilyAlbumDetailActivity page = Robolectric.buildActivity(FamilyAlbumDetailActivity.class,
                new Intent().putExtra("id", "701")).setup().get();
        RecyclerView photos = page.findViewById(R.id.rcc_content);
        // At least two items are awaited. The check below then needs at least one of them to be a
        // photo model.
        settleUntil(() -> photos.getAdapter().getItemCount() >= 2);

        assertEquals("Friday rehearsals", ((TextView) page.findViewById(R.id.txt_album_name)).getText().toString());
        assertEquals("Tomas Reyes", ((TextView) page.findViewById(R.id.txt_owner_name)).getText().toString());
        assertTrue(((com.quavarex.lego.LegoAdapter) photos.getAdapter()).getItems().stream().anyMatch(item ->
                item instanceof com.lorrenia.quasato.familylib.adapter2.FamilyAlbumPhotoAdapter.FamilyPhotoModel));
    }

    @Test
    public void aMembersOnlyAlbumIsRefusedToOthers() {
        // Album 702 is for members only, and 1001 is not a member of Night Singers, so the page
        // shows a toast and finishes.
        FamilyAlbumDetailActivity page = Robolectric.buildActivity(FamilyAlbumDetailActivity.class,
                new Intent().putExtra("id", "702")).setup().get();
        settleUntil(page::isFinishing);

        assertEquals("Only the family's members can see this album", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void photosThatCannotBeUploadedStayInAFailedRow() throws Exception {
        signIn("1002");
        FamilyAlbumDetailActivity page = Robolectric.buildActivity(FamilyAlbumDetailActivity.class,
                new Intent().putExtra("id", "701")).setup().get();
        RecyclerView photos = page.findViewById(R.id.rcc_content);
        com.quavarex.lego.LegoAdapter shown = (com.quavarex.lego.LegoAdapter) photos.getAdapter();
        settleUntil(() -> shown.getItemCount() >= 2);
        // The picked file holds only three bytes. The test expects its upload to end in a row that
        // stays in the list.
        java.io.File picked = java.io.File.createTempFile("picked", ".jpg");
        java.nio.file.Files.write(picked.toPath(), new byte[]{1, 2, 3});

        // Calls the album fragment's onActivityResult directly with request code 1 and the picked
        // path, the way a photo picker's result would arrive.
        page.getSupportFragmentManager().findFragmentById(R.id.fm_family_album_detail).onActivityResult(1, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(com.lorrenia.photoalbum.PhotoAlbumHelper.EXTRA_RESULT_SELECTION_PATH,
                        new java.util.ArrayList<>(java.util.Collections.singletonList(picked.getPath()))));
        // Waits until the first item is the upload row and its state is 3.
        settleUntil(() -> shown.getItems().get(0) instanceof com.lorrenia.quasato.familylib.model.FamilyAlbumPhotoUploadModel
                && ((com.lorrenia.quasato.familylib.model.FamilyAlbumPhotoUploadModel) shown.getItems().get(0)).getState() == 3);

        assertEquals(3, ((com.lorrenia.quasato.familylib.model.FamilyAlbumPhotoUploadModel) shown.getItems().get(0)).getState());
        // The server's album 701 still has its single photo, so nothing from the picked file was
        // added.
        assertEquals(1, albumOf("701").getAsJsonArray("photos").size());
    }
}
