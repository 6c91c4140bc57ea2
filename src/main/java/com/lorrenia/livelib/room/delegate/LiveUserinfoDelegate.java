/*
 * Runs the host-info area of a live room: the anchor's avatar and name, the follow button, the
 * level badge, the gold or starlight count, the room rank, the PK segment badge, the family entry,
 * the top online-user avatars and the anchor task widget. onViewCreated binds the views, loads the
 * follow state and the room data over the network, wires the clicks, subscribes to follow events
 * and registers a date-change receiver. destroy undoes the receiver, the online dialog, the
 * handler callbacks and the animators. In between, handleMessage reacts to integer message codes
 * from the room: it reloads data or patches the shared LiveModel, then rebinds views. Results from
 * ApiSubscriber callbacks, RxJava streams and the handler all land in the same fields, such as
 * anchorTask, rankBean and segmentMap, and the show methods read those fields.
 */
package com.lorrenia.livelib.room.delegate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.quasato.user.model.BaseUserModel;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.ext.ViewExtKt;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.livelib.LiveNavigator;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.LiveAnchorInfoBean;
import com.lorrenia.livelib.bean.LiveAnchorTaskBean;
import com.lorrenia.livelib.bean.LiveAnchorTaskGifterBean;
import com.lorrenia.livelib.bean.LiveAnchorTaskResponse;
import com.lorrenia.livelib.bean.LiveAnchorTaskRewardBean;
import com.lorrenia.livelib.bean.LivePkSegmentBean;
import com.lorrenia.livelib.bean.LivePkSegmentData;
import com.lorrenia.livelib.bean.LivePkSegmentInfo;
import com.lorrenia.livelib.bean.LivePkSegmentUserInfo;
import com.lorrenia.livelib.bean.LiveRoomIncrExpBean;
import com.lorrenia.livelib.bean.LiveRoomRankBean;
import com.lorrenia.livelib.cache.LiveConfigHolder;
import com.lorrenia.livelib.network.LiveApiRepository;
import com.lorrenia.livelib.room.adapter.LegoRoomAdapter;
import com.lorrenia.livelib.room.component.OnlineUserComponent;
import com.lorrenia.livelib.room.fragment.AnchorRewardFragment;
import com.lorrenia.livelib.room.fragment.AnchorTaskDialog;
import com.lorrenia.livelib.room.fragment.AnchorTaskFragment;
import com.lorrenia.livelib.room.task.AnchorTaskManager;
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback;
import com.lorrenia.livelib.room.view.AnchorTaskView;
import com.lorrenia.livelib.view.LiveFamilyEnterView;
import com.lorrenia.quasato.general.bean.UserInfoExtraBean;
import com.lorrenia.quasato.general.bean.UserProfileBean;
import com.lorrenia.quasato.general.event.UserModelHolder;
import com.lorrenia.quasato.general.view.MarqueTextView;
import com.lorrenia.quasato.general.view.animator.ListItemAnimator;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.live.model.LiveFamilyEnterModel;
import com.lorrenia.quasato.live.model.LiveUserModel;
import com.lorrenia.quasato.live.model.LiveModel;
import com.lorrenia.quasato.online.bean.KTVMemberRole;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.userlist2.OnlineUserListDialog;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.UserModel.AnchorLevelModel;
import com.lorrenia.quasato.user.model.FollowEvent;
import com.lorrenia.quasato.user.model.FollowResponseBean;
import com.lorrenia.quasato.user.tourist.LoginStatusHelper;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 个人信息delegate
 */
public class LiveUserinfoDelegate extends LiveRoomPresenter implements View.OnClickListener {
    /**
     * Used as the log tag in logError. It is also passed as the first argument to
     * UserManager.follow when the follow button is tapped.
     */
    private static final String TAG = LiveUserinfoDelegate.class.getSimpleName();

    private BadgeAvatarView avatarView;
    private MarqueTextView nameView;

    /**
     * 关注主播
     */
    private View followView;
    private ImageView ticketIcon;
    private TextView starlightCountView;
    private View rankLayout;
    private TextView rankText;

    /**
     * 用户列表排行
     */
    private View onlineUsersLayout;

    /**
     * 观众排行列表
     */
    private RecyclerView onlineUserList;
    /**
     * Receives the OnlineUserComponent.Model wrappers that updateOnlineUsers builds, through b.
     * Its click callback forwards the tapped user under message code 4.
     */
    private LegoRoomAdapter onlineAdapter;

    /**
     * 粉丝团
     */
    private LiveFamilyEnterView familyEnterView;

    /**
     * 主播等级
     */
    private TextView levelText;
    /**
     * Only showLevel makes levelContainer visible, and only for an anchor. bindLevel hides it when
     * there is no level model, or when the level is not open and the room is not living.
     */
    private ImageView levelIcon;
    private View levelContainer;

    /**
     * Shown with a click listener only while living and while the anchor level is not yet open.
     * Any other bound state hides it and clears the listener.
     */
    private View levelAboutView;

    /**
     * 钻石余额
     */
    private View ticketContainer;

    /**
     * 星光值
     */
    private View ticketLayout;

    /**
     * Visible only while anchorTask has status 1 (see showAnchorTask). Each loadAnchorTask call
     * sets its click listener again.
     */
    private AnchorTaskView anchorTaskView;

    /**
     * 当前房间在线用户信息
     */
    private List<Object> onlineUsers;

    /**
     * PK阶段标签
     */
    private ImageView pkSegmentIcon;
    private TextView pkSegmentText;
    private View pkSegmentView;

    /**
     * Created with the looper of the thread that builds the delegate. It carries the delayed
     * rank-polling callbacks, and destroy removes all of them with a null token.
     */
    private Handler handler = new Handler();
    /**
     * Each set is built lazily on the first hide or show call and then reused. destroy strips
     * their listeners and drops them.
     */
    private AnimatorSet hideFollowAnimator, showFollowAnimator;

    /**
     * Registered in onViewCreated and unregistered in destroy. The null check there covers a
     * destroy that arrives before onViewCreated ran.
     */
    private DateChangeReceiver dateChangeReceiver;

    /**
     * 缓存当前房间钻石和星光值
     */
    private long lastGoldCount = -1, lastStarlightCount = -1;

    /**
     * 为 true 时不弹出任务相关的界面
     */
    private boolean isPaused = false;

    // PK 段位信息
    private Map<String, LivePkSegmentInfo> segmentMap;

    /**
     * 为 true 时只有主播本人显示粉丝团入口
     */
    private boolean familyEnterHostOnly = true;

    /**
     * 拉取排行榜的频率（秒）
     */
    private int rankPollingInterval = 300;
    /**
     * The last rank response. null means no rank is known, and showRoomRank then hides the rank
     * row. Message 18 clears it.
     */
    private LiveRoomRankBean rankBean;
    /**
     * The last task fetched from the server. Message 100 patches it field by field only while its
     * status is 1, and otherwise refetches it. The date-change receiver nulls it before
     * refetching.
     */
    private LiveAnchorTaskBean anchorTask;
    /**
     * Non-null while a chest dialog is open. The dialog's dismiss listener clears it, and
     * showChestDialog appends new chest ids to the open dialog instead of stacking a second one.
     */
    private AnchorTaskDialog chestDialog;

