/*
 * Runs the main screen of a party singing room. It binds the layout's views, builds a presenter on
 * first use through getPresenter, and serves as the view that presenter calls back for messages,
 * singer and queue changes, gifts, red packets, errors and sing start or stop. The chat feed is a
 * reversed RecyclerView over messageList, with the newest message at index 0. Messages that arrive
 * within a second of each other are collected in pendingMessages and flushed together by
 * PartyMessageHandler. One floating button changes meaning with actionState, moved by the queue,
 * chorus and sing callbacks. onCreateView runs the init steps only when a room exists, and those
 * steps assume getRoomBean() and the room data source are ready.
 */
package com.lorrenia.ktvlib.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quasato.app.model.GetUserSongResponse;
import com.lorrenia.common.view.dialog.LoadingDialog;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.framework.App;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.AudioModeUtils;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.LogUtils;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.ScreenUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.ext.ViewExtKt;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxUtils;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.framework.view.EnhancedRelativeLayout;
import com.lorrenia.ktvlib.ActivityJumpUtil;
import com.lorrenia.ktvlib.KtvBaseActivity;
import com.lorrenia.ktvlib.LobbyActivity;
import com.lorrenia.ktvlib.PartyActivity;
import com.lorrenia.ktvlib.PartyChorusJoinDialogActivity;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.SingCountDownActivity;
import com.lorrenia.ktvlib.adapter.PartyPagerAdapter;
import com.lorrenia.ktvlib.adapter.QueueSheetAdapter;
import com.lorrenia.ktvlib.bean.RoomTaskBean.RoomTaskBean;
import com.lorrenia.ktvlib.binder.DeleteSongBinder;
import com.lorrenia.ktvlib.binder.MessageAnnouncementViewBinder;
import com.lorrenia.ktvlib.binder.MessageChorusUpQueueViewBinder;
import com.lorrenia.ktvlib.binder.MessageCommentViewBinder;
import com.lorrenia.ktvlib.binder.MessageDownQueueViewBinder;
import com.lorrenia.ktvlib.binder.MessageEmojiViewBinder;
import com.lorrenia.ktvlib.binder.MessageFinishChorusSingViewBinder;
import com.lorrenia.ktvlib.binder.MessageFinishSingViewBinder;
import com.lorrenia.ktvlib.binder.MessageGiftViewBinder;
import com.lorrenia.ktvlib.binder.MessageGiveUpViewBinder;
import com.lorrenia.ktvlib.binder.MessageJoinViewBinder;
import com.lorrenia.ktvlib.binder.MessageKickUserViewBinder;
import com.lorrenia.ktvlib.binder.MessageLeaveViewBinder;
import com.lorrenia.ktvlib.binder.MessageMultiVoiceSeatViewBinder;
import com.lorrenia.ktvlib.binder.MessageRedPacketViewBinder;
import com.lorrenia.ktvlib.binder.MessageSoloUpQueueViewBinder;
import com.lorrenia.ktvlib.binder.MessageStartSingViewBinder;
import com.lorrenia.ktvlib.binder.MessageTaskGiftViewBinder;
import com.lorrenia.ktvlib.binder.MessageTopViewBinder;
import com.lorrenia.ktvlib.binder.SeatSongOpBinder;
import com.lorrenia.ktvlib.binder.TurntableMessageBinder;
import com.lorrenia.ktvlib.contract.PartyContract;
import com.lorrenia.ktvlib.controller.BackgroundMusicDialog;
import com.lorrenia.ktvlib.controller.DrawerController;
import com.lorrenia.ktvlib.controller.GiftManager;
import com.lorrenia.ktvlib.controller.PartyFloatWindow;
import com.lorrenia.ktvlib.data.PartyPrefs;
import com.lorrenia.ktvlib.data.PartyRoomStats;
import com.lorrenia.ktvlib.party.di.DaggerPartyComponent;
import com.lorrenia.ktvlib.party.di.PartyModule;
import com.lorrenia.ktvlib.element.PartyGiftChallengeResultElement;
import com.lorrenia.ktvlib.element.PartyGiftChallengeStartElement;
import com.lorrenia.ktvlib.event.ModelMarker;
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent;
import com.lorrenia.ktvlib.event.SingerUpdateEvent;
import com.lorrenia.ktvlib.settings.LogUploader;
import com.lorrenia.ktvlib.manager.RoomSettingsManager;
import com.lorrenia.ktvlib.presenter.CommentPresenter;
import com.lorrenia.ktvlib.presenter.PartyPresenter;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.ktvlib.stream.StreamEngine;
import com.lorrenia.ktvlib.helper.FragmentManagerUserSpan;
import com.lorrenia.ktvlib.helper.KtvRoomHelper;
import com.lorrenia.ktvlib.helper.PartyStatusUtils;
import com.lorrenia.ktvlib.helper.SongEditNavigator;
import com.lorrenia.ktvlib.view.CommentInputView;
import com.lorrenia.live.config.AppConfigHolder;
import com.lorrenia.live.dialog.RechargeDialog;
import com.lorrenia.live.model.GiftPlayModel;
import com.lorrenia.live.model.RechargeDialogConfig;
import com.lorrenia.live.model.SvgaAnimExtraInfo;
import com.lorrenia.live.module.drawer.bean.DrawerInfoEntity;
import com.lorrenia.live.module.drawer.holder.DrawerResponseHolder;
import com.lorrenia.live.module.effect.EffectManager;
import com.lorrenia.live.module.gift.view.GiftBigPlayView;
import com.lorrenia.live.module.gift.view.GiftRealtimePlayView;
import com.lorrenia.live.module.gift.view.GiftSelectorView;
import com.lorrenia.live.image.ImageLoader;
import com.lorrenia.live.recharge.RechargeHelper;
import com.lorrenia.log.AppLogger;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.audio.parms.effect.AEParam;
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean;
import com.lorrenia.quasato.general.album.AlbumLoader;
import com.lorrenia.quasato.general.album.mv.AlbumController;
import com.lorrenia.quasato.general.album.mv.AlbumView;
import com.lorrenia.quasato.general.bean.ChatFinishEvent;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.bean.SongBean;
import com.lorrenia.quasato.general.bean.UserAlbum;
import com.lorrenia.quasato.general.bean.UserHorseBean;
import com.lorrenia.quasato.general.gift.GiftSendPresenter;
import com.lorrenia.quasato.general.pendant.PendantListView;
import com.lorrenia.quasato.general.recorder.LyricSelectFragment;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;
import com.lorrenia.quasato.general.recorder.ui.PlayButton;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.util.WeakActivityHandler;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.ktv.bean.GuardianBean;
import com.lorrenia.quasato.ktv.bean.MessageChorusFinishSingBean;
import com.lorrenia.quasato.ktv.bean.MessageChorusUpQueueBean;
import com.lorrenia.quasato.ktv.bean.MessageDownQueueBean;
import com.lorrenia.quasato.ktv.bean.MessageFinishSingBean;
import com.lorrenia.quasato.ktv.bean.MessageGiveUpBean;
import com.lorrenia.quasato.ktv.bean.MessageMultiVoiceSeatBean;
import com.lorrenia.quasato.ktv.bean.MessageSoloUpQueueBean;
import com.lorrenia.quasato.ktv.bean.MessageStartSingBean;
import com.lorrenia.quasato.ktv.bean.MessageTurntableStatus;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.RoomExtraBean;
import com.lorrenia.quasato.ktv.bean.RoomOwnerFamilyInfo;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.lorrenia.quasato.online.bean.AppUpgradeInfoBean;
import com.lorrenia.quasato.online.bean.EmojiMessageBean;
import com.lorrenia.quasato.online.bean.GiftBroadcast;
import com.lorrenia.quasato.online.bean.KTVMemberRole;
import com.lorrenia.quasato.online.bean.MessageAnnouncementBean;
import com.lorrenia.quasato.online.bean.MessageBaseBean;
import com.lorrenia.quasato.online.bean.MessageCommentBean;
import com.lorrenia.quasato.online.bean.MessageGiftBean;
import com.lorrenia.quasato.online.bean.MessageJoinBean;
import com.lorrenia.quasato.online.bean.MessageKickUserBean;
import com.lorrenia.quasato.online.bean.MessageLeaveBean;
import com.lorrenia.quasato.online.bean.MessageMultiVoiceDeleteSongBean;
import com.lorrenia.quasato.online.bean.MessageSeatSongOpBean;
import com.lorrenia.quasato.online.bean.MessageTopBean;
import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean;
import com.lorrenia.quasato.online.bean.RoomAllNotifyBean;
import com.lorrenia.quasato.online.bean.RoomSystemDanmuBean;
import com.lorrenia.quasato.online.bean.RoomTaskBoxRequestBean;
import com.lorrenia.quasato.online.bean.RoomTaskCommMessageBean;
import com.lorrenia.quasato.online.bean.RoomTaskProccesorBean;
import com.lorrenia.quasato.online.bean.RpEnvelopConfigResponse;
import com.lorrenia.quasato.online.bean.TaskEnergyReward;
import com.lorrenia.quasato.online.bean.danmu.DanMuAnimBean;
import com.lorrenia.quasato.online.danmaku.DanmakuLayout;
import com.lorrenia.quasato.online.danmaku.manager.DanmakuManager;
import com.lorrenia.quasato.online.partyrank.ChorusState;
import com.lorrenia.quasato.online.utils.OnlineChecker;
import com.lorrenia.quasato.online.event.GiftPlayEvent;
import com.lorrenia.quasato.online.event.MentionEvent;
import com.lorrenia.quasato.online.fragment.KTVAudioEffectTrayFragmentDialog;
import com.lorrenia.quasato.online.fragment.redpacket.RedEnvelopeGrabDialog;
import com.lorrenia.quasato.online.fragment.redpacket.RedEnvelopeReceiveDialogFragment;
import com.lorrenia.quasato.online.effects.HorseAnimPresenter;
import com.lorrenia.quasato.online.effects.TaskPlayManager;
import com.lorrenia.quasato.online.network.OnlineApiClient;
import com.lorrenia.quasato.online.recharge.RechargeParticularPresenter;
import com.lorrenia.quasato.online.smgateway.bean.GiftChallengeInfo;
import com.lorrenia.quasato.online.smgateway.bean.GiftChallengeItem;
import com.lorrenia.quasato.online.smgateway.bean.QueueItem;
import com.lorrenia.quasato.online.smgateway.bean.Singer;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.command.BroadcastAnnouncementCommand;
import com.lorrenia.quasato.online.smgateway.bean.response.GetSingerStreamInfoRes;
import com.lorrenia.quasato.online.view.LiveWebPageLayout;
import com.lorrenia.quasato.online.view.RechargeParticularEnterView;
import com.lorrenia.quasato.online.view.UserHorseView;
import com.lorrenia.quasato.online.view.UserTaskView;
import com.lorrenia.quasato.online.view.anim.danmu.DanMuAnimPlayView;
import com.lorrenia.quasato.online.view.redpacket.RPCountDownView;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.BaseUserModel;
import com.lorrenia.quasato.user.model.UserModel;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Inherits room data access (getRoomDataSource, getRoomBean, getRoomId), disposables,
 * reconnectEnabled and the host message helpers from PartyFragment2. It implements the room view
 * contract plus listener interfaces for the drawer, gift manager, album loader, lyric picker and
 * audio effect tray, so those components call back into this class.
 */
