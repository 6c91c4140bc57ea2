package com.lorrenia.quasato.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrenia.quasato.R;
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

import java.io.IOException;

/** Another user's profile (ProfileActivity): the server's user and counts; following and unfollowing from the page. */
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

    /** The profile of the user as the app opens one. */
    private static ProfileActivity open(String userId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileNavigator.openProfile(host, userId);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // the profile comes with the server's answer, which may take a while on a busy machine
        waitUntil(() -> !followers(page).isEmpty() && shows(page.getWindow().getDecorView(), "Lina Park"));
        return page;
    }

    /** Settles the main looper, 250 ms at a time, until the condition holds (up to 10 s). */
    private static void waitUntil(java.util.function.BooleanSupplier condition) {
        for (int waited = 0; waited < 10_000 && !condition.getAsBoolean(); waited += 250) {
            StartRunner.settle(250);
        }
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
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
        waitUntil(() -> String.valueOf(expected).equals(followers(page)));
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
    public void aProfileShowsTheServersUserAndFollowingChangesItsCount() {
        StartRunner.signIn("mira@example.com", "evening1");
        int before = StartRunner.server().count("follows", "followee", "1003");
        ProfileActivity page = open("1003");
        assertTrue(shows(page.getWindow().getDecorView(), "Lina Park"));
        assertEquals(String.valueOf(before), followers(page));

        page.findViewById(R.id.ll_follow_fragment_profile).performClick();
        waitUntil(() -> follows("1001", "1003") && page.getString(R.string.following_new)
                .equals(((TextView) page.findViewById(R.id.txt_action)).getText().toString()));
        assertTrue(follows("1001", "1003"));
        assertEquals(page.getString(R.string.following_new), ((TextView) page.findViewById(R.id.txt_action)).getText().toString());
        assertFollowers(before + 1, open("1003"));

        // unfollowing asks first
        page.findViewById(R.id.ll_follow_fragment_profile).performClick();
        StartRunner.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.btn_unfollow).performClick();
        waitUntil(() -> !follows("1001", "1003") && page.getString(R.string.follow_new)
                .equals(((TextView) page.findViewById(R.id.txt_action)).getText().toString()));
        assertFalse(follows("1001", "1003"));
        assertEquals(page.getString(R.string.follow_new), ((TextView) page.findViewById(R.id.txt_action)).getText().toString());
        assertFollowers(before, open("1003"));
    }
}