    /**
     * Only hands the activity and callback to LiveRoomPresenter. Views and network work start in
     * onViewCreated.
     */
    public LiveUserinfoDelegate(Activity activity, LiveRoomCallback liveRoomCallback) {
        super(activity, liveRoomCallback);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // initViews must run before the other steps, because the follow animations, bindAnchorInfo
        // and initListeners all dereference the view fields it fills. A reorder would throw a
        // NullPointerException.
        initViews();
        loadFollowState();
        loadRoomData();
        initListeners();
        subscribeFollowEvents();
        dateChangeReceiver = new DateChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.setPriority(Integer.MAX_VALUE);
        // Registered on the activity. It must be paired with the unregisterReceiver call in
        // destroy, or Android reports a leaked receiver when the activity goes away.
        activity.registerReceiver(dateChangeReceiver, filter);
    }

    private void subscribeFollowEvents() {
        // Added to the presenter's disposables, so follow events stop reaching this delegate once
        // those disposables are cleared.
        addDisposable(UserManager.INSTANCE.followEvents().subscribe(this::onFollowEvent));
    }

    /**
     * Reacts to follows made anywhere in the app, not only through this button. The event's userID
     * must equal the host id written as a decimal string, so host 12345 matches "12345". A follow
     * sends code 6 with 4, while the button's own success path sends 6 with 0.
     */
    private void onFollowEvent(FollowEvent followEvent) throws Exception {
        if (String.valueOf(getHostIdLong()).equals(followEvent.userID)) {
            updateFollowState(followEvent.isFollow);
            if (followEvent.isFollow) {
                hideFollowButton();
                sendLiveMessage(6, 4);
            } else {
                showFollowButton();
            }
        }
    }

    @Override
    public void destroy() {
        if (dateChangeReceiver != null) {
            activity.unregisterReceiver(dateChangeReceiver);
        }
        // Dismissed before the reference is dropped, so the popup does not stay on screen after
        // the room view is torn down.
        if (onlineUserDialog != null && onlineUserDialog.isShowing()) {
            onlineUserDialog.dismiss();
        }
        onlineUserDialog = null;
        // A null token removes every pending callback and message. This stops the
        // self-rescheduling rank poll started by loadRoomRank.
        handler.removeCallbacksAndMessages(null);
        if (hideFollowAnimator != null) {
            // Removing the listeners means an animation still running will no longer set
            // followView's visibility when it ends.
            hideFollowAnimator.removeAllListeners();
            hideFollowAnimator = null;
        }
        if (showFollowAnimator != null) {
            showFollowAnimator.removeAllListeners();
            showFollowAnimator = null;
        }
        // super.destroy runs last, after this class has released its own receiver, dialog and
        // animators.
        super.destroy();
    }

    private void initViews() {
        avatarView = findView(R.id.iv_host_avatar);
        followView = findView(R.id.live_rlyt_anchor_follow);
        starlightCountView = findView(R.id.txt_starlight_count);
        nameView = findView(R.id.tv_host_name);
        ticketLayout = findView(R.id.room_ticket_lay);
        ticketContainer = findView(R.id.room_ticket_cantainer);
        ticketIcon = findView(R.id.iv_room_ticket_icon);
        onlineUsersLayout = findView(R.id.lyt_room_online_users);
        onlineUserList = findView(R.id.top_online_list);
        levelIcon = findView(R.id.host_level_img);
        levelText = findView(R.id.host_level_txv);
        levelContainer = findView(R.id.host_level_container);
        levelAboutView = findView(R.id.tv_host_level_about);
        ConstraintLayout hostLayout = findView(R.id.host_layout);
        rankLayout = findView(R.id.llyt_live_room_rank);
        rankText = findView(R.id.tv_live_room_rank);
        familyEnterView = findView(R.id.live_family_enter);
        pkSegmentView = findView(R.id.room_pk_segment);
        pkSegmentIcon = findView(R.id.room_pk_segment_icon);
        pkSegmentText = findView(R.id.room_pk_segment_tx);
        anchorTaskView = findView(R.id.live_anchor_task_host);
        // The online list is sized to two and a half avatars plus 5dp. With a 96px avatar and a
        // density of 3, that is 96 × 2.5 + 15 = 255px, and the int cast below truncates any
        // fraction.
        double itemSize = ResourceUtils.getDimen(R.dimen.live_top_online_avatar_size) * 2.5 +
                DensityUtils.dpToPx(5);
        int itemListWidth = (int) itemSize;
        ViewGroup.LayoutParams params = onlineUserList.getLayoutParams();
        // If the RecyclerView has no layout params yet, new ones are built with the avatar size as
        // height. In both branches the params are applied after the host layout's width is capped.
        if (params != null) {
            params.width = itemListWidth;
            Log.d("LiveUserinfoDelegate", "init online recyclerview layout params not null");
        } else {
            params = new ViewGroup.LayoutParams(itemListWidth, ResourceUtils.getDimen(R.dimen.live_top_online_avatar_size));
            Log.d("LiveUserinfoDelegate", "init online recyclerview layout params null");
        }
        // Caps the host layout to the screen minus 140dp of fixed spacing and the list width. On a
        // 1080px screen at density 3 with a 255px list, that gives 1080 − 420 − 255 = 405px.
        hostLayout.setMaxWidth(ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(66) - DensityUtils.dpToPx(24) - itemListWidth
                - DensityUtils.dpToPx(40)
                - DensityUtils.dpToPx(10));
        onlineUserList.setLayoutParams(params);
        // The list scrolls horizontally. LegoRoomAdapter gets onOnlineUserClick as its item click
        // handler.
        onlineUserList.setItemAnimator(new ListItemAnimator());
        onlineAdapter = new LegoRoomAdapter(this::onOnlineUserClick);
        onlineUserList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        onlineUserList.setAdapter(onlineAdapter);
    }

    /**
     * Forwards the tapped user under code 4, the same code used for the host avatar and for a pick
     * from the online-user popup.
     */
    private void onOnlineUserClick(UserInfo user) {
        sendLiveMessage(4, user);
    }

