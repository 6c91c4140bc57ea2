/*
 * Plays a VIP song as a signed-in user with the VIP song's ad option on. It then drains the
 * application's started activities until one points at the VIP recharge page and the dialog tagged
 * with VipSongAdDialog's simple name has left the fragment manager. It also checks that the
 * dialog's page logger is the very LogSource passed to playSong.
 */
package com.lorrenia.quasato.rewardad;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.songcache.SongPlayHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * A VIP song sung by a user who is not VIP, with the VIP song's ad offered: its window opens, finds no rewarded ad
 * (none is ever loaded here), so it closes and the VIP page opens instead.
 */
@RunWith(RobolectricTestRunner.class)
public class VipSongAdTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void withNoAdTheVipSongsWindowOpensTheVipPage() {
        StartRunner.signIn("mira@example.com", "evening1");
        // Turns on the option under which a VIP song offers its ad window.
        AppPreferences.INSTANCE.setSupportPlayAdVipSong(true);
        SMMediaBean song = new SMMediaBean();
        song.setSongId("101").setSongName("Evening Song");
        // Only the song's is_vip field marks it as VIP. Id and name are set through the chained
        // setters above.
        song.song.is_vip = true;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Source and page names are both "sing_tab". The assertion below compares this instance by
        // identity, not by its names.
        LogSource singTab = new LogSource() {
            @Override
            public String getSourceName() {
                return "sing_tab";
            }

            @Override
            public String getPageName() {
                return "sing_tab";
            }
        };

        SongPlayHelper.playSong(host, song, singTab);
        // A one-element array lets the lambda set a flag that survives each pass.
        boolean[] vipPage = {false};
        StartRunner.settleUntil(() -> {
            // Each pass drains every started intent, not only the next one, since the VIP page
            // need not come first. A match is either a component name with
            // VipTrialRechargeActivity or data containing vip/recharge; String.valueOf turns a
            // null component or data into "null" instead of throwing. The |= keeps a match found
            // on an earlier pass.
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                vipPage[0] |= String.valueOf(started.getComponent()).contains("VipTrialRechargeActivity")
                        || String.valueOf(started.getDataString()).contains("vip/recharge");
            }
            // Both must hold: the VIP page was started, and the dialog fragment is gone from the
            // manager.
            return vipPage[0] && host.getSupportFragmentManager().findFragmentByTag(VipSongAdDialog.class.getSimpleName()) == null;
        });

        // the window was shown for this song's page
        assertSame(singTab, VipSongAdDialog.Companion.getPageLogger());

        assertNull(host.getSupportFragmentManager().findFragmentByTag(VipSongAdDialog.class.getSimpleName()));
        assertTrue(vipPage[0]);
    }
}
