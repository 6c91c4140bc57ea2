/*
 * Connects a SingSongDetailActivity to its inflated layout. The constructor finds each required
 * view by id, casts it to the type its activity field declares, and gives five views debounced
 * click listeners that call the activity's handlers. Four of those views also fill an activity
 * field, while the singer-name container is kept only in this binding. unbind nulls every field it
 * set, removes the five listeners, and throws if it is called again.
 */
package com.lorrenia.quasato.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.lorrenia.common.view.TranslucentTopBar;
import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.common.view.tag.MultiTagTextView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.user.view.UserNameView;
import com.lorrenia.quasato.view.CompatCollapsingToolbarLayout;
import com.lorrenia.quasato.view.PlayStatusBar;

public class SingSongDetailActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. unbind uses its null state to reject a repeated call.
     */
    private SingSongDetailActivity target;

    /**
     * These five fields hold the clickable views so that unbind can remove their listeners. Unlike
     * the activity fields, they are private to this binding.
     */
    private View singView;

    private View playStatusBarView;

    private View backView;

    private View searchView;

    private View singerNameView;

    /**
     * Searches from the window's decor view, so the activity's layout must already be attached, or
     * the first required lookup throws IllegalStateException.
     */
    public SingSongDetailActivity_ViewBinding(SingSongDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SingSongDetailActivity_ViewBinding(final SingSongDetailActivity target, View source) {
        this.target = target;

        View view;
        // Each findRequiredViewAsType both locates and type-checks. A layout that puts a different
        // class at one of these ids fails here, and the quoted field name appears in the exception
        // message.
        target.mAblHeader = Utils.findRequiredViewAsType(source, R.id.abl_activity_sing_song_detail_new, "field 'mAblHeader'", AppBarLayout.class);
        target.mCtlToolBar = Utils.findRequiredViewAsType(source, R.id.ctl_activity_sing_song_detail_new, "field 'mCtlToolBar'", CompatCollapsingToolbarLayout.class);
        target.mTtbTopBar = Utils.findRequiredViewAsType(source, R.id.ttb_activity_sing_song_detail_new, "field 'mTtbTopBar'", TranslucentTopBar.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.atv_title_activity_sing_song_detail_new, "field 'mTvTitle'", TextView.class);
        target.mTvTitleOnCover = Utils.findRequiredViewAsType(source, R.id.atv_title_oncover_activity_sing_song_detail_new, "field 'mTvTitleOnCover'", TextView.class);
        target.mTagContainerView = Utils.findRequiredViewAsType(source, R.id.tcv_sing_tags, "field 'mTagContainerView'", MultiTagTextView.class);
        target.mTvSinger = Utils.findRequiredViewAsType(source, R.id.tv_singer_name_oncover_activity_sing_song_detail_new, "field 'mTvSinger'", TextView.class);
        target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover_activity_sing_song_detail_new, "field 'mIvCover'", ImageView.class);
        target.mIvCoverBg = Utils.findRequiredViewAsType(source, R.id.iv_cover_bg_activity_sing_song_detail_new, "field 'mIvCoverBg'", ImageView.class);
        target.mTvSingNum = Utils.findRequiredViewAsType(source, R.id.tv_sing_num_activity_sing_song_detail_new, "field 'mTvSingNum'", TextView.class);
        target.mIvUploaer = Utils.findRequiredViewAsType(source, R.id.iv_uploader_activity_sing_song_detail_new, "field 'mIvUploaer'", ImageView.class);
        target.mTvUploaer = Utils.findRequiredViewAsType(source, R.id.tv_uploader_activity_sing_song_detail_new, "field 'mTvUploaer'", TextView.class);
        target.mTlTab = Utils.findRequiredViewAsType(source, R.id.tl_tab_activity_sing_song_detail_new, "field 'mTlTab'", SlidingTabLayout.class);
        target.mVpSong = Utils.findRequiredViewAsType(source, R.id.vp_activity_sing_song_detail_new, "field 'mVpSong'", ViewPager.class);
        target.mTvOrginalSong = Utils.findRequiredViewAsType(source, R.id.tv_original_song_card_activity_sing_song_detail_new, "field 'mTvOrginalSong'", TextView.class);
        target.mRlDailyIsTop = Utils.findRequiredViewAsType(source, R.id.rl_daily_is_top, "field 'mRlDailyIsTop'", RelativeLayout.class);
        // The sing control is fetched once as an untyped View so that the same object can be cast
        // into mTvDetailNew and wired to sing().
        view = Utils.findRequiredView(source, R.id.tv_sing_activity_sing_song_detail_new, "field 'mTvDetailNew' and method 'sing'");
        target.mTvDetailNew = Utils.castView(view, R.id.tv_sing_activity_sing_song_detail_new, "field 'mTvDetailNew'", TextView.class);
        singView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sing();
            }
        });
        target.mIvRankAvatar = Utils.findRequiredViewAsType(source, R.id.iv_rank_user_avatar, "field 'mIvRankAvatar'", BadgeAvatarView.class);
        target.mTxtSingUserName = Utils.findRequiredViewAsType(source, R.id.txt_sing_user_name, "field 'mTxtSingUserName'", UserNameView.class);
        target.mTxtSingRankDesc = Utils.findRequiredViewAsType(source, R.id.txt_sing_rank_desc, "field 'mTxtSingRankDesc'", TextView.class);
        // These start-button references are plain Views with no cast, so any widget class at the
        // id is accepted. This binding attaches no click handler to them.
        target.mBtSingStart = Utils.findRequiredView(source, R.id.bt_sing_start, "field 'mBtSingStart'");
        target.mTvSingStart = Utils.findRequiredViewAsType(source, R.id.tv_sing_start, "field 'mTvSingStart'", TextView.class);
        target.mBtSingSongStart = Utils.findRequiredView(source, R.id.bt_sing_activity_sing_song_detail, "field 'mBtSingSongStart'");
        target.mBtSingSongStartBottom = Utils.findRequiredView(source, R.id.bt_sing_activity_sing_song_detail_bottom, "field 'mBtSingSongStartBottom'");
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.cl_container_sing_song_detail, "field 'mContainer'", CoordinatorLayout.class);
        // Back and search follow the same fetch, cast, store and listen sequence: the ImageView
        // field and the handler share one lookup.
        view = Utils.findRequiredView(source, R.id.iv_back_activity_sing_song_detail_new, "field 'mBack' and method 'back'");
        target.mBack = Utils.castView(view, R.id.iv_back_activity_sing_song_detail_new, "field 'mBack'", ImageView.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        // The play status bar is cast to PlayStatusBar, and a tap on it calls openPlayList through
        // the debounced listener, which drops a repeat tap that arrives before the posted
        // re-enable has run.
        view = Utils.findRequiredView(source, R.id.play_status_bar, "field 'playStatusBar' and method 'openPlayList'");
        target.playStatusBar = Utils.castView(view, R.id.play_status_bar, "field 'playStatusBar'", PlayStatusBar.class);
        playStatusBarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openPlayList();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_search_activity_sing_song_detail_new, "field 'mSearch' and method 'search'");
        target.mSearch = Utils.castView(view, R.id.iv_search_activity_sing_song_detail_new, "field 'mSearch'", ImageView.class);
        searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.search();
            }
        });
        // The cast requires a LinearLayout at this id. Changing the container type in the layout
        // means changing the field type too, or binding fails.
        target.flSongLiveState = Utils.findRequiredViewAsType(source, R.id.fl_song_live_state, "field 'flSongLiveState'", LinearLayout.class);
        target.rvSongLivePeople = Utils.findRequiredViewAsType(source, R.id.rv_song_live_people, "field 'rvSongLivePeople'", RecyclerView.class);
        target.songLiveStateLine = Utils.findRequiredView(source, R.id.song_live_state_line, "field 'songLiveStateLine'");
        target.vDailyIsTopShadow = Utils.findRequiredView(source, R.id.v_daily_is_top_shadow, "field 'vDailyIsTopShadow'");
        target.flSingCourse = Utils.findRequiredViewAsType(source, R.id.fl_sing_course, "field 'flSingCourse'", RelativeLayout.class);
        target.singCourseLine = Utils.findRequiredView(source, R.id.sing_course_line, "field 'singCourseLine'");
        target.mSingCourseAvatar = Utils.findRequiredViewAsType(source, R.id.iv_sing_course_user_avatar, "field 'mSingCourseAvatar'", AvatarView.class);
        target.mTvSingCourseTitle = Utils.findRequiredViewAsType(source, R.id.tv_sing_course_title, "field 'mTvSingCourseTitle'", TextView.class);
        target.mTvSingCourseContent = Utils.findRequiredViewAsType(source, R.id.tv_sing_course_content, "field 'mTvSingCourseContent'", TextView.class);
        target.mTvSingCourseViewers = Utils.findRequiredViewAsType(source, R.id.tv_sing_course_viewers, "field 'mTvSingCourseViewers'", TextView.class);
        target.mIvFree = Utils.findRequiredViewAsType(source, R.id.iv_free, "field 'mIvFree'", ImageView.class);
        // The singer-name row has a handler but no activity field, so only this binding holds the
        // reference that unbind needs.
        view = Utils.findRequiredView(source, R.id.ll_singer_name_oncover_activity_sing_song_detail_new, "method 'searchWithSinger'");
        singerNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.searchWithSinger();
            }
        });
    }

    /**
     * Clears what the constructor set, in two passes: first the activity's view fields, then the
     * click listeners. Removing the listeners releases the anonymous listener objects that capture
     * the activity.
     */
    @Override
    public void unbind() {
        SingSongDetailActivity target = this.target;
        // Calling unbind twice throws here, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before anything else marks the binding as spent even if a later step
        // throws.
        this.target = null;

        target.mAblHeader = null;
        target.mCtlToolBar = null;
        target.mTtbTopBar = null;
        target.mTvTitle = null;
        target.mTvTitleOnCover = null;
        target.mTagContainerView = null;
        target.mTvSinger = null;
        target.mIvCover = null;
        target.mIvCoverBg = null;
        target.mTvSingNum = null;
        target.mIvUploaer = null;
        target.mTvUploaer = null;
        target.mTlTab = null;
        target.mVpSong = null;
        target.mTvOrginalSong = null;
        target.mRlDailyIsTop = null;
        target.mTvDetailNew = null;
        target.mIvRankAvatar = null;
        target.mTxtSingUserName = null;
        target.mTxtSingRankDesc = null;
        target.mBtSingStart = null;
        target.mTvSingStart = null;
        target.mBtSingSongStart = null;
        target.mBtSingSongStartBottom = null;
        target.mContainer = null;
        target.mBack = null;
        target.playStatusBar = null;
        target.mSearch = null;
        target.flSongLiveState = null;
        target.rvSongLivePeople = null;
        target.songLiveStateLine = null;
        target.vDailyIsTopShadow = null;
        target.flSingCourse = null;
        target.singCourseLine = null;
        target.mSingCourseAvatar = null;
        target.mTvSingCourseTitle = null;
        target.mTvSingCourseContent = null;
        target.mTvSingCourseViewers = null;
        target.mIvFree = null;

        // Removing each listener stops further taps from reaching the activity. The field is
        // nulled right after, so this binding no longer keeps the view reachable.
        singView.setOnClickListener(null);
        singView = null;
        backView.setOnClickListener(null);
        backView = null;
        playStatusBarView.setOnClickListener(null);
        playStatusBarView = null;
        searchView.setOnClickListener(null);
        searchView = null;
        singerNameView.setOnClickListener(null);
        singerNameView = null;
    }
}