    /**
     * Does nothing without a LiveModel. When the viewer is the creator, the button is hidden and
     * no request is made. Otherwise the host profile decides the button and LiveModel.isFollow.
     * Errors are ignored, so on failure the button keeps whatever state it had.
     */
    public void loadFollowState() {
        if (hasLiveModel()) {
            if (UserManager.INSTANCE.isCurrentUser(getLiveModel().creator.userID)) {
                hideFollowButton();
            } else {
                final ApiSubscriber<UserProfileBean> subscriber = new ApiSubscriber<UserProfileBean>() {

                    @Override
                    public void onData(UserProfileBean userProfileBean) {
                        // The response arrives asynchronously, so the LiveModel and the profile
                        // payload are checked again before use.
                        if (getLiveModel() == null || userProfileBean == null || userProfileBean.getUser() == null) {
                            return;
                        }
                        if (userProfileBean.getUser().isFollowed) {
                            hideFollowButton();
                            // A follow already on record also turns off the static follow-guide
                            // flag on LiveRoomChatDelegate, as a fresh follow does in onClick.
                            LiveRoomChatDelegate.followGuideEnabled = false;
                            updateFollowState(true);
                        } else {
                            showFollowButton();
                            updateFollowState(false);
                        }
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void showError(int code, String msg) {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                };
                LiveApiRepository.INSTANCE.getUserProfile(String.valueOf(getLiveModel().creator.userID))
                        .compose(RxCache.passThroughTransformer())
                        .subscribe(subscriber);
                // The disposable is registered so that the presenter can cancel the request
                // together with its other subscriptions.
                addDisposable(subscriber.getDisposable());
            }
        }
    }

    /**
     * Needs a LiveModel. It first binds the cached creator data, then starts four independent
     * requests: anchor info, PK segment, room rank and anchor task. Each one rebinds its own views
     * when its response arrives, so the order in which they return does not matter.
     */
    private void loadRoomData() {
        if (hasLiveModel()) {
            handler.removeCallbacks(null);
            bindAnchorInfo();
            loadAnchorInfo();
            loadPkSegment();
            loadRoomRank();
            loadAnchorTask();
        }
    }

    /**
     * Reads getLiveModel().creator without a null check, so every caller must have confirmed
     * hasLiveModel first.
     */
    private void bindAnchorInfo() {
        bindAvatar();
        updateCoinCount(); //星光值和钻石
        nameView.setText(getLiveModel().creator.stageName);
        bindNickName();
        bindLevelPrivilege(getLiveModel().creator.anchorLevelModel);
        bindLevel(getLiveModel().creator.anchorLevelModel);
    }

    /**
     * 拉取主播信息
     */
    private void loadAnchorInfo() {
        // A successful response replaces the whole creator object in the shared LiveModel. Every
        // later binder and handleMessage branch then reads the fetched anchor data. The family
        // entry is evaluated only after this replacement.
        final ApiSubscriber<LiveAnchorInfoBean> subscriber = new ApiSubscriber<LiveAnchorInfoBean>() {

            @Override
            public void onData(LiveAnchorInfoBean liveAnchorInfoBean) {
                if (liveAnchorInfoBean != null && liveAnchorInfoBean.data != null
                        & hasLiveModel()) {
                    getLiveModel().creator = liveAnchorInfoBean.data.anchorInfo;
                    bindAnchorInfo();
                    showFamilyEnter();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void showError(int code, String msg) {

            }

            @Override
            public void onNetworkError() {

            }
        };
        LiveApiRepository.INSTANCE.getBroadcasterInfo(String.valueOf(getHostIdLong()), subscriber);
        addDisposable(subscriber.getDisposable());
    }

    /**
     * Only a LiveUserModel creator carries a family entry model. It is shown when that model
     * exists and either the host-only flag is off or the room is living. A viewer with the flag
     * still true sees nothing until message 77 clears the flag. A failed condition leaves the view
     * as it was.
     */
    private void showFamilyEnter() {
        LiveModel liveModel = getLiveModel();
        if (liveModel == null) {
            return;
        }
        LiveFamilyEnterModel model = liveModel.creator instanceof LiveUserModel ? ((LiveUserModel) liveModel.creator).liveFamilyEnterModel : null;
        if (model != null && (!familyEnterHostOnly || isLiving())) {
            familyEnterView.show(model, getSourceName(), view -> onFamilyEnterClick(model, view));
        }
    }

    /**
     * Style 1 hands the deeplink to the room under code 82, the same code the PK badge uses. Every
     * other style opens the link directly with UrlRouter.
     */
    private void onFamilyEnterClick(LiveFamilyEnterModel model, View view) {
        if (model.getShowStyle() == 1) {
            sendLiveMessage(82, model.getDeeplink());
        } else {
            UrlRouter.INSTANCE.openUrl(activity, model.getDeeplink());
        }
        HashMap<String, Object> map = new HashMap<>();
        // The role is 0 on the living side and 1 otherwise, matching the convention in trackClick.
        map.put("role", isLiving() ? "0" : 1);
        trackEvent("live_entertainment","family_btn",map);
    }

    private void loadPkSegment() {
        // Any missing piece hides the badge: no payload, isShowSegment off, no segment id for the
        // host, or no matching map entry. segmentMap is stored as soon as the payload allows it,
        // even when the host has no segment, so message 107 can look segments up later.
        LiveApiRepository.INSTANCE.getUserPkSegment(getHostIdLong())
                .compose(RxCache.passThroughTransformer())
                .subscribe(new ApiSubscriber<LivePkSegmentBean>() {
                    @Override
                    public void onData(LivePkSegmentBean livePkSegmentBean) {
                        if (livePkSegmentBean != null && livePkSegmentBean.data != null && livePkSegmentBean.data.isShowSegment) {
                            segmentMap = livePkSegmentBean.data.segmentDic;
                            String segmentId = livePkSegmentBean.data.getSegmentIdByUid(String.valueOf(getHostIdLong()));
                            if (!TextUtils.isEmpty(segmentId) && segmentMap != null && segmentMap.containsKey(segmentId)) {
                                LivePkSegmentInfo livePkSegmentInfo = segmentMap.get(segmentId);
                                if (livePkSegmentInfo != null) {
                                    // The icon URL is the payload's baseUrl joined directly to the
                                    // segment's icon path. For example, "base/" and "gold.png"
                                    // give "base/gold.png", so the base must carry its own
                                    // trailing separator.
                                    showPkSegment(livePkSegmentInfo, livePkSegmentBean.data.baseUrl + livePkSegmentInfo.segmentICon, livePkSegmentBean.data.getJumpUrl(getHostIdLong()));
                                } else {
                                    pkSegmentView.setVisibility(View.GONE);
                                }
                            } else {
                                pkSegmentView.setVisibility(View.GONE);
                            }
                        } else {
                            pkSegmentView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void showError(int code, String msg) {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                });

    }

    /**
     * The badge becomes visible, gets its text and gets its click only once the icon has loaded.
     * Until then it keeps its previous visibility. A tap sends the jump URL under code 82.
     */
    private void showPkSegment(LivePkSegmentInfo livePkSegmentInfo, String iconUrl, String url) {
        ImageLoader2.with(activity)
                .load(iconUrl)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        pkSegmentView.setVisibility(View.VISIBLE);
                        pkSegmentIcon.setImageDrawable(resource);
                        pkSegmentText.setText(livePkSegmentInfo.segmentName);
                        pkSegmentView.setOnClickListener(view -> onJump(url, view));
                    }

                    private void onJump(String url, View view) {
                        sendLiveMessage(82, url);
                    }
                });

    }

    private void bindLevelPrivilege(AnchorLevelModel model) {
        if (model == null || isLiving()) {
            return;
        }
    }

    /**
     * Chooses one of three outcomes. An open level hides the "about" link and shows the badge. A
     * level that is not open shows the link and the badge while living, and hides both otherwise.
     * A null model hides both. showLevel adds its own check that the user is an anchor.
     */
    private void bindLevel(AnchorLevelModel anchorLevelModel) {
        if (anchorLevelModel != null) {
            if (anchorLevelModel.isOpenAnchorLevel) {
                levelAboutView.setOnClickListener(null);
                levelAboutView.setVisibility(View.GONE);
                showLevel(anchorLevelModel.privilegeIconUrl, anchorLevelModel.level);
            } else {
                if (isLiving()) {
                    levelAboutView.setVisibility(View.VISIBLE);
                    levelAboutView.setOnClickListener(this::onLevelClick);
                    showLevel(anchorLevelModel.privilegeIconUrl, anchorLevelModel.level);
                } else {
                    levelContainer.setVisibility(View.GONE);
                    levelAboutView.setVisibility(View.GONE);
                }
            }
        } else {
            levelContainer.setVisibility(View.GONE);
            levelAboutView.setVisibility(View.GONE);
        }

    }


    private void onLevelClick(View view) {
        openAnchorLevel();
    }

    /**
     * The click is tracked right away, whether or not login then succeeds. The page opens only in
     * onLevelPageResult.
     */
    private void openAnchorLevel() {
        LoginStatusHelper helper = new LoginStatusHelper(activity);
        helper.requireLogin(true, null).subscribe(this::onLevelPageResult);
        trackClick("level_btn");
    }

    /**
     * The page is chosen by whether the resolved level model is open. The id passed is the current
     * user's, not the host's.
     */
    private void onLevelPageResult(Boolean success) throws Exception {
        if (success) {
            AnchorLevelModel anchorLevelModel = getAnchorLevelModel();
            if (anchorLevelModel != null && anchorLevelModel.isOpenAnchorLevel) {
                LiveNavigator.openAnchorLevel(activity, StringUtils.toLong(UserManager.INSTANCE.getUserId()));
            } else {
                LiveNavigator.openAnchorLevelIntro(activity, StringUtils.toLong(UserManager.INSTANCE.getUserId()));
            }
        }
    }

    /**
     * While living, the room creator's level model is used. Otherwise the logged-in user's model
     * is used, and null is returned when neither is available.
     */
    private AnchorLevelModel getAnchorLevelModel() {
        if (isLiving() && hasLiveModel()) {
            return getLiveModel().creator.anchorLevelModel;
        } else if (UserManager.INSTANCE.getUserModel() != null) {
            return UserManager.INSTANCE.getUserModel().anchorLevelModel;
        }
        return null;
    }

    /**
     * Non-anchors return before the container is touched, so the container keeps its earlier
     * visibility. Level 12 renders as "LV.12", and Locale.ENGLISH keeps the digits ASCII.
     */
    private void showLevel(String url, int level) {
        if (!LiveManager.INSTANCE.isAnchor()) {
            return;
        }
        levelContainer.setVisibility(View.VISIBLE);
        levelText.setText(String.format(Locale.ENGLISH, "LV.%d", level));
        ImageLoader2.with(activity).load(url).into(levelIcon);
    }

    /**
     * Passes the pendant URL and type when the creator has pendant info, and nulls for both
     * otherwise. The verified type is derived from the same creator.
     */
    private void bindAvatar() {
        if (getLiveModel().creator.portraitPendantInfo != null) {
            avatarView.setAvatarWithBadge(getLiveModel().creator.avatar, BaseUserModel.CREATOR.getVerifiedType(getLiveModel().creator),
                    getLiveModel().creator.portraitPendantInfo.url,
                    getLiveModel().creator.portraitPendantInfo.type);
        } else {
            avatarView.setAvatarWithBadge(getLiveModel().creator.avatar, BaseUserModel.CREATOR.getVerifiedType(getLiveModel().creator), null, null);
        }
    }

    /**
     * Rewrites the stage name only when the views and the creator are present.
     */
    private void bindNickName() {
        if (followView != null && nameView != null && getLiveModel() != null
                && (getLiveModel() == null || getLiveModel().creator != null)) {
            nameView.setText(getLiveModel().creator.stageName);
        }
    }

    /**
     * These six views share onClick, which dispatches on view id. The PK badge, the task widget
     * and the level "about" link get their own lambdas elsewhere.
     */
    private void initListeners() {
        avatarView.setOnClickListener(this);
        followView.setOnClickListener(this);
        ticketContainer.setOnClickListener(this);
        onlineUsersLayout.setOnClickListener(this);
        levelContainer.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
    }

    /**
     * 隐藏房间视图和房间内所有的对话框
     */
    public void hideAllRoomDialogs() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        // The task, reward and chest dialogs are fragments outside rootView, so hiding the root
        // alone would leave them on screen.
        dismissAnchorTaskDialog();
        dismissRewardDialog();
        dismissChestDialog();
    }

    /**
     * Only restores rootView. Dialogs closed by hideAllRoomDialogs are not reopened.
     */
    public void showRoomView() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_host_avatar) {
            if (hasLiveModel()) {
                // Builds a UserInfo from the creator and overwrites its roles with just Founder,
                // then sends it under code 4 like other user taps.
                UserInfo userInfo = UserInfo.parseFromUserModel(getLiveModel().creator);
                List<Integer> roles = new ArrayList<>();
                roles.add(KTVMemberRole.Founder.getId());
                userInfo.roles = roles;
                sendLiveMessage(4, userInfo);
            }

        } else if (viewId == R.id.host_level_container) {
            openAnchorLevel();

        } else if (viewId == R.id.live_rlyt_anchor_follow) { //关注主播
            if (hasLiveModel()) {
                // The follow is optimistic. The button is hidden and isFollow is set to true right
                // after the request starts, without waiting for the response. Success only sends
                // code 6 with 0, while an API error or network error shows the button again,
                // resets isFollow and shows a toast.
                final ApiSubscriber<FollowResponseBean> subscriber = new ApiSubscriber<FollowResponseBean>() {

                    @Override
                    public void onData(FollowResponseBean response) {
                        sendLiveMessage(6, 0);
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void showError(int code, String msg) {
                        showFollowButton();
                        updateFollowState(false);
                        // The server's message is preferred, with the generic follow-failure
                        // string used when it is empty.
                        ToastUtilsKt.showToast(StringUtils.isEmpty(msg) ? ResourceUtils.getString(R.string.follow_fail) : msg);
                    }

                    @Override
                    public void onNetworkError() {
                        showFollowButton();
                        updateFollowState(false);
                        ToastUtilsKt.showToast(ResourceUtils.getString(R.string.network_error));
                    }
                };
                // The target comes from LiveManager's broadcaster id, not from creator.userID,
                // which the follow state check uses.
                UserManager.INSTANCE.follow(TAG, LiveManager.INSTANCE.getBroadcasterId())
                        .compose(RxCache.passThroughTransformer())
                        .subscribe(subscriber);
                addDisposable(subscriber.getDisposable());
                LiveRoomChatDelegate.followGuideEnabled = false;
                hideFollowButton();
                updateFollowState(true);
            }
        } else if (viewId == R.id.room_ticket_cantainer) {
            // Sends code 5 with no payload. The click is tracked only in gold mode.
            sendLiveMessageWhat(5);
            if (LiveManager.INSTANCE.isGoldMode()) {
                trackClick("coin_btn");
            }
        } else if (viewId == R.id.lyt_room_online_users) {
            // The soft keyboard is hidden before the popup opens over the room.
            KeyboardUtils.hideKeyboard(activity);
            showOnlineUserDialog();
        } else if (viewId == R.id.llyt_live_room_rank) {
            // Opens the room rank page for the current broadcaster and tracks the click under the
            // "diamond_btn" item name.
            LiveNavigator.openRoomRank(activity, LiveManager.INSTANCE.getBroadcasterId());
            trackClick("diamond_btn");
        }
    }

    /**
     * Holds at most one popup. showOnlineUserDialog builds a new one whenever the old one is not
     * showing.
     */
    private OnlineUserListDialog onlineUserDialog;

    /**
     * Returns when the activity is not alive or a popup is already showing. The host's id is
     * passed through updateUserIds before show.
     */
    private void showOnlineUserDialog() {
        if (!ActivityHelper.isActivityAlive(activity)) {
            return;
        }
        LiveManager liveManager = LiveManager.INSTANCE;
        if (onlineUserDialog != null && onlineUserDialog.isShowing()) {
            return;
        }
        onlineUserDialog = new OnlineUserListDialog(activity, liveManager.getHttpGateway(), String.valueOf(liveManager.getLiveId()), "live", 0, this::onPopupUserSelected);
        Set<Long> longs = new HashSet<>();
        longs.add(StringUtils.toLong(LiveManager.INSTANCE.getBroadcasterId()));
        onlineUserDialog.updateUserIds(longs);
        onlineUserDialog.show();
    }

    /**
     * Forwards the pick under code 4 and then closes the popup.
     */
    private void onPopupUserSelected(UserInfo user) {
        sendLiveMessage(4, user);
        onlineUserDialog.dismiss();
    }

    /**
     * Returns while the hide animation is running or the view is already GONE. Visibility changes
     * only in onAnimationEnd, after 300ms of shrinking to 0.1 scale and fading to 0 alpha, so the
     * view stays VISIBLE during the animation.
     */
    public void hideFollowButton() {
        if (hideFollowAnimator == null || !hideFollowAnimator.isRunning()) {
            if (followView.getVisibility() == View.GONE) {
                return;
            }
            if (hideFollowAnimator == null) {
                hideFollowAnimator = new AnimatorSet();
                ObjectAnimator animatorx = ObjectAnimator.ofFloat(followView, "scaleX", 1.0f, 0.1f);
                ObjectAnimator animatory = ObjectAnimator.ofFloat(followView, "scaleY", 1.0f, 0.1f);
                ObjectAnimator animatora = ObjectAnimator.ofFloat(followView, "alpha", 1.0f, 0f);
                hideFollowAnimator.play(animatorx).with(animatory).with(animatora);
                hideFollowAnimator.setDuration(300);
                hideFollowAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        followView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
            hideFollowAnimator.start();
        }
    }

    /**
     * Mirrors hideFollowButton, growing from 0.1 scale and 0 alpha to full over 300ms. It returns
     * when the view is already VISIBLE, and VISIBLE is set only when the animation ends.
     */
    public void showFollowButton() {
        if (showFollowAnimator == null || !showFollowAnimator.isRunning()) {
            if (followView.getVisibility() == View.VISIBLE) {
                return;
            }
            if (showFollowAnimator == null) {
                ObjectAnimator animatorx = ObjectAnimator.ofFloat(followView, "scaleX", 0.1f, 1.0f);
                ObjectAnimator animatory = ObjectAnimator.ofFloat(followView, "scaleY", 0.1f, 1.0f);
                ObjectAnimator animatora = ObjectAnimator.ofFloat(followView, "alpha", 0f, 1.0f);
                showFollowAnimator = new AnimatorSet();
                showFollowAnimator.play(animatorx).with(animatory).with(animatora);
                showFollowAnimator.setDuration(300);
                showFollowAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        followView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
            showFollowAnimator.start();
        }
    }

    /**
     * Message codes arrive from the room's message channel. Each case patches fields or views on
     * the thread delivering the message.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Resetting both caches to -1 makes the next updateCoinCount write any count of 0 or
            // more. The family flag and view are restored, follow state and room data are
            // reloaded, and the old avatars are cleared.
            case 7:
                // 恢复房间状态并重新加载
                lastGoldCount = -1;
                lastStarlightCount = -1;
                familyEnterHostOnly = true;
                familyEnterView.reset();
                loadFollowState();
                loadRoomData();
                clearOnlineUsers();
                break;
            // msg.obj is expected to be the raw online-user list. updateOnlineUsers may remove the
            // host from that same list.
            case 10:
                if (msg.obj != null) {
                    updateOnlineUsers((List<Object>) msg.obj);
                }
                break;
            case 13:
                updateCoinCount();
                break;
            // The ticket row is made visible with the right icon before the count is written into
            // it.
            case 15:
                showTicketLayout();
                updateCoinCount();
                break;
            // loadRoomData starts fresh rank and task requests. Their responses can show the rank
            // row and the task widget again after they are hidden here.
            case 18:
                loadRoomData();
                hideTicketLayout();
                rankBean = null;
                hideRoomRank();
                hideAnchorTask();
                break;
            case 20:
            case 21:
                updateCoinCount();
                break;
            // Acts only while living. The exp delta is added to the creator's rewardExp in the
            // shared model, so 120 plus an incrExp of 30 gives 150. A null payload or a max-level
            // model returns early.
            case 69: {
                if (!isLiving()) {
                    return;
                }
                LiveRoomIncrExpBean bean = (LiveRoomIncrExpBean) msg.obj;
                if (bean == null) {
                    return;
                }
                AnchorLevelModel model = null;
                if (hasLiveModel()) {
                    if (getLiveModel().creator.anchorLevelModel != null) {
                        getLiveModel().creator.anchorLevelModel.rewardExp += bean.incrExp;
                        model = getLiveModel().creator.anchorLevelModel;
                    }
                }
                if (model != null && model.isAnchorMaxLevel()) {
                    //满级不做特殊处理
                    return;
                }
                break;
            }
            // Copies the upgraded level fields into the creator's model, with crtLevel becoming
            // level, and marks the level as open. A new pendant is also written into
            // SmGatewayManager's cached UserInfo and the avatar is redrawn. The level badge is
            // rebound at the end.
            case 70: {
                AnchorLevelModel bean = (AnchorLevelModel) msg.obj;
                final LiveModel model = getLiveModel();
                if (hasLiveModel() && model.creator.anchorLevelModel != null) {
                    model.creator.anchorLevelModel.levelIconUrl = bean.levelIconUrl;
                    model.creator.anchorLevelModel.level = bean.crtLevel;
                    model.creator.anchorLevelModel.avatarPendantUrl = bean.avatarPendantUrl;
                    model.creator.anchorLevelModel.privilegeIconUrl = bean.privilegeIconUrl;
                    model.creator.anchorLevelModel.isOpenAnchorLevel = true;
                    model.creator.anchorLevelModel.isMaxLevel = bean.isMaxLevel;
                    if (bean.portraitPendantInfo != null) {
                        //将Avatarview刷新一下
                        model.creator.portraitPendantInfo = bean.portraitPendantInfo;
                        // Looks up the gateway's cached entry by the host's numeric id and stage
                        // name. A null result skips the gateway update, but the avatar is still
                        // redrawn.
                        UserInfo userInfo = SmGatewayManager.getInstance().getUserInfo(StringUtils.toLong(model.creator.userID), model.creator.stageName);
                        if (userInfo != null) {
                            userInfo.extraBean.portraitPendantInfo = bean.portraitPendantInfo;
                            SmGatewayManager.getInstance().updateUser(userInfo);
                        }
                        bindAvatar();
                    }
                    // A UserModelHolder is posted on RxBus only when the host is the logged-in
                    // user.
                    if (model.creator.userID.equals(UserManager.INSTANCE.getUserId())) {
                        //用户自己才更新
                        RxBus.getInstance().post(new UserModelHolder(UserManager.INSTANCE.getUserModel()));
                    }
                    if (model.pkLimit != bean.pkLimit) {
                        model.pkLimit = bean.pkLimit;
                    }
                }
                bindLevel(model.creator.anchorLevelModel);
                break;
            }
            // Hides the family entry. Message 77 clears the host-only flag and re-runs
            // showFamilyEnter.
            case 76:
                familyEnterView.hide();
                break;
            case 77:
                familyEnterHostOnly = false;
                showFamilyEnter();
                break;
            // On an io thread, this step copies the list, keeps only entries whose uid is the
            // host's and copies their pendant into the creator. Back on the main thread it redraws
            // the avatar once per match. Any error, including a cast failure, is only logged.
            case 86:
                if (msg.obj instanceof List) {
                    addDisposable(io.reactivex.Observable.just(msg.obj)
                            .flatMap(users -> toObservable(users))
                            .filter(this::isSelf)
                            .doOnNext(this::syncPendant)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(this::refreshAvatar, LiveUserinfoDelegate::logError));
                }
                break;
            // When the held task has status 1, the payload's fields are copied into it. Otherwise
            // the whole task is refetched.
            case 100: {
                if (msg.obj instanceof LiveAnchorTaskBean) {
                    //是否是开启的任务
                    if (anchorTask != null && anchorTask.getStatus() == 1) {//更新数据即可
                        LiveAnchorTaskBean task = (LiveAnchorTaskBean) msg.obj;
                        //是否有完成的宝箱
                        final List<Integer> chestCompletes = task.getChestCompletes();
                        boolean hasChest = chestCompletes != null && !chestCompletes.isEmpty();
                        //更新等级和头像框
                        final List<Integer> upgradeLevels = task.getUpgradeLevels();
                        // Code 101 is sent once per upgraded level, and setLevel ends at the last
                        // one. For [3, 4], two messages go out and setLevel is 4.
                        int setLevel = 0;
                        boolean hasUpgradeLevels = false;
                        if (upgradeLevels != null && !upgradeLevels.isEmpty()) {
                            hasUpgradeLevels = true;
                            //设置头像框
                            for (Integer integer : upgradeLevels) {
                                setLevel = integer;
                                sendLiveMessage(101, 0, 0, integer);
                            }
                        }
                        anchorTask.setIcon(task.getIcon());
                        anchorTask.setLevel(task.getLevel());
                        anchorTask.setLevelIntegral(task.getLevelIntegral());
                        anchorTask.setTodayIntegral(task.getTodayIntegral());
                        anchorTask.setChest(task.isChest());
                        anchorTask.setBoxLevel(task.getBoxLevel());
                        anchorTask.setUpgradeLevels(task.getUpgradeLevels());
                        anchorTask.setChestCompletes(task.getChestCompletes());
                        anchorTask.setChestLimitTime(task.getChestLimitTime());
                        showAnchorTask();//更新任务显示
                        // Pop-ups appear only while living and while the activity is not paused. A
                        // non-guest with completed chests gets the chest dialog. A guest in the
                        // same case falls through to code 104 with the last level, as long as
                        // levels were upgraded.
                        if (LiveManager.INSTANCE.isLiving() && !isPaused) {
                            if (hasChest && !UserManager.INSTANCE.isGuest()) {
                                //更新宝箱UI
                                showChestDialog(task.getChestCompletes());
                            } else if (hasUpgradeLevels) {
                                sendLiveMessage(104, setLevel, 0, anchorTask);
                            }
                        }
                        // Debug builds show the updated daily and level integrals as a toast.
                        if (AppConfig.INSTANCE.isDebugMode()) {
                            ToastUtilsKt.showToast("Task Update -- today: " + task.getTodayIntegral() + " level: " + task.getLevelIntegral());
                        }
                    } else {
                        loadAnchorTask();
                    }
                }
                break;
            }
            // Opens the task dialog only while living and while anchor tasks are enabled in
            // LiveConfigHolder.
            case 105:
                if (LiveManager.INSTANCE.isLiving() && LiveConfigHolder.INSTANCE.isAnchorTaskEnabled()) {
                    showAnchorTaskDialog();
                }
                break;
            // Needs segmentMap from an earlier loadPkSegment. A missing host entry or segment
            // leaves the badge as it was instead of hiding it.
            case 107: {
                LivePkSegmentData data = (LivePkSegmentData) msg.obj;
                if (data != null && data.userInfo != null && segmentMap != null) {
                    LivePkSegmentUserInfo segmentUserInfo = data.userInfo.get(String.valueOf(getHostIdLong()));
                    if (segmentUserInfo != null) {
                        LivePkSegmentInfo segmentInfo = segmentMap.get(segmentUserInfo.segmentId);
                        if (segmentInfo != null) {
                            showPkSegment(segmentInfo, data.baseUrl + segmentInfo.segmentICon, data.getJumpUrl(getHostIdLong()));
                        }
                    }
                }
                break;
            }
            // Hides the room view and closes the task, reward and chest dialogs through
            // hideAllRoomDialogs.
            case 7002:
                hideAllRoomDialogs();
                break;
        }
    }

    /**
     * The list is cloned before iteration, so the io thread walks a copy rather than the list held
     * by the message. A payload that is not an ArrayList fails the cast and reaches logError.
     */
    private static io.reactivex.Observable<UserInfo> toObservable(Object users) throws Exception {
        return io.reactivex.Observable.fromIterable((ArrayList<UserInfo>) ((ArrayList) users).clone());
    }

    /**
     * Keeps only the entry whose uid equals the host id.
     */
    private boolean isSelf(UserInfo userInfo) throws Exception {
        return userInfo.uid == getHostIdLong();
    }

    /**
     * Runs on the io thread and writes the pendant into the shared creator object. A null extra or
     * null pendant leaves the creator untouched.
     */
    private void syncPendant(UserInfo userInfo) throws Exception {
        UserInfoExtraBean infoExtraBean = userInfo.extraBean;
        if (getLiveModel().creator != null && infoExtraBean != null && infoExtraBean.portraitPendantInfo != null) {
            getLiveModel().creator.portraitPendantInfo = infoExtraBean.portraitPendantInfo;
        }
    }

    /**
     * The matched bean is not used. The avatar is rebuilt from the creator that syncPendant
     * updated.
     */
    private void refreshAvatar(UserInfo bean) throws Exception {
        bindAvatar();
    }

    private static void logError(Throwable error) throws Exception {
        Logger2.e(TAG, "data error:" + error.getMessage());
    }

    /**
     * Acts only when avatars are currently held. It empties the list, pushes the empty list to the
     * adapter and hides the RecyclerView.
     */
    private void clearOnlineUsers() {
        if (!CollectionUtils.isEmpty(onlineUsers)) {
            onlineUsers.clear();
            onlineAdapter.b(onlineUsers);
            onlineUserList.removeAllViews();
            onlineUserList.setVisibility(View.GONE);
        }
    }


    /**
     * Only the first 15 entries are scanned for the host, and the first match is removed. Anything
     * past index 14 is cut by the 15 cap anyway. With 20 users and the host at index 3, the list
     * drops to 19 and the first 15 are shown.
     */
    private void updateOnlineUsers(List<Object> onlineUsers) {
        if (CollectionUtils.isEmpty(onlineUsers)) {
            return;
        }
        int size = onlineUsers.size();
        //遍历列表将当前房间的主播删除
        UserInfo anchorInfo = null;
        for (int i = 0; i < 15 && i < size; i++) {
            UserInfo info = (UserInfo) onlineUsers.get(i);
            if (info.uid == getHostIdLong()) {
                anchorInfo = info;
                break;
            }
        }
        if (anchorInfo != null) {
            onlineUsers.remove(anchorInfo);
        }
        // subList is a view over the caller's list, so the wrap loop below reads it directly
        // without copying.
        if (onlineUsers.size() > 15) {
            //最多显示15个用户头像
            onlineUsers = onlineUsers.subList(0, 15);
        }
        // The field is cleared and refilled in place, keeping the same list the adapter was handed
        // before.
        if (this.onlineUsers == null) {
            this.onlineUsers = new ArrayList<>();
        } else {
            this.onlineUsers.clear();
        }
        for (int i = 0; i < onlineUsers.size(); i++) {
            Object user = onlineUsers.get(i);
            // Entries that are not UserInfo are skipped. Each kept user is wrapped in an
            // OnlineUserComponent.Model for LegoRoomAdapter.
            if (user instanceof UserInfo) {
                OnlineUserComponent.Model room = new OnlineUserComponent.Model();
                room.setUserInfo((UserInfo) user);
                this.onlineUsers.add(room);
            }
        }
        onlineUserList.setVisibility(View.VISIBLE);
        onlineAdapter.b(this.onlineUsers);
        LinearLayoutManager manager = (LinearLayoutManager) onlineUserList.getLayoutManager();
        // When the first item is already visible, the list is pinned to the start so newly
        // inserted top users stay in view.
        if (manager != null && manager.findFirstVisibleItemPosition() == 0) {
            manager.scrollToPosition(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The task is refetched on every start, so a task changed while the activity was in the
        // background is refreshed.
        loadAnchorTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isPaused gates only the chest and upgrade pop-ups in message 100. The task widget still
        // updates while paused.
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * 更新星光值和钻石
     */
    private void updateCoinCount() {
        // The shown number only ever grows. With a last gold count of 500, a new value of 480
        // leaves 500 on screen. Each mode keeps its own cache, and message 7 resets both to -1.
        if (LiveManager.INSTANCE.isGoldMode()) {
            if (LiveManager.INSTANCE.getGoldCount() <= lastGoldCount) {
                return;
            }
            starlightCountView.setText(String.valueOf(LiveManager.INSTANCE.getGoldCount()));
            lastGoldCount = LiveManager.INSTANCE.getGoldCount();
        } else {
            if (LiveManager.INSTANCE.getStarlightCount() <= lastStarlightCount) {
                return;
            }
            starlightCountView.setText(String.valueOf(LiveManager.INSTANCE.getStarlightCount()));
            lastStarlightCount = LiveManager.INSTANCE.getStarlightCount();
        }
    }

    /**
     * 隐藏钻石和星光值
     */
    private void hideTicketLayout() {
        // Hides both the row and its clickable container. showAnchorTask can make the row visible
        // again.
        ticketLayout.setVisibility(View.GONE);
        ticketContainer.setVisibility(View.GONE);
    }

    /**
     * 显示钻石和星光值
     */
    private void showTicketLayout() {
        ticketLayout.setVisibility(View.VISIBLE);
        ticketContainer.setVisibility(View.VISIBLE);
        // The icon follows the current mode, gold or starlight. The count itself is written by
        // updateCoinCount.
        if (LiveManager.INSTANCE.isGoldMode()) {
            ticketIcon.setImageResource(R.drawable.live_room_gold_icon);
        } else {
            ticketIcon.setImageResource(R.drawable.icon_star_light);
        }
    }

    private void updateFollowState(boolean follow) {
        // Writes to LiveManager's LiveModel directly. Nothing happens when no room model is set.
        LiveModel liveModel = LiveManager.INSTANCE.getLiveModel();
        if (liveModel != null) {
            liveModel.isFollow = follow;
        }
    }


    /**
     * This is a polling loop: each onFinish posts the next request after rankPollingInterval
     * seconds, so 300 gives 300000ms. A non-zero interval from the server replaces the current one
     * for later polls. destroy's handler cleanup stops the loop.
     */
    private void loadRoomRank() {
        final ApiSubscriber<LiveRoomRankBean> subscriber = new ApiSubscriber<LiveRoomRankBean>() {

            @Override
            public void onData(LiveRoomRankBean liveRoomRankBean) {
                if (liveRoomRankBean != null) {
                    LiveUserinfoDelegate.this.rankBean = liveRoomRankBean;
                    showRoomRank();
                    //更新拉取频率
                    if (liveRoomRankBean.getPollingInterval() != 0) {
                        rankPollingInterval = liveRoomRankBean.getPollingInterval();
                    }
                }
            }

            @Override
            public void onFinish() {
                handler.postDelayed(() -> retryLoadRank(), rankPollingInterval * 1000);
            }

            private void retryLoadRank() {
                loadRoomRank();
            }

            @Override
            public void showError(int code, String msg) {

            }

            @Override
            public void onNetworkError() {

            }
        };
        LiveApiRepository.INSTANCE.getApi().getAnchorRank(LiveManager.INSTANCE.getBroadcasterId())
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber);
        addDisposable(subscriber.getDisposable());
    }

    private void showRoomRank() {
        // The rank row shows only when the response's isShow equals 1. A null bean or any other
        // value hides it.
        if (rankBean == null || rankBean.isShow() != 1) {
            hideRoomRank();
        } else {
            rankLayout.setVisibility(View.VISIBLE);
            rankText.setText(rankBean.getRank());
        }
    }

    private void hideRoomRank() {
        rankLayout.setVisibility(View.GONE);
    }


    /**
     * A successful response replaces anchorTask as a whole. A failed or empty one leaves the
     * previous task and widget untouched.
     */
    private void loadAnchorTask() {
        Logger2.d("live_room", "initAnchorTaskView");
        anchorTaskView.setOnClickListener(this::onTaskClick);
        final ApiSubscriber<LiveAnchorTaskResponse> subscriber = new ApiSubscriber<LiveAnchorTaskResponse>() {
            @Override
            public void onData(LiveAnchorTaskResponse liveAnchorTaskResponse) {
                if (liveAnchorTaskResponse != null && liveAnchorTaskResponse.getData() != null) {
                    LiveUserinfoDelegate.this.anchorTask = liveAnchorTaskResponse.getData();
                    showAnchorTask();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void showError(int code, String msg) {

            }

            @Override
            public void onNetworkError() {

            }
        };
        LiveApiRepository.INSTANCE.getApi().getAnchorTask(LiveManager.INSTANCE.getBroadcasterId())
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber);
        addDisposable(subscriber.getDisposable());
    }

    private void onTaskClick(View v) {
        showAnchorTaskDialog();
        trackClick("task_btn");
    }

    /**
     * An active task (status 1) also forces the ticket row visible, even after message 18 hid it.
     * The task is pushed to AnchorTaskManager each time it is shown.
     */
    private void showAnchorTask() {
        if (anchorTask == null || anchorTask.getStatus() != 1) {
            anchorTaskView.setVisibility(View.GONE);
        } else {
            ticketLayout.setVisibility(View.VISIBLE);
            anchorTaskView.setVisibility(View.VISIBLE);
            anchorTaskView.setData(anchorTask);
            AnchorTaskManager.INSTANCE.updateTask(anchorTask);
        }
    }

    private void hideAnchorTask() {
        anchorTaskView.setVisibility(View.GONE);
    }

    /**
     * The tag lookup keeps it to one task fragment at a time. The cast requires the activity to be
     * a FragmentActivity.
     */
    private void showAnchorTaskDialog() {
        if (ActivityHelper.isActivityDestroyed(activity)) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(AnchorTaskFragment.class.getSimpleName());
        if (fragment != null && fragment.isAdded()) {
            return;
        }
        AnchorTaskFragment anchorTaskFragment = AnchorTaskFragment.newInstance(anchorTask, new AnchorTaskFragment.TaskActionListener() {
            @Override
            public void onDismissRequested() {
                // Sends code 2001 with no payload.
                sendLiveMessageWhat(2001);
            }

            @Override
            public void onRewardClick(LiveAnchorTaskRewardBean bean) {
                showRewardDialog(bean);
            }

            @Override
            public void onGifterClick(LiveAnchorTaskGifterBean bean) {
                if (bean != null) {
                    // Builds a UserInfo from the gifter's id and stage name, copies in the
                    // privilege card id and sends it under code 4.
                    UserInfo userInfo = new UserInfo(
                            StringUtils.toLong(bean.getUserId()),
                            bean.getStageName());
                    userInfo.extraBean.cardInfoId = bean.getPrivilegeId();
                    sendLiveMessage(4, userInfo);
                }
            }
        });
        ViewExtKt.showAllowingStateLoss(anchorTaskFragment, fm, AnchorTaskFragment.class.getSimpleName());
    }

    private void dismissAnchorTaskDialog() {
        if (ActivityHelper.isActivityDestroyed(activity)) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(AnchorTaskFragment.class.getSimpleName());
        // Closes the task fragment only if the manager holds it under its class-name tag.
        if (fragment != null && fragment.isAdded()) {
            ((AnchorTaskFragment) fragment).dismiss();
        }
    }

    private void showRewardDialog(LiveAnchorTaskRewardBean bean) {
        if (ActivityHelper.isActivityDestroyed(activity)) {
            return;
        }
        // Unlike the task dialog, no existing fragment is looked up before a new reward dialog is
        // shown.
        AnchorRewardFragment anchorRewardFragment = AnchorRewardFragment.newInstance(bean);
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        ViewExtKt.showAllowingStateLoss(anchorRewardFragment, fm, AnchorRewardFragment.class.getSimpleName());

    }

    private void dismissRewardDialog() {
        if (ActivityHelper.isActivityDestroyed(activity)) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(AnchorRewardFragment.class.getSimpleName());
        if (fragment != null && fragment.isAdded()) {
            ((AnchorRewardFragment) fragment).dismiss();
        }
    }

    private void showChestDialog(List<Integer> chestCompletes) {
        if (ActivityHelper.isActivityDestroyed(activity)) {
            return;
        }
        // When a chest dialog is already open, the new completed chest ids are added to it and no
        // new dialog is shown.
        if (chestDialog != null) { //宝箱弹框已经弹出
            chestDialog.addChestCompletes(chestCompletes);
            return;
        }

        chestDialog = AnchorTaskDialog.newInstance(anchorTask, chestCompletes);
        // The dismiss listener is the only place chestDialog goes back to null, so any later chest
        // event creates a fresh dialog.
        chestDialog.setDismissListener(this::onChestDialogDismissed);
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        ViewExtKt.showAllowingStateLoss(chestDialog, fragmentManager, AnchorTaskDialog.class.getSimpleName());
    }

    private void onChestDialogDismissed() {
        chestDialog = null;
    }

    private void dismissChestDialog() {
        if (ActivityHelper.isActivityDestroyed(activity)) {
            return;
        }
        // Dismisses only an added dialog. The reference is cleared through onChestDialogDismissed.
        if (chestDialog != null && chestDialog.isAdded()) {
            chestDialog.dismiss();
        }
    }

    private void trackClick(String itemName) {
        Map<String, Object> map = new HashMap<>();
        // The role is 1 for non-anchors and 0 for anchors, and it is sent with each tracked click.
        map.put("role", !LiveManager.INSTANCE.isAnchor() ? 1 : 0);
        trackEvent("live_entertainment",itemName,map);
    }


    /**
     * On a date change, the held task is dropped and refetched. While anchorTask is null, a
     * message 100 also falls through to loadAnchorTask instead of patching the task.
     */
    private class DateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ActivityHelper.isActivityDestroyed(activity)) {
                return;
            }
            if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                Logger2.d("live_room", "date change to load anchor task");
                anchorTask = null;
                loadAnchorTask();
            }
        }
    }
}
