/*
 * Hosts the lyric-choice fragment as a child of a test room fragment that records each listener
 * call as a string. It gives the fragment three lines for players 1, 2 and 3, then checks the
 * colour spans on the shown lyric and the calls that a part choice and a cancel produce. The room
 * is committed first, because the child is added into the room's own view by id.
 */
package com.lorrenia.quasato.general.recorder;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorrenia.quasato.general.R;
import com.lorrenia.quasato.general.recorder.performance.LyricInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A duet's part chosen in a party room: the lyric shows each singer's lines in their colour, and the
 * room (the fragment that hosts the choice) hears the part chosen, or that the choice was cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricSelectFragmentTest {

    /** The room's side of the choice, as the party room's fragment implements it. */
    public static class Room extends Fragment implements LyricSelectFragment.LyricSelectListener {
        /**
         * Listener calls in arrival order, as "selected <player>" or "dismissed"; the whole list
         * is compared, so an extra or repeated call fails the test.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout content = new FrameLayout(inflater.getContext());
            // This id is the container that the child transaction adds into; the fragment manager
            // throws if no view with that id is found.
            content.setId(android.R.id.custom);
            return content;
        }

        @Override
        public void onLyricSelected(int player) {
            heard.add("selected " + player);
        }

        @Override
        public void onLyricSelectDismiss() {
            heard.add("dismissed");
        }
    }

    @Test
    public void theRoomHearsThePartChosenOrTheChoiceCancelled() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Room room = new Room();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, room).commitNow();
        LyricInfo lyric = new LyricInfo();
        for (String text : new String[]{"mine", "yours", "ours"}) {
            LyricInfo.Sentence sentence = new LyricInfo.Sentence();
            sentence.text = text;
            lyric.sentences.add(sentence);
        }
        // One player number per sentence by index: "mine" is player 1, "yours" player 2 and "ours"
        // player 3.
        lyric.players = Arrays.asList(1, 2, 3);
        LyricSelectFragment select = LyricSelectFragment.newInstance("101", "Blue Harbour", 1);
        // Set before the commit that builds the fragment's view.
        select.setLyricInfo(lyric);
        room.getChildFragmentManager().beginTransaction().add(android.R.id.custom, select).commitNow();

        ViewGroup root = (ViewGroup) select.requireView();
        // Reaches the lyric by position: the root's second child is a scroll view whose first
        // child is the lyric text, so a layout reorder breaks these casts.
        Spanned text = (Spanned) ((TextView) ((ScrollView) root.getChildAt(1)).getChildAt(0)).getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Two spans for three lines: the first covers exactly "mine" and the second has the
        // player-b colour, so the third line carries no foreground span.
        assertEquals(2, spans.length);
        assertEquals("mine", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals(ContextCompat.getColor(activity, R.color.general_lyric_player_b), spans[1].getForegroundColor());

        ((ViewGroup) root.getChildAt(2)).getChildAt(1).performClick();
        // The click above goes to the second child of the root's third child and yields player 2;
        // this fourth child cancels and yields the dismissal.
        root.getChildAt(3).performClick();
        // The selection must reach the room before the dismissal.
        assertEquals(Arrays.asList("selected 2", "dismissed"), room.heard);
    }
}
