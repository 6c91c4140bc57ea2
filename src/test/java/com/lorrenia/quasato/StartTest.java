package com.lorrenia.quasato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrenia.quasato.activity.MainActivity;
import com.lorrenia.quasato.activity.SplashActivity;
import com.lorrenia.quasato.trend.subpage.TrendPagerAdapter;
import com.lorrenia.quasato.trend.subpage.billboard.TrendBillboardFragment;
import com.lorrenia.quasato.user.UserManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The program's start as the host runs it (StartRunner.boot): the manifest's Application, its
 * launcher and the page that the splash opens, against the server stand-in's data, from a server
 * that refuses sign-in: the signed-out main page and the switch between its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A server with the data less its accounts: it signs nobody in. */
    @BeforeClass
    public static void startRefusingServer() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
                new File("stubs/localserver/data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        data.remove("accounts");
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        StartRunner.startServer(file);
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    /** The app keeps its session in UserPreferences, which outlives a test: each test starts signed out. */
    @Before
    public void signOut() {
        UserManager.logout();
    }

    @Test
    public void splashOpensTheMainPageWithTheServersTabs() throws Exception {
        List<Activity> screens = StartRunner.boot(folder.getRoot());

        assertEquals(SplashActivity.class, screens.get(0).getClass());
        Activity main = screens.get(screens.size() - 1);
        assertEquals(MainActivity.class, main.getClass());
        assertFalse(UserManager.isLoggedIn());

        // The feed's tabs are the server's tab config (stubs/localserver/data.json), not the
        // app's built-in defaults.
        SlidingTabLayout tabs = main.findViewById(R.id.sing_tab_layout);
        assertEquals(4, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
        assertEquals("Following", tabs.getTitleView(0).getText().toString());
        assertEquals("Charts", tabs.getTitleView(2).getText().toString());
    }

    @Test
    public void choosingATabShowsItsPage() throws Exception {
        List<Activity> screens = StartRunner.boot(folder.getRoot());
        Activity main = screens.get(screens.size() - 1);
        SlidingTabLayout tabs = main.findViewById(R.id.sing_tab_layout);
        ViewPager pager = main.findViewById(R.id.sing_view_pager);

        ((View) tabs.getTitleView(2).getParent()).performClick();
        StartRunner.settle(500);

        assertEquals(2, pager.getCurrentItem());
        // The server's "Charts" tab has the billboard's id: its page is the billboard, now shown.
        Fragment charts = ((TrendPagerAdapter) pager.getAdapter()).getCachedFragment(2);
        assertTrue(charts instanceof TrendBillboardFragment);
        assertTrue(charts.getUserVisibleHint());
        assertEquals(2, tabs.getCurrentTab());
    }
}
