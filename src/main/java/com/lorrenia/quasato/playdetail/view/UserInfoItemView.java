/*
 * Renders the author block of a detail screen: avatar, name with level and noble styling, a
 * description with hashtags and categories, an optional collab partner row, a contest banner and a
 * like/share/play stats line. It also runs the follow and chat buttons for the users it shows.
 * Data comes in through bindData for a MediaItem (play or background-music mode) or setPictureData
 * for a picture, and setType must be called first because clicks, event handlers and updateStats
 * all branch on the mode. While the view is attached, RxBus subscriptions held in disposables
 * change the cached like and share counts on the bound model and redraw the stats line. Following
 * is optimistic: the model flag and the button flip before the request is sent, and the failure
 * callbacks revert both.
 */
package com.lorrenia.quasato.playdetail.view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.LogManager;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils;
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.general.bean.ContestBean;
import com.lorrenia.quasato.general.bean.PictureModel;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.view.hashtag.HashTagMovement;
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils;
import com.lorrenia.quasato.general.view.hashtag.HashTagView;
import com.lorrenia.quasato.chat.ChatManager;
import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel;
import com.lorrenia.quasato.picture.LikeEvent;
import com.lorrenia.quasato.playdetail.CollabListActivity;
import com.lorrenia.quasato.player.log.PlayTrackReporter;
import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.recording.RecordingLikeEvent;
import com.lorrenia.quasato.share.model.ShareImageResultEvent;
import com.lorrenia.quasato.share.model.ShareRecommendFamilyModel;
import com.lorrenia.quasato.share.model.ShareRecordingResultEvent;
import com.lorrenia.quasato.songcache.CollabJoiner;
import com.lorrenia.quasato.task.d.EventRewardHelper;
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean;
import com.lorrenia.quasato.user.UserLoginConfig;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.BaseUserModel;
import com.lorrenia.quasato.user.model.FollowEvent;
import com.lorrenia.quasato.user.model.FollowResponseBean;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.user.model.UsherUserBean;
import com.lorrenia.quasato.user.tourist.LoginStatusHelper;
import com.lorrenia.quasato.user.view.UserNameView;
import com.lorrenia.quasato.util.CategoryFormatter;
import com.lorrenia.quasato.util.NumberFormatter;
import com.lorrenia.quasato.util.ProfileNavigator;
import com.lorrenia.quasato.view.animView.FollowView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * Inflates its own layout into itself. The mode in type picks which of the two bound models
 * (recordings or pictureDetail) the click handlers and event handlers read.
 */
public class UserInfoItemView extends FrameLayout {
    private static final int TYPE_PLAY = 0; // 跟唱详情页
    private static final int TYPE_PICTURE = 1; // 图片详情页
    /**
     * Clicks, stats wording and follow treat this mode like TYPE_PLAY. The recording like and
     * share event handlers only check TYPE_PLAY, so in this mode counts change only when bindData
     * runs again.
     */
    private static final int TYPE_BACKGROUND_MUSIC = 2;

    @BindView(R.id.iv_avatar)
    BadgeAvatarView mIvAvatar;
    @BindView(R.id.iv_player2_avatar)
    BadgeAvatarView mIvPlayer2Avatar;
    @BindView(R.id.iv_type_icon)
    ImageView mIvTypeIcon;
    @BindView(R.id.iv_type_icon_collab)
    ImageView mIvTypeIconCollab;
    @BindView(R.id.ll_connect_line)
    View mLlConnectLine;
    @BindView(R.id.ll_detail_collab)
    View mLlDetailCollab;
    @BindView(R.id.ll_player2_info)
    LinearLayout mLlPlayer2Info;
    @BindView(R.id.lyt_collab)
    View mLytCollab;
    @BindView(R.id.lyt_contest)
    View mLytContest;
    @BindView(R.id.lyt_details)
    View mLytDetails;
    @BindView(R.id.lyt_usher)
    View mLytUsher;
    @BindView(R.id.tv_contest)
    TextView mTvContest;
    @BindView(R.id.tv_desc)
    HashTagView mTvDesc;
    @BindView(R.id.tv_grade_desc)
    TextView mTvGradeDesc;
    @BindView(R.id.tv_like_count)
    TextView mTvLikeCount;
    @BindView(R.id.tv_usher)
    TextView mTxtUsher;
    @BindView(R.id.tv_usher_collab)
    TextView mTxtUsherCollab;
    @BindView(R.id.tv_joined)
    TextView mTxtJoined;
    @BindView(R.id.tv_name)
    UserNameView mTvName;
    @BindView(R.id.v_follow)
    FollowView mVFollow;
    @BindView(R.id.tv_player2_desc)
    HashTagView mTvPlayer2Desc;
    @BindView(R.id.tv_player2_name)
    UserNameView mTvPlayer2Name;
    @BindView(R.id.v_player2_follow)
    FollowView mFvPlayer2;

    /**
     * Mode selector read by almost every method. It defaults to the play-detail behaviour until
     * setType changes it.
     */
    private int type = TYPE_PLAY;
    /**
     * Filled in onAttachedToWindow and emptied with clear() on detach. RxJava's clear() disposes
     * the current entries but keeps the container usable, so a later re-attach can add fresh
     * subscriptions.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Taken from playData in bindData. Event handlers and follow code change counts and follow
     * flags on this object in place, so those changes are seen by anyone else holding the same
     * instance.
     */
    private Recordings recordings;
    /**
     * Set by setPictureData, even to null. Only read when type is TYPE_PICTURE, apart from the
     * picture fallback in onFollowClick.
     */
    private PictureDetailModel pictureDetail;
    private MediaItem playData;
    /**
     * Passed to TweetTrendLogBean.CREATOR.toParams when a recording follow is logged. It may be
     * null if the caller passed none.
     */
    private TweetTrendLogBean trendLog;
    /**
     * Name color used for non-VIP users in bindData. XML attribute index 3 can override it.
     * setPictureData reads the resource color directly instead of this field.
     */
    private int titleColor = ResourceUtils.getColor(R.color.text_title_color_primary);
    /**
     * When true, bindData passes level 0 to both name views. setPictureData ignores this flag and
     * always shows the level.
     */
    private boolean hideUserLevel;
    /**
     * Used here only to show the family recommendation after a successful follow call path.
     */
    private ChatManager chatManager;

