/*
 * Shows one song's detail screen. It reads the song id, name and origin flags from the launching
 * intent, builds a SongPartyPresenter with this activity as its view, and sets up a tab pager from
 * SongDetailPagerAdapter. The presenter reports back through the LivePartyView callbacks:
 * showSong, showRankDetail, showParties, showJoinResult and the others fill the collapsible
 * header, the rank row, the live-room strip and the bottom bar. The header height is rebuilt from
 * two flags, live parties and teaching recording, and the app bar offset drives the top bar's
 * fade, its icon colours and which sing button is usable. RxBus events switch tabs or mark the
 * song unlocked. The presenter is started in onStart and stopped in onStop, which also cancels the
 * live-room rotation timer.
 */
package com.lorrenia.quasato.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.lorrenia.common.view.TranslucentTopBar;
import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.common.view.tag.MultiTagTextView;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.StatusBarUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.recorderinterfacelib.RecorderFacade;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.bean.RankDetail;
import com.lorrenia.quasato.bean.SingSongDetailInnerJumpEvent;
import com.lorrenia.quasato.common.hivelog.ChartIntentParser;
import com.lorrenia.quasato.event.LikeEvent;
import com.lorrenia.quasato.event.TitleEvent;
import com.lorrenia.quasato.fragment.OnFragmentInteractionListener;
import com.lorrenia.quasato.fragment.SongDetailCollabFragment;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform;
import com.lorrenia.quasato.player.PlayerConfig;
import com.lorrenia.quasato.player.PlayerFacade;
import com.lorrenia.quasato.player.event.PlayRequestEvent;
import com.lorrenia.quasato.player.playlist.PlayDataManager;
import com.lorrenia.quasato.playmanager.PlayManagerActivity;
import com.lorrenia.quasato.presenter.SongPartyPresenter;
import com.lorrenia.quasato.settings.LivePartyContract;
import com.lorrenia.quasato.share.model.SoloJumpInfoModel;
import com.lorrenia.quasato.share.SoloJumpHelper;
import com.lorrenia.quasato.sing.bean.SongBean;
import com.lorrenia.quasato.songcache.CollabJoiner;
import com.lorrenia.quasato.songcache.PageNameProvider;
import com.lorrenia.quasato.adapter.SongDetailPagerAdapter;
import com.lorrenia.quasato.trend.adapter.LivePartyAdapter;
import com.lorrenia.quasato.trend.adapter3.TrendLiveRecommendAdapter;
import com.lorrenia.quasato.trend.bean.LivePartyItem;
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.BaseUserModel;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.user.view.UserNameView;
import com.lorrenia.quasato.util.NumberFormatter;
import com.lorrenia.quasato.util.ProfileNavigator;
import com.lorrenia.quasato.util.SongTagHelper;
import com.lorrenia.quasato.view.CompatCollapsingToolbarLayout;
import com.lorrenia.quasato.view.PlayStatusBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 歌曲详情页面
 */