public class PartyFragment extends PartyFragment2
        implements View.OnLongClickListener,
        LogSource,
        QueueSheetAdapter.Callback,
        PartyContract.View,
        DrawerController.DrawerListener,
        GiftManager.GiftCallback,
        AlbumLoader.AlbumLoadCallback<Void>,
        GiftSendPresenter.RechargeDialogListener,
        LyricSelectFragment.LyricSelectListener,
        KTVAudioEffectTrayFragmentDialog.EffectChangeListener,
        KTVAudioEffectTrayFragmentDialog.EffectStateListener {

    private static final String TAG = "PartyFragment";

    // #################  binding ui components ###################

    @BindView(R.id.root)
    ViewGroup root;

    /**
     * Room cover drawn behind the header. roomCallback.onSuccess loads it from the room extra
     * response, with the room cover placeholder shown until the image arrives.
     */
    @BindView(R.id.albumBackground)
    ImageView albumBackground;


    /**
     * Chat feed. initMessageList gives it a reversed LinearLayoutManager, so adapter position 0,
     * the head of messageList and the newest message, is the bottom row on screen.
     */
    @BindView(R.id.mRecyclerView)
    TypeRecyclerView mRecyclerView;

    /**
     * Plays photo albums through albumController. It is set INVISIBLE for a chorus and VISIBLE for
     * a solo singer or the room album.
     */
    @BindView(R.id.album_view)
    AlbumView mAlbumView;

    /**
     * Its alpha follows the head pager scroll: opaque while page 0 is settled, fading toward page
     * 1, and transparent on page 1, where the album shows through.
     */
    @BindView(R.id.album_cover)
    View albumCover;

    /**
     * Collapsible header. The offset listener in initHeader flips headerExpanded and resizes the
     * feed when the header fully opens or fully closes.
     */
    @BindView(R.id.headbar_layout)
    AppBarLayout mLytHeader;

    /**
     * Badge with the count of messages inserted while the user was scrolled away from the newest
     * rows; insertMessages sets its text.
     */
    @BindView(R.id.tv_new_message)
    TextView tvNewMessage;

    /**
     * Mention badge. onAtMessage counts mentions, and clickNewAtMessage scrolls toward the row of
     * the last one.
     */
    @BindView(R.id.tv_at_new_message)
    TextView tvNewAtMessage;

    /**
     * Prompt text that is cleared each time the keyboard hides.
     */
    @BindView(R.id.tv_start_comment)
    TextView startComment;

    /**
     * Comment bar whose background setNightMode animates between day and night colors.
     */
    @BindView(R.id.view_comment_bottom_bar)
    View mBottomBar;

    /**
     * Measuring view placed headerHeight below the top. Its first positive measured height, less a
     * margin, becomes recyclerHeight.
     */
    @BindView(R.id.view_party_recycler_guide_line)
    View recyclerViewGuideLine;

    /**
     * Header toggle. Its image is set to the up arrow when the header expands and to the down
     * arrow when it collapses.
     */
    @BindView(R.id.imArrow)
    ImageView imArrow;

    @BindView(R.id.comment_input_view)
    CommentInputView mInputCommentView;

    // 评论的输入处理
    CommentPresenter inputPresenter;

    /**
     * Target layout for server-wide announcements, which onHostMessage shows through
     * danmuController.
     */
    @BindView(R.id.dmk_danmaku_view)
    DanmakuLayout dmkDanmaku;

    /**
     * Plays join, gift broadcast and system danmu animations. Clicks on types 3 and 5 can move the
     * user to another room (onDanMuAnimClick). onDestroy releases it and sets it to null.
     */
    @BindView(R.id.dm_anim_view)
    DanMuAnimPlayView mDanMuAnimPlayView;

    @BindView(R.id.fab_layout)
    ViewGroup fabLayout;

    /**
     * Main action button. What a tap does depends on actionState, and its icon switches between
     * the sing, queuing and effect drawables together with that state.
     */
    @BindView(R.id.fab)
    FloatingActionButton floatingActionButton;

    /**
     * Container behind the feed; setNightMode animates its background.
     */
    @BindView(R.id.rcy_container)
    ViewGroup rcyContainer;

    /**
     * One-line banner used instead of feed rows for join messages when the room folds them.
     * Showing it sets the feed's bottom padding to 80dp, and onRoleChanged hides it and sets that
     * padding to 50dp.
     */
    @BindView(R.id.normal_join_msg_layout)
    View normalJoinMsgLayout;

    @BindView(R.id.normal_join_msg_tv_name)
    LinearGradientTextView normalJoinMsgTvName;

    /**
     * Anchor above which the gift challenge tip is placed.
     */
    @BindView(R.id.imageMore)
    ImageView moreImage;

    /**
     * Progress button shown while a song is queuing. Its percentage mirrors queueProgress.
     */
    @BindView(R.id.queue_btn)
    PlayButton queueBtn;

    /**
     * Header pager. initHeadViewPager opens it on page 1, and selecting page 0 calls the
     * presenter's onInfoPageSelected.
     */
    @BindView(R.id.mHeadViewPager)
    ViewPager mHeadViewPager;

    /**
     * Gift challenge tip bubble, placed above moreImage by showTipAbove.
     */
    @BindView(R.id.view_start_comment)
    View mGiftChallengeTip;

    /**
     * Red dot on the more button, set from drawer responses received on the bus.
     */
    @BindView(R.id.view_more_red_dot)
    View moreRedDot;
    /**
     * Half-screen web page. It stays null until showWebPage first inflates webPageStub.
     */
    LiveWebPageLayout webPageLayout;
    @BindView(R.id.web_page_stub)
    ViewStub webPageStub;
    /**
     * Empty-queue placeholder. Its tag records the last applied state, "NoQueue" or "Queue", so
     * the show and hide animations run once per change.
     */
    @BindView(R.id.view_party_no_queue)
    View layoutPartyNoQueue;

    /**
     * Header box whose aspect ratio comes from KtvRoomHelper.calcAvailableRatio in initHeader.
     */
    @BindView(R.id.enhanced_relative_layout)
    EnhancedRelativeLayout enhancedRelativeLayout;

    /**
     * Share tip bubble, placed above mShareViewRoot and faded out after 5 seconds.
     */
    @BindView(R.id.view_share)
    View mShareTips;

    /**
     * Exit control in the head bar. It is hidden while the sing or chorus confirm fragment is
     * shown and shown again when they are removed.
     */
    @BindView(R.id.btn_head_bar_exit)
    View mHeadBarClose;

    /**
     * Gift tip bubble, placed relative to mGiftView in doShowGiftTip.
     */
    @BindView(R.id.view_gift_tips)
    View mGiftTips;

    /**
     * Join-family tip. Its click leads to joinFamily, and showing it is gated by
     * shouldShowFamilyTip.
     */
    @BindView(R.id.view_join_family_tip)
    View mJoinFamilyTip;

    /**
     * First of the two page indicator dots. setIndicator swaps which dot is selected, mirrored for
     * right-to-left layouts.
     */
    @BindView(R.id.indicate_start_circle)
    CircleImageView indicatorImages1;
    @BindView(R.id.indicate_end_circle)
    CircleImageView indicatorImages2;

    /**
     * Family entrance. It is visible when the room extra's family info enables it, and its
     * visibility is also a precondition in shouldShowFamilyTip.
     */
    @BindView(R.id.view_family_enter)
    View mFamilyEnter;

    /**
     * Gift icon, used as the anchor when placing the gift tip.
     */
    @BindView(R.id.gift_icon)
    View mGiftView;

    @BindView(R.id.layout_gift_challenge_start)
    PartyGiftChallengeStartElement giftChallengeStartElement;

    /**
     * Gift challenge result panel. showGiftChallengeResult shows it and a 5 second timer hides it.
     */
    @BindView(R.id.layout_gift_challenge_result)
    PartyGiftChallengeResultElement lytGiftChallengeResult;

    /**
     * Share button, used as the anchor for the share tip.
     */
    @BindView(R.id.imShareToStarChart)
    ImageView mShareViewRoot;

    /**
     * Head bar view that initCommentInput gives a 0.5 alpha pressed state.
     */
    @BindView(R.id.view_parent_head_bar)
    View mFloatWindow;

    /**
     * Task card driven by taskManager. Tapping it opens the task box dialog once a box request
     * exists.
     */
    @BindView(R.id.view_card)
    UserTaskView mUserTaskView;

    /**
     * View for the entrance animations that horseManager plays.
     */
    @BindView(R.id.view_user_horse)
    UserHorseView mUserHorseView;

    // GiftManager
    @BindView(R.id.giftRealtimePlayView)
    GiftRealtimePlayView giftRealtimePlayView;

    /**
     * initGiftManager hands this view and giftRealtimePlayView to GiftManager.
     */
    @BindView(R.id.giftBigPlayView)
    GiftBigPlayView giftBigPlayView;

    /**
     * Pendants loaded for this room in initPendant. They start in onStart, stop in onStop and are
     * destroyed in onDestroyView.
     */
    @BindView(R.id.pendant_list_view)
    PendantListView partyPendantView;

    @BindView(R.id.recharge_enter_particular_party_entity)
    RechargeParticularEnterView partyRechargeEnterView;

    /**
     * Red packet countdown. updateCountDown picks its type from the packet's delay and display
     * values, and a tap acts on that type.
     */
    @BindView(R.id.redpacket_countdown)
    RPCountDownView countDownV;


    //#############  ui components ends here  ##################################

    //#############  Data and Members ############################################
    private GiftManager giftManager;
    private AlbumController albumController;
    /**
     * Room photos copied from getRoomBean().albums after the room extra loads; showRoomAlbum plays
     * them.
     */
    private UserAlbum userAlbum;

    private AlertDialog dialog;
    /**
     * Copy of the last room task. onTaskUpdated reads its status to decide whether to play the box
     * before replacing it with the new task.
     */
    private RoomTaskBean roomTask;
    /**
     * Built when a task reaches status 1. The task card click passes it to the task box dialog.
     */
    private RoomTaskBoxRequestBean taskBoxRequest;
    /**
     * Latest group red packet, from a type 2 message or a config response. The countdown reads its
     * delay and display values, and the grab dialog reads its id.
     */
    private RedEnvelopeMsgBean redEnvelope;
    private RechargeParticularPresenter rechargeEntryPresenter;
    /**
     * Feed adapter. Its items are set to messageList, so code that changes that list follows up
     * with a notify call on this adapter.
     */
    final MultiTypeAdapter adapter = new MultiTypeAdapter();

    private DanmakuManager danmuController;

    /**
     * Drawer menu built in onAttach for this room. Selections come back through
     * onDrawerItemSelected.
     */
    private DrawerController moreMenu;

    /**
     * Created the first time drawer category 1 is selected and reused afterwards.
     */
    private BackgroundMusicDialog backgroundMusicDialog;

    /**
     * Header height in px: screen width times the header ratio. initHeader sets it before
     * resizeRecycler and initRecyclerGuideLine use it.
     */
    private int headerHeight;

    /**
     * Created lazily by getPresenter; code reaches it through that method.
     */
    @Deprecated
    private PartyContract.Presenter presenterImpl;

    private LoadingDialog loadingDialog2;
    /**
     * Blocking error or upgrade dialog. If it is still set when the fragment stops, onStop
     * dismisses it and finishes the activity.
     */
    private AlertDialog errorDialog;

    /**
     * Last solo singer whose album was requested. showSoloSinger reloads the album only when the
     * singer uid changes.
     */
    private Singer currentSinger;


    private QueueSheetAdapter queueSheetAdapter;
    /**
     * Bottom sheet for the queue. It is dismissed on pause, on cancel, when singing is cancelled
     * and when the chorus confirm appears.
     */
    private BottomSheetDialog queueSheet;


    /**
     * One of the ACTION_STATE_* values and the switch that onClickFabButton dispatches on. It
     * starts at ACTION_STATE_SING (0).
     */
    private int actionState = 0;


    KTVAudioEffectTrayFragmentDialog audioEffectDialog;
    /**
     * Dialog shown when singing is stopped. handleTurnToSing dismisses it, and removes the sing
     * fragment, if it is still showing.
     */
    private AlertDialog stopSingDialog;

    /**
     * Guide overlay currently on the child back stack. While it is non-null no other guide is
     * added, and back press pops it.
     */
    private Fragment guideFragment;
    ChorusConfirmFragment chorusConfirmFragment;
    /**
     * Present while singing is on screen. Score, starlight and effect callbacks go to it instead
     * of the info page while it is non-null.
     */
    PartySingFragment singFragment;
    private PartyFragment.HeadsetPlugReceiver headsetReceiver;


    private HorseAnimPresenter horseManager;
    private TaskPlayManager taskManager;
    AlertDialog exitDialog;


    /**
     * Built in initHeadViewPager, so it stays null when onCreateView skips the init steps for a
     * missing room.
     */
    PartyPagerAdapter pagerAdapter;

    /**
     * shouldShowChallengeGuide sets it, which limits the guide to one show per fragment instance.
     */
    boolean challengeGuideShown = false;                 // 语音挑战引导是否显示过

    /**
     * shouldShowFamilyTip sets it, which limits the tip to one show per fragment instance.
     */
    private boolean familyTipShown = false;
    /**
     * Messages inserted while the user was scrolled away. It resets when a scroll settles with the
     * badge showing or when the badge is tapped.
     */
    private int newMessageCount = 0;
    /**
     * Mentions counted by onAtMessage since the last jump to the newest rows.
     */
    private int newAtMessageCount = 0;
    /**
     * Adapter item count when the last mention arrived, or -1 when there is none.
     * clickNewAtMessage turns it into a reversed-feed position.
     */
    private int newAtMessageIndex = -1;

    boolean giftTipShown = false;                       // 送礼引导是否显示过

    boolean shareTipShown = false;                      // 分享引导是否显示过


    /**
     * Feed height taken from the guide line, or -1 until measured. While it is not positive,
     * resizeRecycler falls back to a formula based on the screen size.
     */
    private int recyclerHeight = -1;

    /**
     * Carries the delayed tips, the auto refresh and the posted UI work. onDestroy removes all of
     * its callbacks and messages.
     */
    private Handler handler = new Handler();

    /**
     * Flushes pendingMessages into the feed one second after a batch starts (see onNewMessage).
     */
    private final PartyMessageHandler messageHandler = new PartyMessageHandler(this);

    /**
     * Screen metrics are read once, when the fragment object is built.
     */
    private int screenWidth = ScreenUtils2.getScreenWidth();
    private int screenHeight = ScreenUtils2.getScreenHeight();
    private int statusBarHeight = com.lorrenia.framework.utils.ScreenUtils.getStatusBarHeight();

    /**
     * Set in onCreate. clickFinishActivity compares against it for its 20 second rule.
     */
    private long createdTimeMillis = 0L;

    private RechargeDialog rechargeDialog = null;

    //############# Member data ends here #######################


    //#######  Member class #####

    static class PartyMessageHandler extends WeakActivityHandler<PartyFragment> {

        /**
         * True while a flush message is queued, so a later scheduleFlush call does not queue
         * another and the first deadline of the batch holds.
         */
        private boolean flushPending = false;

        PartyMessageHandler(PartyFragment activity) {
            super(activity);
            flushPending = false;
        }

        /**
         * Queues message 0 after delay unless one is already pending. Example: messages at 0 ms
         * and 400 ms both call this with 1000, and a single flush runs at about 1000 ms.
         */
        public void scheduleFlush(long delay) {
            if (!flushPending) {
                flushPending = true;
                sendEmptyMessageDelayed(0, delay);
            }
        }

        /**
         * Drops the queued flush. onNewMessage calls it before inserting the pending messages
         * itself, and onStop calls it too.
         */
        public void cancelFlush() {
            if (flushPending) {
                flushPending = false;
                removeCallbacksAndMessages(null);
            }
        }

        /**
         * Moves pending messages to the head of messageList in iteration order, stopping at
         * MESSAGE_CACHE_LIMIT, then notifies positions 0 to index. Example: pending A, B, C end up
         * as head C, B, A, followed by insertMessages(0, 3).
         */
        @Override
        protected void handleMessage(Message msg, PartyFragment activity) {
            // This handler uses only what code 0, the code scheduleFlush sends.
            if (msg.what != 0) return;
            flushPending = false;

            if (activity.pendingMessages.isEmpty()) return;

            int index = 0;
            for (Object pending : activity.pendingMessages) {
                activity.messageList.addFirst(pending);
                index++;
                // Example: with 75 pending, the loop moves 60, and the clear below discards the
                // other 15.
                if (index >= MESSAGE_CACHE_LIMIT) break;
            }

            activity.pendingMessages.clear();


            activity.insertMessages(0, index);
        }
    }


    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                // The HEADSET_PLUG state extra is above 0 when plugged; a missing extra reads as
                // 0, meaning unplugged.
                headsetPlugged = intent.getIntExtra("state", 0) > 0;
                if (isAdded() && singFragment != null) {
                    singFragment.setHeadsetPlugged(headsetPlugged);
                    // Earback is on when a headset is plugged and both RecordDataUtils flags,
                    // isFeatureEarback and isNeedEarback, are true; showSingFragment applies the
                    // same rule.
                    singFragment.setEarbackOn(headsetPlugged && RecordDataUtils.getInstance().isFeatureEarback()
                            && RecordDataUtils.getInstance().isNeedEarback());
                }
            }
        }
    }

    //-------------------  Member class define end here -------------------


    //####### Initialize stage  ###############

    @Override
    public BasePresenter getBasePresenter() {
        // Gives the base class the lazily built presenter.
        return getPresenter();
    }

    /**
     * The presenter passed in is not stored; getPresenter builds its own.
     */
    @Override
    public void setPresenter(PartyContract.Presenter presenter) {
    }

    public static PartyFragment newInstance() {
        return new PartyFragment();
    }

    /**
     * Starts the media timing clock and builds the danmaku manager and drawer menu before any view
     * exists, since they take only the context and the room id.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Reference point for uiSubRoomCostTime, which onResume computes.
        PartyRoomStats.mediaStartTime = SystemClock.elapsedRealtime();
        danmuController = new DanmakuManager(this, context);

        // Gives the danmaku manager a test that recognises links to the current party room.
        danmuController.setInterceptor(this::isRoomLink);


        moreMenu = new DrawerController(context, getRoomId(), 1, this);
        LogUtils.debug(TAG, "onAttach: addr = " + System.identityHashCode(this));
    }

    /**
     * The "" + prefix turns the long room id into the text form the helper compares against.
     */
    private boolean isRoomLink(String link) {
        return KtvRoomHelper.isPartyRoomLink(link, "" + getRoomId());
    }

    /**
     * Without an activity, returns the base class view. Otherwise it inflates the layout, binds
     * views, injects dependencies through the component built for the PartyActivity, and runs the
     * init steps in order; onViewsReady comes last and starts the presenter, whose callbacks use
     * the views the earlier steps prepared.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreateView: addr = " + System.identityHashCode(this));
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(R.layout.fragment_party_content, container, false);
        ButterKnife.bind(this, view);
        // The cast requires the host to be a PartyActivity; any other host throws
        // ClassCastException here.
        DaggerPartyComponent.builder().setPartyModule(new PartyModule((PartyActivity) activity)).build().injectPartyFragment(this);

        // With a missing room the views are bound but none of the init steps run. Those steps read
        // getRoomBean() and the presenter.
        if (!this.isNoRoom()) {

            // Runs first because it sets headerHeight, which resizeRecycler reads here and
            // initRecyclerGuideLine reads later in onViewCreated.
            initHeader();
            initHeadViewPager();
            // Binds messageList from the room data source before the presenter starts sending
            // messages.
            initMessageList();
            initCommentInput();
            checkAppUpgrade();
            // Calls getPresenter, which builds the presenter if it does not exist yet.
            initGiftManager();
            // Also starts the room extra request, whose callback fills the album, task and family
            // data.
            initAlbum();
            initDanMuAnim();
            initHorseManager();
            initCountDownView();
            initPendant();
            initRechargeEntry();
            onViewsReady();
        }

        return view;
    }

    /** The page's views are built: the room's presenter starts. */
    private void onViewsReady() {
        // onCreateView calls this last, once the views it drives have been set up.
        getPresenter().onStart();
    }

    private void initCountDownView() {
        // Starts in type 2 with no packet. Enable changes go to the host as message 700310.
        countDownV.setCountDownType(2, null, 2);
        countDownV.setCountDownViewListener(this::onCountDownEnableChanged);
    }

    private void onCountDownEnableChanged(boolean enable) {
        sendMessageObject(700310, enable);
    }

    /**
     * Wraps the response as message 721001 and gives it to the presenter directly, without passing
     * through onHostMessage.
     */
    public void onSingerStreamInfo(GetSingerStreamInfoRes res) {
        Message msg = new Message();
        msg.what = 721001;
        msg.obj = res;
        getPresenter().handleMessage(msg);
    }


    // preload effects and assets
    private void preloadEffects() {
        // Effects load 3 seconds after onCreate. loadEffects checks isAdded because the fragment
        // may be gone by then.
        messageHandler.postDelayed(() -> {
            loadEffects();
        }, 3000L);
    }

    private void loadEffects() {
        if (!isAdded()) {
            return;
        }
        EffectManager.getInstance().loadAllEffects();
        EffectManager.getInstance().loadUserEffects();
        com.lorrenia.live.config.AppConfig.requestBalance();
    }

    private void initDanMuAnim() {
        mDanMuAnimPlayView.setDanMuAnimListener((type, danMuAnimBean) ->
                onDanMuAnimClick(type, danMuAnimBean));
    }

    /**
     * Type 3 reads the bean's gift broadcast and type 5 its system danmu. When either names a
     * positive room id different from this room, the user leaves this room and the other room
     * opens; type 3 also logs a msgjump click with that room's id and index.
     */
    private void onDanMuAnimClick(int type, DanMuAnimBean danMuAnimBean) {
        switch (type) {
            case 3:
                if (danMuAnimBean != null && danMuAnimBean.getGiftBroadcast() != null) {
                    // A broadcast from the current room, or one that arrives with no room loaded,
                    // does nothing.
                    if (getRoomDataSource().getRoom() != null && danMuAnimBean.getGiftBroadcast().fromRoomId != getRoomDataSource().getRoom().id) {
                        if (danMuAnimBean.getGiftBroadcast().fromRoomId > 0) {

                            Map<String, Object> params = new HashMap<>();
                            params.put("room_id", danMuAnimBean.getGiftBroadcast().fromRoomId);
                            params.put("room_index", danMuAnimBean.getGiftBroadcast().fromRoomIndex);

                            EventLogger.getInstance().click(getRoomDataSource().getLogExtras().logRecord.getPage(),
                                    "msgjump",
                                    getRoomDataSource().getLogExtras().logRecord.getSource(),
                                    params);

                            // exitRoom runs the jump inside doQuit after leaving the room and
                            // before finishRoom closes this activity.
                            exitRoom(() -> {
                                jumpToGiftRoom(danMuAnimBean);
                            });
                        }
                    }
                }
                break;
            case 5:
                if (danMuAnimBean != null && danMuAnimBean.getRoomSystemDanMuBean() != null) {
                    RoomSystemDanmuBean danmuBean = danMuAnimBean.getRoomSystemDanMuBean();
                    // A third_id of 0 or less, or equal to this room's id, does nothing; the jump
                    // also requires isFromKTV.
                    if (danmuBean != null && danmuBean.getThird_id() > 0 && danmuBean.getThird_id() != getRoomBean().id) {
                        if (danmuBean.isFromKTV()) {
                            exitRoom(() -> {
                                jumpToRoom(danmuBean);
                            });
                        }
                    }
                }
                break;
        }
    }

    /**
     * Opens the other party room through the in-app URL router, with its room id as the roomId
     * query value.
     */
    private void jumpToGiftRoom(DanMuAnimBean danMuAnimBean) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String url = "imy://party_room?roomId=" + danMuAnimBean.getGiftBroadcast().fromRoomId;
        UrlRouter.INSTANCE.openUrl(activity, url);
    }

    /**
     * Same route as jumpToGiftRoom, using the system danmu's third_id as the room id.
     */
    private void jumpToRoom(RoomSystemDanmuBean danmuBean) {
        Activity activity = getActivity();
        if (activity == null || danmuBean == null) {
            return;
        }
        String url = "imy://party_room?roomId=" + danmuBean.getThird_id();
        UrlRouter.INSTANCE.openUrl(activity, url);
    }

    /**
     * Pendants are keyed by the room index (not its id) and the creator uid as text, with 0 passed
     * as the third argument.
     */
    private void initPendant() {
        if (getRoomBean() != null) {
            long room_id = getRoomBean().index;
            String uid = String.valueOf(getRoomBean().creatorId);
            if (partyPendantView != null) {
                partyPendantView.loadPendants("ktv_room", room_id, 0L, uid);
            }
        }
    }

    /**
     * Builds the recharge entry presenter once and binds it to the room index under single_party;
     * calling this again only rebinds.
     */
    private void initRechargeEntry() {
        if (this.getRoomBean() != null && this.partyRechargeEnterView != null) {
            if (rechargeEntryPresenter == null) {
                rechargeEntryPresenter = new RechargeParticularPresenter(getActivity(), partyRechargeEnterView);
            }
            rechargeEntryPresenter.bindModule("single_party", this.getRoomBean().index);
        }

    }

    /**
     * Asks the server for upgrade info for this room and shows the blocking upgrade dialog when
     * is_link is true. Errors and network failures are ignored. The subscriber's disposable joins
     * disposables, so clearing those ends the request.
     */
    private void checkAppUpgrade() {
        ApiSubscriber<AppUpgradeInfoBean> upgradeCallBack = new ApiSubscriber<AppUpgradeInfoBean>() {
            @Override
            public void onData(AppUpgradeInfoBean data) {
                // is_link is a Boolean object, and the null check avoids unboxing null.
                if (data.is_link != null && data.is_link) {
                    PartyFragment.this.showUpgradeDialog(data.upgrade_msg);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void showError(int errorCode, String errorMessage) {
            }

            @Override
            public void onNetworkError() {
            }
        };
        OnlineApiClient.INSTANCE.getApi().getAppUpgradeInfo("ktv", getRoomBean().id)
                .compose(RxUtils.applySchedulers()).subscribe(upgradeCallBack);
        disposables.add(upgradeCallBack.getDisposable());


    }


    /**
     * Gives the gift manager both play views, the log source, and the presenter and room data that
     * gifts are sent through; gift callbacks and recharge requests come back to this fragment.
     */
    private void initGiftManager() {
        // GiftManager
        giftManager = new GiftManager(getActivity(), giftRealtimePlayView, giftBigPlayView, null);
        giftManager.setSource(getSource());
        // The cast holds because getPresenter builds PartyPresenter instances.
        giftManager.bind((PartyPresenter) getPresenter(), getRoomDataSource());
        giftManager.setGiftCallback(this);
        giftManager.setRechargeListener(this);
    }

    /**
     * Runs before the view exists: registers the headset receiver, sets audio mode 0, stamps
     * createdTimeMillis, subscribes to bus events, schedules the effect preload and registers the
     * feed binders, so the adapter knows the message types before initMessageList attaches it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate: addr = " + System.identityHashCode(this));
        registerHeadsetReceiver();
        AudioModeUtils.setAudioMode(getContext(), 0);
        createdTimeMillis = System.currentTimeMillis();
        registerEvents();
        preloadEffects();
        registerBinders();
    }


    /**
     * Reports event 740009 to the host, sets up the guide line measurement and schedules a room
     * refresh five minutes later.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        notifyHostEvent(740009);
        initRecyclerGuideLine();
        LogUtils.debug(TAG, "onViewCreated: addr = " + System.identityHashCode(this));
        handler.postDelayed(autoRefreshTask, FIVE_MINUTES);
    }

    private void autoRefresh() {
        getPresenter().refreshRoom();
    }

    /**
     * Places the guide line headerHeight below the top and waits for its first pre-draw with a
     * usable height. Example: a 1200 px guide line and a margin_normal_14 of 42 px give
     * recyclerHeight 1158, after which the listener removes itself and resizes the feed. A result
     * of 0 or less keeps it listening.
     */
    private void initRecyclerGuideLine() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerViewGuideLine.getLayoutParams();
        lp.topMargin = headerHeight;
        recyclerViewGuideLine.setLayoutParams(lp);
        recyclerViewGuideLine.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (recyclerHeight <= 0) {
                    recyclerHeight = recyclerViewGuideLine.getHeight();
                    recyclerHeight -= ResourceUtils.getDimension(R.dimen.margin_normal_14);
                    if (recyclerHeight > 0) {
                        recyclerViewGuideLine.getViewTreeObserver().removeOnPreDrawListener(this);
                        resizeRecycler();
                    }
                }
                // Returning true lets the frame draw.
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LogUtils.debug(TAG, "onActivityCreated: addr = " + System.identityHashCode(this));
    }

    /**
     * Resumes pendant updates; onStop stops them again.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug(TAG, "onStart: addr = " + System.identityHashCode(this));
        partyPendantView.start();
    }

    /**
     * Resumes album playback and the presenter, then records UI timing: elapsed time since
     * onAttach into uiSubRoomCostTime and since the page open stamp into uiTotalCostTime.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume: addr = " + System.identityHashCode(this));

        if (albumController != null) {
            albumController.resume();
        }

        if (getPresenter() != null) {
            getPresenter().onResume();
        }
        PartyRoomStats.uiSubRoomCostTime = SystemClock.elapsedRealtime() - PartyRoomStats.mediaStartTime;
        PartyRoomStats.uiTotalCostTime = SystemClock.elapsedRealtime() - PartyRoomStats.pageOpenStartTime;
    }

    /**
     * Pauses the album, closes the queue sheet and the dialog, hides the keyboard and pauses the
     * presenter, so nothing stays over the screen while it is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();

        LogUtils.debug(TAG, "onPause: addr = " + System.identityHashCode(this));

        if (albumController != null) {
            albumController.pause();
        }

        if (queueSheet != null) {
            queueSheet.dismiss();
        }

        if (dialog != null) {
            dialog.dismiss();
        }
        hideKeyboard();
        if (getPresenter() != null) {
            getPresenter().onPause();
        }
    }

    /**
     * Stops pendant updates and any pending batch flush.
     */
    @Override
    public void onStop() {
        super.onStop();

        LogUtils.debug(TAG, "onStop: addr = " + System.identityHashCode(this));

        if (partyPendantView != null) {
            partyPendantView.stop();
        }

        if (messageHandler != null) {
            messageHandler.cancelFlush();
        }

        // The error and upgrade dialogs are shown after the presenter was stopped, so if one is
        // still up here the activity is finished instead of kept behind it.
        if (errorDialog != null) {
            errorDialog.dismiss();
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Turns off dragging of the app bar, sizes the header box from the helper's ratio, and listens
     * to the app bar offset: offset 0 counts as expanded and the full scroll range as collapsed.
     * Checking headerExpanded makes each branch run once per transition.
     */
    private void initHeader() {

        // 拖动ActionBar部分和处理
        AppBarLayout.Behavior behavior =
                (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) mLytHeader.getLayoutParams()).getBehavior();
        if (behavior != null) {
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    LogUtils.debug(TAG, "cur = " + mHeadViewPager.getCurrentItem() + ", isExpanded = " + headerExpanded);
                    // Returning false stops the user from dragging the header itself; the log
                    // records the page and the header state on each attempt.
                    return false;
                }
            });
        }

        float ratio = KtvRoomHelper.INSTANCE.calcAvailableRatio(getContext(), screenWidth);
        enhancedRelativeLayout.setRatio(ratio);

        // Example: a screen 1080 px wide with ratio 0.75 gives headerHeight 810.
        headerHeight = (int) (screenWidth * ratio);

        mLytHeader.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Header fully open: fit the feed below the header, jump to the newest message,
                // point the arrow up and show the lyrics in the sing fragment.
                if (verticalOffset == 0 && !headerExpanded) {

                    LogUtils.debug(TAG, "onOffsetChanged() called with: appBarLayout getTotalScrollRange = ["
                            + appBarLayout.getTotalScrollRange() + "], verticalOffset = [" + verticalOffset + "]");

                    resizeRecycler();
                    mRecyclerView.requestLayout();
                    mRecyclerView.smoothScrollToPosition(0);
                    imArrow.setImageResource(R.drawable.bg_party_arrow_up);
                    headerExpanded = true;
                    if (singFragment != null) {
                        singFragment.setLyricVisible(true);
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()
                        && headerExpanded) {

                    LogUtils.debug(TAG, "onOffsetChanged() called with: appBarLayout getTotalScrollRange = ["
                            + appBarLayout.getTotalScrollRange() + "], verticalOffset = [" + verticalOffset + "]");

                    // Header fully collapsed: the feed takes the full height, the arrow points
                    // down and the lyrics hide.
                    expandRecycler();
                    mRecyclerView.requestLayout();
                    imArrow.setImageResource(R.drawable.bg_party_arrow_down);
                    headerExpanded = false;
                    if (singFragment != null) {
                        singFragment.setLyricVisible(false);
                    }
                }
            }

        });

        // Initial size, set before the guide line is measured.
        resizeRecycler();
    }

    /**
     * let recyclerview to take over the whole screen
     */
    private void expandRecycler() {
        // Changes only the layout params height; callers follow with requestLayout so the new
        // height takes effect.
        ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

    }

    /**
     * fit the recyclerview between the header and the bottom bar
     */
    private void resizeRecycler() {
        // Uses the measured recyclerHeight when known; otherwise screen height minus header, a
        // 14dp margin and the status bar. Example: 2340 - 810 - 42 - 80 = 1408 px.
        ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
        if (recyclerHeight > 0) {
            lp.height = recyclerHeight;
        } else {
            lp.height = screenHeight - headerHeight - ResourceUtils.dp2px(14) - statusBarHeight;
        }
    }

    /**
     * Most messages moved in one batch by onNewMessage or PartyMessageHandler; pending messages
     * beyond it are cleared with the batch.
     */
    private static final int MESSAGE_CACHE_LIMIT = 60; // limit the size of the messages to shrink the cost.

    //################ Comment Input

    private void initCommentInput() {
        mInputCommentView.setSendButton(createSendButton());
        mInputCommentView.submitInput();

        // On keyboard show: tell the host (740006), collapse the header, jump to the newest
        // message and lift the entrance animation by 40dp. On hide: clear the prompt text, drop
        // the lift and send 740009, the event onViewCreated also sends.
        mInputCommentView.addKeyboardListener(new CommentInputView.KeyboardListener() {
            @Override
            public void onKeyboardShown(int sh) {
                notifyHostEvent(740006);

                mLytHeader.setExpanded(false, true);

                mRecyclerView.smoothScrollToPosition(0);
                if (mDanMuAnimPlayView != null) {
                    mDanMuAnimPlayView.setEnterAnimLayoutTranslationY(-DensityUtils.dp2px(40f));
                }

            }

            @Override
            public void onKeyboardHidden() {
                startComment.setText("");
                if (mDanMuAnimPlayView != null) {
                    mDanMuAnimPlayView.setEnterAnimLayoutTranslationY(0);
                }
                notifyHostEvent(740009);

            }
        });


        // The gift icon in the input hides the keyboard before opening the gift panel.
        mInputCommentView.setOnGiftImageClickListener((view) -> {
            hideKeyboard();
            onClickGift();
        });

        // Binds the comment presenter to the current room and its settings and gives it the input
        // view; onDestroy stops it.
        inputPresenter = new CommentPresenter(getActivity(), mInputCommentView);
        inputPresenter.bindRoom(getRoomBean(), getRoomSettings());

        mInputCommentView.setPresenter(inputPresenter);

        ViewExtKt.setChangeAlphaWhenPressed(mFloatWindow, 0.5f);
    }

    /**
     * A 40dp-wide image that fills the input's height, with its drawable centered inside.
     */
    private ImageView createSendButton() {
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setImageResource(R.drawable.send_button_drawable);
        int paddingH = DensityUtils.dpToPx(40f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(paddingH, ViewGroup.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(lp);
        return image;
    }


    /**
     * Touching the pager hides the keyboard but returns false, so paging still works. pagePosition
     * receives the pager's scroll state rather than a page index, and isHeadPagerBusy reads it.
     */
    private void initHeadViewPager() {
        pagerAdapter = new PartyPagerAdapter(getChildFragmentManager(), this);
        mHeadViewPager.setAdapter(pagerAdapter);
        mHeadViewPager.setOnTouchListener((view, motionEvent) -> {
            hideKeyboard();
            return false;
        });
        mHeadViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Between pages 0 and 1 the cover fades: position 0 with offset 0.3 gives alpha
                // 0.7, and position 1 with offset 0 gives alpha 0.
                switch (position) {
                    case 0:
                        albumCover.setAlpha(1 - positionOffset);
                        break;
                    case 1:
                        albumCover.setAlpha(positionOffset);
                        break;
                }

            }

            @Override
            public void onPageSelected(int position) {
                setIndicator(position);
                if (position == 0) getPresenter().onInfoPageSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                pagePosition = state;
            }

            // Position 0 selects the left dot in left-to-right layouts and the right dot in
            // right-to-left ones, position 1 the opposite, and other positions show both
            // unselected.
            private void setIndicator(int position) {
                int left, right;
                if (position == 0) {
                    left = ResourceUtils.isRtl() ? R.drawable.party_circle_normal : R.drawable.party_circle_selected;
                    right = ResourceUtils.isRtl() ? R.drawable.party_circle_selected : R.drawable.party_circle_normal;
                } else if (position == 1) {
                    left = ResourceUtils.isRtl() ? R.drawable.party_circle_selected : R.drawable.party_circle_normal;
                    right = ResourceUtils.isRtl() ? R.drawable.party_circle_normal : R.drawable.party_circle_selected;
                } else {
                    left = R.drawable.party_circle_normal;
                    right = R.drawable.party_circle_normal;
                }

                indicatorImages1.setImageResource(left);
                indicatorImages2.setImageResource(right);
            }
        });


        // Opens on page 1. The info page callback runs only when page 0 is selected later.
        mHeadViewPager.setCurrentItem(1);
    }


    /**
     * Maps each feed message class to the binder that draws it. Runs in onCreate, before
     * initMessageList attaches the adapter to the feed.
     */
    private void registerBinders() {
        FragmentActivity activity = getActivity();
        adapter.register(MessageTopBean.class, new MessageTopViewBinder(activity));
        adapter.register(MessageAnnouncementBean.class, new MessageAnnouncementViewBinder(activity, 0));
        adapter.register(MessageCommentBean.class, new MessageCommentViewBinder(activity, this, 0));
        adapter.register(MessageJoinBean.class, new MessageJoinViewBinder(activity, this));
        adapter.register(MessageLeaveBean.class, new MessageLeaveViewBinder(activity, this));
        adapter.register(MessageKickUserBean.class, new MessageKickUserViewBinder(activity, this));
        adapter.register(MessageMultiVoiceSeatBean.class, new MessageMultiVoiceSeatViewBinder(activity, this));
        adapter.register(MessageSoloUpQueueBean.class, new MessageSoloUpQueueViewBinder(activity, this));
        adapter.register(MessageChorusUpQueueBean.class, new MessageChorusUpQueueViewBinder(activity, this));
        adapter.register(MessageDownQueueBean.class, new MessageDownQueueViewBinder(activity, this));
        adapter.register(MessageGiveUpBean.class, new MessageGiveUpViewBinder(activity, this));
        adapter.register(MessageStartSingBean.class, new MessageStartSingViewBinder(activity, this));
        adapter.register(MessageFinishSingBean.class, new MessageFinishSingViewBinder(activity, this));
        adapter.register(MessageChorusFinishSingBean.class, new MessageFinishChorusSingViewBinder(activity, this));
        adapter.register(RedEnvelopeMsgBean.class, new MessageRedPacketViewBinder(activity, this, 0));
        adapter.register(MessageGiftBean.class, new MessageGiftViewBinder(activity, this));
        adapter.register(RoomTaskCommMessageBean.class, new MessageTaskGiftViewBinder(activity, this));
        adapter.register(EmojiMessageBean.class, new MessageEmojiViewBinder(activity, this));
        adapter.register(MessageSeatSongOpBean.class, new SeatSongOpBinder(this));
        adapter.register(MessageMultiVoiceDeleteSongBean.class, new DeleteSongBinder(this));
        adapter.register(MessageTurntableStatus.class, new TurntableMessageBinder(this));
    }

    /**
     * Uses the room data source's message list as the adapter's items, seeds an announcement when
     * that list is empty, and sets up a reversed feed with pull-to-refresh and load-more turned
     * off.
     */
    private void initMessageList() {

        messageList = getRoomDataSource().getMessageList();

        adapter.setItems(messageList);
        RoomBean roomBean = getRoomDataSource().getRoom();
        if (messageList.isEmpty() && roomBean != null) {
            if (!TextUtils.isEmpty(roomBean.getAnnouncement())) {
                // addFirst puts the announcement at position 0, the bottom row of the reversed
                // feed.
                messageList.addFirst(new MessageAnnouncementBean(roomBean.getAnnouncement(), 0));
            }
        }
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setCanShowRefresh(false);
        mRecyclerView.disableLoadMore();
        mRecyclerView.setLoadingMoreEnabled(false);

        // reverseLayout true makes position 0, the newest message, the bottom row.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, true);

        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);

        final int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.margin_normal_6);

        RecyclerView.ItemDecoration bottomDividerItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Rows get the margin_normal_6 offset above and below; a view with no adapter
                // position gets no offset.
                if (parent.getChildAdapterPosition(view) == -1) return;
                outRect.set(0, margin, 0, margin);
            }
        };
        mRecyclerView.addItemDecoration(bottomDividerItemDecoration);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When a scroll settles while the new-message badge is visible, both badges and
                // their counters reset.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING && tvNewMessage != null && tvNewMessage.getVisibility() == View.VISIBLE) {
                    newMessageCount = 0;
                    newAtMessageCount = 0;
                    newAtMessageIndex = -1;
                    tvNewMessage.setVisibility(View.GONE);
                    tvNewAtMessage.setVisibility(View.GONE);
                }
            }
        });

        // Tap detection: a touch released within 400 ms that moved less than the touch slop hides
        // the keyboard. Example: down at y 500, up at y 505 after 150 ms with a slop of 24 hides
        // it. The super result is returned, so the feed still receives the gesture.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private float downY;
            private long downTime;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = e.getY();
                    downTime = SystemClock.elapsedRealtime();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    if (downY > 0 && downTime > 0 && SystemClock.elapsedRealtime() - downTime < 400 &&
                            Math.abs(downY - e.getY()) < ViewConfiguration.get(getActivity()).getScaledTouchSlop()) {
                        hideKeyboard();
                    }
                    downY = 0;
                    downTime = 0;
                }

                return super.onInterceptTouchEvent(rv, e);
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                LogUtils.debug(TAG, "onTouchEvent: ");
                super.onTouchEvent(rv, e);
            }
        });

        // MessageBaseBean.isNightMode is static and setNightMode returns early when it matches, so
        // this call repaints only when a previous room left the flag true.
        setNightMode(false);

        refreshMessages();
    }

    /**
     * #####################  Event Handler Starts  #######################
     */

    /**
     * 下麦，上麦时会回调
     *
     * @param singer
     * @param list
     */
    @Override
    public void showSingerQueue(Singer singer, List<QueueItem> list) {
        // Needs the pager; the queue page updates only when attached. The empty placeholder shows
        // when the list is empty and no singer is active; a null list takes the hide branch.
        if (!isAdded() || pagerAdapter == null) {
            return;
        }
        PartySingerQueueFragment fragment = pagerAdapter.getSingerQueueFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.showQueue(singer, list);
            if (list != null && list.size() == 0 && !Singer.isSingerActive(singer)) {
                showNoQueue();
            } else {
                hideNoQueue();
            }
        }
        // 加载专辑
        onSingerChanged(singer);
    }

    /**
     * Toggles the header, and expanding also hides the keyboard. The offset listener, not this
     * method, updates headerExpanded once the animation ends.
     */
    @OnClick(R.id.imArrow)
    public void onClickArrow() {
        if (headerExpanded) {
            mLytHeader.setExpanded(false, true);
        } else {
            mLytHeader.setExpanded(true, true);
            hideKeyboard();
        }
    }

    /**
     * When the login check returns true, nothing else happens. Type 0 shows the rp_preparation2
     * toast. Type 1 with a known packet disables the view and opens the grab dialog, whose close
     * callback runs enableCountDown.
     */
    @OnClick(R.id.redpacket_countdown)
    public void onCountDownVClick() {
        if (KtvRoomHelper.INSTANCE.checkLoginWithDefault(getContext())) return;
        ViewExtKt.animateScale(countDownV, 0.9f, 1f, 0.9f, 1f, 150L);
        if (countDownV.getMCurrentType() == 0) {
            ToastUtilsKt.showToast(ResourceUtils.getString(R.string.rp_preparation2));
        } else if (countDownV.getMCurrentType() == 1 && redEnvelope != null && getActivity() != null) {
            countDownV.setEnabled(false);
            RedEnvelopeGrabDialog.Companion.show(getActivity(), redEnvelope.red_envelope_id, "" + getRoomId(), 2, this::enableCountDown);
        }
    }

    /**
     * Callback from the grab dialog that turns the countdown view back on.
     */
    private kotlin.Unit enableCountDown() {
        countDownV.setEnabled(true);
        return null;
    }

    /**
     * Picks who receives the gift. A solo singer (sing_way 0) receives under the current singing
     * id. A chorus opens a picker whose choice goes to sendGiftToSinger. With nobody singing the
     * room creator receives and the singing id is 0. In multi mode the selector gets status 1,
     * otherwise 0.
     */
    @OnClick(R.id.fL_gift)
    public void onClickGift() {
        if (KtvRoomHelper.INSTANCE.checkLoginWithDefault(getContext())) return;
        LogUtils.debug(TAG, "Send gift in!!!");
        Singer singer = getRoomDataSource().getSinger();
        boolean isHall = RoomManager.INSTANCE.getRoomData().isMultiMode();
        GiftSelectorView giftSelectorView = giftManager.getGiftSelectorView();
        if (giftSelectorView != null) {
            giftSelectorView.setStatus(isHall ? 1 : 0);
        }
        if (Singer.isSingerSinging(singer)) {
            giftManager.setReceiverSingId(RoomManager.INSTANCE.getRoomData().getSingingId());
            if (singer.sing_way == 0) {
                getPresenter().setTargetUid(singer.uid);
                // A visible gift tip is faded out before the panel opens.
                if (mGiftTips.getVisibility() == View.VISIBLE) handler.post(hideGiftTipTask);
                giftManager.showGiftPanel();
            } else if (singer.isChorus()) {
                ChorusSingerDialog dialog = new ChorusSingerDialog();
                dialog.show(getChildFragmentManager(), "gift_receiver", getRoomDataSource().getSinger());
                dialog.setOnSingerSelectedListener(this::sendGiftToSinger);
            }
        } else {
            giftManager.setReceiverSingId(0L);
            // Kick off the gift sending
            getPresenter().setTargetUid(getRoomBean().creatorId);
            if (mGiftTips.getVisibility() == View.VISIBLE) handler.post(hideGiftTipTask);
            giftManager.showGiftPanel();
        }
    }

    /**
     * Picker callback: targets the chosen chorus member, hides the gift tip if shown, and opens
     * the panel.
     */
    private kotlin.Unit sendGiftToSinger(Long userId) {
        getPresenter().setTargetUid(userId.longValue());
        if (mGiftTips.getVisibility() == View.VISIBLE) handler.post(hideGiftTipTask);
        giftManager.showGiftPanel();
        return null;
    }

    @OnClick(R.id.mSendDanMuModuleView)
    public void clickSendDanMu() {
        if (KtvRoomHelper.INSTANCE.checkLoginWithDefault(getContext())) return;

        // Posts a mention event with uid 0 and no name; components listening for MentionEvent
        // react to it.
        RxBus.getInstance().post(new MentionEvent(0L, null, false));
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity());
        // Besides hiding the system keyboard, posts InputEvent(0) so the comment input view is
        // told too.
        RxBus.getInstance().post(new CommentInputView.InputEvent(0));
    }

    //####### long click for "@"
    @Override
    public boolean onLongClick(View v) {
        // Long press on a feed row or the join banner; the view's tag must hold the UserInfo.
        UserInfo userInfo = (UserInfo) v.getTag();
        if (userInfo == null) {
            return false;
        }
        try {
            if (isAdded() && !KtvRoomHelper.INSTANCE.checkLoginWithDefault(v.getContext())) {
                // Mentions the user only when attached and logged in. The method still returns
                // true in every case where the tag was present, consuming the press.
                RxBus.getInstance().post(new MentionEvent(userInfo.uid, userInfo.nickName));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * #####################  Event Handler ends   #######################
     */

    @Override
    public void onDestroyView() {
        // Stops the presenter before the views go away, since its callbacks touch them.
        if (getPresenter() != null) {
            getPresenter().onStop();
        }
        super.onDestroyView();
        LogUtils.debug(TAG, "onDestroyView: addr = " + System.identityHashCode(this));
        if (partyPendantView != null) {
            partyPendantView.destroy();
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy: addr = " + System.identityHashCode(this));
        // Undoes state that outlives this screen: the recharge dialog, the effect tray's static
        // tab index, the status registration, the static night mode flag and the KTV volume
        // prefixes.
        if (rechargeDialog != null && rechargeDialog.isShowing()) {
            rechargeDialog.dismiss();
            rechargeDialog = null;
        }
        resetEffectTab();
        PartyStatusUtils.unregister((PartyActivity) getActivity());
        MessageBaseBean.isNightMode = false;
        // Resets the volume prefixes for indexes 1, 2 and 3 to 50, 70 and 50.
        RecordDataUtils.getInstance().setControlKtvVolumePrefix(1, 50);
        RecordDataUtils.getInstance().setControlKtvVolumePrefix(2, 70);
        RecordDataUtils.getInstance().setControlKtvVolumePrefix(3, 50);

        unregisterHeadsetReceiver();

        if (inputPresenter != null) {
            inputPresenter.stop();
        }

        // Stops playback before releasing the album controller and clears the reference so later
        // callbacks skip it.
        if (albumController != null) {
            if (albumController.isPlaying()) {
                albumController.stop();
            }
            albumController.release();
            albumController = null;
        }
        // Releases the gift manager and nulls it; playGift and the card click check for null.
        if (giftManager != null) {
            giftManager.release();
            giftManager = null;
        }
        // Release the handler message
        handler.removeCallbacksAndMessages(null);
        if (mDanMuAnimPlayView != null) {
            mDanMuAnimPlayView.release();
            mDanMuAnimPlayView = null;
        }
        if (horseManager != null) {
            horseManager.release();
        }

        if (rechargeEntryPresenter != null) {
            rechargeEntryPresenter.release();
        }

        if (moreMenu != null) {
            moreMenu.release();
        }

        if (backgroundMusicDialog != null) {
            backgroundMusicDialog.release();
        }

        super.onDestroy();
        // must at last
        if (!isNoRoom()) {
            getPresenter().onStop();
        }

        handler.removeCallbacks(showFamilyTipTask);
        handler.removeCallbacks(hideJoinFamilyTipTask);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.debug(TAG, "onDetach: addr = " + System.identityHashCode(this));
    }

    /**
     * Sets the room cover as the album's default, with the placeholder until it loads, then
     * fetches the room extras.
     */
    private void initAlbum() {
        albumController = new AlbumController((BaseActivity) getActivity(), mAlbumView);
        albumController.setDefaultCover(getRoomBean().coverImage, R.drawable.place_holder_ktv_room_cover, true);
        loadRoomExtra();
    }


    /**
     * load avatar list
     */
    private void loadRoomExtra() {
        // Requests the room by id and source type; roomCallback handles the result, and its
        // disposable joins disposables.
        KtvHttpClient.instance.getApi().getKtvRoom(getRoomBean().id, getRoomBean().sourceType)
                .compose(RxUtils.applySchedulers()).subscribe(roomCallback);
        disposables.add(roomCallback.getDisposable());
    }

    /**
     * Delays in ms: 300000 is five minutes, 60000 one minute and 180000 three minutes.
     */
    private final static long FIVE_MINUTES = 300000L;
    private final static long ONE_MINUTE = 60000L;
    private final static long THREE_MINUTES = 180000L;


    /**
     * Runs one refresh of the room through the presenter.
     */
    private Runnable autoRefreshTask = () -> {
        autoRefresh();
    };


    /**
     * True while the header is fully open. The offset listener in initHeader flips it; the arrow,
     * back press and lyric visibility read it.
     */
    public boolean headerExpanded = true;//页面展开
    /**
     * Head pager scroll state (ViewPager.SCROLL_STATE_*), where 0 means idle.
     */
    private int pagePosition = 0;
    /**
     * Handles the room extra response: fills in the announcement, guardians, room and extra data,
     * chorus flag and album, then sets up tasks, the family tip, an optional log upload and
     * guides. onFinish then shows the room album and refreshes room info.
     */
    ApiSubscriber<RoomExtraBean> roomCallback = new ApiSubscriber<RoomExtraBean>() {

        @Override
        public void onData(RoomExtraBean extraBean) {
            onSuccess(extraBean);
        }

        public void onSuccess(RoomExtraBean extraBean) {
            // Skips everything when the response has no room or this fragment has no room bean.
            if (extraBean == null || extraBean.room == null || getRoomBean() == null) {
                return;
            }
            // The extras' announcement is used only when the room had none and the feed is empty;
            // it goes to index 0 of the presenter's message list.
            if (getRoomDataSource().getRoom() != null && TextUtils.isEmpty(getRoomDataSource().getRoom().getAnnouncement())
                    && messageList.isEmpty()) {
                if (!TextUtils.isEmpty(extraBean.room.getAnnouncement())) {
                    getRoomDataSource().getRoom().setAnnouncement(extraBean.room.getAnnouncement());
                    getPresenter().getMessages().add(0, new MessageAnnouncementBean(extraBean.room.getAnnouncement(), 0));
                }
            }
            // Room data is updated before initTaskManager, which reads getRoomBean().task.
            getRoomDataSource().addGuardian(extraBean.room.getGuardian());
            getRoomDataSource().updateRoom(extraBean.room);
            getRoomDataSource().updateRoomExtra(extraBean);
            getRoomDataSource().setChorusFlag(extraBean.canChorus);
            userAlbum = new UserAlbum();
            // The album gets a copy of the room's photo list, or an empty list when the room has
            // none.
            userAlbum.photos = getRoomBean().albums != null ? new ArrayList<>(getRoomBean().albums) : new ArrayList<>();
            initTaskManager();

            bindFamilyTip(extraBean.familyInfo);
            // Uploads the KTV log when the server config sets sdklog.
            if (extraBean.config != null && extraBean.config.sdklog) {
                LogUploader.uploadKtvLog();
            }
            showChallengeGuide();
            showFamilyTip();
            // Loads the room cover behind the header, with the placeholder until it arrives.
            ImageLoader.load(PartyFragment.this.albumBackground, extraBean.room.coverImage, R.drawable.place_holder_ktv_room_cover);
        }

        @Override
        public void onFinish() {
            // Plays the room album unless one is already playing, then pushes the updated room to
            // the info page.
            showRoomAlbum(false);
            updateRoomInfo();
        }

        @Override
        public void showError(int errorCode, String message) {
            LogUtils.warn(TAG, "onApiError: code = " + errorCode + ", message = " + message);
        }

        @Override
        public void onNetworkError() {
            LogUtils.warn(TAG, "onNetError: ");
        }
    };

    /**
     * The tip's click is bound even without family info; the tip itself shows only when the
     * entrance is visible, which requires familyEntrance.
     */
    private void bindFamilyTip(RoomOwnerFamilyInfo familyInfo) {
        //绑定点击事件
        mJoinFamilyTip.setOnClickListener(v -> onFamilyTipClick(familyInfo, v));
        if (familyInfo != null && familyInfo.familyEntrance) {
            //家族入口显示
            mFamilyEnter.setVisibility(View.VISIBLE);
            mFamilyEnter.setOnClickListener(v -> onFamilyEnterClick(familyInfo, v));
        } else {
            //家族入口隐藏
            mFamilyEnter.setVisibility(View.GONE);
        }
    }

    /**
     * Both the tip and the entrance lead to joinFamily with the same info.
     */
    private void onFamilyTipClick(RoomOwnerFamilyInfo familyInfo, View v) {
        joinFamily(familyInfo);
    }

    private void onFamilyEnterClick(RoomOwnerFamilyInfo familyInfo, View v) {
        joinFamily(familyInfo);
    }

    /**
     * Hides the tip and records the click, which turns off future family tips in
     * shouldShowFamilyTip. The anchor stops there; other users open the family home page and a
     * family_button click is logged.
     */
    private void joinFamily(RoomOwnerFamilyInfo familyInfo) {
        mJoinFamilyTip.post(hideJoinFamilyTipTask);
        PartyPrefs.INSTANCE.setClickedJoinFamilyTips(true);
        if (KtvRoomHelper.INSTANCE.isAnchor(RoomManager.INSTANCE)) return;
        UrlRouter.INSTANCE.openUrl(getContext(), DeepLinks.getFamilyHomeUrl(String.valueOf(familyInfo.familyId)));
        EventLogger.getInstance().click(getPage(), "family_button", getSource(), null);
    }

    /**
     * Needs the view. Shows the album view and hides the chorus PK on the info page. The room
     * album starts when none is playing, or when showUserInformation is true, which replaces a
     * singer's album.
     */
    private void showRoomAlbum(boolean showUserInformation) {
        if (!isViewReady()) return;

        mAlbumView.setVisibility(View.VISIBLE);
        PartyInformationFragment fragment = pagerAdapter.getInformationFragment();
        if (fragment != null) {
            fragment.hideChorusPK();
        }

        if (userAlbum != null && userAlbum.photos != null && albumController != null) {
            if (!albumController.isPlaying() || showUserInformation) {
                albumController.setAlbum(userAlbum).play();
            }
        }
    }

    /**
     * A singer's album is used when it is still the current request, exists and has at least 2
     * photos; otherwise the room album is forced. Example: an album of 1 photo falls back to the
     * room album.
     */
    @Override
    public void onAlbumLoadCallBack(boolean isCurrent, boolean showLocalAlbum, UserAlbum album, int albumSize, Void arg) {
        if (albumController != null && isCurrent && album != null && albumSize >= 2) {
            albumController.setAlbum(album).play();

        } else {
            showRoomAlbum(true);
        }

    }

    /**
     * While singing, opens the quit dialog in mode 4 instead of leaving. A detached fragment skips
     * the cleanup and just finishes the room.
     */
    public void quitRoom() {
        hideKeyboard();
        if (isAdded()) {
            if (RoomManager.INSTANCE.isSinging()) {
                PartyQuitDialogFragment.show(getFragmentManager(), this, 4);
                return;
            }
            exitRoom((Runnable) null);
        } else {
            finishRoom();
        }
    }

    /**
     * Posts doQuit to the handler so it runs after the current callback returns.
     */
    @Override
    public void exitRoom(Runnable runnable) {
        handler.post(() -> {
            doQuit(runnable);
        });

    }


    /**
     * Order: hide loading, stop the presenter, leave the room, report and reset stats, run the
     * caller's follow-up (such as a jump to another room), then finish. The follow-up runs before
     * finishRoom.
     */
    private void doQuit(Runnable runnable) {
        hideLoading2();
        getPresenter().onStop();
        RoomManager.INSTANCE.leaveRoom();
        PartyRoomStats.INSTANCE.reportPageOpen();
        PartyRoomStats.INSTANCE.resetStats();
        if (runnable != null) {
            runnable.run();
        }
        finishRoom();
    }

    /**
     * When this activity is the root of its task, it first opens the home page for logged-out
     * users or the lobby for logged-in ones. Result 10001 is set with the intent before finishing.
     */
    @Override
    public void finishRoom() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            if (activity.isTaskRoot()) {
                if (!UserManager.INSTANCE.isLogin()) {
                    UrlRouter.INSTANCE.openUrl(activity, DeepLinks.BUILDER.getHomeUrl());
                } else {
                    intent.setClass(activity, LobbyActivity.class);
                    activity.startActivity(intent);
                }
            }
            activity.setResult(10001, intent);
            activity.finish();
        }

    }

    @Override
    public void updateRoomInfo() {
        if (pagerAdapter != null && pagerAdapter.getInformationFragment() != null) {
            pagerAdapter.getInformationFragment().onRoomInfoLoaded(this.getRoomBean());
        }
    }

    /**
     * Builds the presenter on first use with the absolute default latency; for example -120
     * becomes 120. With room data present, a RoomSettingsManager is attached to the data source
     * first. Without room data a presenter is still built and returned, and finishRoom is queued
     * on the UI thread to close the page.
     */
    public PartyContract.Presenter getPresenter() {
        if (presenterImpl == null) {
            if (getRoomBean() != null && getRoomDataSource() != null) {
                long latency = Math.abs(RecordDataUtils.getInstance().getDefaultLatency());
                RoomSettingsManager settings = new RoomSettingsManager(getRoomDataSource());
                getRoomDataSource().setSettingsManager(settings);
                presenterImpl = new PartyPresenter(this, getRoomDataSource(), latency);
            } else {
                long latency = Math.abs(RecordDataUtils.getInstance().getDefaultLatency());
                presenterImpl = new PartyPresenter(this, getRoomDataSource(), latency);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(this::finishRoom);
                }
            }
        }
        if (presenterImpl == null) {
            LogUtils.printStack();
            throw new RuntimeException("mPresenter is null");
        }
        return presenterImpl;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Creates a new non-cancelable loading dialog on each call and keeps it in loadingDialog2 for
     * hideLoading.
     */
    @Override
    public void showLoading() {
        if (isAdded()) {
            loadingDialog2 = new LoadingDialog(getContext());
            loadingDialog2.setCancelable(false);
            loadingDialog2.show();
        }
    }

    @Override
    public void hideLoading() {
        if (isAdded()) {
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }
        }
    }

    /**
     * Room is ready: hide the inherited loading, refresh room info and try the sing-button, queue,
     * slide and share guides, each gated by its own preference.
     */
    @Override
    public void onRoomReady() {
        hideLoading2();
        updateRoomInfo();
        showSingButtonGuide();
        showQueueGuide();
        checkSlideGuide();
        showShareTip();
    }

    /**
     * Full rebind, then a jump to position 0, the newest message.
     */
    @Override
    public void refreshMessages() {
        if (!isViewReady()) return;
        if (mRecyclerView != null && adapter != null) {
            adapter.notifyDataSetChanged();
            mRecyclerView.scrollToPosition(0);
        }
    }


    /**
     * Treats the head of the presenter's list as the newest message. A folded join message goes to
     * the banner instead. An empty feed is filled from the presenter's list in order. Otherwise a
     * message within 1 second of the current feed head is batched for later, while a later one
     * first flushes the batch and is then added itself, with one range insert.
     */
    @Override
    public void onNewMessage() {
        if (!isViewReady()) {
            return;
        }
        ChorusState messages = getPresenter().getMessages();
        if (messages.isEmpty()) return;
        MessageBaseBean newestMessage = (MessageBaseBean) messages.getFirst();

        if (newestMessage instanceof MessageJoinBean) {
            if (getRoomDataSource().isFoldJoinMessage()) {
                showJoinMessage(((MessageJoinBean) newestMessage).userBean);
                return;
            }
        }

        // Appending keeps the presenter's order, and each append notifies its own last position.
        if (messageList.isEmpty()) {
            for (Object bean : messages) {
                if (!getRoomDataSource().isFoldJoinMessage() || !(bean instanceof MessageJoinBean)) {
                    messageList.add(bean);
                    insertMessages(messageList.size() - 1, 1);
                }
            }
            return;
        }

        MessageBaseBean headMessage = (MessageBaseBean) messageList.getFirst();
        // Example: a feed head stamped 200 and a newest message at 900 (difference 700) are
        // batched; a newest message at 1500 (difference 1300) goes straight in.
        if ((newestMessage.timeStamp - headMessage.timeStamp) < 1000L) {
            // Messages arriving within a second are batched.
            if (headMessage != newestMessage) {
                pendingMessages.add(newestMessage);
                messageHandler.scheduleFlush(1000L);
            }
        } else {
            int index = 0;
            messageHandler.cancelFlush();

            if (!pendingMessages.isEmpty()) {
                for (Object pending : pendingMessages) {
                    messageList.addFirst(pending);
                    index++; // insert into the head
                    if (index >= MESSAGE_CACHE_LIMIT) break;
                }
            }
            pendingMessages.clear();

            if (headMessage != newestMessage) {
                messageList.addFirst(newestMessage);
                index++;
            }

            // index counts every message added at the head; when nothing was added the range is
            // empty.
            insertMessages(0, index);
        }

    }

    /**
     * Replaces the banner text with the newest joiner's name, as a span that opens the user card,
     * followed by the joined string. The name and the layout carry the UserInfo tag, so
     * onLongClick can mention them. The first show sets the feed's bottom padding to 80dp.
     */
    private void showJoinMessage(UserInfo userInfo) {
        if (userInfo == null || !isAdded()) {
            return;
        }
        if (normalJoinMsgLayout.getVisibility() == View.GONE) {
            normalJoinMsgLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(),
                    mRecyclerView.getPaddingTop(),
                    mRecyclerView.getPaddingRight(), ResourceUtils.dp2px(80));
        }
        SpannableStringBuilder spannableUserName = new SpannableStringBuilder();

        FragmentManagerUserSpan fragmentManagerUserSpan = new FragmentManagerUserSpan(getChildFragmentManager(), getUserCardCallback(), userInfo);
        org.jetbrains.anko.SpansKt.append(spannableUserName, userInfo.nickName + "  ", fragmentManagerUserSpan);
        org.jetbrains.anko.SpansKt.append(spannableUserName, " ");
        org.jetbrains.anko.SpansKt.append(spannableUserName, ResourceUtils.getString(R.string.party_room_play_newjoin));
        normalJoinMsgTvName.setText(spannableUserName);
        normalJoinMsgTvName.setTag(userInfo);
        normalJoinMsgTvName.setOnLongClickListener(this);
        normalJoinMsgLayout.setTag(userInfo);
        normalJoinMsgLayout.setOnLongClickListener(this);
        normalJoinMsgLayout.setVisibility(View.VISIBLE);

    }


    // Messages waiting to be inserted in one batch.
    protected ChorusState pendingMessages = new ChorusState();
    /**
     * Replaced in initMessageList by the room data source's list, which then becomes the adapter's
     * items; index 0 is the newest message.
     */
    protected ChorusState messageList = new ChorusState();

    /**
     * insert lines to the system.
     *
     * @param startLine
     * @param lines
     */
    private void insertMessages(final int startLine, final int lines) {
        // Returns early without a view, context, feed, adapter or layout manager.
        if (!isViewReady()) {
            return;
        }

        Context activity = getContext();
        if (activity == null) {
            return;
        }

        if (mRecyclerView == null || adapter == null) {
            return;
        }

        final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (layoutManager == null) return;

        // When layoutManager.findFirstVisibleItemPosition() is below 2, the range is inserted, the mention counters are
        // cleared, and a smooth scroll is posted. Otherwise newMessageCount grows by lines and the
        // badges show the counts.
        if (layoutManager.findFirstVisibleItemPosition() < 2) {
            // A first visible position of 0 or 1 counts as being at the newest rows, so the feed
            // follows the new messages.
            adapter.notifyItemRangeInserted(startLine, lines);
            newAtMessageCount = 0;
            newAtMessageIndex = -1;

            mRecyclerView.post(() -> {
                scrollToBottom(activity, layoutManager);

            });
        } else {
            // Example: 5 messages arrive while the user reads row 10, so newMessageCount goes from
            // 0 to 5 and the badge shows 5.
            newMessageCount += lines;

            tvNewMessage.setText(ResourceUtils.getString(R.string.party_room_tips_new_message,
                    new Object[]{Integer.valueOf(newMessageCount)}));
            tvNewMessage.setVisibility(View.VISIBLE);

            if (newAtMessageCount > 0) {
                tvNewAtMessage.setText(ResourceUtils.getString(R.string.party_room_tips_new_at_message,
                        new Object[]{Integer.valueOf(newAtMessageCount)}));
                tvNewAtMessage.setVisibility(View.VISIBLE);
            }
            adapter.notifyItemRangeInserted(startLine, lines);
        }
    }

    /**
     * Smooth scroll to position 0 where each timing request returns 80 ms whatever the distance,
     * so the jump stays short even from far up.
     */
    private void scrollToBottom(Context activity, LinearLayoutManager layoutManager) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(activity) {
            @Override
            protected int calculateTimeForScrolling(int dx) {
                return 80;
            }
        };

        scroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(scroller);
    }

    /**
     * Records a mention: the counter goes up and the index is set to the adapter's item count at
     * that moment.
     */
    @Override
    public void onAtMessage() {
        newAtMessageCount++;
        newAtMessageIndex = adapter.getItemCount();
    }

    /**
     * After 20 seconds in the room, quitting goes through ChatFinishEvent.send with quitRoom as
     * its callback and type 1; before that it quits at once.
     */
    @OnClick(R.id.click_more)
    public void clickFinishActivity() {
        if (System.currentTimeMillis() - createdTimeMillis > 20000) {
            ChatFinishEvent.send(() -> {
                quitRoom();
            }, 1);
        } else {
            quitRoom();
        }

    }

    /**
     * Clears the count and badge and jumps to position 0, the newest message.
     */
    @OnClick(R.id.tv_new_message)
    public void clickNewMessage() {
        if (mRecyclerView != null) {
            newMessageCount = 0;
            tvNewMessage.setVisibility(View.GONE);
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Turns the stored count into a reversed-feed position: offset = itemCount - index - 1.
     * Example: mention stored at 40 with 45 items now gives position 4. An index of 0 or less, or
     * an offset out of range, jumps to the newest row instead.
     */
    @OnClick(R.id.tv_at_new_message)
    public void clickNewAtMessage() {
        if (mRecyclerView != null) {
            int offset = adapter.getItemCount() - newAtMessageIndex - 1;
            if (newAtMessageIndex > 0 && offset >= 0 && offset < adapter.getItemCount()) {
                mRecyclerView.scrollToPosition(offset);
            } else {
                mRecyclerView.scrollToPosition(0);
            }
            newAtMessageCount = 0;
            newAtMessageIndex = -1;
            tvNewAtMessage.setVisibility(View.GONE);
        }
    }

    /**
     * refresh online users
     */
    @Override
    public void refreshOnlineUsers() {
        // Refreshes the online list on the info page and the queue page, each only when attached.
        if (!isViewReady()) {
            return;
        }
        PartyInformationFragment fragment = pagerAdapter.getInformationFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.refreshOnlineList();
        }

        PartySingerQueueFragment queueFragment = pagerAdapter.getSingerQueueFragment();
        if (queueFragment != null && queueFragment.isAdded()) {
            queueFragment.refresh();
        }
    }

    /**
     * Posts the turn handling so it runs after the current call.
     */
    @Override
    public void onTurnToSing() {
        if (!isAdded()) {
            return;
        }
        handler.post(() -> {
            handleTurnToSing();
        });
    }

    /**
     * Closes a leftover stop-sing dialog and sing fragment first. When the current singer is this
     * user, a chorus in the foreground posts SINGING on the bus, otherwise the countdown activity
     * opens. For another user's turn the chorus join dialog opens with their name and the room id.
     */
    private void handleTurnToSing() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (stopSingDialog != null && stopSingDialog.isShowing()) {
            stopSingDialog.dismiss();
            hideSingFragment();
        }

        Singer singer = getRoomDataSource().getSinger();
        if (singer == null) {
            return;
        }
        if (UserManager.INSTANCE.isMe(String.valueOf(singer.uid))) {
            if (getRoomDataSource().getSinger().isChorus() && isResumed()) {
                // if in chorus mode and it's the foreground, update the sing status
                RxBus.getInstance().post(new SingerUpdateEvent(Singer.SingCommand.SINGING, 0));
            } else {
                // On versions before Lollipop, a toast also announces the turn while the fragment
                // is not resumed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !isResumed()) {
                    ToastUtilsKt.showToastResId(R.string.party_turn_to_sing);
                }

                Intent intent = new Intent(activity, SingCountDownActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.enter_bottom_to_up, R.anim.exit_up_to_bottom);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !isResumed()) {
                ToastUtilsKt.showToastResId(R.string.party_turn_to_sing);
            }

            Intent intent = new Intent(activity, PartyChorusJoinDialogActivity.class);
            intent.putExtra("EXTRA_USER_NAME",
                    getRoomDataSource().getSinger().getUserInfo() != null ? getRoomDataSource().getSinger().getUserInfo().nickName : "");
            intent.putExtra("EXTRA_ROOM_ID", getRoomId());
            startActivity(intent);
        }
    }


    @Override
    public void onSingCancel() {
        refreshSingButton();
    }

    /**
     * Logs the stack and the message, then posts the dialog to the handler.
     */
    @Override
    public void showErrorAndExit(String errMsg) {

        LogUtils.printStack();
        LogUtils.debug(TAG, "errMsg = " + errMsg);
        handler.post(() -> {
            showSorryAndExitMessage(errMsg);

        });
    }

    /**
     * Ends the room before showing the message: hides loading, drops the exit dialog, stops the
     * presenter and leaves the room. If a sing fragment exists, it stops it and force-finishes
     * with reason "exception". The non-cancelable dialog sets result 10001 and finishes when
     * tapped, and reconnectEnabled is set false. Exceptions are logged so one failing step does
     * not crash the error path.
     */
    private void showSorryAndExitMessage(String errMsg) {

        try {
            hideLoading2();
            dismissExitDialog();
            getPresenter().onStop();
            RoomManager.INSTANCE.leaveRoom();
            if (isAdded() && singFragment != null) {
                singFragment.stopSinging();
                forceFinishSing("exception");
            }
            BaseActivity activity = (BaseActivity) getActivity();

            if (activity != null && ActivityHelper.isActivityValid(activity)) {
                errorDialog = DialogUtils.createDialog(activity, "", errMsg,
                        ResourceUtils.getString(R.string.OK), (dialog, which) -> onErrorDialogClick(activity, dialog, which));
                if (errorDialog != null) {
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
                reconnectEnabled = false;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e.getLocalizedMessage());
        }

    }

    private void onErrorDialogClick(BaseActivity activity, DialogInterface dialog, int which) {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        activity.setResult(10001);
        activity.finish();
    }

    /**
     * Disposes the socket subscription, then posts a dialog built like showSorryAndExitMessage's,
     * except its button finishes without setting a result.
     */
    @Override
    public void showFatalError(String errMsg, int errCode) {
        LogUtils.printStack();
        LogUtils.debug(TAG, "errMsg = " + errMsg);
        if (getSocketDisposable() != null && !getSocketDisposable().isDisposed()) {
            getSocketDisposable().dispose();
        }
        handler.post(() -> {
            showFatalErrorDialog(errMsg);
        });
    }

    private void showFatalErrorDialog(String errMsg) {
        try {
            hideLoading2();
            dismissExitDialog();
            getPresenter().onStop();
            RoomManager.INSTANCE.leaveRoom();
            if (isAdded() && singFragment != null) {
                singFragment.stopSinging();
                forceFinishSing("exception");
            }
            BaseActivity activity = (BaseActivity) getActivity();

            if (activity != null && ActivityHelper.isActivityValid(activity)) {
                errorDialog = DialogUtils.createDialog(activity, "", errMsg,
                        ResourceUtils.getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activity.finish();
                                errorDialog = null;
                            }
                        });
                if (errorDialog != null) {
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
                reconnectEnabled = false;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e.getLocalizedMessage());
        }

    }

    /**
     * Handles back in priority order: guardian panel, comment input, collapsed header, pending
     * guide, sing fragment (asked to finish), then the child back stack. Returns true when the
     * press was consumed, and false when the activity is gone, an exception occurs or nothing
     * could be popped.
     */
    @Override
    public boolean onBackPressed() {
        try {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null && !activity.isActivityDestroyed()) {
                FragmentManager childFragmentManager = getChildFragmentManager();
                Fragment fragment = childFragmentManager.findFragmentByTag("fm_tag_guardian");
                if (fragment != null) {
                    FragmentTransaction transaction = childFragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit);
                    transaction.remove(fragment);
                    transaction.commit();
                    return true;
                }

                if (mInputCommentView.isShown()) {
                    hideKeyboard();
                    return true;
                }

                if (!headerExpanded) {
                    mLytHeader.setExpanded(true, true);
                    return true;
                }
                // Back on one guide chains to the next check. Example: back on the sing-button
                // guide while the queue guide is still pending pops it and shows the queue guide.
                if (AppPreferences.INSTANCE.isNeedShowPartySingQueueGuide()) {
                    if (guideFragment != null) {
                        getChildFragmentManager().popBackStack();
                        guideFragment = null;
                        showQueueGuide();
                        return true;
                    }
                } else if (AppPreferences.INSTANCE.isNeedShowSliderChangeRoomGuide()) {
                    if (guideFragment != null) {
                        getChildFragmentManager().popBackStack();
                        guideFragment = null;
                        checkSlideGuide();
                        return true;
                    }
                }

                if (singFragment != null) {
                    singFragment.finishSing();
                    return true;
                } else {
                    return getChildFragmentManager().popBackStackImmediate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, e.getLocalizedMessage());
        }
        return false;
    }


    /**
     * Starlight change = gift starlight times count, negative for score-reducing gifts. Example:
     * 10 starlight times 3 gives 30, or -30 for a reducing gift.
     */
    @Override
    public void onGiftReceived(UserInfo targetUser, GiftPlayModel giftPlayModel) {
        if (giftPlayModel != null && giftPlayModel.gift != null) {
            if (giftPlayModel.gift.isReduceScoreGift()) {
                addStarlight(-giftPlayModel.gift.starlight * giftPlayModel.count);
            } else {
                addStarlight(giftPlayModel.gift.starlight * giftPlayModel.count);
            }
        }
    }

    @Override
    public void playGift(GiftPlayModel giftPlayModel, UserInfo fromUser, UserInfo toUser) {
        // Plays through the gift manager while attached; after onDestroy the manager is null and
        // nothing plays.
        if (giftManager != null && isAdded()) {
            giftManager.play(giftPlayModel);
        }
    }

    /**
     * Routes chorus scores: the lead's uid fills the first slot and the partner's
     * (queueExtra.chorus_uid) the second. Solo singers and other uids are ignored.
     */
    @Override
    public void onSingerScore(int score, long uid, boolean isAdd) {
        Singer singer = getRoomDataSource().getSinger();
        if (singer != null && singer.isChorus()) {
            if (singer.uid == uid) {
                updateScore(score, 0, isAdd);
            } else if (singer.queueExtra != null && singer.queueExtra.chorus_uid == uid) {
                updateScore(0, score, isAdd);
            }
        }
    }

    /**
     * Sends the PK score to the sing fragment while it exists, otherwise to the info page.
     */
    public void updateScore(int firstScore, int secondScore, boolean isAdd) {
        if (singFragment != null) {
            singFragment.updatePk(firstScore, secondScore, isAdd);
        } else {
            if (!isViewReady()) {
                return;
            }
            PartyInformationFragment fragment = pagerAdapter.getInformationFragment();
            if (fragment != null) {
                fragment.updatePKScore(firstScore, secondScore, isAdd);
            }
        }
    }

    /**
     * Same routing as updateScore: the sing fragment's gift progress, or the info page's star
     * display.
     */
    private void addStarlight(int starlight) {
        if (singFragment != null) {
            singFragment.updateGiftProgress(starlight);
        } else {
            if (!isViewReady()) {
                return;
            }
            PartyInformationFragment fragment = pagerAdapter.getInformationFragment();
            if (fragment != null) {
                fragment.showStarArise(starlight);
            }
        }
    }

    /**
     * Shows the result panel and hides it 5 seconds later through a timer whose disposable joins
     * disposables.
     */
    @Override
    public void showGiftChallengeResult(Singer singer, GiftChallengeItem item) {
        if (singer != null && item != null) {
            lytGiftChallengeResult.setSinger(singer);
            lytGiftChallengeResult.setResult(item);
            lytGiftChallengeResult.show();
            disposables.add(Single.timer(5000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onChallengeResultTimeout));
        }
    }

    private void onChallengeResultTimeout(Long ignored) throws Exception {
        hideGiftChallengeResult();
    }

    @Override
    public void hideGiftChallengeResult() {
        lytGiftChallengeResult.hide();
    }

    /**
     * When someone is singing the gift tip may be scheduled. The album follows the singer, and the
     * info page receives the singer when it is attached.
     */
    @Override
    public void onSingerChanged(Singer singer) {
        if (!isViewReady()) {
            return;
        }

        if (Singer.isSingerSinging(singer)) {
            showGiftTip();
        }
        updateAlbum(singer);
        PartyInformationFragment fragment = pagerAdapter.getInformationFragment();
        if (singer != null && fragment != null && fragment.isAdded()) {
            fragment.onSingerUpdated(singer);
        }

    }

    /**
     * Solo singers get their album, a chorus gets the PK view, and with nobody singing the room
     * album is forced.
     */
    public void updateAlbum(Singer singer) {
        if (!isViewReady()) {
            return;
        }
        // 如果房间里没有人唱歌，就显示房间的封面
        if (Singer.isSingerSinging(singer)) {
            if (singer.sing_way == 0) {
                showSoloSinger(singer);
            } else if (singer.isChorus()) {
                showChorusSinger(singer);
            }
        } else {
            showRoomAlbum(true);
        }
    }

    /**
     * Hides the album and shows the PK on the info page, unless this user is one of the singers.
     */
    public void showChorusSinger(Singer singer) {
        mAlbumView.setVisibility(View.INVISIBLE);
        PartyInformationFragment fragment = pagerAdapter.getInformationFragment();
        if (fragment != null && !singer.isMeInSinger()) {
            fragment.showChorusPK(singer);
        }
    }

    /**
     * Shows the album and hides the PK, then loads the singer's album by uid if the singer
     * changed; the result arrives in onAlbumLoadCallBack.
     */
    public void showSoloSinger(Singer singer) {
        mAlbumView.setVisibility(View.VISIBLE);
        PartyInformationFragment fragment = pagerAdapter.getInformationFragment();
        if (fragment != null) {
            fragment.hideChorusPK();
        }

        if (!ActivityHelper.isActivityValid(getActivity())) return;
        if (!isAdded()) return;
        if (currentSinger == null || currentSinger.uid != singer.uid) {
            currentSinger = singer;
            AlbumLoader.loadAlbumById(singer.uid + "", null, this);
        }
    }


    /**
     * 歌单为空，展示空内容。
     */
    private void showNoQueue() {
        // The tag guard makes repeated calls do nothing until hideNoQueue changes the tag.
        // String.valueOf turns a null tag into "null", which matches neither value.
        if (!TextUtils.equals("NoQueue", String.valueOf(layoutPartyNoQueue.getTag()))) {
            layoutPartyNoQueue.setTag("NoQueue");
            Animation alphaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ktv_no_queue_whole_in);
            layoutPartyNoQueue.setVisibility(View.VISIBLE);
            layoutPartyNoQueue.startAnimation(alphaAnimation);
        }
    }

    /**
     * 歌单不为空移除空队列的情况
     */
    private void hideNoQueue() {
        // Fades out only a visible placeholder, then sets it GONE after the
        // ktv_singer_ready_duration delay in ms.
        if (!TextUtils.equals("Queue", String.valueOf(layoutPartyNoQueue.getTag()))) {
            layoutPartyNoQueue.setTag("Queue");
            if (layoutPartyNoQueue.getVisibility() == View.VISIBLE) {
                Animation alphaAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ktv_no_queue_whole_out);
                layoutPartyNoQueue.startAnimation(alphaAnimation);

                disposables.add(Observable.timer(getContext().getResources().getInteger(R.integer.ktv_singer_ready_duration), TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::hideNoQueueLayout));

            }
        }
    }

    private void hideNoQueueLayout(Long ignored) throws Exception {
        if (layoutPartyNoQueue != null) {
            layoutPartyNoQueue.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the queue through the presenter and returns the button to the sing state; the
     * placeholder comes back if its tag says the queue was empty.
     */
    @Override
    public void cancelQueue() {
        if (!isAdded()) {
            return;
        }
        getPresenter().leaveQueue();
        // cancel queue
        if (queueSheet != null) {
            queueSheet.dismiss();
        }
        actionState = ACTION_STATE_SING;
        queueBtn.setVisibility(View.INVISIBLE);
        refreshSingButton();
        if (TextUtils.equals((String) layoutPartyNoQueue.getTag(), "NoQueue")) {
            layoutPartyNoQueue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives up the song, then shows the download error dialog.
     */
    @Override
    public void onSongDownloadFailed() {
        cancelSinging();
        onSongDownloadError();
    }

    /**
     * Gives up at once, then resets the button on the handler.
     */
    @Override
    public void cancelSinging() {
        // notify cancel singing task
        getPresenter().giveUpSing();
        handler.post(() -> {
            resetFloatingButton();

        });
    }

    /**
     * Keeps the current icon while this user is in the singer slot, otherwise shows the sing icon;
     * the state goes back to SING in both cases.
     */
    private void resetFloatingButton() {
        if (queueSheet != null) {
            queueSheet.dismiss();
        }
        // set button icon value to mic
        if (getRoomDataSource() == null || getRoomDataSource().getSinger() == null || !getRoomDataSource().getSinger().isMeInSinger()) {
            floatingActionButton.setImageResource(R.drawable.ic_party_sing_btn);
        }
        actionState = ACTION_STATE_SING;
    }


    /**
     * Opens the quit-queue sheet with the pending song, queue size and singing id, starting from
     * the last queueProgress so the bar continues. Does nothing without pending media.
     */
    @OnClick(R.id.queue_btn)
    public void clickQueueButton(View view) {
        if (KtvRoomHelper.INSTANCE.checkLoginWithDefault(getContext())) return;
        BaseActivity activity = (BaseActivity) getActivity();
        SMMediaBean mediaBean = getRoomDataSource().getPendingMedia();
        if (mediaBean == null) return;

        if (activity != null && !activity.isActivityDestroyed()) {
            long uid = getRoomDataSource().getSingingId();
            queueSheetAdapter = new QueueSheetAdapter(activity, mediaBean.getSong(), getPresenter().getQueueSize(), uid, this);
            queueSheetAdapter.showQuitQueue();

            queueSheetAdapter.setProgress(queueProgress);

            queueSheet = new BottomSheetDialog(activity);
            queueSheet.setContentView(queueSheetAdapter.getView());
            queueSheet.setOnDismissListener(dialogInterface -> {
                LogUtils.debug(TAG, "showQuitQueueDialog ---onDismiss");
                queueSheetAdapter.release();
            });

            queueSheet.show();

        }
    }


    /**
     * Dispatches on actionState. EFFECT opens one effect tray, set with the earback state and
     * whether the song has a vocal track. SING passes AppRouter.checkFull and the queue-forbidden
     * check, then opens the jukebox when StreamEngine is enabled or a ban dialog otherwise. QUEUE
     * shows the queue sheet unless this user leads a solo song. CHORUS confirms. QUEUING does
     * nothing.
     */
    @OnClick(R.id.fab)
    public void onClickFabButton(View view) {
        if (KtvRoomHelper.INSTANCE.checkLoginWithDefault(getContext())) return;

        BaseActivity activity = (BaseActivity) getActivity();
        LogUtils.debug(TAG, "actionState : " + actionState);
        KeyboardUtils.hideKeyboard(getActivity());
        if (ACTION_STATE_EFFECT == actionState) {
            if (ActivityHelper.isActivityDestroyed(activity)) return;
            if (audioEffectDialog != null && audioEffectDialog.isAdded()) {
                return;
            }
            audioEffectDialog = new KTVAudioEffectTrayFragmentDialog();
            audioEffectDialog.setEffectChangeListener(this);
            audioEffectDialog.setEffectStateListener(this);
            audioEffectDialog.setEarbackState(headsetPlugged && RecordDataUtils.getInstance().isFeatureEarback(),
                    RecordDataUtils.getInstance().isNeedEarback());
            GetUserSongResponse song = getRoomDataSource().getStartResponse();
            if (song != null) {
                String vocalPath = song.getVocalPath(getActivity());
                // A secondary chorus singer is treated as having no vocal track.
                if (getRoomDataSource().getSinger() != null && getRoomDataSource().getSinger().isMeChorusSecondary()) {
                    vocalPath = null;
                }
                audioEffectDialog.setHasVocal(!TextUtils.isEmpty(vocalPath));
            }

            if (isAdded()) {
                try {
                    audioEffectDialog.show(activity.getSupportFragmentManager(), "audioDialog");
                } catch (Exception ignore) {
                }
            }
        } else if (actionState == ACTION_STATE_SING) {
            if (!AppRouter.checkFull(activity, true, false)) return;
            if (getRoomDataSource() != null && getRoomDataSource().isQueueForbidden()) {
                ToastUtilsKt.showToast(ResourceUtils.getString(R.string.party_room_can_not_join_queue));
                return;
            }

            if (StreamEngine.isEnabled()) {
                showJukebox();
                getPresenter().refreshQueue();
            } else {
                AlertDialog dialog = DialogUtils.createDialog(activity,
                        "", ResourceUtils.getString(R.string.party_room_ban_device),
                        ResourceUtils.getString(R.string.OK), (dialog13, which) ->
                                dialog13.dismiss());
                if (dialog != null && ActivityHelper.isActivityValid(activity)) {
                    dialog.show();
                }
            }

        } else if (ACTION_STATE_QUEUE == actionState) { // in queue
            if (ActivityHelper.isActivityDestroyed(activity)) return;
            if (getRoomDataSource() != null && getRoomDataSource().getSinger() != null) {
                if (!getRoomDataSource().getSinger().isChorus() && getRoomDataSource().getSinger().isMeStartSinger()) {
                    return;
                }
            }
            showQueueSheet();

        } else if (ACTION_STATE_CHORUS == actionState) {
            if (isAdded()) {
                if (chorusConfirmFragment != null) {
                    chorusConfirmFragment.confirm();
                }
            }
        }
    }


    /**
     * Adds the jukebox over fragment_container on the back stack, so back removes it; committing
     * allows state loss.
     */
    public void showJukebox() {
        JukeboxFragment jukeboxFragment = JukeboxFragment.Companion.newInstance(getRoomBean().id);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, jukeboxFragment).addToBackStack((String) null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Category 1 opens background music, 3 the config page, 8 the jukebox (with network), 2 the
     * build page. 5 and 6 open URLs with XXXXXX and YYYYYY filled in, and 4 a URL with ROOMID
     * filled in. Other categories are only logged.
     */
    @Override
    public void onDrawerItemSelected(DrawerInfoEntity entity) {
        switch (entity.getCategory()) {
            case 1:
                if (backgroundMusicDialog == null) {
                    backgroundMusicDialog = new BackgroundMusicDialog(getContext());
                }
                backgroundMusicDialog.show();
                break;
            case 3:
                ActivityJumpUtil.openConfigPage(getActivity(), String.valueOf(getRoomBean().id));
                break;
            case 8:
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtilsKt.showToastResId(R.string.common_no_network);
                    return;
                }
                ActivityJumpUtil.startJukebox(getActivity(), getRoomBean().id);
                break;
            case 2:
                ActivityJumpUtil.startBuild(getActivity(), getRoomBean());
                break;
            case 5:
            case 6:
                openDrawerUrl(entity);
                break;
            case 4: {
                Activity activity = getActivity();
                if (activity == null) break;
                String url = entity.getUrl();
                RoomBean roomBean = getRoomBean();
                if (!TextUtils.isEmpty(url)) {
                    try {
                        // Example: ROOMID in the URL becomes 42 for room id 42. Half-screen
                        // entries load in the inline web page, the others through the router.
                        url = url.replace("ROOMID", roomBean.id + "");
                        if (entity.isShowInHalfScreen()) {
                            showWebPage(url);

                        } else {
                            UrlRouter.INSTANCE.openUrl(activity, url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default:
                LogUtils.debug(TAG, "忽略的drawer点击事件:" + entity.getCategory());
                break;
        }
    }

    /**
     * Opening the menu while the challenge tip shows sets its count to 3, the limit in
     * shouldShowChallengeGuide, so it does not come back.
     */
    @OnClick(R.id.click_actmore)
    public void clickActMore(View view) {
        if (KtvRoomHelper.INSTANCE.checkLoginWithDefault(getContext())) return;
        if (mGiftChallengeTip.getVisibility() == View.VISIBLE) {
            PartyPrefs.INSTANCE.setPartyGiftChalllengeTipCount(3);
            mGiftChallengeTip.post(hideGiftChallengeTipTask);
        }
        moreMenu.show();
    }

    /**
     * XXXXXX becomes the room id and YYYYYY the literal 2 before the page opens.
     */
    private void openDrawerUrl(DrawerInfoEntity entity) {
        Activity activity = getActivity();
        if (activity == null || entity == null) return;
        String url = entity.getUrl();
        RoomBean roomBean = getRoomBean();
        if (!TextUtils.isEmpty(url) && roomBean != null) {
            try {
                url = url.replace("XXXXXX", roomBean.id + "");
                url = url.replace("YYYYYY", "2");
                if (entity.isShowInHalfScreen()) {
                    showWebPage(url);
                } else {
                    UrlRouter.INSTANCE.openUrl(activity, url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds share text with the current user's name (empty when absent), uses the placeholder
     * cover URI when the room has no cover, and passes the owner fields (empty without an owner)
     * with log params: room id, index, level, online count and any extra settings params.
     */
    @OnClick(R.id.click_actshare)
    public void clickActShare(View v) {
        if (mShareTips.getVisibility() == View.VISIBLE) {
            handler.post(hideShareTipTask);
        }

        if (getRoomBean() != null) {
            RoomBean roomBean = getRoomBean();
            UserModel user = roomBean.getOwner();
            String content;
            String userName = UserManager.INSTANCE.getUserName();
            content = ResourceUtils.getString(R.string.party_quickentry_share_to_chart_desc,
                    new Object[]{TextUtils.isEmpty(userName) ? "" : userName});
            HashMap<String, Object> logParams = new HashMap<>();
            logParams.put("room_id", roomBean.id);
            logParams.put("room_index", roomBean.index);
            logParams.put("level", roomBean.level);
            logParams.put("people", roomBean.onlineCount);
            if (getRoomSettings() != null && getRoomSettings().extraParams != null) {
                getRoomSettings().extraParams.fillMap(logParams);
            }
            SongEditNavigator.shareToChart(roomBean.name,
                    String.valueOf(roomBean.id), String.valueOf(roomBean.index),
                    TextUtils.isEmpty(roomBean.coverImage) ? ResourceUtils.getDrawableUri(R.drawable.place_holder_ktv_room_cover) : roomBean.coverImage,
                    content,
                    user != null ? String.valueOf(user.userID) : "",
                    user != null ? user.avatar : "",
                    user != null ? user.stageName : "", logParams);
        }
    }


    /**
     * With no seat or queue, the exit posts 740003, which onHostMessage turns into a device
     * check. A passed check leads to enterFloatWindow.
     */
    @OnClick(R.id.iV_quit)
    public void onclickFloat(View v) {
        // Singing or on the mic asks with quit mode 5, a queued song with mode 6.
        if (RoomManager.INSTANCE.isSinging() || RoomManager.INSTANCE.isOnMic()) {
            PartyQuitDialogFragment.show(getFragmentManager(), this, 5);
        } else if (getRoomDataSource().hasQueueItem()) {
            PartyQuitDialogFragment.show(getFragmentManager(), this, 6);
        } else {
            sendMessageWhat(740003);
        }

    }


    /**
     * Same reset as resetFloatingButton, without dismissing the queue sheet.
     */
    @Override
    public void resetSingButton() {
        // update button type by sing start
        if (getRoomDataSource() == null || getRoomDataSource().getSinger() == null || !getRoomDataSource().getSinger().isMeInSinger()) {
            floatingActionButton.setImageResource(R.drawable.ic_party_sing_btn);
        }
        actionState = ACTION_STATE_SING;
    }

    @Override
    public void onSingError(String text) {
        handler.post(() -> {
            showSingError(text);
        });
    }

    /**
     * Stops the recording first. Then, if the activity is alive, removes the sing and chorus
     * confirm fragments and shows a non-cancelable message.
     */
    private void showSingError(String text) {

        if (singFragment != null) {
            singFragment.stopSinging();
        }
        BaseActivity activity = (BaseActivity) getActivity();
        if (isAdded() && activity != null && !activity.isActivityDestroyed()) {
            hideSingFragment();
            hideChorusConfirmFragment();
            AlertDialog dialog = DialogUtils.createDialog(activity,
                    "", text,
                    ResourceUtils.getString(R.string.party_confirm),
                    (dialog1, which) -> {
                        dialog1.dismiss();

                    });
            if (dialog != null && ActivityHelper.isActivityValid(activity)) {
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Resets the button at once and shows the reason's message with its code appended, for example
     * reason 3 gives "message(code label : 3)".
     */
    @Override
    public void removeSeat(int reason) {
        floatingActionButton.setImageResource(R.drawable.ic_party_sing_btn);
        actionState = ACTION_STATE_SING;
        if (isAdded()) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    AlertDialog dialog = DialogUtils.createDialog(activity,
                            "", RoomManager.INSTANCE.getErrorMessage(reason)
                                    + "(" + ResourceUtils.getString(R.string.common_error_code_tips)
                                    + " : " + reason + ")",
                            ResourceUtils.getString(R.string.party_confirm),
                            (dialog1, which) -> {
                                dialog1.dismiss();

                            });
                    if (dialog != null && ActivityHelper.isActivityValid(activity)) {
                        dialog.show();
                    }
                });
            }

        }
    }


    // ------------------  Queue Dialog area --------------------------------

    private static final int ACTION_STATE_SING = 0;
    /**
     * While QUEUING is set, refreshSingButton leaves the button alone, so progress is not
     * interrupted.
     */
    private static final int ACTION_STATE_QUEUING = 1;
    private static final int ACTION_STATE_QUEUE = 2;
    private static final int ACTION_STATE_EFFECT = 3;
    private static final int ACTION_STATE_CHORUS = 4;


    /**
     * Like clickQueueButton, but falls back to the default media and shows the queued view without
     * progress.
     */
    public void showQueueSheet() {

        BaseActivity activity = (BaseActivity) getActivity();
        SMMediaBean mediaBean = getRoomDataSource().getPendingMedia();
        if (mediaBean == null) {
            mediaBean = getRoomDataSource().getDefaultMedia();
        }

        if (mediaBean == null) return;

        if (activity != null && !activity.isActivityDestroyed()) {
            long uid = getRoomDataSource().getSingingId();

            queueSheetAdapter = new QueueSheetAdapter(activity, mediaBean.getSong(), getPresenter().getQueueSize(), uid, this);
            queueSheetAdapter.showQueued();

            queueSheet = new BottomSheetDialog(activity);
            queueSheet.setContentView(queueSheetAdapter.getView());
            queueSheet.setOnDismissListener(dialogInterface -> {
                LogUtils.debug(TAG, "showQuitQueueDialog ---onDismiss");
                queueSheetAdapter.release();
            });

            queueSheet.show();

        }
    }

    private AlertDialog createSorryDialogPlaceholder() {
        return null;
    }


    /**
     * Last percentage from onQueueProgress; onQueueStart resets it to 0.
     */
    private int queueProgress = 0;

    /**
     * Swaps the action button for the progress button at 0%.
     */
    @Override
    public void onQueueStart() {
        queueBtn.setVisibility(View.VISIBLE);
        floatingActionButton.setVisibility(View.INVISIBLE);
        actionState = ACTION_STATE_QUEUING;
        queueBtn.setProgress(0);
        queueProgress = 0;

    }


    @Override
    public void onQueueProgress(int percentage) {
        queueBtn.setProgress(percentage);
        queueProgress = percentage;
        if (queueSheetAdapter != null) {
            queueSheetAdapter.setProgress(percentage);
        }
    }

    /**
     * Fills the bar to 100 on the next loop, then 50 ms later swaps back to the action button in
     * the queued state.
     */
    @Override
    public void onQueueSuccess() {
        floatingActionButton.post(this::fillQueueProgress);
        floatingActionButton.postDelayed(this::showQueuedButton, 50L);
    }

    private void fillQueueProgress() {
        queueBtn.setProgress(100);
    }

    private void showQueuedButton() {
        queueBtn.setVisibility(View.INVISIBLE);
        showInQueueState();
    }


    /**
     * Needs the fragment attached and the button bound. Shows the queuing icon and sets the QUEUE
     * state.
     */
    public void showInQueueState() {
        if (!isAdded() || floatingActionButton == null) {
            return;
        }
        floatingActionButton.setVisibility(View.VISIBLE);
        if (queueSheetAdapter != null) {
            queueSheetAdapter.showQueued();
        }
        floatingActionButton.setImageResource(R.drawable.ic_party_queuing_btn);
        actionState = ACTION_STATE_QUEUE;
    }

    /**
     * Leaves the button alone while this user is the active singer or while queuing. Otherwise
     * shows the queued state when the user has a queue item, or the sing state.
     */
    @Override
    public void refreshSingButton() {
        if (getRoomDataSource() != null && getRoomDataSource().getSinger() != null && Singer.isSingerActive(getRoomDataSource().getSinger())
                && getRoomDataSource().getSinger().isMeInSinger()) {
            return;
        }
        if (actionState == ACTION_STATE_QUEUING) {
            return;
        }

        if (getRoomDataSource() != null && getRoomDataSource().getCurrentQueueItem() != null) {
            showInQueueState();
        } else {
            floatingActionButton.setVisibility(View.VISIBLE);
            floatingActionButton.setImageResource(R.drawable.ic_party_sing_btn);
            actionState = ACTION_STATE_SING;
        }
    }


    // -------------------  Queue Dialog ends here -------------

    @Override
    public void onSongDownloadError() {
        // Shows the sorry dialog on the UI thread while the activity is alive.
        if (isAdded()) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (!ActivityHelper.isActivityDestroyed(activity)) {
                activity.runOnUiThread(() -> showSorryAndExit(activity));
            }

        }
    }

    /**
     * Confirming the dialog cancels the queue through onErrorConfirm.
     */
    private void showSorryAndExit(BaseActivity activity) {
        exitDialog = showSorryDialog(activity, this::onErrorConfirm);
        exitDialog.setCancelable(false);
        exitDialog.show();
    }

    private void onErrorConfirm(DialogInterface dialog, int which) {
        cancelQueue();
    }

    /**
     * Sorry-titled dialog with the download error text. Tapping outside dismisses it without
     * running the listener.
     */
    public static AlertDialog showSorryDialog(Context context,
                                              DialogInterface.OnClickListener listener) {
        String title = context.getString(R.string.record_dialog_sorry_title);
        String description = context.getString(R.string.party_room_song_download_error);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(context.getString(R.string.OK), listener)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }


    /**
     * Dismisses and clears the song download exit dialog, if present.
     */
    public void dismissExitDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    /**
     * Reloads the info page's online list.
     */
    @Override
    public void updateMemberCount(int count) {
        if (!isViewReady()) return;
        PartyInformationFragment fragment = pagerAdapter.getInformationFragment();
        if (fragment != null) {
            fragment.refreshOnlineList();
        }
    }


    @Override
    public void showPopularity() {
        PartyInformationFragment fragment = pagerAdapter.getInformationFragment();
        if (fragment != null) {
            fragment.refreshStarCount();
        }
    }

    /**
     * Picks the promotion or removal text for co-founder, admin or contract singer; other roles
     * give an empty message. After the dialog it hides the join banner, resets the feed's bottom
     * padding to 50dp, and finally posts ModelMarker on the bus.
     */
    @Override
    public void onRoleChanged(KTVMemberRole role, boolean isAdd) {
        String message;
        switch (role) {
            case CoFounder:
                message = isAdd ? ResourceUtils.getString(R.string.party_promoted_to_co_owner) : ResourceUtils.getString(R.string.party_canceled_to_co_owner);
                break;
            case Admin:
                message = isAdd ? ResourceUtils.getString(R.string.party_promoted_to_admin) : ResourceUtils.getString(R.string.party_canceled_to_admin);
                break;
            case ContractSinger:
                message = isAdd ? ResourceUtils.getString(R.string.party_promoted_to_singer) : ResourceUtils.getString(R.string.party_canceled_to_singer);
                break;
            default:
                message = "";
                break;
        }
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && !activity.isActivityDestroyed()) {
            AlertDialog dialog = DialogUtils.createDialog(getActivity(),
                    "", message,
                    ResourceUtils.getString(R.string.party_confirm),
                    (dialog1, which) -> {
                        dialog1.dismiss();

                    });
            if (dialog != null && ActivityHelper.isActivityValid(activity)) {
                dialog.show();
            }
            normalJoinMsgLayout.setVisibility(View.GONE);
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(),
                    mRecyclerView.getPaddingTop(),
                    mRecyclerView.getPaddingRight(), ResourceUtils.dp2px(50));
        }
        RxBus.getInstance().post(new ModelMarker());
    }

    /**
     * Refreshes the level display on the info page from the room bean.
     */
    @Override
    public void onExpGained(int exp) {
        PartyInformationFragment fragment = pagerAdapter.getInformationFragment();
        if (isViewReady() && fragment != null) {
            fragment.updateLevelExp(getRoomBean());
        }
    }

    /**
     * Resets the sing button, then shows the retry-later toast.
     */
    @Override
    public void showRoomError() {
        onSingCancel();
        ToastUtilsKt.showToastResId(R.string.party_error_later_retry);
    }

    @Override
    public void onRoomUpdated(RoomBean room) {
        if (!isViewReady()) {
            return;
        }
        if (pagerAdapter.getInformationFragment() != null) {
            pagerAdapter.getInformationFragment().onRoomInfoLoaded(room);
        }
    }

    @Override
    public void onTaskProgress(RoomTaskProccesorBean bean) {
        if (!isViewReady()) {
            return;
        }
        if (pagerAdapter.getInformationFragment() != null) {
            pagerAdapter.getInformationFragment().updateTaskProgress(bean);
        }
    }

    /**
     * Sends the task to the info page, then copies the new status onto roomTask. If that copy is
     * at status 1, the box plays and a box request is built from its id, level and reward.
     * Example: old task 7 at status 0, new status 1 gives taskId 7. The new task is then cloned in
     * (or null), preloaded and written to the room bean.
     */
    @Override
    public void onTaskUpdated(RoomTaskBean task) {
        if (pagerAdapter == null || pagerAdapter.getInformationFragment() == null) return;

        pagerAdapter.getInformationFragment().updateTask(task);
        if (taskManager != null) {
            if (task != null && roomTask != null) {
                roomTask.status = task.status;
            }
            if (roomTask != null && roomTask.status == 1) {
                taskManager.play(roomTask);
                taskBoxRequest = new RoomTaskBoxRequestBean();
                taskBoxRequest.taskId = roomTask.taskId;
                taskBoxRequest.level = roomTask.level;
                taskBoxRequest.rewardObject = roomTask.rewardObject;
                logTaskBox();
            }
            if (task != null) {
                roomTask = (RoomTaskBean) task.clone();
            } else {
                roomTask = null;
            }
            taskManager.preload(roomTask);
        }
        if (getRoomBean() != null) {
            getRoomBean().task = task;
        }
    }

    /**
     * Logs a task_box show event with room id, index and user; task_type and party_task are added
     * after it is sent and go into the AppLogger line.
     */
    private void logTaskBox() {
        try {
            HashMap<String, Object> logParams = new HashMap<>();
            logParams.put("room_id", getRoomId());
            logParams.put("room_index", getRoomBean() != null ? getRoomBean().index : 0);
            logParams.put("use_id", UserManager.INSTANCE.getUserId());
            EventLogger.getInstance().show("party_room", "task_box", "", logParams);
            logParams.put("task_type", "party_task");
            logParams.put("party_task", "start");
            AppLogger.log("PartyFragment", logParams.toString());
        } catch (Exception ignore) {
        }
    }

    /**
     * Applies the chosen effect to the sing fragment while singing.
     */
    @Override
    public void onEffectChanged(AudioEffectType type, int id, AEParam effect) {
        if (singFragment != null) {
            singFragment.setAudioEffect(type, effect);
        }
    }

    /**
     * Forwards the effect level to the sing fragment while singing.
     */
    @Override
    public void onEffectLevelChanged(int which, int highXValue) {
        if (singFragment != null) {
            singFragment.onVolumeChange(which, highXValue);
        }
    }


    // ###########  引导流程 （显示/隐藏） ##################

    @Override
    public void onEarbackChanged(boolean enable) {
        // Saves the applied value, so without a headset the saved preference becomes false even
        // when the user turned it on.
        if (singFragment != null) {
            boolean earbackOn = headsetPlugged && enable;
            singFragment.setEarbackOn(earbackOn);
            RecordDataUtils.getInstance().setNeedEarback(earbackOn);
        }

    }


    public void checkSlideGuide() {
        AppPreferences.INSTANCE.isNeedShowSliderChangeRoomGuide();
    }

    /**
     * Shows the guide one time: the preference is cleared right after the commit, and a guide
     * already on screen blocks a second.
     */
    public void showSingButtonGuide() {
        if (!AppPreferences.INSTANCE.isNeedShowPartySingButtonGuide()) {
            // Guide had shown
            return;
        }
        KeyboardUtils.hideKeyboard(getActivity());
        if (guideFragment == null && isAdded()) {
            guideFragment = PartySingButtonGuideFragment.newInstance(this);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit);
            fragmentTransaction.add(R.id.fragment_container, guideFragment);
            fragmentTransaction.addToBackStack((String) null);
            fragmentTransaction.commitAllowingStateLoss();
            AppPreferences.INSTANCE.setNeedShowPartySingButtonGuide(false);
        }
    }

    /**
     * Same rules as showSingButtonGuide, for the queue guide.
     */
    public void showQueueGuide() {
        if (!AppPreferences.INSTANCE.isNeedShowPartySingQueueGuide()) {
            // Guide had shown
            return;
        }
        KeyboardUtils.hideKeyboard(getActivity());
        if (guideFragment == null && isAdded()) {
            guideFragment = PartySingQueueGuideFragment.newInstance(this);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit);
            fragmentTransaction.add(R.id.fragment_container, guideFragment);
            fragmentTransaction.addToBackStack((String) null);
            fragmentTransaction.commitAllowingStateLoss();
            AppPreferences.INSTANCE.setNeedShowPartySingQueueGuide(false);
        }

    }

    /**
     * Adds the guardian panel under the tag fm_tag_guardian without the back stack; onBackPressed
     * finds it by that tag. If it is already shown, it is updated instead.
     */
    public void showGuardian(GuardianBean guardianBean) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        PartyGuardianFragment fragment = (PartyGuardianFragment) childFragmentManager.findFragmentByTag("fm_tag_guardian");
        if (fragment == null && isAdded()) {
            PartyGuardianFragment newFragment = PartyGuardianFragment.newInstance(getRoomBean());
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit);
            fragmentTransaction.add(R.id.fragment_container, newFragment, "fm_tag_guardian");
            fragmentTransaction.commitAllowingStateLoss();
        } else if (fragment != null) {
            fragment.update(guardianBean);
        }
    }

    /**
     * Asks the shown guardian panel to refresh its bidding.
     */
    public void refreshGuardian() {
        PartyGuardianFragment fragment = (PartyGuardianFragment) getChildFragmentManager().findFragmentByTag("fm_tag_guardian");
        if (fragment != null && isAdded()) {
            fragment.getPresenter().refreshBidding();
        }
    }

    /**
     * Allowed while fewer than 3 shows so far, more than 24 hours (86400000 ms) after the last,
     * and once per fragment. Example: count 2, last shown 30 hours ago, first check returns true,
     * a second call false.
     */
    private boolean shouldShowShareTip() {
        if (AppPreferences.INSTANCE.getPartyShareTipCount() < 3) {
            long lastTime = AppPreferences.INSTANCE.getPartyShareTipTime();
            //bigger than 24 hours
            if (System.currentTimeMillis() - lastTime > 1000 * 60 * 60 * 24) {
                if (shareTipShown) return false;
                shareTipShown = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Never for the host, or when the room extra does not request the guide; otherwise the same
     * count, 24 hour and once-per-fragment rules as the share tip.
     */
    private boolean shouldShowChallengeGuide() {
        RoomExtraBean roomExtraBean = RoomManager.INSTANCE.getRoomData().getRoomExtra();
        if (RoomManager.INSTANCE.getRoomData().getHost() || roomExtraBean == null || !roomExtraBean.isShowChallengeGuide) {
            return false;
        }
        if (PartyPrefs.INSTANCE.getPartyGiftChalllengeTipCount() < 3) {
            long lastTime = PartyPrefs.INSTANCE.getPartyGiftChallengeTipTime();
            // bigger than 24 hours
            if (System.currentTimeMillis() - lastTime > 1000 * 60 * 60 * 24) {
                if (challengeGuideShown) return false;
                challengeGuideShown = true;
                return true;
            }
        }
        return false;
    }

    /**
     * 家族提示
     */
    private boolean shouldShowFamilyTip() {
        // Requires room extras, no earlier tip click, a visible family entrance, no family on the
        // user, no show in this fragment yet, and 24 hours since the last show.
        if (RoomManager.INSTANCE.getRoomData().getRoomExtra() == null) return false;
        if (PartyPrefs.INSTANCE.isClickedJoinFamilyTips()) return false;//点击过加入家族
        //检查用户已加入家族
        boolean userJoinFamily = false;
        UserModel userModel = UserManager.INSTANCE.getUser();
        if (userModel != null && userModel.family != null && !TextUtils.isEmpty(userModel.family.getFamilyId())) {
            userJoinFamily = true;
        }
        //未加入家族时显示
        if (mFamilyEnter.getVisibility() == View.VISIBLE && !userJoinFamily && !familyTipShown) {
            long lastTime = PartyPrefs.INSTANCE.getLastShowJoinFamilyTipsTime();
            if (System.currentTimeMillis() - lastTime < 1000 * 60 * 60 * 24) return false;
            familyTipShown = true;
            return true;
        }
        return false;
    }

    /**
     * Called after room extras load and on each room info event; the once flag keeps repeats from
     * showing.
     */
    private void showChallengeGuide() {
        if (!shouldShowChallengeGuide()) {
            return;
        }
        handler.postDelayed(() -> {
            doShowChallengeGuide();
        }, 500L);
    }

    /**
     * Shows the tip for 5 seconds and records the count and time that gate the next show.
     */
    private void doShowChallengeGuide() {
        showTipAbove(moreImage, mGiftChallengeTip);
        handler.postDelayed(hideGiftChallengeTipTask, 5000L);
        PartyPrefs.INSTANCE.setPartyGiftChalllengeTipCount(PartyPrefs.INSTANCE.getPartyGiftChalllengeTipCount() + 1);
        PartyPrefs.INSTANCE.setPartyGiftChallengeTipTime(System.currentTimeMillis());
    }

    /**
     * Schedules the share tip one minute after the room is ready.
     */
    private void showShareTip() {
        if (!shouldShowShareTip()) return;
        if (!isViewReady()) return;
        handler.postDelayed(() -> {
            doShowShareTip();
        }, ONE_MINUTE);
    }

    /**
     * 显示家族提示
     */
    private void showFamilyTip() {
        // Re-posting replaces a pending show, and the tip appears three minutes later.
        if (!shouldShowFamilyTip()) return;
        if (mJoinFamilyTip.getVisibility() == View.VISIBLE) return;
        handler.removeCallbacks(showFamilyTipTask);
        handler.postDelayed(showFamilyTipTask, THREE_MINUTES);
    }

    private void doShowFamilyTip() {
        showTipAbove(mFamilyEnter, mJoinFamilyTip);
        handler.postDelayed(hideJoinFamilyTipTask, 5000L);
        PartyPrefs.INSTANCE.setLastShowJoinFamilyTipsTime(System.currentTimeMillis());
    }

    /**
     * Sets the tip's end margin from the anchor's window position. Left-to-right example: screen
     * 1080, anchor left 900 and width 100 give 1080 - 900 - 140 = 40 px. Right-to-left uses
     * anchorLeft - width / 2, for example 100 - 50 = 50.
     */
    private void showTipAbove(View anchor, View tip) {
        //anchor x 位置
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int anchorLeft = location[0];
        //控件size
        int anchorWidth = anchor.getMeasuredWidth();
        //更新视图
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tip.getLayoutParams();
        if (ResourceUtils.isRtl()) {
            params.setMarginEnd(anchorLeft - anchorWidth / 2);
        } else {
            params.setMarginEnd((int) (ScreenUtils.getScreenWidth() - anchorLeft - anchorWidth * 1.4));
        }
        tip.setLayoutParams(params);
        tip.setVisibility(View.VISIBLE);
        tip.startAnimation(AnimationUtils.loadAnimation(App.INSTANCE, R.anim.popup_enter));
    }


    /**
     * Fades the share tip out and sets it GONE once the animation ends, posted to the view; does
     * nothing when already hidden.
     */
    private Runnable hideShareTipTask = new Runnable() {
        @Override
        public void run() {
            if (mShareTips.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(App.INSTANCE, R.anim.popup_exit);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mShareTips != null)
                            mShareTips.post(new Runnable() {
                                @Override
                                public void run() {
                                    mShareTips.setVisibility(View.GONE);
                                }
                            });

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mShareTips.startAnimation(animation);
            }
        }
    };
    /**
     * Same fade-out as hideShareTipTask, for the gift challenge tip.
     */
    private Runnable hideGiftChallengeTipTask = new Runnable() {
        @Override
        public void run() {
            if (mGiftChallengeTip.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(App.INSTANCE, R.anim.popup_exit);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mGiftChallengeTip != null)
                            mGiftChallengeTip.post(() -> mGiftChallengeTip.setVisibility(View.GONE));

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mGiftChallengeTip.startAnimation(animation);
            }
        }
    };
    /**
     * Same fade-out as hideShareTipTask, for the join-family tip.
     */
    private Runnable hideJoinFamilyTipTask = new Runnable() {
        @Override
        public void run() {
            if (mJoinFamilyTip.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(App.INSTANCE, R.anim.popup_exit);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mJoinFamilyTip != null)
                            mJoinFamilyTip.post(() -> mJoinFamilyTip.setVisibility(View.GONE));

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mJoinFamilyTip.startAnimation(animation);
            }
        }
    };
    /**
     * Kept as one field so showFamilyTip and onDestroy remove the same runnable they posted.
     */
    private Runnable showFamilyTipTask = this::doShowFamilyTip;

    /**
     * Shows the share tip for 5 seconds and records the count and time that gate the next show.
     */
    private void doShowShareTip() {
        showTipAbove(mShareViewRoot, mShareTips);
        handler.postDelayed(hideShareTipTask, 5000L);
        AppPreferences.INSTANCE.setPartyShareTipCount(AppPreferences.INSTANCE.getPartyShareTipCount() + 1);
        AppPreferences.INSTANCE.setPartyShareTipTime(System.currentTimeMillis());
    }

    /**
     * Same count, 24 hour and once-per-fragment rules as shouldShowShareTip, for the gift tip.
     */
    private boolean shouldShowGiftTip() {
        if (AppPreferences.INSTANCE.getPartyGiftTipCount() < 3) {
            long lastTime = AppPreferences.INSTANCE.getPartyGiftTipTime();
            //bigger than 24 hours
            if (System.currentTimeMillis() - lastTime > 1000 * 60 * 60 * 24) {
                if (giftTipShown) return false;
                giftTipShown = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Same fade-out as hideShareTipTask, for the gift tip.
     */
    private Runnable hideGiftTipTask = new Runnable() {
        @Override
        public void run() {
            if (mGiftTips.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(App.INSTANCE, R.anim.popup_exit);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mGiftTips != null)
                            mGiftTips.post(() -> mGiftTips.setVisibility(View.GONE));

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mGiftTips.startAnimation(animation);
            }
        }
    };

    /**
     * Scheduled 63 seconds after a singer starts; doShowGiftTip skips it if the share tip is
     * visible then.
     */
    private void showGiftTip() {
        if (!shouldShowGiftTip()) return;
        handler.postDelayed(() -> {
            doShowGiftTip();
        }, 63000L);
    }

    /**
     * Left-to-right, the tip's left edge goes 120dp left of the gift icon's center; right-to-left,
     * the end margin is anchorLeft - 20. Example: icon left 500 and width 80 give center 540, and
     * at 3x density a margin of 540 - 360 = 180 px.
     */
    private void doShowGiftTip() {
        if (mShareTips.getVisibility() == View.VISIBLE) return;
        int[] location = new int[2];
        mGiftView.getLocationInWindow(location);
        int anchorLeft = location[0];
        int width = mGiftView.getWidth();
        int arrowForReverseOffset = 20;
        int anchorCenterX = anchorLeft + width / 2;
        ViewGroup.LayoutParams layoutParams = mGiftTips.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            if (ResourceUtils.isRtl()) {
                ((RelativeLayout.LayoutParams) layoutParams).setMarginEnd(anchorLeft - arrowForReverseOffset);
            } else {
                ((RelativeLayout.LayoutParams) layoutParams).leftMargin = anchorCenterX - DensityUtils.dpToPx(120f);
            }
            mGiftTips.setVisibility(View.VISIBLE);
            mGiftTips.startAnimation(AnimationUtils.loadAnimation(App.INSTANCE, R.anim.popup_enter));
            handler.postDelayed(hideGiftTipTask, 5000L);
        }
        AppPreferences.INSTANCE.setPartyGiftTipCount(AppPreferences.INSTANCE.getPartyGiftTipCount() + 1);
        AppPreferences.INSTANCE.setPartyGiftTipTime(System.currentTimeMillis());
    }


    /**
     * Wired headset state, taken from the sticky broadcast at registration and from later
     * broadcasts.
     */
    private boolean headsetPlugged = false;
    private boolean receiverRegistered = false;

    /**
     * Wraps the song in an audio media bean for the navigator's check; returns false without an
     * activity.
     */
    private boolean checkCanSing(SongBean song) {
        Activity activity = getActivity();
        if (activity == null) return false;

        SMMediaBean mediaBean = new SMMediaBean();
        mediaBean.setMediaType("audio");
        mediaBean.setSong(song);

        return SongEditNavigator.checkCanSing(activity, mediaBean, false);
    }

    /**
     * Registering for HEADSET_PLUG returns its last sticky intent, which gives the current state
     * at once; AudioManager.isWiredHeadsetOn is ORed in as a second source. The filter priority is
     * set to Integer.MAX_VALUE.
     */
    private void registerHeadsetReceiver() {
        Activity activity = getActivity();
        if (activity == null) return;
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        headsetFilter.setPriority(Integer.MAX_VALUE);
        Intent intent = activity.registerReceiver(headsetReceiver, headsetFilter);
        LogUtils.i(TAG, "(intent != null)--->>>" + (intent != null));
        if (intent != null) {
            if (intent.hasExtra("state")) {
                headsetPlugged = intent.getIntExtra("state", 0) > 0;
            }
        }

        headsetPlugged = headsetPlugged || ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();

        receiverRegistered = true;
    }

    /**
     * Guarded by receiverRegistered; exceptions thrown while unregistering are printed and
     * otherwise ignored.
     */
    private void unregisterHeadsetReceiver() {
        Activity activity = getActivity();
        if (activity == null) return;
        if (receiverRegistered) {
            try {
                activity.unregisterReceiver(headsetReceiver);
                receiverRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the gateway user info by numeric id. A non-numeric userID throws
     * NumberFormatException, which is caught and printed.
     */
    @Override
    public void showUserCard(BaseUserModel user) {
        if (user == null || TextUtils.isEmpty(user.userID)) {
            return;
        }
        try {
            UserInfo userInfo = com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager.getInstance().getUserInfo(Long.parseLong(user.userID), user.stageName);
            showUserInfoCard(userInfo, 10001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The host activity must implement LogSource for the page name; clicks come back to
     * onUserCardClick with the request code.
     */
    private void showUserInfoCard(UserInfo user, final int requestCode) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        LogSource logSource = (LogSource) activity;
        UserInfoAdvanceFragment.showUserCardWithClick(getChildFragmentManager(), getUserCardCallback(),
                RoomBean.Companion.buildUserBeanByUserInfo(user), logSource.getCurrentPageName(), "public_chat",
                (fragment, view) -> onUserCardClick(requestCode, fragment, view));
    }

    /**
     * For request 10001 the @ button also hides the gift panel; any click dismisses the card.
     */
    private void onUserCardClick(int requestCode, UserInfoAdvanceFragment fragment, View view) {
        if (view.getId() == R.id.btn_at && requestCode == 10001) {
            if (giftManager != null) {
                giftManager.hidePanel();
            }
        }
        fragment.dismiss();
    }

    /**
     * Pops the lyric picker and stores the chosen index, named observer here, on the pending
     * media. A chorus join then joins; a solo song is queued and logged with result singing.
     */
    @Override
    public void onLyricSelected(int observer) {
        KtvBaseActivity activity = hostRef.get();
        if (activity == null || getRoomDataSource() == null || activity.isActivityDestroyed()) {
            return;
        }
        getChildFragmentManager().popBackStack();
        if (getRoomDataSource().getPendingMedia() != null) {
            getRoomDataSource().getPendingMedia().setIndex(observer);
        }
        if (getRoomDataSource().getPendingMedia() == null) {
            return;
        }

        if (getRoomDataSource().getPendingMedia().isChorusJoin()) {
            joinChorus();
        } else {
            queueSing();

            Map<String, Object> params = getRoomDataSource().getBaseLogRecordParams();
            params.put("room_id", getRoomDataSource().getRoom().id);
            params.put("result", "singing");
            EventLogger.getInstance().click(getCurrentPageName(), "singing_part", getRoomDataSource().getLogExtras().logRecord.getSource(), params);
        }
    }

    /**
     * Closing without a choice cancels a pending chorus join, or logs result none for a solo song.
     */
    @Override
    public void onLyricSelectDismiss() {
        KtvBaseActivity activity = hostRef.get();
        if (activity == null || getRoomDataSource() == null || activity.isActivityDestroyed()) {
            return;
        }
        try {
            getChildFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getRoomDataSource().getPendingMedia() == null) {
            return;
        }
        if (getRoomDataSource().getPendingMedia().isChorusJoin()) {
            cancelChorusJoin();
        } else {
            Map<String, Object> params = getRoomDataSource().getBaseLogRecordParams();
            params.put("room_id", getRoomDataSource().getRoom().id);
            params.put("result", "none");
            EventLogger.getInstance().click(getCurrentPageName(), "singing_part", getRoomDataSource().getLogExtras().logRecord.getSource(), params);
        }
    }

    /**
     * Shows or hides the more button's red dot.
     */
    @Override
    public void onRedDotChanged(boolean reddotStatus) {
        if (moreRedDot == null) return;
        moreRedDot.setVisibility(reddotStatus ? View.VISIBLE : View.GONE);
    }

    /**
     * 注册Rxbus
     */
    private void registerEvents() {
        // Room info changes, drawer responses and family gift plays arrive on the main thread;
        // each subscription joins disposables.
        disposables.add(RxBus.getInstance().toObservable(RoomInfoChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRoomEvent));
        disposables.add(RxBus.getInstance().toObservable(DrawerResponseHolder.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDrawerResponse));
        disposables.add(RxBus.getInstance().toObservable(GiftPlayEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onGiftPlayEvent));
    }

    /**
     * Refreshes room info for every event, then by type: 4 refreshes guardians, 7 copies the
     * cut-sing limit and time when both exist, and 8 and 16 copy a changed room mode or chat
     * stream type. Finally retries the challenge guide.
     */
    private void onRoomEvent(RoomInfoChangedEvent event) throws Exception {
        if (!isAdded()) return;

        updateRoomInfo();

        if (event.type == 4) {
            refreshGuardian();
        }
        if (event.type == 7 && event.room != null &&
                event.room.cutsingLimit != null && event.room.cutsingTime != null) {
            getRoomDataSource().setCutsingLimit(event.room.cutsingLimit);
            getRoomDataSource().setCutsingTime(event.room.cutsingTime);
        }

        if (event.type == 8
                && event.room != null
                && event.room.roomMode != this.getRoomBean().roomMode) {
            getRoomDataSource().setRoomMode(event.room.roomMode);
        }

        if (event.type == 16
                && event.room != null
                && event.room.chatStreamType != this.getRoomBean().chatStreamType) {
            getRoomDataSource().setChatStreamType(event.room.chatStreamType);
        }
        showChallengeGuide();
    }

    /**
     * Shows the red dot when the drawer response has a red-dot entry for index 1 in normal status.
     */
    private void onDrawerResponse(DrawerResponseHolder response) throws Exception {
        onRedDotChanged(response.getResponse().hasRedDotEntityInNormalStatus(1));
    }

    private void onGiftPlayEvent(GiftPlayEvent giftPlayEvent) throws Exception {
        playFamilyGift(giftPlayEvent.getPlayModel(), giftPlayEvent.getFamilyInfo());
    }

    /**
     * Page and source names come from the host activity, or null when detached.
     */
    @Override
    public String getCurrentPageName() {
        LogSource activity = (LogSource) getActivity();
        return activity != null ? activity.getCurrentPageName() : null;
    }

    @Override
    public String getSourceName() {
        LogSource activity = (LogSource) getActivity();
        return activity != null ? activity.getSourceName() : null;
    }


    /**
     * Clones the room's task when its id is non-zero, then builds the manager one time. The card
     * click returns false for logged-out users, otherwise hides the box view and opens the box
     * dialog when a request exists. Every call preloads roomTask.
     */
    public void initTaskManager() {
        if (taskManager == null) {
            if (getRoomBean() != null && getRoomBean().task != null && getRoomBean().task.taskId != 0) {
                roomTask = (RoomTaskBean) getRoomBean().task.clone();
            }
            taskManager = new TaskPlayManager(getPresenter().getTaskSource());
            taskManager.setTaskView(mUserTaskView);
            mUserTaskView.setListener((view) -> {
                LogUtils.debug(TAG, "onClick: UserTaskView");
                if (KtvRoomHelper.INSTANCE.checkLoginWithDefault(view.getContext())) return false;

                mUserTaskView.viewBox.setVisibility(View.INVISIBLE);
                if (getRoomBean() != null && taskBoxRequest != null) {
                    PartyTaskCompleteBoxDialogFragment.show(getFragmentManager(), getRoomBean().id, taskBoxRequest);
                }
                return true;
            });
        }
        taskManager.preload(roomTask);
    }

    /**
     * Builds the entrance animation presenter once and gives it its view.
     */
    public void initHorseManager() {
        if (horseManager == null) {
            horseManager = new HorseAnimPresenter();
            horseManager.setHorseView(mUserHorseView);
        }
    }

    /**
     * This user's entrance is queued through enqueue, another user with a horse plays it, and the
     * rest get danmu animation type 6.
     */
    @Override
    public void onUserJoin(UserInfo info) {
        if (UserManager.INSTANCE.isMe(String.valueOf(info.uid))) {
            playMyHorse(info);
        } else if (info.extraBean != null && info.extraBean.horse != null) {
            playHorse(info.extraBean.horse, info);
        } else {
            mDanMuAnimPlayView.play(6, info, "");
        }
    }

    @Override
    public void playDanMuAnim(int type, UserInfo info, String content, boolean isSelf, GiftBroadcast broadcast,
                              RoomSystemDanmuBean systemDanmu, RoomAllNotifyBean notify, TaskEnergyReward reward) {
        mDanMuAnimPlayView.play(type, info, content, isSelf, broadcast, systemDanmu, notify, reward);
    }

    public void playHorse(UserHorseBean.UserHorseData data, UserInfo info) {
        if (horseManager != null) {
            horseManager.onHorseData(data, info);
        }
    }

    private void playMyHorse(UserInfo info) {
        if (info != null) {
            if (horseManager != null) {
                horseManager.enqueue(info);
            }
        }
    }

    /**
     * Appends the code in parentheses to the retry message and shows it on the UI thread.
     */
    @Override
    public void showRetryError(String code) {
        Activity activity = getHostActivity();
        if (isAdded() && activity != null) {
            String title = ResourceUtils.getString(R.string.record_dialog_sorry_title);
            String message = ResourceUtils.getString(R.string.party_error_later_retry) + "(" + code + ")";
            if (activity != null) {
                activity.runOnUiThread(() -> showRetryDialog(activity, title, message));
            }
        }
    }

    private static void showRetryDialog(Activity activity, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(ResourceUtils.getString(R.string.OK), null).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Type 1 is shown only to its receiver (toUid equals this user's id); type 2 becomes
     * redEnvelope and drives the countdown. Any non-null packet message then goes to the head of
     * the feed with a full rebind.
     */
    @Override
    public void onRedEnvelope(RedEnvelopeMsgBean bean) {
        if (bean != null) {
            if (bean.type == 1) {
                if (bean.toUid == Long.valueOf(UserManager.INSTANCE.getUserId()).longValue()) {
                    RedEnvelopeReceiveDialogFragment.Companion.show(getChildFragmentManager(), bean);
                }
            } else if (bean.type == 2) {
                redEnvelope = bean;
                updateCountDown(redEnvelope);
            }
            if (messageList != null && adapter != null) {
                messageList.addFirst(bean);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void updateRoomHeat(int heat) {
        if (!isViewReady()) {
            return;
        }
        PartyInformationFragment fragment = pagerAdapter.getInformationFragment();
        if (fragment != null) {
            fragment.updateRoomExp(heat);
        }
    }

    /**
     * Creates the packet when needed and copies the display time (narrowed to int), delay and id
     * before updating the countdown.
     */
    @Override
    public void onRedEnvelopeConfig(RpEnvelopConfigResponse response) {
        if (redEnvelope == null) {
            redEnvelope = new RedEnvelopeMsgBean();
        }
        redEnvelope.display = (int) response.display_time;
        redEnvelope.delay = response.delay_time;
        redEnvelope.red_envelope_id = response.red_envelope_id;
        updateCountDown(redEnvelope);
    }

    /**
     * Example: delay 30 gives type 0; delay 0 with display 10 gives type 1; delay 0 with display 0
     * gives type 2.
     */
    private void updateCountDown(RedEnvelopeMsgBean bean) {
        if (bean.delay > 0) {
            countDownV.setCountDownType(0, bean, 2);
        } else if (bean.delay == 0 && bean.display > 0) {
            countDownV.setCountDownType(1, bean, 2);
        } else {
            countDownV.setCountDownType(2, bean, 2);
        }
    }

    /**
     * Needs a non-empty message; runs on the UI thread.
     */
    public void showUpgradeDialog(String message) {
        Activity activity = getHostActivity();
        if (isAdded() && activity != null && !TextUtils.isEmpty(message)) {
            activity.runOnUiThread(() -> doShowUpgradeDialog(activity, message));
        }
    }

    /**
     * Stops the presenter and shows a non-cancelable dialog whose button opens this app's store
     * page and finishes; reconnectEnabled is set false.
     */
    private void doShowUpgradeDialog(Activity activity, String message) {
        getPresenter().onStop();
        try {
            errorDialog = DialogUtils.createDialog(activity, "", message,
                    ResourceUtils.getString(R.string.OK), (dialog, which) -> onUpgradeDialogClick(activity, dialog, which));
            if (errorDialog != null) {
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        } catch (Exception ignore) {
        }
        reconnectEnabled = false;
    }

    private void onUpgradeDialogClick(Activity activity, DialogInterface dialog, int which) {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        activity.startActivity(new Intent("android.intent.action.VIEW",
                Uri.parse("market://details?id=" + activity.getPackageName())));
        activity.finish();
    }

    /**
     * The presenter must also implement UserCardCallback; the cast throws otherwise.
     */
    public UserInfoAdvanceFragment.UserCardCallback getUserCardCallback() {
        return (UserInfoAdvanceFragment.UserCardCallback) getPresenter();
    }

    /**
     * 740003 runs the device check and may enter the float window. 760001 sings a media bean,
     * downloading lyrics first for chorus. 700601 shows an announcement in the danmaku when scene
     * 1 is supported and the sing fragment is not visible. Other messages need the view and go to
     * the presenter.
     */
    @Override
    public void onHostMessage(Message msg) {

        if (!isAdded()) return;

        if (msg.what == 740003) {
            // Observable.just evaluates check() right away on this thread; the subscriber only
            // receives the result.
            disposables.add(io.reactivex.Observable.just(new OnlineChecker(getContext()).check()).subscribe(this::onDeviceCheck));
            return;
        } else if (msg.what == 760001) {
            if (msg.obj instanceof SMMediaBean) {
                SMMediaBean mediaBean = (SMMediaBean) msg.obj;
                // 如果是合唱的资源，需要先进行下载之后，才可以开始唱歌
                if (mediaBean.isChorus()) {
                    PartyLyricDownloadFragment.showLyricDownload(getChildFragmentManager(), mediaBean, this::onLyricDownloaded);
                } else {
                    queueSing();
                }
            }
            return;

        } else if (msg.what == 700601) {
            try {
                BroadcastAnnouncementCommand announce = (BroadcastAnnouncementCommand) msg.obj;
                boolean singFragVisible = this.singFragment != null && this.singFragment.isAdded() && this.singFragment.getUserVisibleHint();
                if (announce.isSupportScene(1L) && dmkDanmaku != null && announce.getContent() != null && !singFragVisible) {
                    danmuController.showAnnouncement(dmkDanmaku, announce.getContent());
                    // With development mode on and on the main thread, a toast also shows the
                    // scene.
                    if (AppPreferences.INSTANCE.getDevelopmentEnable() && Looper.getMainLooper() == Looper.myLooper()) {
                        ToastUtilsKt.showToast("收到全服公告消息:" + announce.getScene());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (!isViewReady()) {
            return;
        }

        getPresenter().handleMessage(msg);

    }

    /**
     * A passed check leads to the float window.
     */
    private void onDeviceCheck(Boolean device) throws Exception {
        if (device) {
            enterFloatWindow();
        }
    }

    /**
     * After the chorus lyric download, carries on as if the lyric picker had closed.
     */
    private void onLyricDownloaded() {
        onLyricSelectDismiss();
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (isAdded()) {
            // Background messages go to the presenter only while attached.
            getPresenter().handleBackgroundMessage(message);
        }
    }

    /**
     * Releases the controller, reports stats, stops the presenter, shows the float window and
     * calls setSharing(true) on a PartyActivity host. Exceptions are swallowed and finishRoom runs
     * either way.
     */
    private void enterFloatWindow() {
        try {
            getPresenter().releaseController();
            PartyRoomStats.INSTANCE.reportPageOpen();
            getPresenter().onStop();

            PartyFloatWindow.INSTANCE.show();
            FragmentActivity activity = getActivity();
            if (activity instanceof PartyActivity) {
                ((PartyActivity) activity).setSharing(true);
            }
        } catch (Exception e) {

        }
        finishRoom();
    }

    /**
     * Inflates the stub on first use and finds the page inside root; later calls reuse it.
     */
    public void showWebPage(String url) {
        if (!isAdded()) return;
        if (webPageLayout == null) {

            webPageStub.inflate();
            webPageLayout = (LiveWebPageLayout) root.findViewById(R.id.live_web_page);
        }
        webPageLayout.loadUrl(url, getChildFragmentManager());
    }

    @Override
    public void showGiftChallengeStart(Singer singer, GiftChallengeInfo info) {
        if (!isAdded()) return;
        giftChallengeStartElement.show(singer, info);
    }

    /**
     * Busy when page 0 is showing or the pager is not idle.
     */
    @Override
    public boolean isHeadPagerBusy() {
        return mHeadViewPager.getCurrentItem() == 0 || pagePosition != 0;
    }

    @Override
    public MultiTypeAdapter getMessageAdapter() {
        return adapter;
    }

    /** The gift panel asks for the recharge dialog (its user is short of gold). */
    @Override
    public void onRechargeConfig(RechargeDialogConfig rechargeDialogConfig) {
        showRechargeDialog(rechargeDialogConfig);
    }

    @Override
    public void showRechargeDialog(RechargeDialogConfig rechargeDialogConfig) {
        if (canShowRechargeDialog()) {
            rechargeDialog = RechargeHelper.INSTANCE.showDialog(getContext(), rechargeDialogConfig, 2);
        }
    }

    /**
     * Blocked without a view or valid activity, without window focus, while the gift or guardian
     * panel shows, for the anchor, or when recharge is disabled.
     */
    private boolean canShowRechargeDialog() {
        Activity activity = getActivity();
        if (!isViewReady() || !ActivityHelper.isActivityValid(activity)) {
            return false;
        }
        if (!activity.hasWindowFocus()) return false;
        //判断是否在执行送礼
        if (giftManager != null && giftManager.isPanelShowing()) {
            return false;
        }
        //判断是否卫士弹窗
        if (hasFragmentWithTag("fm_tag_guardian")) return false;

        //主播不显示
        if (KtvRoomHelper.INSTANCE.isAnchor(RoomManager.INSTANCE))
            return false;
        return !UserManager.INSTANCE.isRechargeDisabled();
    }

    /**
     * Static tab index shared by the effect tray; reset on sing start and in onDestroy.
     */
    private void resetEffectTab() {
        KTVAudioEffectTrayFragmentDialog.lastSelectedIndex = 0;
    }

    /**
     * Family name and cover go into the SVGA extra info when present.
     */
    @Override
    public void playFamilyGift(GiftPlayModel giftPlayModel, FamilyInfoBean familyInfo) {
        if (!this.isViewReady()) {
            return;
        }
        SvgaAnimExtraInfo animExtraInfo = new SvgaAnimExtraInfo();
        if (familyInfo != null) {
            animExtraInfo.iconUrl = familyInfo.getCoverUrl();
            animExtraInfo.name = familyInfo.getName();
        }
        if (giftManager != null) {
            giftManager.playSvga(giftPlayModel, animExtraInfo);
        }
    }

    /**
     * Shows the sing fragment when needed, then starts recording for singingId at startTime.
     */
    @Override
    public void startSing(long singingId, int startTime) {
        resetEffectTab();
        if (singFragment == null && isAdded()) {
            showSingFragment();
        }
        if (singFragment != null && isAdded()) {
            singFragment.startRecording(singingId, startTime);
        }
    }

    /**
     * Creates the fragment one time with the headset and earback state and commits it immediately,
     * so startSing can reach it right after. Switches the button to effects, hides the close
     * control, drops the chorus confirm reference and turns on night mode.
     */
    public void showSingFragment() {
        LogUtils.debug(TAG, "showSingFragment() called");
        if (isAdded()) {
            if (singFragment == null) {
                singFragment = PartySingFragment.newInstance(this);
                singFragment.setHeadsetPlugged(headsetPlugged);
                singFragment.setEarbackOn(headsetPlugged && RecordDataUtils.getInstance().isFeatureEarback()
                        && RecordDataUtils.getInstance().isNeedEarback());
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.sing_layout, singFragment);
            transaction.commitNowAllowingStateLoss();
            floatingActionButton.setImageResource(R.drawable.ic_party_effect_btn);
            actionState = ACTION_STATE_EFFECT;
            mHeadBarClose.setVisibility(View.GONE);
            chorusConfirmFragment = null;
            setNightMode(true);
        }
    }

    /**
     * Reloads an existing confirm instead of adding another. Otherwise closes the queue sheet and
     * puts a confirm timed by chorusType into sing_layout.
     */
    @Override
    public void showChorusConfirmFragment(int chorusType) {
        LogUtils.debug(TAG, "showChorusConfirmFragment() called");
        if (chorusConfirmFragment != null) {
            chorusConfirmFragment.reload();
            return;
        }
        if (queueSheet != null) {
            queueSheet.dismiss();
        }
        chorusConfirmFragment = new ChorusConfirmFragment();
        chorusConfirmFragment.setConfirmSeconds(chorusType);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit);
        transaction.replace(R.id.sing_layout, chorusConfirmFragment);
        transaction.commit();
        actionState = ACTION_STATE_CHORUS;
        mHeadBarClose.setVisibility(View.GONE);
        setNightMode(true);
    }

    @Override
    public void refreshChorusConfirm() {
        if (chorusConfirmFragment != null) {
            chorusConfirmFragment.reload();
        }
    }

    /**
     * Refreshes the button, removes the confirm, shows the close control and leaves night mode.
     */
    public void hideChorusConfirmFragment() {
        LogUtils.debug(TAG, "hideChorusConfirmFragment() called");
        refreshSingButton();
        if (chorusConfirmFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit)
                    .remove(chorusConfirmFragment).commitAllowingStateLoss();
        }
        chorusConfirmFragment = null;
        mHeadBarClose.setVisibility(View.VISIBLE);
        setNightMode(false);
    }

    /**
     * A positive uid records the partner on the queue extra and starts; 0 switches to solo
     * (sing_way 0) and starts; a negative uid gives up and resets.
     */
    public void setChorusConfirmResult(long chorusUid, String chorusName) {
        LogUtils.debug(TAG, "setChorusConfirmResult() called with: chorusUid = [" + chorusUid + "]");
        if (chorusUid > 0L) {
            Singer singer = getRoomDataSource().getSinger();
            if (singer != null && singer.queueExtra != null) {
                singer.queueExtra.chorus_uid = chorusUid;
                singer.queueExtra.chorusName = chorusName;
            }
            getPresenter().onSingStart();
            showSingFragment();
        } else if (chorusUid == 0L) {
            Singer singer = getRoomDataSource().getSinger();
            if (singer != null) {
                singer.sing_way = 0;
            }
            getPresenter().onSingStart();
            showSingFragment();
        } else {
            hideChorusConfirmFragment();
            getPresenter().giveUpSing();
            onSingCancel();
        }
    }

    @Override
    public void stopSinging(String message) {
        LogUtils.debug(TAG, "stopSinging() called");
        // Posted to the handler so the fragment and dialog work run after the current call.
        handler.post(() -> doStopSinging(message));
    }

    private void doStopSinging(String message) {
        if (singFragment != null) {
            singFragment.stopSinging();
        }
        showStopSingDialog(message);
    }

    /**
     * Scheduled on the main thread scheduler.
     */
    public void showStopSingDialog(String message) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> doShowStopSingDialog(message));
    }

    /**
     * Finishes the song with code 2, passing false only when this user leads a chorus, then shows
     * the message as plain text from its spanned form in a non-cancelable dialog.
     */
    private void doShowStopSingDialog(String message) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null && !activity.isActivityDestroyed()) {
            if (getRoomDataSource().getSinger() != null && getRoomDataSource().getSinger().isChorus() && getRoomDataSource().getSinger().isMeStartSinger()) {
                getPresenter().finishSing(false, 2, "initiative");
            } else {
                getPresenter().finishSing(true, 2, "initiative");
            }
            stopSingDialog = DialogUtils.createDialog(getActivity(), "",
                    ResourceUtils.toSpanned(message).toString(),
                    ResourceUtils.getString(R.string.party_confirm), this::onStopSingDialogClick);
            if (stopSingDialog != null && ActivityHelper.isActivityValid(activity)) {
                stopSingDialog.setCancelable(false);
                stopSingDialog.show();
            }
        }
    }

    /**
     * Removes the sing fragment when the user confirms.
     */
    private void onStopSingDialogClick(DialogInterface dialog, int which) {
        hideSingFragment();
        dialog.dismiss();
        stopSingDialog = null;
    }

    /**
     * Removes the sing fragment, then finishes with code 1001 for a solo singer or the chorus
     * lead, and 1002 otherwise, including when no singer is set.
     */
    @Override
    public void forceFinishSing(String reason) {
        LogUtils.debug(TAG, "forceFinishSingView() called");
        hideSingFragment();
        if (getRoomDataSource().getSinger() != null && !getRoomDataSource().getSinger().isChorus()) {
            getPresenter().finishSing(true, 1001, reason);
        } else if (getRoomDataSource().getSinger() != null && getRoomDataSource().getSinger().isChorus() && getRoomDataSource().getSinger().isMeStartSinger()) {
            getPresenter().finishSing(true, 1001, reason);
        } else {
            getPresenter().finishSing(true, 1002, reason);
        }
    }

    /**
     * Closes the effect tray, refreshes the button, removes the fragment if attached, clears the
     * reference, restores the close control and leaves night mode.
     */
    private void hideSingFragment() {
        LogUtils.debug(TAG, "hideSingFragment() called");
        if (audioEffectDialog != null && audioEffectDialog.isAdded()) {
            audioEffectDialog.dismissAllowingStateLoss();
            audioEffectDialog = null;
        }
        refreshSingButton();
        if (singFragment != null && singFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(singFragment).commitAllowingStateLoss();
        }
        singFragment = null;
        mHeadBarClose.setVisibility(View.VISIBLE);
        setNightMode(false);
    }

    /**
     * Does nothing when the static flag already matches. On API 21 and up, the bottom bar, feed
     * container and join banner fade over 300 ms; older versions set the colors at once. The
     * adapter rebinds so rows read the new flag.
     */
    private void setNightMode(boolean isNightMode) {
        if (MessageBaseBean.isNightMode == isNightMode) {
            return;
        }
        MessageBaseBean.isNightMode = isNightMode;
        if (isNightMode) {
            if (Build.VERSION.SDK_INT >= 21) {
                ObjectAnimator animator = ObjectAnimator.ofArgb(mBottomBar, "BackgroundColor",
                        ResourceUtils.getColor(R.color.comment_input_view_background),
                        ResourceUtils.getColor(R.color.comment_input_view_background_night));
                animator.setDuration(300L);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
                ObjectAnimator animator2 = ObjectAnimator.ofArgb(rcyContainer, "BackgroundColor",
                        ResourceUtils.getColor(R.color.comment_area_background),
                        ResourceUtils.getColor(R.color.comment_area_background_night));
                animator2.setDuration(300L);
                animator2.setInterpolator(new LinearInterpolator());
                animator2.start();
                ObjectAnimator animator4 = ObjectAnimator.ofArgb(normalJoinMsgLayout, "BackgroundColor",
                        ResourceUtils.getColor(R.color.comment_area_background),
                        ResourceUtils.getColor(R.color.comment_area_background_night));
                animator4.setDuration(300L);
                animator4.setInterpolator(new LinearInterpolator());
                animator4.start();
                adapter.notifyDataSetChanged();
            } else {
                rcyContainer.setBackgroundColor(ResourceUtils.getColor(R.color.comment_area_background_night));
                mBottomBar.setBackgroundColor(ResourceUtils.getColor(R.color.comment_input_view_background_night));
                adapter.notifyDataSetChanged();
                normalJoinMsgLayout.setBackgroundColor(ResourceUtils.getColor(R.color.comment_input_view_background_night));
            }
            normalJoinMsgTvName.setTextColor(-1);
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                ObjectAnimator animator = ObjectAnimator.ofArgb(mBottomBar, "BackgroundColor",
                        ResourceUtils.getColor(R.color.comment_input_view_background_night),
                        ResourceUtils.getColor(R.color.comment_input_view_background));
                animator.setDuration(300L);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
                ObjectAnimator animator2 = ObjectAnimator.ofArgb(rcyContainer, "BackgroundColor",
                        ResourceUtils.getColor(R.color.comment_area_background_night),
                        ResourceUtils.getColor(R.color.white_fa));
                animator2.setDuration(300L);
                animator2.setInterpolator(new LinearInterpolator());
                animator2.start();
                ObjectAnimator animator4 = ObjectAnimator.ofArgb(normalJoinMsgLayout, "BackgroundColor",
                        ResourceUtils.getColor(R.color.comment_input_view_background_night),
                        ResourceUtils.getColor(R.color.comment_input_view_background));
                animator4.setDuration(300L);
                animator4.setInterpolator(new LinearInterpolator());
                animator4.start();
                adapter.notifyDataSetChanged();
            } else {
                rcyContainer.setBackgroundColor(ResourceUtils.getColor(R.color.white_fa));
                mBottomBar.setBackgroundColor(ResourceUtils.getColor(R.color.comment_input_view_background));
                adapter.notifyDataSetChanged();
                normalJoinMsgLayout.setBackgroundColor(ResourceUtils.getColor(R.color.comment_input_view_background));
            }
            // Dark grey in day mode; night mode uses white (-1).
            normalJoinMsgTvName.setTextColor(Color.parseColor("#4c4c4c"));
        }
    }

    /**
     * Starts the chorus join timer for the inviting user; the last argument compares the singer's
     * singing_id with getCacheTime().
     */
    public void joinChorus() {
        getPresenter().updateTimer(Long.valueOf(getRoomDataSource().getPendingMedia().getUserInvite().userID).longValue(),
                getRoomDataSource().getCacheTime(),
                getRoomDataSource().getSinger().singing_id == getRoomDataSource().getCacheTime());
    }

    /**
     * Commits the pending pick, pops the picker, and starts the download when the song passes
     * checkCanSing, hiding the empty placeholder.
     */
    public void queueSing() {
        LogUtils.debug(TAG, "queueSing() called");
        getRoomDataSource().commitPending();
        SMMediaBean mediaBean = getRoomDataSource().getPendingMedia();
        if (mediaBean != null) {
            try {
                getChildFragmentManager().popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (checkCanSing(mediaBean.getSong())) {
                getPresenter().startDownload(mediaBean);
                layoutPartyNoQueue.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Posted to the handler so the cleanup runs after the current callback.
     */
    public void cancelChorusJoin() {
        handler.post(this::doCancelChorusJoin);
    }

    /**
     * Clears the cached data and redraws the queue and the chorus confirm from current room data.
     */
    private void doCancelChorusJoin() {
        getRoomDataSource().clearCache();
        showSingerQueue(getRoomDataSource().getSinger(), getRoomDataSource().getQueueItems());
        refreshChorusConfirm();
    }

}
