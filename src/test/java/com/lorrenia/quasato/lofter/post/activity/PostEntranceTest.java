/*
 * Checks the post entrance activity: once its sheet dialog shows the text entry, each of the four
 * built-in entry labels appears exactly once, and tapping the text entry starts the composer and
 * finishes the entrance. The private helper collects the views under a root whose text matches a
 * label, and both the wait and the assertions go through it.
 */
package com.lorrenia.quasato.lofter.post.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The post entrance page: its create sheet offers the built-in entries (no entries kept from the
 * server), and an entry tapped opens its page (the text post's composer) and closes the entrance.
 */
@RunWith(RobolectricTestRunner.class)
public class PostEntranceTest {

    @Test
    public void theSheetOffersTheEntriesAndTheTextEntryOpensTheComposer() {
        PostEntranceActivity page = Robolectric.buildActivity(PostEntranceActivity.class).setup().get();
        // Waiting for any dialog is not enough, since the sheet's rows may arrive after it
        // appears; the wait also needs the text entry's label inside it.
        StartRunner.settleUntil(() -> ShadowDialog.getLatestDialog() != null
                && !shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.post_entry_text)).isEmpty());
        Dialog sheet = ShadowDialog.getLatestDialog();
        View root = sheet.getWindow().getDecorView();
        for (int name : new int[]{R.string.post_entry_album, R.string.cammera, R.string.post_entry_text, R.string.sing}) {
            // Exactly one match per label: zero means the entry is missing, two would mean it is
            // offered twice.
            assertEquals(1, shown(root, page.getString(name)).size());
        }

        View entry = shown(root, page.getString(R.string.post_entry_text)).get(0);
        // The match is the view that holds the label, which need not take taps itself, so the loop
        // climbs parents until it reaches a clickable one.
        while (!entry.isClickable()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        // Peeking leaves the started intent queued, so the get below still returns it.
        StartRunner.settleUntil(() -> shadowOf(page).peekNextStartedActivity() != null && page.isFinishing());

        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(PicassoActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    private static ArrayList<View> shown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }
}