public class SingSongDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AppBarLayout.OnOffsetChangedListener, LivePartyContract.LivePartyView,
        OnFragmentInteractionListener, PageNameProvider {

    /**
     * Views of the teaching-recording card, filled by bindCourseInfo and shown only while
     * hasTeachRecording is true.
     */
    @BindView(R.id.av_sing_course_avatar)
    AvatarView mSingCourseAvatar;

    @BindView(R.id.tv_sing_course_title)
    TextView mTvSingCourseTitle;

    @BindView(R.id.tv_sing_course_content)
    TextView mTvSingCourseContent;

    @BindView(R.id.tv_sing_course_viewers)
    TextView mTvSingCourseViewers;

    /**
     * Horizontal strip of live rooms, fed by showParties through liveAdapter.
     */
    @BindView(R.id.rv_song_live_people)
    RecyclerView rvSongLivePeople;

    /**
     * Course card container; it fades and slides in only when it changes from hidden to visible in
     * updateLayoutHeight.
     */
    @BindView(R.id.fl_song_course)
    RelativeLayout flSingCourse;

    /**
     * Live-room section and its divider are visible exactly when hasLiveParties is true.
     */
    @BindView(R.id.fl_song_live_state)
    LinearLayout flSongLiveState;

    @BindView(R.id.view_line_sing_course)
    View singCourseLine;

    @BindView(R.id.view_line_song_live_state)
    View songLiveStateLine;

    /**
     * Its bottom padding is set by updateBottomPadding and hideBottomBar so the content clears the
     * bottom bar.
     */
    @BindView(R.id.layout_container) CoordinatorLayout mContainer;
    @BindView(R.id.abl_header) AppBarLayout mAblHeader;
    /**
     * updateLayoutHeight sets its height, and onOffsetChanged uses its height minus its minimum
     * height as the collapse range.
     */
    @BindView(R.id.ctl_toolbar) CompatCollapsingToolbarLayout mCtlToolBar;
    @BindView(R.id.tl_tab) SlidingTabLayout mTlTab;
    /**
     * Tab positions are mirrored in RTL layouts, so code that needs a logical tab index converts
     * with 2 - position.
     */
    @BindView(R.id.vp_song) ViewPager mVpSong;
    @BindView(R.id.iv_cover) ImageView mIvCover;
    @BindView(R.id.iv_cover_bg) ImageView mIvCoverBg;
    @BindView(R.id.tv_title) TextView mTvTitle;
    @BindView(R.id.tv_singer) TextView mTvSinger;
    @BindView(R.id.tv_sing_num) TextView mTvSingNum;
    @BindView(R.id.iv_rank_avatar) BadgeAvatarView mIvRankAvatar;
    @BindView(R.id.txt_sing_user_name) UserNameView mTxtSingUserName;
    @BindView(R.id.txt_sing_rank_desc) TextView mTxtSingRankDesc;
    @BindView(R.id.iv_uploaer) ImageView mIvUploaer;
    @BindView(R.id.tv_uploaer) TextView mTvUploaer;
    @BindView(R.id.tv_orginal_song) TextView mTvOrginalSong;
    /**
     * Free badge, shown when the song's isUnlockVipSongPlayad flag is set.
     */
    @BindView(R.id.iv_free) ImageView mIvFree;
    @BindView(R.id.tv_title_on_cover) TextView mTvTitleOnCover;
    @BindView(R.id.multi_tag_view) MultiTagTextView mTagContainerView;

    /**
     * Its alpha follows the header's collapse fraction, 0 when expanded and 1 when fully
     * collapsed.
     */
    @BindView(R.id.ttb_top_bar) TranslucentTopBar mTtbTopBar;
    @BindView(R.id.bt_back) ImageView mBack;
    @BindView(R.id.iv_search) ImageView mSearch;

    /**
     * Bottom bar and its shadow, toggled together by updateBottomPadding and hideBottomBar.
     */
    @BindView(R.id.rl_daily_is_top) RelativeLayout mRlDailyIsTop;
    /**
     * Header sing button: its width comes from updateSingButtonWidth, and it is clickable only
     * while the header is under 90% collapsed. From that point the bottom copy is shown instead.
     */
    @BindView(R.id.bt_sing_song_start) View mBtSingSongStart;
    @BindView(R.id.bt_sing_song_start_bottom) View mBtSingSongStartBottom;
    /**
     * Its tag selects the click action: 1 means share the rank (top rank), 2 means sing; it has no
     * tag before showRankDetail runs.
     */
    @BindView(R.id.bt_sing_start) View mBtSingStart;
    @BindView(R.id.tv_sing_start) TextView mTvSingStart;
    @BindView(R.id.tv_detail_new) TextView mTvDetailNew;
    @BindView(R.id.v_daily_is_top_shadow) View vDailyIsTopShadow;
    @BindView(R.id.play_status_bar) PlayStatusBar playStatusBar;


    /**
     * Null until the presenter calls showSong, so handlers that read it check for null first.
     */
    public SongBean songBean;
    /**
     * Recording shown in the rank row; it stays empty unless showRankDetail receives a recording
     * detail, and it feeds the share deep link.
     */
    private String recordingId = "";
    private int rankPosition = 0;
    /**
     * URL of the last cover loaded into both cover views, kept so showSong skips reloading an
     * unchanged cover.
     */
    private String coverImage;
    /**
     * Created in onCreate only when an intent is present; every use checks it for null.
     */
    private LivePartyContract.LivePartyPresenter presenter;
    private SongDetailPagerAdapter pagerAdapter;

    // 从哪跳转过来
    private String fromSource;
    // 跳转过来的播放列表
    private String sourcePlayList;
    /**
     * When non-empty, getPageSource returns it instead of the base activity's source.
     */
    private String sourceName;
    /*跳转类型*/
    private int fromInt = 0;
    /*第一次被选中的页面*/
    private ArrayList<Integer> trackedPositions = new ArrayList<>();
    /**
     * Set by showParties and read by updateLayoutHeight to add or remove the live-room section.
     */
    private boolean hasLiveParties = false;
    /**
     * Becomes true in showSong when the song carries a teaching recording; it is never reset to
     * false.
     */
    private boolean hasTeachRecording = false; //是否有作业


    /**
     * Forwards to attachPresenter, whose body is empty, so the presenter field keeps the instance
     * built in onCreate.
     */
    @Override
    public void setPresenter(LivePartyContract.LivePartyPresenter presenter) {
        attachPresenter(presenter);
    }

    /**
     * Song id from the intent; it keys the pager adapter and the page-view log.
     */
    private String songId;
    private LivePartyAdapter liveAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing_song_detail_new);
        // Binding must follow setContentView and come before any use of the bound fields,
        // including mTvTitle inside the intent branch.
        ButterKnife.bind(this);
        QuasaToApplication.getAppComponent()
                .injectSingSongDetailActivity(this);
        Intent intent = getIntent();
        // The presenter, pager adapter and tab strip are set up only inside this branch.
        if (intent != null) {
            Logger.log("action=" + intent.getAction());
            Logger.log("isFromRoute=" + com.quavarex.router.IntentChecker.getInstance().isValid(intent));
            fromSource = intent.getStringExtra("from");
            fromInt = intent.getIntExtra("from_int", 0);
            // The chart-specific parse takes priority; the plain "source_play_list" extra is only
            // a fallback when that yields nothing.
            sourcePlayList = ChartIntentParser.parseSourcePlayList(intent);
            if (TextUtils.isEmpty(sourcePlayList)) {
                sourcePlayList = intent.getStringExtra(
                        "source_play_list");
            }
            sourceName = intent.getStringExtra("KEY_SOURCENAME");
            String songName = intent.getStringExtra("songName");
            // Shows the name passed in the intent at once, so the header has a title before
            // showSong replaces it.
            if (!TextUtils.isEmpty(songName)) {
                mTvTitle.setText(
                        songName);
            }
            songId = intent.getStringExtra("songId");
            Logger.log("songid=" + songId + " name" + songName);

            presenter = new SongPartyPresenter(songName, songId, this);

            pagerAdapter = new SongDetailPagerAdapter(getSupportFragmentManager(), songId);
            mVpSong.setAdapter(pagerAdapter);
            mTlTab.setViewPager(mVpSong);
            // Runs before the page-change listener is attached below, so this initial selection
            // does not reach onPageSelected.
            selectInitialPage();
            // With three tabs the limit is 2, which keeps every tab fragment alive while the user
            // switches tabs.
            mVpSong.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        }
        mAblHeader.addOnOffsetChangedListener(this);
        mVpSong.addOnPageChangeListener(this);

        updateSingButtonWidth();
        setMarquee(mTvTitle);
        // Logs the first page view under logical index 0, whatever tab selectInitialPage chose.
        trackPageSelected(0);
        // Both flags are still false here, so the header starts at its base 224dp with the live
        // and course sections hidden.
        updateLayoutHeight();
        // Matches the light wave colour that onOffsetChanged uses for a mostly expanded header.
        playStatusBar.setWaveColor(
                com.lorrenia.framework.utils.ResourceUtils.getColor(R.color.common_play_status_bar_light));


        //多人开口唱歌
        liveAdapter = new LivePartyAdapter(null, new TrendLiveRecommendAdapter.LiveRecommendListener() {
            @Override public void onLiveExposed(Integer position, Long activityID) {
                EventLogger.getInstance().logView("song_detail", "ktv_room", null, getHashMap());
            }

            @Override public void onLiveTagClick(String tagID, String tagName) {

            }

            @Override public void onLiveItemClick(Integer position, Long activityID) {
                EventLogger.getInstance().logClick("song_detail", "ktv_room", null, getHashMap());
            }

            private HashMap<String, Object> getHashMap() {
                HashMap<String, Object> hasMap = new HashMap<>();
                hasMap.put("capture_source", "music_detail");
                return hasMap;
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSongLivePeople.setLayoutManager(manager);
        rvSongLivePeople.setAdapter(liveAdapter);

        mRlDailyIsTop.setOnClickListener(v -> onDailyIsTopClick(v));
        // This button's action depends on the tag set in showRankDetail; see onSingStartClicked.
        mBtSingStart.setOnClickListener(v -> onSingStartClicked(v));
        mBtSingSongStart.setOnClickListener(v -> onSingSongStartClicked(v));
        mBtSingSongStartBottom.setOnClickListener(v -> onSingSongStartBottomClicked(v));

        // This subscription has no observeOn, so selectLastPage runs on whatever thread posts the
        // event. The like and title events below are moved to the main thread.
        addDisposable(RxBus.getInstance().toObservable(SingSongDetailInnerJumpEvent.class)
                .subscribe(event -> onInnerJumpEvent(event)));
        addDisposable(RxBus.getInstance().toObservable(LikeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(likeEvent -> onLikeEvent(likeEvent)));
        addDisposable(RxBus.getInstance().toObservable(TitleEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(titleEvent -> onTitleEvent(titleEvent)));
    }

    private static void onDailyIsTopClick(View v) {
    }

    private void onSingStartClicked(View v) {
        // Integer.valueOf(1).equals also handles a null tag, so before showRankDetail runs the
        // click falls through to the sing branch.
        if (Integer.valueOf(1).equals(mBtSingStart.getTag())) {
            EventLogger.getInstance()
                    .logClick("song_detail", "share",
                            StateManager.getInstance()
                                    .getCurrentSourceName(), null);
            // Opens the rank detail for recordingId at rankPosition, both taken from the last
            // showRankDetail.
            UrlRouter.INSTANCE.openUrl(this,
                    DeepLinks.getRecordingRankDetailUrl(recordingId, rankPosition, 0));
        } else {
            EventLogger.getInstance()
                    .logClick("song_detail", "sing_2",
                            StateManager.getInstance()
                                    .getCurrentSourceName(), null);
            sing();
        }
    }

    /**
     * The header button and the bottom button log the same "sing_1" click and both call sing();
     * only one of them is usable at a time, depending on the header's collapse.
     */
    private void onSingSongStartClicked(View v) {
        EventLogger.getInstance()
                .logClick("song_detail", "sing_1",
                        StateManager.getInstance()
                                .getCurrentSourceName(), null);
        sing();
    }

    private void onSingSongStartBottomClicked(View v) {
        EventLogger.getInstance()
                .logClick("song_detail", "sing_1",
                        StateManager.getInstance()
                                .getCurrentSourceName(), null);
        sing();
    }

    private void onInnerJumpEvent(SingSongDetailInnerJumpEvent event) throws Exception {
        selectLastPage();
    }

    /**
     * A like event moves the pager to position 1.
     */
    private void onLikeEvent(LikeEvent likeEvent) throws Exception {
        selectSecondPage();
    }

    private void onTitleEvent(TitleEvent titleEvent) throws Exception {
        SongBean songBean = this.songBean;
        // Reads the field into a local before the null check; only the song whose id equals the
        // event's label is marked unlocked and gets the free badge.
        if (songBean != null && TextUtils.equals(songBean.id, titleEvent.getLabel())) {
            this.songBean.isUnlockVipSongPlayad = true;
            mIvFree.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 取屏幕宽度的27%与100dp中的较大值作为唱歌button宽度
     */
    private void updateSingButtonWidth() {
        // Example: on a 1080px-wide screen at density 3, 100dp is 300px and 27% is 291px, so the
        // width is 300px; on a 1440px screen at density 3.5, it is max(350, 388), which is 388px.
        int width = Math.max(DensityUtils.dpToPx(100.0f),(int) (ScreenUtils2.getScreenWidth() * 0.27f));
        ViewGroup.LayoutParams layoutParams = mBtSingSongStart.getLayoutParams();
        layoutParams.width = width;
        mBtSingSongStart.setLayoutParams(layoutParams);
    }

    private void selectInitialPage() {
        // An RTL pager lists tabs in reverse, so a logical index i is placed at position count - 1
        // - i; with three tabs and a saved index of 0, the pager opens at position 2.
        if (ResourceUtils.isRtl()) {
            // fromInt exactly 16 opens the last logical tab, which is position 0 in RTL and count
            // - 1 otherwise.
            if (fromInt == 16) {
                mVpSong.setCurrentItem(0);
            } else {
                mVpSong.setCurrentItem(pagerAdapter.getCount() - 1 - getInitialPageIndex());
            }
        } else {
            if (fromInt == 16) {
                mVpSong.setCurrentItem(pagerAdapter.getCount() - 1);
            } else {
                mVpSong.setCurrentItem(getInitialPageIndex());
            }
        }
    }

    private int getInitialPageIndex() {
        // Clamps the saved default tab into range: with three tabs, 5 becomes 2 and -1 becomes 0.
        // With no tabs the first clamp gives -1 and the second raises it to 0.
        int index = AppPreferences.INSTANCE.getSongDetailDefaultTabIndex();
        if (index >= pagerAdapter.getCount()) {
            index = pagerAdapter.getCount() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    private void selectLastPage() {
        if (pagerAdapter.getCount() <= 0) {
            return;
        }
        // The last logical tab sits at position 0 when the layout is mirrored.
        if (ResourceUtils.isRtl()) {
            mVpSong.setCurrentItem(0);
        } else {
            mVpSong.setCurrentItem(pagerAdapter.getCount() - 1);
        }
    }

    private void selectSecondPage() {
        if (pagerAdapter.getCount() <= 0) {
            return;
        }
        // Position 1 is not mirrored; with three tabs it is the middle tab in either direction.
        mVpSong.setCurrentItem(1);
    }

    public void setMarquee(TextView tv) {
        if (tv != null) {
            // A marquee scrolls only on a single-line TextView that is selected, hence the extra
            // calls after setting the ellipsize mode.
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tv.setSingleLine(true);
            tv.setSelected(true);
            tv.setFocusable(true);
            tv.setFocusableInTouchMode(true);
        }
    }

    @butterknife.OnClick
    public void back() {
        finish();
    }

    @butterknife.OnClick
    public void sing() {
        if (presenter != null) {
            presenter.loadParties();
        }
        EventLogger.getInstance().logEvent("sing", null);
    }

    @butterknife.OnClick
    public void openPlayList() {
        PlayManagerActivity.launch(this);
    }

    @butterknife.OnClick
    public void search() {
        // Opens search with type 13.
        SearchActivity.launchFromType(this, 13);

    }

    @butterknife.OnClick
    public void searchWithSinger() {
        // Opens the artist profile only when both the artist name and its id are present.
        if (songBean != null && !TextUtils.isEmpty(songBean.artist) && !TextUtils
                .isEmpty(songBean.artistId)) {
            ProfileNavigator.openArtist(this, songBean.artist, songBean.artistId, 0);
        }
    }

    /**
     * 加载歌曲数据成功
     */
    @Override
    public void showSong(SongBean song) {
        this.songBean = song;
        // The adapter gets the song so its tab fragments can use it; the adapter is null only when
        // there was no intent.
        if (pagerAdapter != null) {
            pagerAdapter.setSong(songBean);
        }

        // A teaching recording grows the header through updateLayoutHeight, which also binds and
        // reveals the course card, and logs a guide_video view for the song and recording.
        if (songBean != null && songBean.teachRecording != null){
            hasTeachRecording = true;
            updateLayoutHeight();
            EventLogger.getInstance().logView("song_detail", "guide_video", getPageSource(),
                    CollectionUtils.mapOf("song_id", songBean.id, "recording_id", songBean.teachRecording.recording.id));
        }

        mTvTitle.setText(song.title);
        mTvSinger.setText(song.artist);
        // A description is shown as the uploader line with the uploader icon; otherwise the app
        // name appears with the official icon. The line is visible in both cases.
        if(!TextUtils.isEmpty(song.description)){
            mTvUploaer.setVisibility(View.VISIBLE);
            mIvUploaer.setImageResource(R.drawable.icon_song_uploader_transparent);
            mTvUploaer.setText(song.description);
        }else{
            mTvUploaer.setVisibility(View.VISIBLE);
            mTvUploaer.setText(R.string.app_name);
            mIvUploaer.setImageResource(R.drawable.icon_song_official);
        }
        // A zero or negative sing count hides the counter instead of showing "0".
        if (song.sing_count > 0) {
            mTvSingNum.setText(String.valueOf(song.sing_count));
            mTvSingNum.setVisibility(View.VISIBLE);
        } else {
            mTvSingNum.setVisibility(View.GONE);
        }
        // Reloads only when the stored or new URL is empty or the two differ: stored "x" and new
        // "x" skip the load, while stored "x" and new "y" reload both images.
        if (TextUtils.isEmpty(coverImage) || TextUtils.isEmpty(song.cover_image) || !coverImage
                .equals(song.cover_image)) {
            ImageLoader2.with(this).load(song.cover_image).transform(new RoundedCorners(DensityUtils.dpToPx(2.0f)))
                    .placeholder(R.drawable.song_place_holder).error(R.drawable.song_place_holder)
                    .into(mIvCover);

            // The same cover goes into the background view with AvatarBorderTransform instead of
            // the 2dp rounded corners used for the foreground.
            ImageLoader2.with(this).load(song.cover_image).transform(new AvatarBorderTransform(this, 50, 3))
                    .placeholder(R.drawable.song_place_holder).error(R.drawable.song_place_holder)
                    .into(mIvCoverBg);


            coverImage = song.cover_image;
        }
        mIvFree.setVisibility(songBean.isUnlockVipSongPlayad ? View.VISIBLE : View.GONE);
        mTvTitleOnCover.setText(song.title);
        SongTagHelper.INSTANCE.applyTags(mTagContainerView, song.is_vip, song.token_price, song.hd,
                song.showScore, song.isSupoortCorrectAudio(), song.isLimitFree);


        // From the "locker_song_sing" source, every showSong call starts singing right away.
        if ("locker_song_sing".equals(fromSource)) {
            sing();
        }
    }

    @Override
    public void showJoinResult(String joinStatus, String recordingId) {
        // Page and source names are read before joining, because the join can open another page
        // and change the shared StateManager values.
        String currentPage = StateManager.getInstance().getCurrentPageName();
        String currentSource = StateManager.getInstance().getCurrentSourceName();
        // Does nothing until showSong has stored a song.
        if (songBean != null) {
            boolean isCollab = false;
            // isCollab is true when the current tab's fragment is a SongDetailCollabFragment, and
            // false when no fragment exists at that position yet.
            if (pagerAdapter.getItemAt(mVpSong.getCurrentItem()) != null) {
                isCollab = pagerAdapter
                        .getItemAt(mVpSong.getCurrentItem()) instanceof SongDetailCollabFragment;
            }

            // The recorder page is set up with the current tab name and page source before
            // CollabJoiner.join runs.
            RecorderFacade
                    .initRecorderPage(getTabPageName(), getPageSource(), -1);
            CollabJoiner.join(SingSongDetailActivity.this, songBean, -1, this, isCollab, true);

            // 附带的参数
            if (hasSearchFlag(fromInt)) {
                com.lorrenia.quasato.analytics.EventLogger
                        .getInstance(QuasaToApplication.getAppContext())
                        .logEvent("search", "search_song_success_new", "sing");
                Map<String, Object> extraData = new HashMap<>();
                extraData.put("label", "sing");
                EventLogger.getInstance().logClick(currentPage, null, currentSource, extraData);
            }

        }
    }

    @Override
    public void showSoloJump(SoloJumpInfoModel songJumpInfo) {
        // The original-song link appears only when the model asks for it; it is never hidden again
        // here.
        if (songJumpInfo != null && songJumpInfo.isShow) {
            mTvOrginalSong.setVisibility(View.VISIBLE);
            mTvOrginalSong.setOnClickListener(v -> openSoloJump(songJumpInfo, v));
        }
    }

    private void openSoloJump(SoloJumpInfoModel data, View v) {
        SoloJumpHelper.openSoloOrWeb(this, data.h5Link, data.deepLink);
    }

    @Override
    public void showParties(List<com.lorrenia.quasato.trend.bean.LivePartyItem> list) {
        // Fewer than two rooms counts as none: the section is hidden and no rotation starts.
        if (list == null || list.size() < 2 ){

            hasLiveParties = false;
            updateLayoutHeight();

        }else {
            // The first room starts with the loading highlight and livePartyIndex points at the
            // next one, so the first tick moves the highlight to item 1.
            list.get(0).isShowLoading = true;
            livePartyIndex = 1;
            liveAdapter.setItems(list);
            liveAdapter.notifyDataSetChanged();

            hasLiveParties = true;
            updateLayoutHeight();

            // The rotation sets isShowLoading directly on the objects in this same list, which the
            // adapter also holds.
            startLiveRotation(list);
        }
    }

    @Override
    public void onPlayListRequested(List<Recordings> list, Recordings recording,
            PlayerConfig config, int position, String type) {
        // Playback is ignored until a song is loaded; config must not be null because its trend
        // log is read first.
        if (songBean != null) {
            TweetTrendLogBean trendLogBean = config.getTrendLog();
            if (!TextUtils.isEmpty(sourcePlayList)) {
                // An existing trend log is kept; a default one built from sourcePlayList is
                // attached only when the config has none.
                if (trendLogBean == null) {
                    trendLogBean = new TweetTrendLogBean(sourcePlayList, "-1", "-1", "", "");
                }
                config.setTrendLog(trendLogBean);
            }
            PlayerFacade
                    .playList(list, position, config, "source_sing_song_detail");
            // After the player starts, PlayDataManager is notified with a request event for the
            // same type and position.
            PlayRequestEvent requestEvent = new PlayRequestEvent(type, position, true);
            PlayDataManager.INSTANCE.onPlayerListAdd(requestEvent, null, type, list);
            // 附带的参数
            if (hasSearchFlag(fromInt)) {
                com.lorrenia.quasato.analytics.EventLogger
                        .getInstance(QuasaToApplication.getAppContext())
                        .logEvent("search", "search_song_success_new", "listen");
                Map<String, Object> extraData = new HashMap<>();
                extraData.put("label", "listen");
                EventLogger.getInstance().logClick(StateManager.getInstance().getCurrentPageName(), null,
                        StateManager.getInstance().getCurrentSourceName(), extraData);
            }
        }
    }

    @Override
    public void onRecordingSelected(String recordingId) {
        // Opens the recording with a log record built from the current tab name and page source.
        ProfileNavigator.openRecording(this, recordingId, new LogRecordBean(getTabPageName(), getPageSource(), 0));
        // 附带的参数
        if (hasSearchFlag(fromInt)) {
            com.lorrenia.quasato.analytics.EventLogger
                    .getInstance(QuasaToApplication.getAppContext())
                    .logEvent("search", "search_song_success_new", "listen");
            Map<String, Object> extraData = new HashMap<>();
            extraData.put("label", "listen");
            EventLogger.getInstance().logClick(StateManager.getInstance().getCurrentPageName(), null,
                    StateManager.getInstance().getCurrentSourceName(), extraData);
        }
    }

    @Override
    public void updateBottomPadding(int offsetPadding) {
        // Each case hides the detail text first. Values 1 and 2 both add 50dp of padding and show
        // the bar, 3 removes both, and any other value shows the bar but leaves the padding as it
        // was.
        mTvDetailNew.setVisibility(View.GONE);
        switch (offsetPadding) {
            case 1:
                mRlDailyIsTop.setVisibility(View.VISIBLE);
                vDailyIsTopShadow.setVisibility(View.VISIBLE);
                mContainer.setPadding(0, 0, 0, ResourceUtils.dpToPx(50));
                break;
            case 2:
                mContainer.setPadding(0, 0, 0, ResourceUtils.dpToPx(50));
                mRlDailyIsTop.setVisibility(View.VISIBLE);
                vDailyIsTopShadow.setVisibility(View.VISIBLE);
                break;
            case 3:
                mContainer.setPadding(0, 0, 0, 0);
                mRlDailyIsTop.setVisibility(View.GONE);
                vDailyIsTopShadow.setVisibility(View.GONE);
                break;
            default:
                mRlDailyIsTop.setVisibility(View.VISIBLE);
                vDailyIsTopShadow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideBottomBar() {
        // Same effect as updateBottomPadding(3), without touching the detail text.
        mContainer.setPadding(0, 0, 0, 0);
        mRlDailyIsTop.setVisibility(View.GONE);
        vDailyIsTopShadow.setVisibility(View.GONE);
    }

    @Override
    public void showRankDetail(RankDetail rankDetail, int currentRankPosition) {
        // rankDetail must not be null. recordingId changes only when a recording detail is
        // present, so an earlier id can remain.
        this.rankPosition = currentRankPosition;
        if (rankDetail.getRecordingDetail() != null) {
            recordingId = rankDetail.getRecordingDetail().recording.id;
        }
        UserModel user = UserManager.INSTANCE.getCurrentUser();
        // The rank row shows the signed-in user's avatar, badge, pendant and name style; nothing
        // is changed when no user is signed in.
        if (user != null) {
            mIvRankAvatar.setAvatarWithBadge(user.avatar, BaseUserModel.CREATOR.getVerifiedType(user),
                    BaseUserModel.CREATOR.getPendantUrl(user),
                    BaseUserModel.CREATOR.getPendantType(user));
            mTxtSingUserName.setName(user.stageName);
            mTxtSingUserName.setVipLevel(user.vipLevel);
            mTxtSingUserName
                    .setTextColor(user.isVip ? ResourceUtils.getColor(R.color.common_base_color)
                            : com.lorrenia.framework.utils.ResourceUtils
                            .getColor(R.color.text_title_color_primary));
            mTxtSingUserName.setFamilySlogan(user.family);
            // The name colour animation runs only for a visible noble user who has both a base and
            // a light colour; every other case turns it off.
            if (user.isNoble && user.isNobleVisiable) {
                mTxtSingUserName.setNobleUserImg(user.nobleUserModel.nobleImage);
                if (!StringUtils.isEmpty(user.userNameColorModel.baseColor) && !StringUtils
                        .isEmpty(user.userNameColorModel.lightColor)) {
                    mTxtSingUserName.setNameColors(user.userNameColorModel.baseColor,
                            user.userNameColorModel.lightColor);
                    mTxtSingUserName.setColorAnimationStart(true);
                } else {
                    mTxtSingUserName.setColorAnimationStart(false);
                }
            } else {
                mTxtSingUserName.setNobleUserImg("");
                mTxtSingUserName.setColorAnimationStart(false);
            }
            mTxtSingUserName.refresh();
        }

        // A top rank turns the button into share (tag 1) and logs a share view; otherwise it
        // becomes sing (tag 2) and logs a sing_2 view. A missing rank counts as not top.
        if (rankDetail.getRank() != null ? rankDetail.getRank().isTop() : false) {
            EventLogger.getInstance()
                    .logView("song_detail", "share", StateManager.getInstance()
                            .getCurrentSourceName(), null);
            mTvSingStart.setText(ResourceUtils.getString(R.string.SHARE));
            mBtSingStart.setTag(1);
        } else {
            EventLogger.getInstance()
                    .logView("song_detail", "sing_2", StateManager.getInstance()
                            .getCurrentSourceName(), null);
            mTvSingStart.setText(ResourceUtils.getString(R.string.sing_capital));
            mBtSingStart.setTag(2);
        }
        if (rankDetail.getRank() != null) {
            mTxtSingRankDesc.setText(ResourceUtils.toDisplayText(rankDetail.getRank().getTitle()));
        }
    }

    @Override
    public void hideLoading() {
        mTvDetailNew.setVisibility(View.GONE);
    }

    @Override
    public String getTabPageName() {
        if (mVpSong != null) {
            // Converts the pager position to a logical tab index, reversing it in RTL (2 - index
            // for three tabs). Logical 0, 1 and 2 map to daily, total and collab; any other value,
            // or a missing pager, gives "song_detail:top".
            int index = mVpSong.getCurrentItem();
            if (ResourceUtils.isRtl()) {
                index = 2 - index;
            }
            if (index == 0) {
                return "song_detail:daily";
            } else if (index == 1) {
                return "song_detail:total";
            } else if (index == 2) {
                return "song_detail:collab";
            }
        }
        return "song_detail:top";
    }

    @Override
    public String getPageSource() {
        // The intent's KEY_SOURCENAME takes priority; without it the base activity's source is
        // used.
        if (!TextUtils.isEmpty(sourceName)) {
            return sourceName;
        } else {
            return super.getSource();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors the position in RTL so that the same tab is always logged under the same logical
        // index.
        if (ResourceUtils.isRtl()) {
            trackPageSelected(2 - position);
        } else {
            trackPageSelected(position);
        }
    }

    private void trackPageSelected(int tabIndex) {
        // Logs one page view per logical tab and only when a song id exists. The index is recorded
        // either way, so a tab selected without a song id is never logged later.
        if (!TextUtils.isEmpty(songId) && !trackedPositions.contains(tabIndex)) {
            HashMap<String, Object> extraData = new HashMap<>();
            extraData.put("song_id", songId);
            EventLogger.getInstance().logPageView(null, extraData);
        }
        trackedPositions.add(tabIndex);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when the header is fully expanded and becomes more negative as it
        // collapses. Dividing by the collapse range gives a fraction from 0 to 1: with a height of
        // 900px, a minimum of 200px and an offset of -490, the result is 0.7.
        float alphaOffset = verticalOffset * 1.0f;
        float alphaOffsetPercent = Math.abs(
                alphaOffset / (mCtlToolBar.getHeight() - mCtlToolBar.getMinimumHeight()));
        mTtbTopBar.setAlpha(Math.abs(
                alphaOffset / (mCtlToolBar.getHeight() - mCtlToolBar.getMinimumHeight())));
        // From 70% collapsed the top bar switches to a light status bar, dark title and icons and
        // the dark wave colour; below that, white-on-dark is used.
        if (alphaOffsetPercent < 0.7) {
            StatusBarUtils.setLightStatusBar(getWindow(), false);
            mTvTitle.setTextColor(com.lorrenia.framework.utils.ResourceUtils.getColor(R.color.white));
            mBack.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_arrow_back_white_left));
            playStatusBar.setWaveColor(
                    com.lorrenia.framework.utils.ResourceUtils.getColor(R.color.common_play_status_bar_light));
            mSearch.setImageDrawable(ResourceUtils.getDrawable(R.drawable.navigation_search_white));
        } else if (alphaOffsetPercent >= 0.7) {
            StatusBarUtils.setLightStatusBar(getWindow(), true);
            mTvTitle.setTextColor(
                    com.lorrenia.framework.utils.ResourceUtils.getColor(R.color.common_text_color_333));
            mBack.setImageDrawable(ResourceUtils.getDrawable(R.drawable.navigation_back_black));
            playStatusBar.setWaveColor(
                    com.lorrenia.framework.utils.ResourceUtils.getColor(R.color.common_play_status_bar_dark));
            mSearch.setImageDrawable(
                    ResourceUtils.getDrawable(R.drawable.ic_navigation_search));
        }

        // The 0.9 threshold is separate from the colour threshold: from 90% collapsed the header
        // button and detail text stop taking clicks and the bottom sing button appears.
        if(alphaOffsetPercent < 0.9){
            mTvDetailNew.setClickable(true);

            mBtSingSongStart.setClickable(true);
            mBtSingSongStartBottom.setVisibility(View.GONE);
        }else{
            mTvDetailNew.setClickable(false);

            mBtSingSongStart.setClickable(false);
            mBtSingSongStartBottom.setVisibility(View.VISIBLE);
        }

    }

    public void attachPresenter(LivePartyContract.LivePartyPresenter presenter) {
    }

    @Override
    public void showMessage(String info) {
    }

    @Override
    public void onError(String errorMessage) {
        showMessage(errorMessage);
    }


    private void updateLayoutHeight() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mCtlToolBar
                .getLayoutParams();
        // Creates app-bar layout params if the toolbar has none, so the height can still be
        // applied.
        if (params == null) {
            params = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int finalHeight = ResourceUtils.dpToPx(224); //layout_height app_bar_layout的原初始高度
        // Heights add up: 224dp, plus 124dp with live rooms, plus 130dp with a teaching recording,
        // for 478dp when both are present.
        if (hasLiveParties){

            flSongLiveState.setVisibility(View.VISIBLE);
            songLiveStateLine.setVisibility(View.VISIBLE);
            finalHeight += DensityUtils.dpToPx(124.0f); //多人直播高度

        }else {

            flSongLiveState.setVisibility(View.GONE);
            songLiveStateLine.setVisibility(View.GONE);
        }

        if (hasTeachRecording){
            finalHeight += DensityUtils.dpToPx(130.0f); //教唱部分高度

            // Runs on every call while hasTeachRecording is true; that flag is set only after
            // songBean is stored, so bindCourseInfo always sees a song.
            bindCourseInfo();
            singCourseLine.setVisibility(View.VISIBLE);
            // The entrance animation plays only on the change from hidden to visible: a fade from
            // 0.3 to 1 while sliding down from -114dp over 600ms.
            if (flSingCourse.getVisibility() != View.VISIBLE){
                flSingCourse.setVisibility(View.VISIBLE);

                AnimatorSet  animatorSet = new AnimatorSet();
                ObjectAnimator flSongCourseAlpha = ObjectAnimator.ofFloat(flSingCourse, "alpha", 0.3f, 1f);
                ObjectAnimator flSongCourseMove = ObjectAnimator.ofFloat(flSingCourse, "translationY",
                        -DensityUtils.dpToPx(114.0f), 0f);
                animatorSet.play(flSongCourseAlpha).with(flSongCourseMove);
                animatorSet.setDuration(600);
                animatorSet.start();
            }
        }else {

            singCourseLine.setVisibility(View.GONE);
            flSingCourse.setVisibility(View.GONE);
        }

        params.height = finalHeight;
        mCtlToolBar.setLayoutParams(params);
    }

    private void bindCourseInfo(){
        // Fills the card from the song's teaching recording; the avatar and name are set only when
        // that recording has a user.
        Recordings recordings = songBean.teachRecording;
        if (recordings != null){
            if (recordings.user != null){
                mSingCourseAvatar.setAvatar(recordings.user.avatar);
                mTvSingCourseTitle.setText(recordings.user.stageName);
            }
            mTvSingCourseContent.setText(songBean.teachDesc);
            mTvSingCourseViewers.setText(ResourceUtils.getString(R.string.play_detail_userinfo_play_more,
                    NumberFormatter.format(recordings.getRecording().views)));

            // The listener captures this recordings object, so a later showSong with a new
            // recording rebinds it through updateLayoutHeight.
            flSingCourse.setOnClickListener(v -> onCourseClick(recordings, v));
        }
    }

    private void onCourseClick(Recordings recordings, View v){
        // Opens the player on the teaching recording with a song_detail log record, then logs a
        // guide_video click with the song and recording ids.
        PlayerConfig config = PlayerConfig.createFromLogRecord(new LogRecordBean("song_detail", getPageSource(), -1));
        PlayerFacade.openPlayer(this, recordings.recording.id, config, "source_sing_song_detail");

        Map hashMap =  CollectionUtils.mapOf("song_id", songBean.id, "recording_id", recordings.recording.id);
        EventLogger.getInstance().logClick("song_detail", "guide_video", getPageSource(), hashMap);
    }

    /**
     * Index of the next live room to highlight; showParties starts it at 1 and rotateLiveLoading
     * wraps it back to 0.
     */
    private int livePartyIndex;
    private Disposable timerDisposable;
    private void startLiveRotation(List<com.lorrenia.quasato.trend.bean.LivePartyItem> insertItems) {
        //  至少展示6秒

        final int count = insertItems.size();
        // Cancels any earlier rotation, so a second showParties call does not leave two timers
        // updating the strip.
        disposeTimer();
        // Ticks are produced on the computation scheduler and handled on the main thread, because
        // rotateLiveLoading touches the adapter.
        timerDisposable = io.reactivex.Observable.interval(6000L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> rotateLiveLoading(count, insertItems, tick));
        addDisposable(timerDisposable);
    }

    /**
     * Highlights only the item at livePartyIndex, then advances it. With three items, successive
     * ticks highlight 1, 2, 0, 1 and so on.
     */
    private void rotateLiveLoading(int count, List<com.lorrenia.quasato.trend.bean.LivePartyItem> insertItems, Long tick) throws Exception {
        for (int i = 0; i < count; i++) {
            insertItems.get(i).isShowLoading = i == livePartyIndex;
        }
        liveAdapter.notifyDataSetChanged();
        livePartyIndex++;
        if (livePartyIndex >= count) {
            livePartyIndex = 0;
        }

    }
    private void disposeTimer() {
        // Disposing an already disposed or absent timer is skipped, so onStop and
        // startLiveRotation can both call this.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    protected void onStop() {
        if (presenter != null) {
            presenter.stop();
        }
        disposeTimer();
        super.onStop();
    }


    @Override
    public String getPageName() {
        // The page source is preferred; the tab-based name is used only when there is no source or
        // it is empty.
        if (getPageSource() != null && !getPageSource().isEmpty()) {
            return getPageSource();
        }
        return getTabPageName();
    }

    /**
     * Tests bit 8 only: 12 (8 + 4) gives true, while 16 and 4 give false.
     */
    public static boolean hasSearchFlag(int fromInt) {
        return (fromInt & 8) == 8;
    }
    /**
     * Restarts the presenter only while no song has been delivered, so a loaded screen is not
     * fetched again.
     */
    public void ensureSongLoaded() {
        if (presenter != null && songBean == null) {
            presenter.start();
        }
    }
}