    public UserInfoItemView(Context context) {
        this(context, null);
    }

    public UserInfoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to this view before ButterKnife.bind runs, so every @BindView
        // field resolves. The attribute loop below depends on that, since it writes colors
        // straight into the bound views.
        LayoutInflater.from(getContext()).inflate(R.layout.item_playdetail_userinfo, this, true);
        ButterKnife.bind(this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserInfoItemView, defStyleAttr, 0);
        // Index 0 is read directly, outside the loop, and defaults to false when the attribute is
        // absent. The loop handles only indices 1 to 3.
        hideUserLevel = typedArray.getBoolean(0, false);
        final int indexCount = typedArray.getIndexCount();
        // getIndex walks only the attributes actually set in XML or style, so any color not given
        // keeps the layout's own default. The 0 fallbacks are reached only when a present value
        // cannot be read as a color.
        for (int index = 0; index < indexCount; index++) {
            int currentIndex = typedArray.getIndex(index);
            switch (currentIndex) {
                case 3: // 名称颜色
                    titleColor = typedArray.getColor(currentIndex, ResourceUtils.getColor(R.color.text_title_color_primary));
                    mTvName.setTextColor(titleColor);
                    mTvPlayer2Name.setTextColor(titleColor);
                    break;
                case 2: // 描述颜色
                    final int descColor = typedArray.getColor(currentIndex, 0);
                    mTvDesc.setTextColor(descColor);
                    mTvPlayer2Desc.setTextColor(descColor);
                    break;
                case 1: // 点赞数颜色
                    final int likeColor = typedArray.getColor(currentIndex, 0);
                    mTvLikeCount.setTextColor(likeColor);
                    break;
            }
        }
        // TypedArray must be recycled once read. Every value needed has already been copied into
        // views or fields by this point.
        typedArray.recycle();
        // Without a movement method, the clickable hashtag spans in both description views would
        // not receive touches.
        mTvDesc.setMovementMethod(HashTagMovement.getInstance());
        mTvPlayer2Desc.setMovementMethod(HashTagMovement.getInstance());
        chatManager = new ChatManager(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events are received only while attached, so a view that is bound but off-window shows
        // counts as they were at the last bind or event.
        subscribeEvents();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The subscriptions end before the animators stop, so no event can redraw stats on a
        // detached view.
        disposables.clear();
        cancelAnimations();
        super.onDetachedFromWindow();
    }

    /**
     * 订阅某些事件，用来同步MediaItem和界面的状态
     */
    private void subscribeEvents() {
        // No observeOn here, so this handler runs on whichever thread posts the LikeEvent. Only
        // the RecordingLikeEvent stream below is moved to the main thread.
        Disposable likeDisposable = RxBus.getInstance().toObservable(LikeEvent.class)
                .subscribe((Consumer<LikeEvent>) this::onLikeEvent);
        disposables.add(likeDisposable);

        Disposable recordingLikeDisposable = RxBus.getInstance().toObservable(RecordingLikeEvent.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<RecordingLikeEvent>) this::onRecordingLikeEvent);
        disposables.add(recordingLikeDisposable);

        Disposable shareImageResultEventDisposable = RxBus.getInstance().toObservable(ShareImageResultEvent.class)
                .subscribe((Consumer<ShareImageResultEvent>) this::onShareImageResult);
        disposables.add(shareImageResultEventDisposable);

