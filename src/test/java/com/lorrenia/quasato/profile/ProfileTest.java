package com.lorrenia.quasato.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.album.AlbumActivity;
import com.lorrenia.quasato.player.PlayerController;
import com.lorrenia.quasato.player.playlist.PlayDataManager;
import com.lorrenia.quasato.familyinterface.FamilyRouter;
import com.lorrenia.quasato.profile.editprofile.activity.EditProfileActivity;
import com.lorrenia.quasato.profile.search.ProfileSearchActivity;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.util.ProfileNavigator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * Another user's profile (ProfileActivity), as the app and its links open it: the server's user and counts; following
 * and unfollowing from the page; the profile's search of the user's posts; the album strip of the user's photos, and
 * the owner's album, where a photo is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    private static ProfileActivity open(String userId) {
        return open(userId, "Lina Park");
    }

    /** The profile of the user as the app opens one. */
    private static ProfileActivity open(String userId, String name) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileNavigator.openProfile(host, userId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // the profile comes with the server's answer, which may take a while on a busy machine
        StartRunner.settleUntil(() -> !followers(page).isEmpty() && shows(page.getWindow().getDecorView(), name));
        return page;
    }

    /** Whether TEXT is on screen: in a shown view that has a size and lies in the window. */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static String followers(ProfileActivity page) {
        return ((TextView) page.findViewById(R.id.lyt_item1).findViewById(R.id.item_num)).getText().toString();
    }

    /** The page may show the profile that it kept first: the server's count comes with its answer. */
    private static void assertFollowers(int expected, ProfileActivity page) {
        StartRunner.settleUntil(() -> String.valueOf(expected).equals(followers(page)));
        assertEquals(String.valueOf(expected), followers(page));
    }

    private static boolean follows(String follower, String followee) {
        for (com.google.gson.JsonElement element : StartRunner.server().data().getAsJsonArray("follows")) {
            com.google.gson.JsonObject follow = element.getAsJsonObject();
            if (follower.equals(follow.get("follower").getAsString()) && followee.equals(follow.get("followee").getAsString())) return true;
        }
        return false;
    }

    @Test
    public void aUsersLinkOrAFamilyRankRowOpensTheirProfile() {
        StartRunner.signIn("mira@example.com", "evening1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the link that the rank rows, a family's members and the feed's follow actions open for a user
        UrlRouter.INSTANCE.openUrl(host, DeepLinks.getProfileInfoUrl("1003"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        StartRunner.settleUntil(() -> shows(page.getWindow().getDecorView(), "Lina Park"));
        assertTrue(shows(page.getWindow().getDecorView(), "Lina Park"));

        // a family's rank rows and champions ask the app module for the profile
        FamilyRouter.INSTANCE.jumpToProfile(host, "1003");
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1003", intent.getStringExtra("userId"));
    }

    /** Opened with the log record of the page that opened it, the profile logs that page as where it came from. */
    @Test
    public void aProfileOpenedFromAPageKeepsThatPageAsItsSource() {
        StartRunner.signIn("mira@example.com", "evening1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileNavigator.openProfile(host, "1003", LogRecordBean.obtain("search_result", "search"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        ProfileFragment profile = (ProfileFragment) page.getSupportFragmentManager().findFragmentById(R.id.stb_profile);
        assertEquals("search_result", profile.getSourceName());
    }

    @Test
    public void aProfilesSearchShowsTheUsersPostsThatHoldTheWord() {
        StartRunner.signIn("mira@example.com", "evening1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileNavigator.openSearch(host, "1001");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ProfileSearchActivity page = Robolectric.buildActivity(ProfileSearchActivity.class, intent).setup().get();
        EditText field = page.findViewById(R.id.searchView);
        field.setText("evening");
        // the suggestions: the texts of the posts that hold the word
        StartRunner.settleUntil(() -> shows(page.getWindow().getDecorView(), "by the river"));
        assertTrue(shows(page.getWindow().getDecorView(), "by the river"));
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartRunner.settleUntil(() -> results(page) != null && shows(results(page), "Mira Stone"));
        // 1001's post holds the word; 1002's (Tomas Reyes') holds it too, but this is 1001's profile
        assertTrue(shows(results(page), "Mira Stone"));
        assertFalse(shows(results(page), "Tomas Reyes"));
    }

    private static View results(ProfileSearchActivity page) {
        androidx.fragment.app.Fragment found = page.getSupportFragmentManager().findFragmentByTag("SearchResultFragment");
        return found == null ? null : found.getView();
    }

    @Test
    public void aProfileShowsTheServersUserAndFollowingChangesItsCount() {
        StartRunner.signIn("mira@example.com", "evening1");
        int before = StartRunner.server().count("follows", "followee", "1003");
        ProfileActivity page = open("1003");
        assertTrue(shows(page.getWindow().getDecorView(), "Lina Park"));
        assertFollowers(before, page);
        assertTrue(shows(page.findViewById(R.id.lyt_item1), String.valueOf(before)));
        assertTrue(shows(page.findViewById(R.id.lyt_action), page.getString(R.string.follow_new)));

        page.findViewById(R.id.ll_follow_fragment_profile).performClick();
        StartRunner.settleUntil(() -> follows("1001", "1003") && shows(page.findViewById(R.id.lyt_action), page.getString(R.string.following_new)));
        assertTrue(follows("1001", "1003"));
        assertTrue(shows(page.findViewById(R.id.lyt_action), page.getString(R.string.following_new)));
        // shown again, the page still reads Following: the server tells the page that 1001 follows 1003
        ProfileActivity again = open("1003");
        assertFollowers(before + 1, again);
        StartRunner.settleUntil(() -> shows(again.findViewById(R.id.lyt_action), page.getString(R.string.following_new)));
        assertTrue(shows(again.findViewById(R.id.lyt_action), page.getString(R.string.following_new)));

        // unfollowing asks first
        page.findViewById(R.id.ll_follow_fragment_profile).performClick();
        StartRunner.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.btn_unfollow).performClick();
        StartRunner.settleUntil(() -> !follows("1001", "1003") && page.getString(R.string.follow_new)
                .equals(((TextView) page.findViewById(R.id.txt_action)).getText().toString()));
        assertFalse(follows("1001", "1003"));
        assertEquals(page.getString(R.string.follow_new), ((TextView) page.findViewById(R.id.txt_action)).getText().toString());
        assertFollowers(before, open("1003"));
    }

    /** The strip shows the tabs that the server names; the posts tab lists the user's recordings (1003's r5, "Evening Song"). */
    @Test
    public void aProfilesPostsTabShowsTheUsersRecordings() {
        StartRunner.signIn("mira@example.com", "evening1");
        ProfileActivity page = open("1003");
        // a swipe up scrolls the header away, up to the tabs
        ((com.google.android.material.appbar.AppBarLayout) page.findViewById(R.id.lyt_header)).setExpanded(false, false);
        StartRunner.settleUntil(() -> shows(page.findViewById(R.id.vtb_pager), "Posts"));
        assertTrue(shows(page.findViewById(R.id.vtb_pager), "Posts"));
        ((androidx.viewpager.widget.ViewPager) page.findViewById(R.id.vpg_pager)).setCurrentItem(1, false); // Posts
        StartRunner.settleUntil(() -> shows(page.findViewById(R.id.vpg_pager), "Evening Song"));
        assertTrue(shows(page.findViewById(R.id.vpg_pager), "Evening Song"));
    }

    /** A tap on a post plays it: the posts tab (no page tag, no data source) hands 1003's r5 to the player. */
    @Test
    public void aTapOnAPostPlaysIt() {
        StartRunner.signIn("mira@example.com", "evening1");
        ProfileActivity page = open("1003");
        ((com.google.android.material.appbar.AppBarLayout) page.findViewById(R.id.lyt_header)).setExpanded(false, false);
        ((androidx.viewpager.widget.ViewPager) page.findViewById(R.id.vpg_pager)).setCurrentItem(1, false); // Posts
        StartRunner.settleUntil(() -> row(page.findViewById(R.id.vpg_pager), "Evening Song") != null);
        try {
            row(page.findViewById(R.id.vpg_pager), "Evening Song").performClick();
            StartRunner.settleUntil(() -> PlayDataManager.INSTANCE.getCurrentMedia() != null);
            assertEquals("r5", PlayDataManager.INSTANCE.getCurrentMedia().getRecordingId());
        } finally {
            PlayerController.getInstance().stopService();
        }
    }

    /** The shown list row (a RecyclerView's child) that holds TEXT. */
    private static View row(View view, String text) {
        if (view.getParent() instanceof RecyclerView && shows(view, text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static int photosOnServer(String userId) {
        return StartRunner.server().count("photos", "user_id", userId);
    }

    private static int albumStrip(ProfileActivity page) {
        RecyclerView strip = page.findViewById(R.id.rv_personal_album);
        return strip.getVisibility() == View.VISIBLE && strip.getAdapter() != null ? strip.getAdapter().getItemCount() : 0;
    }

    /** The signed-in user's album as the edit page (opened from the me tab) opens it, for the user to manage. */
    private static RecyclerView ownAlbum() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditProfileActivity.start(host, UserManager.getCurrentUser());
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.album).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        RecyclerView grid = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get().findViewById(R.id.recycler_view);
        StartRunner.settleUntil(() -> grid.getChildCount() == photosOnServer("1001"));
        return grid;
    }

    /** Deletes the grid's first photo as a person does: a long press, then the dialog's delete. */
    private static void deleteFirst(RecyclerView grid) {
        grid.getChildAt(0).performLongClick();
        StartRunner.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aProfileShowsTheUsersAlbumPhotosAndTheOwnerDeletesOne() {
        StartRunner.signIn("mira@example.com", "evening1");
        ProfileActivity page = open("1003");
        StartRunner.settleUntil(() -> albumStrip(page) == photosOnServer("1003") && albumStrip(page) > 0);
        assertEquals(photosOnServer("1003"), albumStrip(page));

        int before = photosOnServer("1001");
        RecyclerView grid = ownAlbum();
        assertEquals(before, grid.getChildCount());
        deleteFirst(grid);
        StartRunner.settleUntil(() -> photosOnServer("1001") == before - 1 && grid.getChildCount() == before - 1);
        assertEquals(before - 1, photosOnServer("1001"));
        assertEquals(before - 1, grid.getChildCount());
        ProfileActivity own = open("1001", "Mira Stone");
        StartRunner.settleUntil(() -> albumStrip(own) == before - 1);
        assertEquals(before - 1, albumStrip(own));
    }

    /** A photo already gone from the server (deleted elsewhere): the server refuses, and the page keeps it and says so. */
    @Test
    public void aDeletionThatTheServerRefusesKeepsThePhoto() {
        StartRunner.signIn("mira@example.com", "evening1");
        RecyclerView grid = ownAlbum();
        int shown = grid.getChildCount();
        com.google.gson.JsonArray photos = StartRunner.server().data().getAsJsonArray("photos");
        com.google.gson.JsonObject newest = null;
        for (com.google.gson.JsonElement element : photos) {
            com.google.gson.JsonObject photo = element.getAsJsonObject();
            if ("1001".equals(photo.get("user_id").getAsString()) && (newest == null || photo.get("time").getAsLong() > newest.get("time").getAsLong())) newest = photo;
        }
        photos.remove(newest);
        deleteFirst(grid);
        StartRunner.settleUntil(() -> grid.getContext().getString(R.string.album_delete_photo_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(grid.getContext().getString(R.string.album_delete_photo_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, grid.getChildCount());
    }
}
