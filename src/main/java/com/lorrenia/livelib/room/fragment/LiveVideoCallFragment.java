/*
 * Runs the video-call panel of a live room: the publisher gets a tab pager of user lists, and
 * everyone else gets a wait-list child fragment and a join or quit button. It acts as the
 * VideoCallUserListener for those child lists, updating the wait-list count and the join button.
 * It passes selections, list changes and join or quit taps on to the VideoCallActionListener. The
 * panel removes itself from the activity's fragment manager when layout_videocall or the join
 * button is tapped, or when a matching LiveLabel arrives on RxBus. The host must call setListener
 * before join taps do anything.
 */
package com.lorrenia.livelib.room.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.framework.App;
import com.lorrenia.framework.fragment.BaseFragment2;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.config.AppConfig;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.event.LiveLabel;
import com.lorrenia.livelib.room.adapter.LiveVideoCallPagerAdapter;
import com.lorrenia.livelib.room.pk.RandomPkManager;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.LiveConnectUserModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveVideoCallFragment extends BaseFragment2
        implements View.OnClickListener, VideoCallUserListener {
    @BindView(R.id.layout_videocall)
    View mLayoutVideocall;
    @BindView(R.id.layout_users)
    View mLayoutUsers;
    @BindView(R.id.layout_videocall_user)
    View mLayoutVideocallUser;
    @BindView(R.id.live_tab_layout)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.live_view_pager)
    ViewPager mViewPager;
    @BindView(R.id.layout_videocall_audience)
    View mLayoutVideocallAudience;
    @BindView(R.id.txt_join)
    TextView mTxtJoin;
    @BindView(R.id.layout_videocall_audience_content)
    View mLayoutVideocallAudienceContent;
    @BindView(R.id.txt_waitlist_count)
    TextView mTxtWaitlistCount;

    private VideoCallActionListener listener;
    private LiveVideoCallWaitFragment waitFragment;
    private LiveVideoCallPagerAdapter pagerAdapter;
    /**
     * Log tag for the debug output in onUserSelected.
     */
    private String tag = LiveVideoCallFragment.class.getSimpleName();
    /**
     * Chooses the join button's text and color, and whether a tap calls onQuit or onJoin.
     */
    private boolean joined = false;
    /**
     * Read from the arguments in onCreate and passed to the pager adapter or the wait fragment.
     */
    private int userNum = 0;

    public static LiveVideoCallFragment newInstance(int num) {
        LiveVideoCallFragment fragment = new LiveVideoCallFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE_USER_NUM", num);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments from newInstance: null arguments throw here, and a missing key reads
        // as 0.
        userNum = getArguments().getInt("TYPE_USER_NUM");
    }

    @Override
    public void onDestroy() {
        // Cleared so calls that come after destruction reach no host.
        listener = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_room_videocall_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        initLayout();
        subscribeEvents();
    }

    private void initLayout() {
        mLayoutVideocall.setOnClickListener(this);
        mTxtJoin.setOnClickListener(this);
        // The branch is decided once, at view creation; a later change of role does not rebuild
        // the layout.
        if (LiveManager.INSTANCE.isPublisher()) {
            mLayoutVideocallUser.setVisibility(View.VISIBLE);
            mLayoutVideocallAudience.setVisibility(View.GONE);
            // The pager adapter and the audience wait list below both use the child fragment
            // manager.
            pagerAdapter = new LiveVideoCallPagerAdapter(getChildFragmentManager(), LiveManager.INSTANCE.getLiveModel(), this, userNum);
            mViewPager.setAdapter(pagerAdapter);
            mTabLayout.setViewPager(mViewPager);
        } else {
            mLayoutVideocallUser.setVisibility(View.GONE);
            mLayoutVideocallAudience.setVisibility(View.VISIBLE);
            // The wait list is created on each view creation and tagged with its class name in the
            // child fragment manager.
            waitFragment = LiveVideoCallWaitFragment.newInstance("waitlist", userNum);
            waitFragment.setListener(this);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.alpha_fade_in, R.anim.alpha_fade_out);
            if (waitFragment.isAdded()) {
                transaction.show(waitFragment);
            } else {
                transaction.add(R.id.layout_videocall_audience_content, waitFragment,
                        LiveVideoCallWaitFragment.class.getName());
            }
            // commitAllowingStateLoss does not throw if the state was already saved, but the add
            // can then be lost on restore.
            transaction.commitAllowingStateLoss();
            // Only the audience branch sets the join text; for the publisher it keeps the layout's
            // text.
            updateJoinButton();
        }

        boolean visible = LiveManager.INSTANCE.isInCall();
        // isInCall() true hides the join button and false shows it; see setJoinButtonVisible.
        setJoinButtonVisible(visible);
    }

    private void subscribeEvents() {
        // Events are handled on the main thread because handleEvent touches fragments; the
        // disposable is handed to addDisposable.
        addDisposable(RxBus.getInstance().toObservable(LiveLabel.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<LiveLabel>) liveLabel -> handleEvent(liveLabel)));
    }

    /**
     * With a title, the panel closes only when the title equals this class's simple name; with no
     * title, it closes unless the subtitle equals it. For example, an empty title with subtitle
     * "Other" closes it, while subtitle "LiveVideoCallFragment" keeps it.
     */
    private void handleEvent(LiveLabel liveLabel) throws Exception {
        if (!TextUtils.isEmpty(liveLabel.title)) {
            if (TextUtils.equals(liveLabel.title, LiveVideoCallFragment.class.getSimpleName())) {
                dismissFragment();
            }
        } else {
            if (!TextUtils.equals(liveLabel.subtitle, LiveVideoCallFragment.class.getSimpleName())) {
                dismissFragment();
            }
        }
    }

    private void updateWaitlistCount(int count) {
        if (mTxtWaitlistCount != null) {
            mTxtWaitlistCount.setAllCaps(true);
            // For 3 users the text is the wait-list string followed by "(3)"; 0 or fewer shows the
            // string alone.
            if (count > 0) {
                String txt = ResourceUtils.getString(R.string.live_videocall_waitlist) + "(" + count + ")";
                mTxtWaitlistCount.setText(txt);
            } else {
                mTxtWaitlistCount.setText(ResourceUtils.getString(R.string.live_videocall_waitlist));
            }
        }
    }

    /**
     * Returns 0 for the publisher, whose layout has no wait fragment.
     */
    public int getWaitlistCount() {
        if (waitFragment != null) {
            return waitFragment.getUserCount();
        }

        return 0;
    }

    /**
     * Only stores the flag; the button text changes on the next updateJoinButton, which
     * onJoinStateChanged calls.
     */
    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public void setJoinButtonVisible(boolean visible) {
        if (mTxtJoin != null) {
            // The flag is inverted: true hides the join text and false shows it.
            if (visible) {
                mTxtJoin.setVisibility(View.GONE);
            } else {
                mTxtJoin.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setListener(VideoCallActionListener listener) {
        this.listener = listener;
    }

    private void updateJoinButton() {
        if (joined) {
            mTxtJoin.setText(R.string.live_videocall_quit);
            mTxtJoin.setTextColor(ResourceUtils.getColor(R.color.chat_voice_info_bg_color));
        } else {
            mTxtJoin.setText(R.string.live_videocall_join);
            mTxtJoin.setTextColor(ResourceUtils.getColor(R.color.common_base_color));
        }
    }

    public void dismissFragment() {
        // Does nothing when there is no live activity or this fragment is not added.
        if (getActivity() != null && ActivityHelper.isActivityAlive(getActivity()) &&
                isAdded()) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                // The removal goes through the activity's fragment manager, so it takes effect
                // only if the panel was added there.
                ft.remove(this);
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_videocall) {
            dismissFragment();
        } else if (id == R.id.txt_join) {
            // Without a listener the join text does nothing, and the panel does not close either.
            if (listener != null) {
                // The remove is only committed here and runs later, so the tracking and listener
                // calls below still see the fragment attached.
                dismissFragment();
                // Tracking uses the joined value from before the listener can change it.
                trackJoinEvent(joined);
                if (joined) {
                    listener.onQuit();
                } else {
                    listener.onJoin();
                }
            }
        }
    }

    private void trackJoinEvent(boolean joined) {
        Map<String, Object> params = new HashMap<>();
        params.put("network", NetworkUtil.getNetworkType(App.INSTANCE));
        params.put("live_id", LiveManager.INSTANCE.getLiveId());
        params.put("broadcaster_id", LiveManager.INSTANCE.getBroadcasterId());
        params.put("user_id", UserManager.INSTANCE.getCurrentUserId());

        // true (already joined, so the tap quits) records "quit_connect" and false records
        // "join_connect".
        String action = joined ? "quit_connect" : "join_connect";
        EventLogger.getInstance().record("live_room", action, null, params);
    }

    @Override
    public void onUserSelected(LiveConnectUserModel user, int type) {
        if (AppConfig.INSTANCE.isDebugMode()) {
            Logger.info(tag, "dataType=" + type + "; userInfo=" + JsonUtils.toJson(user));
        }

        // A running random PK match is cancelled before the selection is passed on.
        if (RandomPkManager.INSTANCE.isMatching()) {
            RandomPkManager.INSTANCE.cancelRandomPkSilently();
        }

        if (listener != null) {
            listener.onUserClicked(user, type);
        }
    }

    @Override
    public void onUsersUpdated(List<LiveConnectUserModel> users) {
        // A null list counts as 0 users.
        updateWaitlistCount(users != null ? users.size() : 0);
        if (listener != null) {
            listener.onUsersChanged(users);
        }

        // Re-attaching the pager makes the tab layout rebuild its tabs from the adapter's titles;
        // only the publisher's pager has an adapter.
        if (mTabLayout != null && mViewPager != null && mViewPager.getAdapter() != null) {
            mTabLayout.setViewPager(mViewPager);
        }
    }

    @Override
    public void onJoinStateChanged(boolean joined) {
        this.joined = joined;
        updateJoinButton();
    }

    /**
     * Callbacks the host gets from the panel; onJoin and onQuit come right after the panel
     * schedules its own removal.
     */
    public interface VideoCallActionListener {
        void onUserClicked(LiveConnectUserModel user, int type);

        void onUsersChanged(List<LiveConnectUserModel> users);

        void onJoin();

        void onQuit();
    }
}