        Disposable shareRecordingResultDisposable = RxBus.getInstance().toObservable(ShareRecordingResultEvent.class)
                .subscribe((Consumer<ShareRecordingResultEvent>) this::onShareRecordingResult);
        disposables.add(shareRecordingResultDisposable);
    }

    /**
     * Picture mode only. A completed event for the shown picture id moves likeNum up or down by
     * one, never below zero. For example, 5 becomes 6 on a like, and 0 stays 0 on an unlike.
     * Passing an empty grade hides the grade line.
     */
    private void onLikeEvent(LikeEvent likeEvent) throws Exception {
        if (type == TYPE_PICTURE && pictureDetail != null) {
            if (pictureDetail.pictureModel != null && pictureDetail.pictureModel.id.equals(likeEvent.getId()) && likeEvent.isCompleted()) {
                if (likeEvent.isLiked()) {
                    pictureDetail.pictureModel.likeNum = pictureDetail.pictureModel.likeNum + 1;
                    updateStats(pictureDetail.pictureModel.shareCount, pictureDetail.pictureModel.likeNum, pictureDetail.pictureModel.viewCount, "");
                } else {
                    pictureDetail.pictureModel.likeNum = pictureDetail.pictureModel.likeNum - 1 < 0 ? 0 : pictureDetail.pictureModel.likeNum - 1;
                    updateStats(pictureDetail.pictureModel.shareCount, pictureDetail.pictureModel.likeNum, pictureDetail.pictureModel.viewCount, "");
                }
            }
        }
    }

    /**
     * Play mode only. The new like count is written both to recordings.recording.likes and into
     * playData, so a later bindData with the same item shows the updated number. Unlikes clamp at
     * zero the same way as in the picture handler.
     */
    private void onRecordingLikeEvent(RecordingLikeEvent event) throws Exception {
        if (type == TYPE_PLAY) {
            if (recordings != null && recordings.recording.id.equals(event.recordingId)) {
                if (event.completed) {
                    if (event.liked) {
                        recordings.recording.likes = recordings.recording.likes + 1;
                        playData.setLikeCount(recordings.recording.likes);
                        updateStats(playData.getShareCount(), recordings.recording.likes, playData.getPlayCount(), playData.getGrade());
                    } else {
                        recordings.recording.likes = recordings.recording.likes - 1 < 0 ? 0 : recordings.recording.likes - 1;
                        playData.setLikeCount(recordings.recording.likes);
                        updateStats(playData.getShareCount(), recordings.recording.likes, playData.getPlayCount(), playData.getGrade());
                    }
                }
            }
        }
    }

    /**
     * Share results carry no like/unlike direction. Each matching event adds exactly one to the
     * picture's share count before the stats are redrawn.
     */
    private void onShareImageResult(ShareImageResultEvent event) throws Exception {
        if (type == TYPE_PICTURE && pictureDetail != null) {
            if (pictureDetail.pictureModel != null && pictureDetail.pictureModel.id.equals(event.getImageId())) {
                pictureDetail.pictureModel.shareCount = pictureDetail.pictureModel.shareCount + 1;
                updateStats(pictureDetail.pictureModel.shareCount, pictureDetail.pictureModel.likeNum, pictureDetail.pictureModel.viewCount, "");
            }
        }
    }

    /**
     * Matches on the recording id and ignores events for other recordings that may be playing
     * elsewhere.
     */
    private void onShareRecordingResult(ShareRecordingResultEvent event) throws Exception {
        if (type == TYPE_PLAY) {
            if (recordings != null && recordings.getRecording().id.equals(event.recordingId)) {
                // shares is the recording's share count. It is mirrored into
                // playData so later redraws from playData agree.
                recordings.getRecording().shares = recordings.getRecording().shares + 1;
                playData.setShareCount(recordings.getRecording().shares);
                updateStats(recordings.getRecording().shares, playData.getLikeCount(), playData.getPlayCount(), playData.getGrade());
            }
        }
    }

    /**
     * Opens the profile of the main author for the current mode. A LogRecordBean carrying page and
     * source names is attached only when the hosting context implements LogSource; otherwise null
     * is passed.
     */
    @OnClick(R.id.iv_avatar)
    void onAvatarClick() {
        if (type == TYPE_PLAY || type == TYPE_BACKGROUND_MUSIC) {
            if (recordings != null && recordings.getUser() != null) {
                LogRecordBean logRecordBean = null;
                Context context = getContext();
                if (context instanceof LogSource) {
                    logRecordBean = new LogRecordBean(((LogSource) context).getPageName(), ((LogSource) context).getSourceName(), 0);
                }
                ProfileNavigator.openProfile(context, recordings.getUser().userID, logRecordBean);
            }
        } else if (type == TYPE_PICTURE) {
            if (pictureDetail != null && pictureDetail.user != null) {
                UserModel userModel = pictureDetail.user;
                LogRecordBean logRecordBean = null;
                Context context = getContext();
                if (context instanceof LogSource) {
                    logRecordBean = new LogRecordBean(((LogSource) context).getPageName(), ((LogSource) context).getSourceName(), 0);
                }
                ProfileNavigator.openProfile(context, userModel.userID, logRecordBean);
            }
        }
    }

    @OnClick(R.id.lyt_usher)
    void onUsherClick() {
        // roomType 1 opens the URL at once. Any other room type first goes through
        // LoginStatusHelper with the default tip, and the URL opens only if onUsherConfirmed gets
        // true. Both paths log the room entry as a click.
        if (type == TYPE_PLAY || type == TYPE_BACKGROUND_MUSIC) {
            if (recordings != null && recordings.getUser() != null && recordings.getUser().usher != null) {
                if (!TextUtils.isEmpty(recordings.getUser().usher.url)) {
                    if (recordings.getUser().usher.roomType == 1) {
                        UrlRouter.INSTANCE.openUrl(getContext(), recordings.getUser().usher.url);
                        trackRoomEntry(recordings.getUser().usher, true);
                    } else {
                        new LoginStatusHelper(getContext()).requireLogin(false, UserLoginConfig.defaultTip)
                                .subscribe((Consumer<Boolean>) this::onUsherConfirmed);
                    }
                }
            }
        }
    }

    /**
     * Reads recordings again when the login result arrives rather than capturing it at click time.
     * If bindData swapped the item in between, the newly bound user's usher is the one opened.
     */
    private void onUsherConfirmed(Boolean confirmed) throws Exception {
        if (confirmed) {
            UrlRouter.INSTANCE.openUrl(getContext(), recordings.getUser().usher.url);
            trackRoomEntry(recordings.getUser().usher, true);
        }
    }

    @OnClick(R.id.lyt_usher_collab)
    void onUsherCollabClick() {
        // Same flow as onUsherClick, but for the invited collab partner held in
        // recordings.user_invite.
        if (type == TYPE_PLAY || type == TYPE_BACKGROUND_MUSIC) {
            if (recordings != null && recordings.user_invite != null && recordings.user_invite.usher != null) {
                if (!TextUtils.isEmpty(recordings.user_invite.usher.url)) {
                    if (recordings.user_invite.usher.roomType == 1) {
                        UrlRouter.INSTANCE.openUrl(getContext(), recordings.user_invite.usher.url);
                        trackRoomEntry(recordings.user_invite.usher, true);
                    } else {
                        new LoginStatusHelper(getContext()).requireLogin(false, UserLoginConfig.defaultTip)
                                .subscribe((Consumer<Boolean>) this::onUsherCollabConfirmed);
                    }
                }
            }
        }
    }

    /**
     * Like onUsherConfirmed, this reads the current recordings when the login result arrives.
     */
    private void onUsherCollabConfirmed(Boolean confirmed) throws Exception {
        if (confirmed) {
            UrlRouter.INSTANCE.openUrl(getContext(), recordings.user_invite.usher.url);
            trackRoomEntry(recordings.user_invite.usher, true);
        }
    }

    /**
     * In play modes this opens the invited partner; the numeric-style userID is turned into a
     * String first. In picture mode there is no partner, so it opens the picture owner, the same
     * as the main avatar.
     */
    @OnClick(R.id.iv_player2_avatar)
    void onPlayer2AvatarClick() {
        if (type == TYPE_PLAY || type == TYPE_BACKGROUND_MUSIC) {
            if (recordings != null && recordings.user_invite != null) {
                LogRecordBean logRecordBean = null;
                Context context = getContext();
                if (context instanceof LogSource) {
                    logRecordBean = new LogRecordBean(((LogSource) context).getPageName(), ((LogSource) context).getSourceName(), 0);
                }
                ProfileNavigator.openProfile(context, String.valueOf(recordings.user_invite.userID), logRecordBean);
            }
        } else if (type == TYPE_PICTURE) {
            if (pictureDetail != null && pictureDetail.user != null) {
                UserModel userModel = pictureDetail.user;
                LogRecordBean logRecordBean = null;
                Context context = getContext();
                if (context instanceof LogSource) {
                    logRecordBean = new LogRecordBean(((LogSource) context).getPageName(), ((LogSource) context).getSourceName(), 0);
                }
                ProfileNavigator.openProfile(context, userModel.userID, logRecordBean);
            }
        }
    }

    @OnClick(R.id.lyt_collab)
    void onCollabClick() {
        // Does nothing until bindData has run at least once.
        if (recordings == null) return;
        CollabListActivity.Companion.start(getContext(), recordings);
    }

    @OnClick(R.id.ll_detail_collab)
    void onCollabJoinClick() {
        if (recordings == null) return;
        // Joining goes ahead only inside a BaseActivity host; in any other context the click is
        // silently ignored. The context is also handed to CollabJoiner as the LogSource.
        if (getContext() instanceof BaseActivity) {
            CollabJoiner.join(getContext(), recordings, 0, (LogSource) getContext());
        }
    }

    @OnClick(R.id.lyt_contest)
    void onContestClick() {
        // The click is logged with promotion_id before navigation. The id is null when there is no
        // contest, and the same null guard picks the URL handed to UrlRouter.
        if (type == TYPE_PLAY || type == TYPE_BACKGROUND_MUSIC) {
            String promotionId = (recordings != null && recordings.contest != null ? recordings.contest.promotion_id : null);
            EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPageName(), "click", "playdetail:joincontest", StateManager.getInstance().getSourceName(),
                    CollectionUtils.mapOf("promotion_id", promotionId));
            UrlRouter.INSTANCE.openUrl(getContext(), (recordings != null && recordings.contest != null ? recordings.contest.url : null));
        }
    }

    /**
     * Only stores the mode and does not redraw. Call it before bindData or setPictureData so stats
     * wording and click routing match the data.
     */
    public void setType(int type) {
        this.type = type;
    }

    public MediaItem getData() {
        return playData;
    }

    /**
     * 界面数据绑定
     *
     * @param item
     */
    public void bindData(MediaItem item, TweetTrendLogBean trendLogBean) {
        // item, its recordings and that recordings' user must all be non-null, because they are
        // dereferenced here and on the next lines before any null check.
        playData = item;
        trendLog = trendLogBean;
        recordings = item.getRecordings();

        // 头像
        UserModel user = recordings.getUser();
        // The avatar image comes from the MediaItem, while the verified badge and pendant
        // decorations come from the recordings user. This call uses the variant that also takes a
        // webp pendant URL, with false passed through.
        mIvAvatar.setAvatar(item.getAvatar(), BaseUserModel.CREATOR.getVerifiedType(user), BaseUserModel.CREATOR.getPendantUrl(user),
                BaseUserModel.CREATOR.getPendantType(user), BaseUserModel.CREATOR.getPendantWebpUrl(user,false));

        // 用户名称
        int finalLevel = 0;
        final int userLevel = recordings.getUser().userLevel;
        // hideUserLevel wins over the real level. A user at level 12 is shown with 0 when the flag
        // is set, and with 12 otherwise.
        if (this.hideUserLevel) {
            finalLevel = 0;
        } else {
            finalLevel = userLevel;
        }
        mTvName.setUserName(item.getStageName(), finalLevel, recordings.getUser().vipLevel);
        // VIP users always get the common base color, which overrides both titleColor and any XML
        // name color.
        mTvName.setTextColor(recordings.getUser().isVip ? ResourceUtils.getColor(R.color.common_base_color) : titleColor);
        // The noble image is shown only when the user is noble and marked visible. The animated
        // two-color name starts only when both the base and the light color strings are non-empty;
        // otherwise the name stays static.
        if (recordings.getUser().isNoble && recordings.getUser().isNobleVisiable) {
            mTvName.setNobleUserImg(recordings.getUser().nobleUserModel.nobleImage);
            if (!StringUtils.isEmpty(recordings.getUser().userNameColorModel.baseColor) && !StringUtils.isEmpty(recordings.getUser().userNameColorModel.lightColor)) {
                mTvName.setNameColors(recordings.getUser().userNameColorModel.baseColor, recordings.getUser().userNameColorModel.lightColor);
                mTvName.setColorAnimationStart(true);
            } else {
                mTvName.setColorAnimationStart(false);
            }
        } else {
            mTvName.setNobleUserImg("");
            mTvName.setColorAnimationStart(false);
        }
        mTvName.setFamilySlogan(recordings.getUser().family);

        // Ends any animator stored in the collab or usher row tags before the rows are shown or
        // hidden for the new item, so none keeps running against the old item's layout.
        cancelAnimations();
        // 描述文字和分类标签
        if (TextUtils.isEmpty(item.getDescription())) {
            if (recordings == null || recordings.recording == null || recordings.recording.categories == null || recordings.recording.categories.size() == 0) {
                mTvDesc.setVisibility(GONE);
            } else {
                mTvDesc.setVisibility(VISIBLE);
                mTvDesc.setTextWithCategories(item.getDescription(), recordings.recording.categories);
            }
        } else {
            mTvDesc.setVisibility(VISIBLE);
            mTvDesc.setTextWithCategories(item.getDescription(), recordings.recording.categories);
        }
        // When recording is null this whole block is skipped. The collab, partner and contest rows
        // then keep whatever visibility the previous bind left them in.
        if (recordings.recording != null) {
            if (recordings.recording.isCollabInvite()) {
                mLytCollab.setVisibility(View.VISIBLE);
                mLlDetailCollab.setVisibility(View.VISIBLE);
                // A positive join count uses the counted string. Zero or a negative count falls
                // back to the default string, which is given 0.
                if (item.getCollabJoinCount() > 0)
                    mTxtJoined.setText(ResourceUtils.getString(R.string.user_profile_collab_num_join, item.getCollabJoinCount()));
                else
                    mTxtJoined.setText(ResourceUtils.getString(R.string.user_profile_collab_num_join_default, 0));
            } else {
                mLlDetailCollab.setVisibility(View.GONE);
                mLytCollab.setVisibility(View.GONE);
            }

            // A joined collab shows the partner row and indents the detail block by 46dp with no
            // other margins. The else branch restores 16dp sides and a 12dp top. Both values go
            // through dpToPx, so on a density of 2 the 46dp indent becomes 92px.
            if (recordings.recording.isCollabJoin()) {
                mLlConnectLine.setVisibility(View.GONE);
                mLlPlayer2Info.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLytDetails.getLayoutParams();
                params.setMargins(DensityUtils.dpToPx(46.0F), 0, 0, 0);
                mLytDetails.setLayoutParams(params);

                // The partner row is made visible above, but it is only filled when user_invite is
                // present. Otherwise it keeps the views from the previous bind.
                if (recordings.user_invite != null) {
                    UserModel collabUser = recordings.user_invite;
                    mIvPlayer2Avatar.setAvatar(collabUser.avatar, BaseUserModel.CREATOR.getVerifiedType(collabUser),
                            BaseUserModel.CREATOR.getPendantUrl(collabUser), BaseUserModel.CREATOR.getPendantType(collabUser));

                    finalLevel = 0;
                    final int collabUserLevel = collabUser.userLevel;
                    if (this.hideUserLevel) {
                        finalLevel = 0;
                    } else {
                        finalLevel = collabUserLevel;
                    }
                    mTvPlayer2Name.setUserName(collabUser.stageName, finalLevel, collabUser.vipLevel);
                    mTvPlayer2Name.setTextColor(collabUser.isVip ? ResourceUtils.getColor(R.color.common_base_color) : titleColor);
                    if (collabUser.isNoble && collabUser.isNobleVisiable) {
                        mTvPlayer2Name.setNobleUserImg(collabUser.nobleUserModel.nobleImage);
                        mTvPlayer2Name.setNameColors(collabUser.userNameColorModel.baseColor, collabUser.userNameColorModel.lightColor);
                        mTvPlayer2Name.setColorAnimationStart(true);
                    } else {
                        mTvPlayer2Name.setNobleUserImg("");
                        mTvPlayer2Name.setColorAnimationStart(false);
                    }

                    // The partner description comes from the recording's start_recording_desc and
                    // is set through setXMlText rather than setTextWithCategories, so no category
                    // tags are appended.
                    if (TextUtils.isEmpty(recordings.recording.start_recording_desc)) {
                        mTvPlayer2Desc.setVisibility(GONE);
                    } else {
                        mTvPlayer2Desc.setVisibility(VISIBLE);
                        mTvPlayer2Desc.setXMlText(recordings.recording.start_recording_desc);
                    }
                    mTvPlayer2Name.setFamilySlogan(collabUser.family);
                    // The partner's userID is turned into a String here, matching the
                    // String.valueOf comparisons in updateFollowState and followRecording.
                    bindFollow(mFvPlayer2, String.valueOf(collabUser.userID), collabUser.isFollowed);
                }
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLytDetails.getLayoutParams();
                params.setMargins(DensityUtils.dpToPx(16.0F), DensityUtils.dpToPx(12.0F), DensityUtils.dpToPx(16.0F), 0);
                mLytDetails.setLayoutParams(params);
                mLlConnectLine.setVisibility(View.GONE);
                mLlPlayer2Info.setVisibility(View.GONE);
            }

            final ContestBean contest = recordings.contest;
            // The contest banner needs both a label and a link. A contest with text but no URL
            // stays hidden, so onContestClick never opens an empty link from a visible banner.
            if (contest != null && !TextUtils.isEmpty(contest.text) && !TextUtils.isEmpty(contest.url)) {
                mLytContest.setVisibility(View.VISIBLE);
                mTvContest.setText(contest.text);
            } else {
                mLytContest.setVisibility(View.GONE);
            }
        }
        // Stats and the main follow button are always refreshed from the item, even when recording
        // is null.
        updateStats(item.getShareCount(), item.getLikeCount(), item.getPlayCount(), item.getGrade());
        bindFollow(mVFollow, item.getRecordings().getUser().userID, item.getRecordings().getUser().isFollowed);
    }

    /**
     * Maps roomType 1, 0 and any other value to three fixed log names. entry true logs a click and
     * false logs a show; every caller shown here passes true.
     */
    private void trackRoomEntry(final UsherUserBean usher, final boolean entry) {
        String roomType;
        if (usher.roomType == 1) {
            roomType = "ktvroom";
        } else if (usher.roomType == 0) {
            roomType = "partyroom";
        } else {
            roomType = "vocalroom";
        }

        if (!entry) {
            EventLogger.getInstance().logShow("playdetail", roomType, StateManager.getInstance().getSourceName(), null);
        } else {
            EventLogger.getInstance().logClick("playdetail", roomType, StateManager.getInstance().getSourceName(), null);
        }
    }

    /**
     * 绑定图片详情数据
     *
     * @param modelBean
     */
    public void setPictureData(PictureDetailModel modelBean) {
        // The model is stored even when it is null. The view is only redrawn when both the model
        // and its user exist; otherwise it keeps showing the previous content.
        pictureDetail = modelBean;
        if (modelBean != null && modelBean.user != null) {
            UserModel user = modelBean.user;
            PictureModel item = modelBean.pictureModel;
            // 头像
            mIvAvatar.setAvatar(user.avatar, BaseUserModel.CREATOR.getVerifiedType(user), BaseUserModel.CREATOR.getPendantUrl(user),
                    BaseUserModel.CREATOR.getPendantType(user));
            // 用户名称
            mTvName.setUserName(user.getName(), user.userLevel, user.vipLevel);
            mTvName.setTextColor(user.isVip ? ResourceUtils.getColor(R.color.common_base_color) : ResourceUtils.getColor(R.color.text_title_color_primary));
            if (user.isNoble && user.isNobleVisiable) {
                mTvName.setNobleUserImg(user.nobleUserModel.nobleImage);
                mTvName.setNameColors(user.userNameColorModel.baseColor, user.userNameColorModel.lightColor);
                mTvName.setColorAnimationStart(true);
            } else {
                mTvName.setNobleUserImg("");
                mTvName.setColorAnimationStart(false);
            }

            // Picture mode never has a partner, contest or usher row. The detail margins are reset
            // to the non-collab values so a view last bound to a collab recording does not keep
            // the 46dp indent.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLytDetails.getLayoutParams();
            params.setMargins(DensityUtils.dpToPx(16.0F), DensityUtils.dpToPx(12.0F), DensityUtils.dpToPx(16.0F), 0);
            mLytDetails.setLayoutParams(params);
            mLlConnectLine.setVisibility(View.GONE);
            mLlPlayer2Info.setVisibility(View.GONE);
            mLytContest.setVisibility(View.GONE);
            mLytUsher.setVisibility(View.GONE);
            mTvName.setVisibility(View.VISIBLE);
            // 描述文字和分类标签
            if (item != null) {
                // item.categories must be non-null here, since isEmpty is called on it without a
                // check.
                if (TextUtils.isEmpty(item.pictureDesc) && item.categories.isEmpty()) {
                    mTvDesc.setVisibility(GONE);
                } else {
                    mTvDesc.setVisibility(VISIBLE);
                    // The built spannable is cached on the PictureModel. Rebinding the same
                    // picture reuses it instead of parsing the hashtags again: description
                    // hashtags come first, then the formatted categories are appended.
                    if (item.pictureDescSpannable == null) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        if (!TextUtils.isEmpty(item.pictureDesc)) {
                            builder.append(HashTagUtils.parse(item.pictureDesc, getContext(),
                                    HashTagUtils.STYLE_NORMAL,
                                    HashTagUtils.STYLE_PRESSED));
                        }
                        item.pictureDescSpannable = builder.append(CategoryFormatter.format(getContext(), item.categories,
                                HashTagUtils.STYLE_NORMAL,
                                HashTagUtils.STYLE_PRESSED));
                    }
                    mTvDesc.setText(item.pictureDescSpannable);
                }
                // Stats and the follow button are updated only when pictureModel exists. A model
                // with a user but no picture leaves the previous stats and follow state visible.
                updateStats(item.shareCount, item.likeNum, item.viewCount, "");
                bindFollow(mVFollow, user.userID, user.isFollowed);
            }
        }
    }

    /**
     * 设置点赞的标签是否显示
     *
     * @param visibility
     */
    public void setLikeVisibility(int visibility) {
        // Toggles the whole details container, not just the like text.
        mLytDetails.setVisibility(visibility);
    }

    /**
     * 更新等级、点赞、分享和播放/查看次数
     *
     * @param shareTime 分享次数
     * @param likeTime  点赞次数
     * @param playTime  播放/查看次数
     * @param grade     等级
     */
    public void updateStats(int shareTime, int likeTime, int playTime, String grade) {
        // Any exception while formatting or setting text is caught and printed, and the previous
        // stats stay on screen.
        try {
            // 更新等级信息
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int gradeColor = ResourceUtils.getColor(R.color.main_feed_title_grade_color);
            // An empty or null grade hides the grade line. This is how picture mode, which always
            // passes "", keeps it hidden.
            if (!TextUtils.isEmpty(grade)) {
                builder.append(NumberFormatter.buildColoredText(grade, gradeColor, 12));
                mTvGradeDesc.setText(ResourceUtils.toDisplayText(builder));
                mTvGradeDesc.setVisibility(View.VISIBLE);
            } else {
                mTvGradeDesc.setVisibility(View.GONE);
            }

            // 更新点赞、分享和播放数据
            SpannableStringBuilder likeShareBuilder = new SpannableStringBuilder();
            // The singular string is used for any count of 1 or less, including 0. For example, 1
            // gives the single form and 2 gives the plural form. Each part is followed by three
            // spaces as a separator.
            String likeCount = likeTime <= 1 ? getResources().getString(R.string.play_detail_userinfo_like_single, NumberFormatter.format(likeTime))
                    : getResources().getString(R.string.play_detail_userinfo_like_more, NumberFormatter.format(likeTime));
            likeShareBuilder.append(likeCount).append("   ");
            String shareCount = shareTime <= 1 ? getResources().getString(R.string.play_detail_userinfo_share_single, NumberFormatter.format(shareTime))
                    : getResources().getString(R.string.play_detail_userinfo_share_more, NumberFormatter.format(shareTime));
            likeShareBuilder.append(shareCount).append("   ");
            // A type value other than the three constants appends no third part, leaving a
            // trailing separator after the share count.
            if (type == TYPE_PICTURE) {
                String viewCount = playTime <= 1 ? getResources().getString(R.string.picture_detail_userinfo_view_single, NumberFormatter.format(playTime))
                        : getResources().getString(R.string.picture_detail_userinfo_play_more, NumberFormatter.format(playTime));
                likeShareBuilder.append(viewCount);
            } else if (type == TYPE_PLAY || type == TYPE_BACKGROUND_MUSIC) {
                String playCount = playTime <= 1 ? getResources().getString(R.string.play_detail_userinfo_play_single, NumberFormatter.format(playTime))
                        : getResources().getString(R.string.play_detail_userinfo_play_more, NumberFormatter.format(playTime));
                likeShareBuilder.append(playCount);
            }
            mTvLikeCount.setText(likeShareBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新控件的关注状态,如果是自己则隐藏该控件
     */
    public void bindFollow(FollowView btnFollow, final String userId, final boolean isFollow) {
        // The user's own button is hidden. For others, a followed user gets a "Chat" label wired
        // to the chat flow, and an unfollowed user gets the follow styling wired to the follow
        // flow. Each call replaces the click listener, so only the latest state responds to taps.
        if (UserManager.INSTANCE.isSelf(userId)) {
            btnFollow.setVisibility(View.INVISIBLE);
            btnFollow.setVisibility(GONE);
        } else {

            if (isFollow) {// 已关注时显示聊天
                btnFollow.setTextColor(getResources().getColor(R.color.follow_text_color));
                btnFollow.setText(ResourceUtils.getString(R.string.Chat));
                btnFollow.setOnClickListener((View.OnClickListener) view -> {
                    onChatClick(userId, view);
                });
            } else {
                btnFollow.setFollow(isFollow);
                btnFollow.setOnClickListener(view -> {
                    onFollowClick(userId, view);
                });
            }
            btnFollow.setVisibility(View.VISIBLE);
        }
    }

    private void onChatClick(final String userId, View view) {
        setChatClick(userId);
    }

    private void onFollowClick(final String userId, View view) {
        // Play modes follow through playData, which needs a prior bindData. Any other mode falls
        // back to the picture flow when a picture is bound, and does nothing otherwise.
        if (type == TYPE_PLAY || type == TYPE_BACKGROUND_MUSIC) {
            if (recordings != null) {
                followRecording(userId, playData);
            }
        } else if (pictureDetail != null) {
            followPicture(userId, pictureDetail);
        }
    }

    private void setChatClick(String userId) {
        // Asks LoginStatusHelper with true and no tip, and opens the chat only once the login
        // result is true.
        new LoginStatusHelper(getContext()).requireLogin(true, null)
                .subscribe((Consumer<Boolean>) isLogin -> openChat(userId, isLogin));
    }

    /**
     * Picks whichever shown user has the tapped id. If both the author and the partner match, the
     * partner wins because it is checked second. The model's imUserID is set from the normalized
     * id just before the private chat opens on the current activity.
     */
    private void openChat(String userId, Boolean isLogin) throws Exception {
        if (isLogin) {
            if (recordings != null && !TextUtils.isEmpty(userId)) {
                UserModel userModel = null;
                if (recordings.user != null && !TextUtils.isEmpty(recordings.user.userID) && userId.equals(recordings.user.userID)) {
                    userModel = recordings.user;
                }
                if (recordings.user_invite != null && !TextUtils.isEmpty(recordings.user_invite.userID) && userId.equals(recordings.user_invite.userID)) {
                    userModel = recordings.user_invite;
                }

                if (userModel != null) {
                    userModel.imUserID = ChatIdUtils.normalizeSmUserId(userId);
                    ChatServiceFacade.launchPrivateChatByUserModel(StateManager.getInstance().getCurrentActivity(), userModel);
                }
            }
        }
    }

    /**
     * 更新对应用户的关注按钮状态
     *
     * @param userId
     * @param isFollow
     */
    public void updateFollowState(String userId, boolean isFollow) {
        // Routes the new state to the button of the user whose id matches. In play modes both
        // buttons can update if both users share the id. The partner id is compared through
        // String.valueOf.
        if (type == TYPE_PLAY || type == TYPE_BACKGROUND_MUSIC) {
            if (!TextUtils.isEmpty(userId) && recordings != null) {
                if (recordings.user != null && userId.equals(recordings.user.userID)) {
                    bindFollow(mVFollow, userId, isFollow);
                }
                if (recordings.user_invite != null && userId.equals(String.valueOf(recordings.user_invite.userID))) {
                    bindFollow(mFvPlayer2, userId, isFollow);
                }
            }
        } else if (type == TYPE_PICTURE) {
            if (!TextUtils.isEmpty(userId) && pictureDetail != null && pictureDetail.user != null && userId.equals(pictureDetail.user.userID)) {
                bindFollow(mVFollow, userId, isFollow);
            }
        }
    }

    /**
     * 关注用户
     *
     * @param userId 要关注的用户的ID
     */
    private void followRecording(final String userId, MediaItem playData) {
        // Optimistic follow. If the target is already marked followed on the author or the
        // partner, the method returns before any request is sent. Otherwise the matching flag is
        // set to true first, so a quick second tap is rejected by the same check.
        if (!TextUtils.isEmpty(userId)) {
            if (userId.equals(playData.getUserId())) {
                if (playData.isFollowed()) {
                    return;
                }
                playData.setFollowed(true);
            }
            if (playData.getRecordings() != null && playData.getRecordings().user_invite != null && userId.equals(String.valueOf(playData.getRecordings().user_invite.userID))) {
                if (playData.getRecordings().user_invite.isFollowed) {
                    return;
                }
                playData.getRecordings().user_invite.isFollowed = true;
            }
            recommendFamilyAfterFollow(userId);
        }

        // The button switches to the followed state before the server answers. The failure
        // callbacks below switch it back.
        updateFollowState(userId, true);
        // The raw Map starts from the player's tracking parameters and is captured by the
        // subscriber below. Each callback adds its own "result" entry before logging.
        Map params = PlayTrackReporter.buildPlayerParams();
        params.put("user_id", UserManager.INSTANCE.getCurrentUserId());
        params.put("target_id", userId);
        TweetTrendLogBean.CREATOR.toParams(params, trendLog);
        params.put("container_type", "record");
        if (playData != null && playData.getRecordings() != null) {
            params.put("sm_id", playData.getRecordings().recording.smId);
        }
        // onData casts the payload to FollowResponseBean and forwards it to onSuccess, which is a
        // plain method and not an ApiSubscriber callback.
        UserManager.INSTANCE.follow("play_detail", userId).subscribe(new ApiSubscriber() {
            @Override
            public void onData(Object data) {
                onSuccess((FollowResponseBean) data);
            }

            public void onSuccess(FollowResponseBean data) {
                CommonUtils.showToast(CommonUtils.getContext(), ResourceUtils.getString(R.string.follow_success_default));
                params.put("result", "success");
                EventLogger.getInstance().logFollow("playdetail", playData.getSourceName(), params);
                LogManager.INSTANCE.uploadLogAsync();
                RxBus.getInstance().post(new EventRewardHelper.RewardTriggerEvent());
            }

            @Override
            public void showError(int code, String msg) {
                // The model flag is reset before the button is redrawn, so the next tap passes the
                // already-followed check again.
                revertFollowed(userId, playData);
                updateFollowState(userId, false);
                ToastUtilsKt.showToast(StringUtils.isEmpty(msg) ? ResourceUtils.getString(R.string.follow_fail) : msg);
                params.put("result", "failed");
                EventLogger.getInstance().logFollow("playdetail", playData.getSourceName(), params);
            }

            @Override
            public void onNetworkError() {
                revertFollowed(userId, playData);
                updateFollowState(userId, false);
                CommonUtils.showToast(CommonUtils.getContext(), ResourceUtils.getString(R.string.follow_fail));
                params.put("result", "failed");
                EventLogger.getInstance().logFollow("playdetail", playData.getSourceName(), params);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Mirror of the marking in followRecording. It clears the follow flag on whichever of the
     * author and partner matches the id.
     */
    private void revertFollowed(String userId, MediaItem item) {
        if (TextUtils.isEmpty(userId)) return;
        if (userId.equals(item.getUserId())) {
            item.setFollowed(false);
        }
        if (item.getRecordings() != null && item.getRecordings().user_invite != null && userId.equals(String.valueOf(item.getRecordings().user_invite.userID))) {
            item.getRecordings().user_invite.isFollowed = false;
        }
    }

    /**
     * Same optimistic pattern as followRecording, with only the picture owner to mark. The log
     * parameters start from an empty HashMap instead of the player parameters.
     */
    private void followPicture(final String userId, final PictureDetailModel detail) {
        if (!TextUtils.isEmpty(userId)) {
            if (detail != null && detail.user != null && detail.user.userID != null && userId.equals(detail.user.userID)) {
                if (detail.user.isFollowed) {
                    return;
                }
                detail.user.isFollowed = true;
            }
            recommendFamilyAfterFollow(userId);
        }

        updateFollowState(userId, true);
        Map params = new HashMap<>();
        params.put("user_id", UserManager.INSTANCE.getCurrentUserId());
        params.put("target_id", userId);
        UserManager.INSTANCE.follow("image_detail", userId).subscribe(new ApiSubscriber() {
            @Override
            public void onData(Object data) {
                onSuccess((FollowResponseBean) data);
            }

            public void onSuccess(FollowResponseBean data) {
                CommonUtils.showToast(CommonUtils.getContext(), ResourceUtils.getString(R.string.follow_success_default));
                params.put("result", "success");
                // The host context is cast to LogSource for the source name. This assumes picture
                // detail is always hosted by a LogSource context.
                EventLogger.getInstance().logFollow("imagedetail", ((LogSource) UserInfoItemView.this.getContext()).getSourceName(), params);
                LogManager.INSTANCE.uploadLogAsync();
                RxBus.getInstance().post(new EventRewardHelper.RewardTriggerEvent());
            }

            @Override
            public void showError(int code, String msg) {
                if (detail != null && detail.user != null && detail.user.userID != null) {
                    detail.user.isFollowed = false;
                }
                updateFollowState(userId, false);
                ToastUtilsKt.showToast(StringUtils.isEmpty(msg) ? ResourceUtils.getString(R.string.follow_fail) : msg);
                params.put("result", "failed");
                EventLogger.getInstance().logFollow("imagedetail", ((LogSource) UserInfoItemView.this.getContext()).getSourceName(), params);
                // The picture failure paths upload logs at once, as the success path does. The
                // recording failure paths only queue the event.
                LogManager.INSTANCE.uploadLogAsync();
            }

            @Override
            public void onNetworkError() {
                if (detail != null && detail.user != null && detail.user.userID != null) {
                    detail.user.isFollowed = false;
                }
                updateFollowState(userId, false);
                CommonUtils.showToast(CommonUtils.getContext(), ResourceUtils.getString(R.string.follow_fail));
                params.put("result", "failed");
                EventLogger.getInstance().logFollow("imagedetail", ((LogSource) UserInfoItemView.this.getContext()).getSourceName(), params);
                LogManager.INSTANCE.uploadLogAsync();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 更新关注状态，外层需要监听事件然后调用这个方法
     *
     * @param event
     */
    public void onFollowEvent(FollowEvent event) {
        // Callers must route FollowEvents here themselves; the view does not subscribe to them.
        // Only recording data is updated, so in picture mode this method changes nothing.
        if (event != null && !TextUtils.isEmpty(event.getUserID()) && playData != null && playData.getRecordings() != null) {
            if (playData.getRecordings().getUser() != null && playData.getRecordings().getUser().userID.equals(event.getUserID())) {
                playData.getRecordings().getUser().isFollowed = event.isFollow();
                bindFollow(mVFollow, event.getUserID(), event.isFollow());
            }
            if (playData.getRecordings().user_invite != null && playData.getRecordings().user_invite.userID.equals(event.getUserID())) {
                playData.getRecordings().user_invite.isFollowed = event.isFollow();
                bindFollow(mFvPlayer2, event.getUserID(), event.isFollow());
            }
        }
    }

    /**
     * end() jumps each animator to its final state rather than cancelling it midway, so the collab
     * and usher rows are left in their finished look. Tags that hold anything other than an
     * Animator are ignored.
     */
    public void cancelAnimations() {
        if (mLlDetailCollab.getTag() instanceof Animator) {
            Animator animator = (Animator) mLlDetailCollab.getTag();
            animator.end();
        }
        if (mLytUsher.getTag() instanceof Animator) {
            Animator animator = (Animator) mLytUsher.getTag();
            animator.end();
        }
    }

    private void recommendFamilyAfterFollow(final String userId) {
        UserModel current = UserManager.INSTANCE.getCurrentUser();
        // A recommendation is requested only for a logged-in user who has no family or an empty
        // family id. A failed request is passed to ignoreError and has no visible effect.
        if (current != null && (current.family == null || TextUtils.isEmpty(current.family.getFamilyId()))) {
            QuasaToApplication.getAppComponent().getHttpClient()
                    .getApiService()
                    .getRecommendFamilyAfterFollow(userId)
                    .compose(RxCache.passThroughTransformer())
                    .subscribe(this::onFamilyRecommend, UserInfoItemView::ignoreError);
        }
    }

    private void onFamilyRecommend(final ShareRecommendFamilyModel model) throws Exception {
        // An empty recommendation reason means there is nothing to show, so the popup is skipped.
        if (!TextUtils.isEmpty(model.getRecommendReason())) {
            chatManager.showRecommendFamily(model);
        }
    }

    // 推荐家族失败时不做处理
    private static void ignoreError(Throwable throwable) throws Exception {
    }
}
