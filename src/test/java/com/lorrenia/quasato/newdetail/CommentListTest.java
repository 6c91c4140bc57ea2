/*
 * Opens the comment list activity for post 3 as user 1001. It checks that the server's comments
 * become two adapter items, newest first, with their ids, text and author, and that the first row
 * shows that text. The like test taps the first row's like button and polls the server's kept
 * likes for one by 1001 on c2. It then checks that the item is marked liked with one like. Both
 * tests share the helper that opens the page and waits.
 */
package com.lorrenia.quasato.newdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.newdetail.model.UniComment;
import com.quavarex.lego.LegoAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** Another version's comment list of a post (`newdetail/fragment/CommentListFragment`, `/comment/comments`, `/comment/like`). */
@RunWith(RobolectricTestRunner.class)
public class CommentListTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    /** Opens the comments of post 3 (1002's recording r3) and waits for the server's comments. */
    private static RecyclerView openComments() {
        StartRunner.signIn("mira@example.com", "evening1"); // 1001
        // sm_id names the post and user_id names its poster. The activity reads both from the
        // intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtra("sm_id", "3").putExtra("user_id", "1002");
        CommentListActivity page = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.content_lyt);
        // This waits only for the first answer, polling in 200 ms steps for up to 10 seconds.
        for (int waited = 0; list.getAdapter().getItemCount() == 0 && waited < 10_000; waited += 200) {
            StartRunner.settle(200);
        }
        StartRunner.settle(1_500); // the page asks twice (on its view, and when it shows): both answers are in
        return list;
    }

    @Test
    public void itListsTheServersCommentsNewestFirst() {
        RecyclerView list = openComments();

        LegoAdapter adapter = (LegoAdapter) list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        UniComment newest = (UniComment) adapter.getItems().get(0);
        assertEquals("c2", newest.getCommentId());
        assertEquals("Love the ending", newest.getComment());
        assertEquals("1003", newest.getCommentUser().userID);
        assertEquals("c1", ((UniComment) adapter.getItems().get(1)).getCommentId());
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this also needs the first row bound.
        TextView shown = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_comment_content);
        assertEquals("Love the ending", shown.getText().toString());
    }

    @Test
    public void aLikedCommentIsKeptByTheServer() {
        RecyclerView list = openComments();

        // The first row is c2, the newest comment.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_comment_like).performClick();
        boolean kept = false;
        for (int waited = 0; !kept && waited < 10_000; waited += 200) {
            StartRunner.settle(200);
            // Each pass re-reads the whole likes array. Because the result is OR-ed into kept, it
            // stays true once any entry matches.
            for (JsonElement like : StartRunner.server().data().getAsJsonArray("likes")) {
                JsonObject l = like.getAsJsonObject();
                kept |= "c2".equals(l.get("target").getAsString()) && "1001".equals(l.get("user_id").getAsString());
            }
        }
        assertTrue("the server keeps 1001's like of c2", kept);
        UniComment liked = (UniComment) ((LegoAdapter) list.getAdapter()).getItems().get(0);
        assertTrue(liked.isLiked());
        // A count of exactly one shows that this like is the comment's only one.
        assertEquals(1, liked.getNumLikes());
    }
}
