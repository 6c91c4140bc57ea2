package com.lorrenia.quasato.detail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.activity.MainActivity;
import com.lorrenia.quasato.player.PlayerController;
import com.lorrenia.quasato.player.QuasaToPlayerService;
import com.lorrenia.quasato.player.playlist.PlayDataManager;
import com.lorrenia.quasato.trend.subpage.TrendPagerAdapter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A post's page, opened from its row in the feed: a picture post shows its picture, text and comments. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Before
    public void signIn() throws Exception {
        StartRunner.startProviders();
        StartRunner.serve(QuasaToPlayerService.class);
        // what earlier tests played stops and leaves the queue: the feed's floating player would turn its cover meanwhile
        if (PlayerController.getInstance().getPlayer() != null) PlayerController.getInstance().getPlayer().stop();
        PlayDataManager.INSTANCE.clear();
        StartRunner.signIn("mira@example.com", "evening1");
    }

    private static List<String> texts(View view, List<String> shown) {
        if (view.isShown() && view instanceof TextView) shown.add(((TextView) view).getText().toString());
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), shown);
        }
        return shown;
    }

    /** Opens 1002's picture post t5 ("Stage lights"), the Following tab's newest row. */
    private static ContentActivity openFromFeed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartRunner.settle(1_500);
        ViewPager pager = main.findViewById(R.id.sing_view_pager);
        RecyclerView rows = ((TrendPagerAdapter) pager.getAdapter()).getCachedFragment(0).getView().findViewById(R.id.trend_recycler);
        View row = null;
        for (int i = 0; i < rows.getChildCount() && row == null; i++) {
            if (texts(rows.getChildAt(i), new ArrayList<>()).contains("Tomas Reyes")) row = rows.getChildAt(i);
        }
        row.performClick();
        StartRunner.settle(500);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class, opened).setup().get();
        StartRunner.settle(2_000);
        return page;
    }

    @Test
    public void aPicturePostOpensItsPageWithItsTextAndAKeptComment() {
        ContentActivity page = openFromFeed();
        List<String> shown = texts(page.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Stage lights"));

        page.findViewById(R.id.lyt_comment).performClick();
        StartRunner.settle(800);
        DialogFragment input = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("CommentInputFragment");
        View root = input.getDialog() != null ? input.getDialog().getWindow().getDecorView() : input.getView();
        ((TextView) root.findViewById(R.id.edt_comment_input)).setText("Bright and warm");
        root.findViewById(R.id.txt_comment_send).performClick();
        StartRunner.settle(1_000);

        ContentActivity again = Robolectric.buildActivity(ContentActivity.class, page.getIntent()).setup().get();
        StartRunner.settle(2_000);
        List<String> reread = texts(again.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(reread.toString(), reread.contains("Bright and warm") && reread.contains("Comments 1"));
    }
}
