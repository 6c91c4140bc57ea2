package com.lorrenia.quasato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lorrenia.quasato.activity.SplashActivity;
import com.lorrenia.voicex.activity.MainTabActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/**
 * The program's start as the host runs it (StartRunner.boot): the manifest's Application, its
 * launcher and the page that the splash opens, against the server stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void splashOpensTheMainTabsWithTheServersData() throws Exception {
        List<Activity> screens = StartRunner.boot(folder.getRoot());

        assertEquals(SplashActivity.class, screens.get(0).getClass());
        Activity main = screens.get(screens.size() - 1);
        assertEquals(MainTabActivity.class, main.getClass());

        // The messages tab counts the signed-in user's unread messages: two likes and a comment.
        TextView badge = main.findViewById(R.id.message_new_num_tv);
        assertEquals("3", badge.getText().toString());

        TabLayout tabs = main.findViewById(R.id.main_tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        StartRunner.settle(2_000);
        TextView name = main.findViewById(R.id.tv_user_name);
        assertEquals("Mira Stone", name.getText().toString());
        assertTrue(main.findViewById(R.id.ptl_fans).isShown());
    }
}
