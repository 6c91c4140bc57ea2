/*
 * Keeps two fragments built once in the constructor, the wait list at position 0 and the audience
 * at position 1, both given the same listener. getItem hands back these instances, and only the
 * page on screen is resumed.
 */
package com.lorrenia.livelib.room.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.room.fragment.LiveVideoCallAudienceFragment;
import com.lorrenia.livelib.room.fragment.LiveVideoCallWaitFragment;
import com.lorrenia.livelib.room.fragment.VideoCallUserListener;
import com.lorrenia.quasato.live.model.LiveModel;

/**
 * The host's video call panel: the wait list (the users who asked to join, accepted from there)
 * and the room's audience (asked to join from there), both on the live that LiveManager holds.
 */
public class LiveVideoCallPagerAdapter extends FragmentPagerAdapter {

    /**
     * Ordered as the pages: index 0 titles the wait list, index 1 the audience, and the array's
     * length is the page count.
     */
    private static final int[] TITLES = {R.string.live_videocall_waitlist, R.string.live_videocall_audience};

    private final LiveVideoCallWaitFragment waitFragment;
    private final LiveVideoCallAudienceFragment audienceFragment;

    public LiveVideoCallPagerAdapter(FragmentManager fm, LiveModel live, VideoCallUserListener listener, int userNum) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        waitFragment = LiveVideoCallWaitFragment.newInstance("waitlist", userNum);
        waitFragment.setListener(listener);
        audienceFragment = LiveVideoCallAudienceFragment.newInstance("audiencelist", 2);
        audienceFragment.setListener(listener);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 returns the audience fragment.
        return position == 0 ? waitFragment : audienceFragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: with 3 waiting users, the first title reads the wait-list string followed by
        // "(3)"; with none, it is the plain title.
        if (position == 0 && waitFragment.getUserCount() > 0) {
            return ResourceUtils.getString(TITLES[0]) + "(" + waitFragment.getUserCount() + ")";
        }
        return ResourceUtils.getString(TITLES[position]);
    }
}
