/*
 * Shows a full-screen dialog card for one room member and lets the viewer follow, mention,
 * message, send a gift to, report or manage that member. A static show method builds the fragment
 * with the member in its arguments. onCreate reads them, onViewCreated draws the card from that
 * member model, and loadUserData then fetches the room's role lists and the member's profile;
 * their replies update the same roomUser object and redraw the card. The UserCardCallback supplied
 * by the caller reports which roles the viewer holds, and those answers decide which buttons and
 * menu entries appear. Role changes go through server requests whose RoleUpdateCallback updates
 * roomUser flags, posts a role event and redraws the role tags, while most network and bus
 * subscriptions sit in one CompositeDisposable that onDestroy clears.
 */
package com.lorrenia.ktvlib.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.DecodeFormat;
import com.lorrenia.common.utils.ninepatch.NinePatchHelper;
import com.lorrenia.common.view.VerifiedTextView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.common.view.dialog.BaseDialogFragment;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.framework.App;
import com.lorrenia.framework.log.event.LogSender;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.CacheStore;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.ext.ViewExtKt;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.ktvlib.ActivityJumpUtil;
import com.lorrenia.ktvlib.PartyActivity;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;
import com.lorrenia.ktvlib.data.KtvRoomState;
import com.lorrenia.ktvlib.party.di.DaggerPartyComponent;
import com.lorrenia.ktvlib.party.di.PartyModule;
import com.lorrenia.ktvlib.event.MemberRoleChangedEvent;
import com.lorrenia.ktvlib.event.ModelMarker;
import com.lorrenia.ktvlib.event.OwnerRoleChangedEvent;
import com.lorrenia.ktvlib.helper.KtvRoomHelper;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.ktvlib.view.BaseFollowButton;
import com.lorrenia.ktvlib.view.dialog.MultiOperateDialog;
import com.lorrenia.live.module.effect.EffectManager;
import com.lorrenia.quasato.chatinterfacelib.ChatServiceFacade;
import com.lorrenia.quasato.general.bean.ProfileTitleItemBean;
import com.lorrenia.quasato.general.bean.UserProfileBean;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.view.dialog.DialogItem;
import com.lorrenia.quasato.general.view.dialog.DialogItemAdapter;
import com.lorrenia.quasato.general.view.dialog.STBaseDialogView;
import com.lorrenia.quasato.general.view.taillight.TailLightManager;
import com.lorrenia.quasato.general.view.taillight.TailLightView;
import com.lorrenia.quasato.general.view.taillight.item.TailLightItem;
import com.lorrenia.quasato.ktv.bean.AdminUpdateBean;
import com.lorrenia.quasato.ktv.bean.CoOwnerUpdateBean;
import com.lorrenia.quasato.ktv.bean.ContractSingerUpdateBean;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.RoomExtraBean;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.lorrenia.quasato.online.bean.FollowRelationBean;
import com.lorrenia.quasato.online.event.MentionDismissEvent;
import com.lorrenia.quasato.online.event.MentionEvent;
import com.lorrenia.quasato.online.party.MemberRoleTags;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatItem;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.view.VideoAnimationView;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.BaseUserModel;
import com.lorrenia.quasato.user.model.EffectModel;
import com.lorrenia.quasato.user.model.PortraitPendantInfo;
import com.lorrenia.quasato.user.model.VerifiedInfoModel;
import com.lorrenia.quasato.user.view.SuperSidView;
import com.lorrenia.voicex.event.UserInfoEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Extends BaseDialogFragment, so the card lives in its own Dialog window, whose style is set in
 * onCreate and whose layout is set in onCreateDialog.
 */
public class UserInfoAdvanceFragment extends BaseDialogFragment {

    /**
     * Argument key for the page name. The member and the source use the literal keys user and from
     * instead.
     */
    private static final String PAGE = "PAGE";
    private String logTag = "UserInfoAdvanceFragment";
    /**
     * Set while building the card in onViewCreated for the multi-voice seat case and left at
     * SEAT_NO_ON_SEAT otherwise. It is public, so a UserCardClickListener that receives this
     * fragment can read it.
     */
    public SeatState seatState = SeatState.SEAT_NO_ON_SEAT;
    /**
     * The member shown on the card. It comes from the arguments and is then changed in place by
     * the room and profile replies, the follow callbacks and RoleUpdateCallback, so every later
     * redraw reads the newest values.
     */
    protected RoomBean.RoomUserModel roomUser;
    /**
     * Room state used for the seat list, the log extras and the in-room check before a kick. Each
     * use checks it for null first and skips that feature when it is null.
     */
    KtvRoomState roomManager;

    @BindView(R2.id.anim_view)
    protected VideoAnimationView animView;
    @BindView(R2.id.ll_animation)
    protected ViewGroup mFlayoutBG;
    @BindView(R2.id.img_avatar)
    BadgeAvatarView mImgAvatar;
    @BindView(R2.id.ll_vinfo)
    LinearLayout mLLVinfo;
    @BindView(R2.id.img_vinfo_pic)
    protected ImageView mImgVinfoPic;
    @BindView(R2.id.stateName)
    LinearGradientTextView mStateName;
    @BindView(R2.id.txt_sid)
    TextView mTxtSid;
    @BindView(R2.id.txt_super_sid)
    SuperSidView mTxtSuperSid;
    @BindView(R2.id.txt_followers)
    protected TextView mTxtFollowers;
    @BindView(R2.id.txt_following)
    protected TextView mTxtFollowing;
    @BindView(R2.id.txt_works)
    protected TextView mTxtWorks;
    @BindView(R2.id.txt_signature)
    protected TextView mTxtSignature;
    @BindView(R2.id.img_at)
    ImageView atButton;

    @BindView(R2.id.btn_follow)
    BaseFollowButton followButton;

    @BindView(R2.id.btn_user_profile)
    View btnUserProfile;
    @BindView(R2.id.send_gift)
    View vSendGift;
    @BindView(R2.id.report)
    TextView tvReport;
    @BindView(R2.id.manager)
    TextView tvManager;
    @BindView(R2.id.action_layout)
    View mActionLayout;
    @BindView(R2.id.stub_place)
    protected View placeHolder;

    @BindView(R2.id.v_user_menu)
    View vUserMenu;

    @BindView(R2.id.tail_lights)
    protected TailLightView tailLightView;

    @BindView(R2.id.v_account)
    protected VerifiedTextView tvVerifiedInfo;

    @BindView(R2.id.lyt_followers)
    protected View mLytFollowers;
    @BindView(R2.id.lyt_following)
    protected View mLytFollowing;
    @BindView(R2.id.lyt_works)
    protected View mLytWorks;
    @BindView(R2.id.lyt_gifts)
    protected View mLytGifts;

    @BindView(R2.id.img_send_mic)
    ImageView requestMicButton;

    @BindView(R2.id.actv_sent)
    protected AppCompatTextView mActvSent;

    @BindView(R2.id.actv_received)
    protected AppCompatTextView mActvReceived;

    @BindView(R2.id.txt_gifts)
    protected TextView mTxtGifts;

    /**
     * Page name from the arguments. It is the event name for follow logs and goes into the
     * LogRecordBean passed when the profile page is opened.
     */
    private String pageName;

    /**
     * Source tag from the arguments. It decides where the name gradient colors come from, gates
     * the seat controls and is logged with follow events.
     */
    private String fromSource;
    /**
     * Created in onCreate and cleared in onDestroy. It holds the ModelMarker bus subscription and
     * the room, profile and follow-check requests, so their replies stop once the fragment is
     * destroyed.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;

    /**
     * Set only by the static show methods and not stored in the arguments, so a fragment
     * re-created from its arguments alone has no callback. onViewCreated and buildLogParams check
     * it for null.
     */
    private UserCardCallback callback;
    /**
     * Optional. Both the mic button and the @ button pass this fragment and the tapped view to it.
     */
    private UserCardClickListener micClickListener;
    /**
     * Profile counters taken from the profile reply's xList. Until that reply arrives this is
     * null, so the follower, followee and gift lookups return 0 and the gift link is empty.
     */
    private List<ProfileTitleItemBean> titleItems;

    /**
     * The management menu now on screen, or null. dismissManageMenu closes and clears it, and the
     * ModelMarker handler calls that before it closes the card.
     */
    private Dialog manageMenuDialog;

    /**
     * Builds the card and shows it under the tag user. A null manager, member or callback only
     * logs an error, and nothing is shown. Any exception from show, such as the
     * IllegalStateException thrown once the host has saved its state, is swallowed, so the card
     * simply does not appear.
     */
    public static void showUserCard(FragmentManager fragmentManager, UserCardCallback callback, RoomBean.RoomUserModel user, String pageName, String referer) {
        if (user == null || fragmentManager == null || callback == null) {
            Logger2.error("UserInfoAdvanceFragment", "params is null");
        } else {
            UserInfoAdvanceFragment dialog = UserInfoAdvanceFragment.newInstance(user, pageName, referer);
            dialog.setCallback(callback);
            try {
                dialog.show(fragmentManager, "user");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Works like showUserCard but also sets the listener that the mic and @ buttons report to.
     */
    public static void showUserCardWithClick(FragmentManager fragmentManager, UserCardCallback callback, RoomBean.RoomUserModel user, String pageName, String referer, UserCardClickListener itemClickListener) {
        if (user == null || fragmentManager == null || callback == null) {
            Logger2.error("UserInfoAdvanceFragment", "params is null");
        } else {
            UserInfoAdvanceFragment dialog = UserInfoAdvanceFragment.newInstance(user, pageName, referer);
            dialog.setCallback(callback);
            dialog.setClickListener(itemClickListener);
            try {
                dialog.show(fragmentManager, "user");
            } catch (Exception ignored) {
            }
        }
    }

    public void setClickListener(UserCardClickListener micClickListener) {
        this.micClickListener = micClickListener;
    }

    /**
     * Stores the member under user, the page under PAGE and the source under from. The caller must
     * then set the callback through the show methods, because it cannot travel in the Bundle.
     */
    public static UserInfoAdvanceFragment newInstance(RoomBean.RoomUserModel user, String pageName, String fromSource) {
        UserInfoAdvanceFragment fragment = new UserInfoAdvanceFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putString(PAGE, pageName);
        args.putString("from", fromSource);
        fragment.setArguments(args);
        return fragment;
    }

    private void setCallback(UserCardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            roomUser = arguments.getParcelable("user");
            pageName = arguments.getString(PAGE);
            // Bundle.getString with a default returns the default for a missing key and for a null
            // value. For example, newInstance(u, p, null) stores a null source, which is read back
            // here as other.
            fromSource = arguments.getString("from", "other");
        }

        // With no member in the arguments, the card asks to close itself straight away.
        if (roomUser == null) {
            dismissAllowingStateLoss();
        }

        disposables = new io.reactivex.disposables.CompositeDisposable();
        // Any ModelMarker posted on RxBus closes the management menu and then the card, whatever
        // the marker carries.
        disposables.add(RxBus.getInstance().toObservable(ModelMarker.class).subscribe(new io.reactivex.functions.Consumer<ModelMarker>() {
            @Override
            public void accept(ModelMarker modelMarker) throws Exception {
                dismissManageMenu();
                dismissAllowingStateLoss();
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            // Errors on the bus stream are dropped. Passing this consumer keeps RxJava from
            // sending them to its global handler as OnErrorNotImplementedException.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }));
        // setStyle has to run before the dialog is created, which is why it is called in onCreate
        // and not in onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.OnlineUserInfoCardDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // Makes the status bar transparent and the window full screen. The rl_root area around the
        // card therefore fills the screen, and a tap on it closes the card through clickRoot.
        if (window != null) {
            //透明状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // requestFeature must run before any content is set on the window, so it is called
            // here, before the layout is inflated.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            EffectModel effectModel = null;
            // The window background becomes transparent only when the member's card privilege
            // leads to an effect with an image. The nine-patch built from that image in
            // onViewCreated is then not framed by the default window background.
            if (roomUser.cardInfo != null && (!TextUtils.isEmpty(roomUser.cardInfo.privilegeId))) {
                effectModel = EffectManager.getInstance().findCard(roomUser.cardInfo.privilegeId);
                if (effectModel != null && (!TextUtils.isEmpty(effectModel.img))) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }

        }

        View view = inflater.inflate(R.layout.dialog_ktv_advance_user_profile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        if (getActivity() instanceof PartyActivity) {
            // When the host is PartyActivity, the party Dagger component is built with that
            // activity and injects into this fragment. Any other host gets no injection.
            DaggerPartyComponent.builder().setPartyModule(new PartyModule(((PartyActivity) getActivity()))).build().injectUserInfoAdvanceFragment(this);
        }

        // 卡片背景 & 动画
        EffectModel effectModel = null;
        // A card privilege whose effect has an image uses that image as the card background.
        // Without an image, or without a privilege at all, the card is narrowed to the
        // no-privilege width. A video background is played whenever the effect has one, whether or
        // not it also has an image.
        if (roomUser.cardInfo != null && (!TextUtils.isEmpty(roomUser.cardInfo.privilegeId))) {
            EffectManager effectManager = EffectManager.getInstance();
            effectModel = effectManager.findCard(roomUser.cardInfo.privilegeId);

            if (effectModel != null && (!TextUtils.isEmpty(effectModel.img))) {
                ImageLoader2.with(App.INSTANCE).asBitmap().load(effectModel.img).format(DecodeFormat.PREFER_ARGB_8888).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                        // The image can arrive after the fragment has been detached, so the bitmap
                        // is applied only while an activity is attached. The density is set before
                        // NinePatchHelper builds the drawable, and the container is shown only
                        // once it has that background.
                        if ((getActivity() != null) && resource != null) {
                            resource.setDensity(480);
                            NinePatchDrawable ninePatchDrawable = NinePatchHelper.createDrawable(App.INSTANCE, resource, null);
                            mFlayoutBG.setBackground(ninePatchDrawable);
                            mFlayoutBG.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                adjustWidthWithoutPrivilege();
            }

            if (effectModel != null && (!TextUtils.isEmpty(effectModel.videoBackground))) {
                animView.setVideoSource(effectModel.videoBackground);
                animView.startPlay();
            }
        } else {
            adjustWidthWithoutPrivilege();
        }

        // 用户头像
        PortraitPendantInfo portraitPendantInfo = roomUser.portraitPendantInfo;
        // With a pendant URL, the avatar gets the pendant URL, type and webp URL derived from the
        // model. Otherwise it shows the plain avatar with no pendant.
        if (portraitPendantInfo != null && (!TextUtils.isEmpty(portraitPendantInfo.url))) {
            mImgAvatar.setAvatar(roomUser.avatar, -1, BaseUserModel.CREATOR.getPendantUrl(roomUser), BaseUserModel.CREATOR.getPendantType(roomUser), BaseUserModel.CREATOR.getPendantWebpUrl(roomUser, true));
        } else {
            mImgAvatar.setAvatar(roomUser.avatar, -1, null, null, null);
        }

        // 用户认证信息
        updateVerifiedInfo(roomUser.verifiedInfo);

        // 用户昵称
        mStateName.setText(roomUser.stageName);
        // Plain name color: pink for any VIP level above 0, light black otherwise. The branch
        // below may replace it with an animated gradient.
        mStateName.setTextColor(ResourceUtils.getColor(roomUser != null && roomUser.vipLevel > 0 ? R.color.st_pink : R.color.st_light_black));

        //昵称颜色控制
        if (roomUser.userNameColorModel != null && (!TextUtils.isEmpty(roomUser.userNameColorModel.privilegeId))) {
            // From roominfo, the two gradient colors come from the model itself. From any other
            // source they come from the name effect found for the privilege id. In both cases both
            // colors must be non-empty before they are parsed and the animation is switched on; if
            // not, the plain color set above stays.
            if ("roominfo".equals(fromSource)) {
                if ((!TextUtils.isEmpty(roomUser.userNameColorModel.baseColor)) && (!TextUtils.isEmpty(roomUser.userNameColorModel.lightColor))) {
                    int baseColor = Color.parseColor(roomUser.userNameColorModel.baseColor);
                    int lightColor = Color.parseColor(roomUser.userNameColorModel.lightColor);
                    mStateName.setBaseColor(baseColor);
                    mStateName.setLightColor(lightColor);
                    mStateName.setHasColorAnimation(true);
                }
            } else {
                EffectManager effectManager = EffectManager.getInstance();
                EffectModel effect = effectManager.findNameHigh(roomUser.userNameColorModel.privilegeId);
                if (effect != null && (!TextUtils.isEmpty(effect.color)) && (!TextUtils.isEmpty(effect.highlightColor))) {
                    int baseColor = Color.parseColor(effect.color);
                    int lightColor = Color.parseColor(effect.highlightColor);
                    mStateName.setBaseColor(baseColor);
                    mStateName.setLightColor(lightColor);
                    mStateName.setHasColorAnimation(true);
                }
            }
        } else {
            // Without a name-color privilege, the plain VIP color is set again and any gradient
            // animation is turned off.
            mStateName.setTextColor(ResourceUtils.getColor(roomUser != null && roomUser.vipLevel > 0 ? R.color.st_pink : R.color.st_light_black));
            mStateName.setHasColorAnimation(false);
        }

        // 是否是自己
        if (TextUtils.equals(UserManager.INSTANCE.getUserId(), roomUser.userID)) {
            mActionLayout.setVisibility(View.GONE);
            placeHolder.setVisibility(View.VISIBLE);
            vUserMenu.setVisibility(View.GONE);
        } else {
            mActionLayout.setVisibility(View.VISIBLE);
            vUserMenu.setVisibility(View.VISIBLE);
            placeHolder.setVisibility(View.GONE);
            // 是否关注过
            checkFollowStatus();
        }

        ViewExtKt.setChangeAlphaWhenPressed(atButton, 0.5f);
        ViewExtKt.setChangeAlphaWhenPressed(btnUserProfile, 0.5f);

        // The @ button is hidden when there is no callback or when the callback reports a
        // restriction.
        if (callback == null || (callback != null && callback.isRestricted())) {
            atButton.setVisibility(View.GONE);
        }
        // Shows the follow state from the arguments or the cache. The server check and the profile
        // reply may redraw it later.
        followButton.setFollow(roomUser.followStatus);

        // 举报和管理按钮
        // 判断是否有管理权限
        if (callback == null || (callback != null && !(callback.isOwner() || callback.isHost() || callback.isAdmin()))) {
            tvManager.setVisibility(View.GONE);

            // 判断自己不是该用户
            if (!UserManager.INSTANCE.isMe(roomUser.userID)) {
                tvReport.setVisibility(View.VISIBLE);
            }

        }

        // 判断是否是自己，是自己不可举报和管理
        if (UserManager.INSTANCE.isMe(roomUser.userID)) {
            tvReport.setVisibility(View.GONE);
            tvManager.setVisibility(View.GONE);
        }

        //联麦房成员加麦权限
        if (callback != null && callback.getMultiChatPermission() == 1 && "public_chat_multi_voice_seat_opt".equals(fromSource)) {
            if (roomManager != null && roomManager.getSeats() != null) {
                List<SeatItem> seatItems = roomManager.getSeats();
                seatState = SeatState.SEAT_NO_ON_SEAT;
                long myUserId = Long.valueOf(UserManager.INSTANCE.getUserId());
                String myUserName = UserManager.INSTANCE.getUserName();
                for (SeatItem seatItem : seatItems) {
                    if (String.valueOf(seatItem.userId).equals(roomUser.userID)) {
                        if (MultiOperateDialog.canOperateOn(SmGatewayManager.getInstance().getUserInfo(myUserId, myUserName),
                                SmGatewayManager.getInstance().getUserInfo(seatItem.userId, seatItem.userName))) {
                            seatState = SeatState.SEAT_ON_SEAT_LOW;

                        } else {
                            seatState = SeatState.SEAT_ON_SEAT;

                        }
                        break;
                    }
                }
                // SEAT_ON_SEAT shows the kick icon and SEAT_NO_ON_SEAT shows the invite icon.
                // SEAT_ON_SEAT_LOW keeps whatever icon the layout defines.
                if (seatState == SeatState.SEAT_ON_SEAT) {
                    requestMicButton.setImageResource(R.drawable.ic_user_card_kick);

                } else if (seatState == SeatState.SEAT_NO_ON_SEAT) {
                    requestMicButton.setImageResource(R.drawable.ic_user_card_invite);
                }
                // Owner, host or admin viewers see the mic button, except that a viewer who is not
                // the owner does not see it for a SEAT_ON_SEAT_LOW member. For example, an admin
                // viewing a seated member in SEAT_ON_SEAT_LOW gets the profile button in that slot
                // instead.
                if (callback != null && (callback.isOwner() || callback.isHost() || callback.isAdmin())) {
                    if (!callback.isOwner() && (seatState == SeatState.SEAT_ON_SEAT_LOW)) {
                        //专门判断一下权限不够的情况
                        setMicButtonVisible(false);

                    } else {
                        setMicButtonVisible(true);

                    }
                } else {
                    setMicButtonVisible(false);
                }
            } else {
                setMicButtonVisible(false);
            }
        } else {
            setMicButtonVisible(false);
        }
        ViewExtKt.setChangeAlphaWhenPressed(vSendGift, 0.5f);
        ViewExtKt.setChangeAlphaWhenPressed(requestMicButton, 0.5f);
        //赠送按钮
        vSendGift.setOnClickListener((v) -> {
            onSendGift(v);
        });

        // First draws the tags from the argument data. loadUserData then starts the requests whose
        // replies redraw them with server values.
        refreshTailLights();

        loadUserData();
        // Closes any soft keyboard the host had open.
        KeyboardUtils.hideKeyboard(getActivity());
    }

    //赠送礼物
    private void onSendGift(View v) {
        // Posts a UserInfoEvent on RxBus, built from the gateway's user info for this member, and
        // then closes the card. userID must parse as a long.
        long userId = Long.parseLong(roomUser.userID);
        UserInfo user = SmGatewayManager.getInstance().getUserInfo(userId, roomUser.stageName);
        RxBus.getInstance().post(new UserInfoEvent(user));
        dismiss();
    }

    /**
     * The mic button and the profile button share one slot: showing one hides the other.
     */
    private void setMicButtonVisible(boolean visible) {
        if (visible) {
            requestMicButton.setVisibility(View.VISIBLE);
            btnUserProfile.setVisibility(View.GONE);
        } else {
            requestMicButton.setVisibility(View.GONE);
            btnUserProfile.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the card container to the fixed no-privilege width from the dimens. It is used whenever
     * the card has no privilege image.
     */
    private void adjustWidthWithoutPrivilege() {
        int width = (int) ResourceUtils.getDimension(R.dimen.online_user_card_width_without_privilege);
        ViewGroup.LayoutParams lp = mFlayoutBG.getLayoutParams();
        lp.width = width;
        mFlayoutBG.setLayoutParams(lp);
    }


    /**
     * The row starts hidden and is shown only when type and description are present and the type
     * maps to an icon id above 0. Labels are joined in list order with " ; " between them, so A,
     * B, C becomes "A ; B ; C". With no labels, setVerified is not called and the text view keeps
     * its earlier content, which matters because this runs on first draw and again after the
     * profile reply.
     */
    void updateVerifiedInfo(VerifiedInfoModel verifiedInfo) {
        mLLVinfo.setVisibility(View.GONE);
        if (verifiedInfo != null && verifiedInfo.verifiedType != null && !TextUtils.isEmpty(verifiedInfo.verifiedDesc)) {
            int resourceId = BadgeAvatarView.Companion.getVerifiedIcon(verifiedInfo.verifiedType);
            if (resourceId > 0) {
                mLLVinfo.setVisibility(View.VISIBLE);
                mImgVinfoPic.setImageResource(resourceId);

                if (verifiedInfo.userVerifiedLabels != null && !verifiedInfo.userVerifiedLabels.isEmpty()) {
                    StringBuilder roles = new StringBuilder();
                    for (int i = 0; i < verifiedInfo.userVerifiedLabels.size(); i++) {
                        roles.append(verifiedInfo.userVerifiedLabels.get(i).text);
                        if (i != verifiedInfo.userVerifiedLabels.size() - 1) {
                            roles.append(" ; ");
                        }
                    }

                    tvVerifiedInfo.setVerified(roles.toString(), false, verifiedInfo.verifiedType);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing disposes every subscription held in disposables so far. Unlike dispose, clear
        // leaves the container usable.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * 从服务器拿到用户信息
     */
    private void loadUserData() {
        // Room id 0 is used when RoomManager has no current room.
        long mRoomId = RoomManager.INSTANCE.getRoom() == null ? 0l : RoomManager.INSTANCE.getRoom().id;
        // 获取房间信息，更新各角色列表
        KtvHttpClient.instance.getApi().getKtvRoom(mRoomId).compose(RxCache.passThroughTransformer()).subscribe(new ApiSubscriber<RoomExtraBean>() {
            @Override
            public void onData(RoomExtraBean roomBean) {
                // The room reply only copies role flags for this member. The admin flag comes from
                // the first matching admins entry, isOwner from the owner entry when it has this
                // userID, and isCoOwner from the first matching co-owners entry. A member not
                // found in a list keeps its current flag, and the tags are redrawn afterwards.
                if (roomBean.room.getAdmins() != null) {
                    for (RoomBean.RoomUserModel admin : roomBean.room.getAdmins()) {
                        if (admin.userID != null && admin.userID.equals(roomUser.userID)) {
                            roomUser.setAdmin(admin.isAdmin());
                            break;
                        }
                    }
                }

                RoomBean.RoomUserModel owner = roomBean.room.getOwner();
                if (owner != null && owner.userID != null && owner.userID.equals(roomUser.userID)) {
                    roomUser.isOwner = owner.isOwner;
                }

                if (roomBean.room.getCoOwners() != null) {
                    for (RoomBean.RoomUserModel coOwner : roomBean.room.getCoOwners()) {
                        if (coOwner.userID != null && coOwner.userID.equals(roomUser.userID)) {
                            roomUser.isCoOwner = coOwner.isCoOwner;
                            break;
                        }
                    }
                }

                refreshTailLights();
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                super.onSubscribe(disposable);
                // Adding the disposable here, at subscription time, lets onDestroy cancel the room
                // request.
                disposables.add(disposable);
            }

            // Room request errors are ignored, and the card keeps the role flags it already had.
            @Override
            public void showError(int errorCode, String errorMessage) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onNetworkError() {
            }
        });

        ApiSubscriber<UserProfileBean> subscriber = new ApiSubscriber<UserProfileBean>() {
            @Override
            public void onData(UserProfileBean userProfileBean) {
                // Copies the profile fields onto roomUser and keeps xList as the counter source,
                // then redraws. A null body or user skips the copy, but the card is still redrawn
                // with the data it already has.
                if (userProfileBean != null && userProfileBean.getUser() != null) {
                    roomUser.setFolloweeCount(userProfileBean.getUser().getFolloweeCount());
                    roomUser.setFollowerCount(userProfileBean.getUser().getFollowerCount());
                    roomUser.signature = userProfileBean.getUser().signature;
                    roomUser.setRecordingCount(userProfileBean.getUser().getRecordingCount());
                    roomUser.setStarlight(userProfileBean.getUser().getStarlight());
                    roomUser.setWealth(userProfileBean.getUser().getWealth());
                    roomUser.isVip = userProfileBean.getUser().isVip;
                    roomUser.vipLevel = userProfileBean.getUser().vipLevel;
                    roomUser.userLevel = userProfileBean.getUser().userLevel;
                    roomUser.verifiedInfo = userProfileBean.getUser().verifiedInfo;
                    roomUser.portraitPendantInfo = userProfileBean.getUser().portraitPendantInfo;
                    roomUser.sid = userProfileBean.getUser().sid;
                    roomUser.tailLightEntry = userProfileBean.getUser().tailLightEntry;
                    roomUser.anchorLevelModel = userProfileBean.getUser().anchorLevelModel;
                    roomUser.family = userProfileBean.getUser().family;
                    roomUser.isNoble = userProfileBean.getUser().isNoble;
                    roomUser.isNobleVisiable = userProfileBean.getUser().isNobleVisiable;
                    roomUser.nobleUserModel = userProfileBean.getUser().nobleUserModel;
                    roomUser.isFollowed = userProfileBean.getUser().isFollowed;
                    titleItems = userProfileBean.xList;
                }
                updateUserUi();
            }

            @Override
            public void showError(int errorCode, String errorMessage) {
                // Codes 201003 and 201004 remove the cached profile_ entry for this userID and
                // show the server's message. Any other code shows the generic network error. Every
                // API error, and a network failure, closes the card.
                switch (errorCode) {
                    case 201003:
                    case 201004:
                        CacheStore.getInstance().remove("profile_" + (roomUser).userID);
                        ToastUtilsKt.showLongToast(errorMessage);
                        dismiss();
                        break;
                    default:
                        ToastUtilsKt.showLongToast(getString(R.string.Network_error_please_try_again_later));
                        dismiss();
                }
            }

            @Override
            public void onNetworkError() {
                ToastUtilsKt.showLongToast(getString(R.string.network_error_tips));
                dismiss();
            }

            @Override
            public void onFinish() {

            }
        };
        KtvHttpClient.instance.getApi().getUserProfile(roomUser.userID).compose(RxCache.passThroughTransformer()).subscribe(subscriber);
        // The subscriber's disposable is taken after subscribing, so onDestroy can cancel the
        // profile request.
        disposables.add(subscriber.getDisposable());
    }

    private void updateUserUi() {

        // Replies can arrive after the fragment has been removed. This check stops the view
        // updates from running on a detached fragment.
        if (!isAdded()) {
            return;
        }

        // With no member, every counter shows 0 and the signature falls back to the default text.
        // Otherwise the follower, following and gift counts come from the profile title items,
        // showing 0 until they arrive, and the works count comes from roomUser's recording count.
        if (roomUser == null) {
            mTxtFollowers.setText(String.valueOf(0));
            mTxtFollowing.setText(String.valueOf(0));
            mTxtWorks.setText(String.valueOf(0));
            mTxtSignature.setText(R.string.I_am_a_shining_star);
            mActvReceived.setText(String.valueOf(0));
            mActvSent.setText(String.valueOf(0));
            mTxtGifts.setText(String.valueOf(0));
        } else {
            // 粉丝
            mTxtFollowers.setText(StringUtils.formatNumber(getFollowerCount()));
            // 关注
            mTxtFollowing.setText(StringUtils.formatNumber(getFolloweeCount()));
            // 作品
            mTxtWorks.setText(StringUtils.formatNumber(roomUser.getRecordingCount()));
            //礼物
            mTxtGifts.setText(StringUtils.formatNumber(getGiftCount()));

            mStateName.setText(roomUser.stageName);
            mStateName.setTextColor(ResourceUtils.getColor(roomUser != null && roomUser.vipLevel > 0 ? R.color.st_pink : R.color.st_light_black));

            // A positive sid with a non-empty super sid uses SuperSidView. A positive sid without
            // one is formatted into the sid string. A sid of 0 or less falls back to the userID in
            // the same string, so sid 0 and userID 42 show the sid text filled with 42. RTL
            // layouts use the _rtl string.
            if (roomUser.sid > 0) {
                if (roomUser.superSid != null && !TextUtils.isEmpty(roomUser.superSid.sid)) {
                    mTxtSuperSid.setSuperSid(roomUser.sid, roomUser.superSid);
                    mTxtSid.setVisibility(View.GONE);
                    mTxtSuperSid.setVisibility(View.VISIBLE);
                } else {
                    if (ResourceUtils.isRtl()) {
                        mTxtSid.setText(ResourceUtils.getString(com.lorrenia.quasato.user.R.string.user_text_sid_view_rtl, String.valueOf(roomUser.sid)));
                    } else {
                        mTxtSid.setText(ResourceUtils.getString(com.lorrenia.quasato.user.R.string.user_text_sid_view, String.valueOf(roomUser.sid)));
                    }
                    mTxtSid.setVisibility(View.VISIBLE);
                    mTxtSuperSid.setVisibility(View.GONE);
                }
            } else {
                mTxtSuperSid.setVisibility(View.GONE);
                if (ResourceUtils.isRtl()) {
                    mTxtSid.setText(ResourceUtils.getString(com.lorrenia.quasato.user.R.string.user_text_sid_view_rtl, roomUser.userID));
                } else {
                    mTxtSid.setText(ResourceUtils.getString(com.lorrenia.quasato.user.R.string.user_text_sid_view, roomUser.userID));
                }
                mTxtSid.setVisibility(View.VISIBLE);
            }

            refreshTailLights();

            updateVerifiedInfo(roomUser.verifiedInfo);

            // An empty or null signature shows the default signature text.
            if (TextUtils.isEmpty(roomUser.signature)) {
                mTxtSignature.setText(R.string.I_am_a_shining_star);
            } else {
                mTxtSignature.setText(roomUser.signature);

            }

            // Received shows the starlight string and sent shows the wealth string, both formatted
            // by the model.
            mActvReceived.setText((roomUser).getStarlightStr());
            mActvSent.setText((roomUser).getWealthStr());

            // 是否关注过
            followButton.setFollow(roomUser.followStatus);
        }
    }

    private boolean isKickForbidden() {
        // Kicking is forbidden when the viewer is not owner, host or admin, when the target is
        // owner, co-owner or admin or has isBroad set, when the target is the viewer, or when the
        // callback reports a restriction. For example, an admin viewing a plain audience member
        // gets false, so the kick item is offered. The callback must not be null.
        boolean hasNoOperatePermission = !(callback.isOwner() || callback.isHost() || callback.isAdmin());
        boolean isOwner = roomUser.isOwner || roomUser.isCoOwner;
        boolean isAdmin = roomUser.isAdmin();
        boolean isBroadCaster = roomUser.isBroad;
        boolean isSelf = TextUtils.equals(UserManager.INSTANCE.getUserId(), roomUser.userID);
        return hasNoOperatePermission
                || isOwner
                || isAdmin
                || isBroadCaster
                || isSelf
                || callback.isRestricted();
    }

    @OnClick(R2.id.rl_root)
    public void clickRoot(View view) {
        // Taps on the full-screen root around the card close it.
        dismiss();
    }

    @OnClick(R2.id.btn_follow)
    public void clickFollow(View view) {
        toggleFollow();
    }

    @OnClick(R2.id.img_at)
    public void clickAt(View view) {
        onAtClicked(view);
    }

    @OnClick(R2.id.img_send_mic)
    public void clickRequestMic(View view) {
        onRequestMic(view);
    }

    private void onRequestMic(View view) {
        // The card only passes the tap on. With no listener, the mic button does nothing.
        Log.d(logTag, "requestMic: ");
        if (micClickListener != null) {
            micClickListener.onClick(this, view);
        }
    }

    @OnClick(R2.id.manager)
    public void clickManager(View view) {
        showManageMenu();
    }

    @OnClick(R2.id.img_close)
    public void clickImgClose(View view) {
        dismiss();
    }

    @OnClick(R2.id.report)
    public void clickReport(View view) {
        FragmentActivity activity = getActivity();
        // Does nothing once the fragment is detached. Otherwise it passes the member's userID to
        // openConfigPageAlt, the same call as menu action 103, and closes the card.
        if (!isAdded() || activity == null) {
            return;
        }
        ActivityJumpUtil.openConfigPageAlt(activity, roomUser.userID);
        dismissAllowingStateLoss();
    }


    @OnClick(R2.id.lyt_gifts)
    public void clickGifts(View view) {
        // The gift counter opens the gift deep link from the profile title items. Before those
        // items arrive, the link passed on is an empty string.
        UrlRouter.INSTANCE.openUrl(getContext(), getGiftDeepLink());
        dismiss();
    }

    @OnClick(R2.id.btn_send_message)
    public void clickChat(View view) {
        // Opens a private chat with this member and closes the card. If the launch throws, the
        // error is printed and the card stays open.
        try {
            ChatServiceFacade.launchPrivateChatByUserModel(view.getContext(), roomUser, "message");
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAtClicked(View view) {
        // If checkLoginWithDefault returns true, nothing else happens. Otherwise the card closes
        // and a MentionDismissEvent is posted at once. The MentionEvent follows 100 ms later on
        // the main thread, so the dismiss event is always posted before the mention. The listener,
        // if any, is called after both are set up.
        if (KtvRoomHelper.INSTANCE.checkLoginWithDefault(view.getContext())) {
            return;
        }
        dismiss();

        RxBus.getInstance().post(new MentionDismissEvent());

        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> postAtEvent(), 100, TimeUnit.MILLISECONDS);

        if (micClickListener != null) {
            micClickListener.onClick(this, view);
        }
    }

    private void postAtEvent() {
        // A userID that does not parse makes Long.valueOf throw NumberFormatException. It is
        // caught and printed, so no MentionEvent is posted.
        try {
            RxBus.getInstance().post(new MentionEvent(Long.valueOf(roomUser.userID), roomUser.stageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R2.id.btn_user_profile)
    public void toUserProfile(View view) {
        // Stops if the fragment is detached or its activity is destroyed. Otherwise it opens the
        // member's page with a log record of page name and source, then closes the card.
        if (!isAdded() || ActivityHelper.isActivityDestroyed(getActivity())) {
            return;
        }
        LogRecordBean pageParams = new LogRecordBean(pageName, fromSource, 0);
        ActivityJumpUtil.startStarKtvRoom(view.getContext(), roomUser.userID, pageParams);
        dismissAllowingStateLoss();
    }

    @OnClick(R2.id.lyt_following)
    public void clickFollowing(View view) {
        // Opens the following list for the member through openFormattedPageAlt, under the same
        // detach and destroyed-activity guard, then closes the card.
        if (!isAdded() || ActivityHelper.isActivityDestroyed(getActivity())) {
            return;
        }
        ActivityJumpUtil.openFormattedPageAlt(view.getContext(), roomUser.userID);
        dismissAllowingStateLoss();
    }

    @OnClick(R2.id.lyt_followers)
    public void clickFollowers(View view) {
        // Opens the followers list through openFormattedPage, under the same guard as the
        // following list.
        if (!isAdded() || ActivityHelper.isActivityDestroyed(getActivity())) {
            return;
        }
        ActivityJumpUtil.openFormattedPage(view.getContext(), roomUser.userID);
        dismissAllowingStateLoss();
    }

    /**
     * 关注/取关
     */
    private void toggleFollow() {
        // The log params hold the room id, the room extras, the viewer id, the target id and the
        // source. Each callback adds the result key. A followed member needs a confirm dialog
        // before being unfollowed; any other member is followed at once.
        Map<String, Object> params = buildLogParams();
        params.put("user_id", UserManager.INSTANCE.getUserId());
        params.put("target_id", roomUser == null ? "" : roomUser.userID);
        params.put("from", fromSource);

        if (roomUser.isFollowed) {
            FragmentActivity activity = getActivity();
            androidx.appcompat.app.AlertDialog dialog = DialogUtils.createDialog(activity,
                    "",
                    ResourceUtils.getString(R.string.party_un_follow_confirm, roomUser.stageName),
                    getString(R.string.Cancel), (dialog1, which) -> cancelDialog(dialog1, which),
                    getString(R.string.unFollow), (dialog1, which) -> unfollowUser(params, dialog1, which));
            // The confirm is shown only while the activity is alive. With a dead activity the tap
            // does nothing.
            if (dialog != null && ActivityHelper.isActivityAlive(activity)) {
                dialog.show();
            }
        } else {
            followButton.follow(roomUser.userID, new BaseFollowButton.FollowCallback() {
                @Override
                public void onSuccess(int followType) {
                    // On success, roomUser and the gateway's cached follow status are both
                    // updated, so checkFollowStatus on a later card finds the cached value. Both
                    // outcomes are logged with sendEvent.
                    roomUser.isFollowed = true;
                    roomUser.followStatus = followType;
                    SmGatewayManager.getInstance().updateFollowStatus(Long.valueOf(roomUser.userID), roomUser.isFollowed, followType);
                    params.put("result", "success");
                    LogSender.INSTANCE.sendEvent(pageName, null, params);
                }

                @Override
                public void onFailed(String errorMessage) {
                    params.put("result", "failed");
                    LogSender.INSTANCE.sendEvent(pageName, null, params);
                }
            });
        }
    }


    /**
     * The Cancel action of the unfollow confirm: it only closes that dialog.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void unfollowUser(Map<String, Object> params, DialogInterface dialog, int which) {
        // Runs from the unfollow button of the confirm. On success the member is marked as not
        // followed and the gateway cache is updated. Both outcomes are logged with
        // sendEventImmediately, with result success or failed.
        followButton.unfollow(roomUser.userID, new BaseFollowButton.FollowCallback() {
            @Override
            public void onSuccess(int followType) {
                roomUser.isFollowed = false;
                roomUser.followStatus = followType;
                SmGatewayManager.getInstance().updateFollowStatus(Long.valueOf(roomUser.userID),
                        roomUser.isFollowed, followType);
                params.put("result", "success");
                LogSender.INSTANCE.sendEventImmediately(pageName, null, params);
            }

            @Override
            public void onFailed(String errorMessage) {
                params.put("result", "failed");
                LogSender.INSTANCE.sendEventImmediately(pageName, null, params);
            }
        });
        // The confirm dialog is cancelled right after the request starts, without waiting for the
        // reply.
        dialog.cancel();
    }

    private void showManageMenu() {
        // Builds the menu items that match the viewer's rights and shows them in a list dialog.
        // Each DialogItem carries an action code that the click listener below reads back: 100 for
        // the admin toggle, 102 for kick and 103 for report.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        List<DialogItem> items = new ArrayList<>();
        if (callback.isOwner() && !TextUtils.equals(UserManager.INSTANCE.getUserId(), roomUser.userID)) {
            callback.getHostStatus();
        }

        if ((callback.isOwner() || callback.isAdmin()) && !TextUtils.equals(UserManager.INSTANCE.getUserId(), roomUser.userID)) {
            // Owner or admin viewers on someone else's card get the admin toggle, unless the
            // target is the owner, or is a co-owner while the viewer is an admin. For example, an
            // owner whose isAdmin is false gets it on a co-owner's card, but an admin viewing that
            // co-owner does not. The label follows the target's current admin flag.
            if (!roomUser.isOwner && (!roomUser.isCoOwner || !callback.isAdmin())) {
                if (roomUser.isAdmin()) {
                    items.add(new DialogItem(getString(R.string.party_remove_admin), 0, 100));
                } else {
                    items.add(new DialogItem(getString(R.string.party_set_as_admin), 0, 100));
                }
            }
        }

        if (!callback.isHost() && !callback.isOwner()) {
            callback.isAdmin();
        }


        if (!isKickForbidden()) {
            items.add(new DialogItem(getString(R.string.ktvlib_multi_operate_kick_out), 0, 102));
        }

        // Every card but the viewer's own offers the report item.
        if (!UserManager.INSTANCE.isMe(roomUser.userID)) {
            items.add(new DialogItem(getString(R.string.ktvlib_multi_operate_report), 0, 103));
        }

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item's action code picks the request. The toggles read the member's
                // current flag, so an admin is removed and a non-admin is promoted. Codes 101 and
                // 104 toggle contract singer and co-owner in the same way. The menu closes after
                // any tap.
                int actionId = items.get(position).action;
                switch (actionId) {
                    case 100:
                        if (roomUser.isAdmin()) {
                            updateAdmin(false);
                        } else {
                            updateAdmin(true);
                        }
                        break;

                    case 101:
                        if (roomUser.isBroad) {
                            updateContractSinger(false);
                        } else {
                            updateContractSinger(true);
                        }
                        break;

                    case 102:
                        confirmRemoveFromRoom();
                        break;

                    case 103:
                        FragmentActivity activity = getActivity();
                        if (isAdded() && activity != null) {
                            ActivityJumpUtil.openConfigPageAlt(activity, roomUser.userID);
                        }
                        break;

                    case 104:
                        if (roomUser.isCoOwner) {
                            updateCoOwner(false);
                        } else {
                            updateCoOwner(true);
                        }
                        break;


                }
                dismissManageMenu();
            }
        };
        // Kept in manageMenuDialog so that dismissManageMenu can close it. It is shown only while
        // the activity is alive.
        manageMenuDialog = DialogUtils.createDialog(activity, new STBaseDialogView.Builder(activity).setCancelable(false).setAdapter(new DialogItemAdapter(items, activity)).setOnItemClickListener(listener).build(), true);
        if (ActivityHelper.isActivityAlive(activity) && manageMenuDialog != null) {
            manageMenuDialog.show();
        }
    }


    private void dismissManageMenu() {
        // Clearing the field after the dismiss makes repeated calls do nothing.
        if (manageMenuDialog != null) {
            manageMenuDialog.dismiss();
            manageMenuDialog = null;
        }
    }

    private void notifyRoleChanged() {
        // Posts the changed member on RxBus for any subscriber, then redraws this card's role tags
        // from the new flags.
        RxBus.getInstance().post(new MemberRoleChangedEvent(roomUser));
        refreshTailLights();
    }

    /**
     * promote true adds the user as co-owner and false removes them. The result is handled by
     * RoleUpdateCallback with action type 2.
     */
    private void updateCoOwner(boolean promote) {
        CoOwnerUpdateBean updateBean = new CoOwnerUpdateBean();
        if (promote) {
            updateBean.addUserID(roomUser.userID);
        } else {
            updateBean.deleteUserID(roomUser.userID);
        }

        // When the viewer changes their own role, an OwnerRoleChangedEvent is posted before the
        // request is sent, whatever its result.
        if (TextUtils.equals(UserManager.INSTANCE.getUserId(), roomUser.userID)) {
            RxBus.getInstance().post(new OwnerRoleChangedEvent(roomUser));
        }

        RoleUpdateCallback roleUpdateCallback = new RoleUpdateCallback(2, promote);
        // The room id comes from the callback, not from RoomManager. The reply goes to
        // RoleUpdateCallback, which sets the flags and shows the tip.
        KtvHttpClient.instance.getApi().updateCoOwner(callback.getRoomId(), updateBean)
                .compose(RxCache.passThroughTransformer())
                .subscribe(roleUpdateCallback);
    }

    /**
     * promote true adds the user as admin and false removes them. The result is handled by
     * RoleUpdateCallback with action type 0.
     */
    private void updateAdmin(boolean promote) {
        AdminUpdateBean updateBean = new AdminUpdateBean();
        if (promote) {
            updateBean.addUserID(roomUser.userID);
        } else {
            updateBean.deleteUserID(roomUser.userID);
        }

        // As with co-owner, a change to the viewer's own admin role posts OwnerRoleChangedEvent
        // before the request.
        if (TextUtils.equals(UserManager.INSTANCE.getUserId(), roomUser.userID)) {
            RxBus.getInstance().post(new OwnerRoleChangedEvent(roomUser));
        }

        RoleUpdateCallback roleUpdateCallback = new RoleUpdateCallback(0, promote);
        KtvHttpClient.instance.getApi().updateAdmin(callback.getRoomId(), updateBean)
                .compose(RxCache.passThroughTransformer())
                .subscribe(roleUpdateCallback);
    }

    /**
     * promote true adds the user as contract singer and false removes them. The result is handled by
     * RoleUpdateCallback with action type 1.
     */
    private void updateContractSinger(boolean promote) {
        ContractSingerUpdateBean updateBean = new ContractSingerUpdateBean();
        if (promote) {
            updateBean.addUserID(roomUser.userID);
        } else {
            updateBean.deleteUserID(roomUser.userID);
        }

        if (TextUtils.equals(UserManager.INSTANCE.getUserId(), roomUser.userID)) {
            RxBus.getInstance().post(new OwnerRoleChangedEvent(roomUser));
        }

        RoleUpdateCallback roleUpdateCallback = new RoleUpdateCallback(1, promote);
        // The reply goes to RoleUpdateCallback with type 1, which falls into its singer branch and
        // toggles isBroad.
        KtvHttpClient.instance.getApi().updateContractSinger(callback.getRoomId(), updateBean)
                .compose(RxCache.passThroughTransformer())
                .subscribe(roleUpdateCallback);
    }

    private void confirmRemoveFromRoom() {
        // Without room state nothing happens. isUserInRoom decides the dialog: false gives a
        // confirm whose OK calls callback.kickUser with the userID and closes both the dialog and
        // the card, while true shows only an information dialog and kicks no one.
        if (roomManager == null) {
            return;
        }
        boolean isGuardian = roomManager.isUserInRoom(roomUser);
        final FragmentActivity activity = getActivity();
        if (!isAdded() || activity == null) {
            return;
        }
        if (!isGuardian) {
            androidx.appcompat.app.AlertDialog dialog = DialogUtils.createDialog(
                    activity,
                    "",
                    ResourceUtils.getString(R.string.party_remove_from_room_confirm, roomUser.stageName),
                    getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.kickUser(roomUser.userID);
                            dialog.cancel();
                            dismissAllowingStateLoss();
                        }
                    },
                    getString(R.string.Cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }
            );
            if (dialog != null && ActivityHelper.isActivityAlive(activity)) {
                dialog.show();
            }
        } else {
            androidx.appcompat.app.AlertDialog dialog = DialogUtils.createDialog(activity, null, ResourceUtils.getString(R.string.party_remove_guardian_from_room_tips), ResourceUtils.getString(R.string.txt_confirm), (dialog1, which) -> {
                dialog1.dismiss();
            });
            if (dialog != null && ActivityHelper.isActivityAlive(activity)) {
                dialog.show();
            }

        }
    }

    /**
     * Handles one role request. actionType 0 is admin and 2 is co-owner; any other value, 1 as
     * passed by updateContractSinger, takes the singer branch. promote tells whether the user is
     * being added to or removed from the role.
     */
    private class RoleUpdateCallback extends ApiSubscriber<Response<Void>> {
        private boolean succeeded;
        /**
         * actionType and promote are fixed when the object is built, and together they pick the
         * branch and the tip in onFinish.
         */
        private int actionType;
        private boolean promote;

        RoleUpdateCallback(int type, boolean promote) {
            this.actionType = type;
            this.promote = promote;
        }

        @Override
        public void onData(Response<Void> voidL) {
            handleResponse(voidL);
        }

        public void handleResponse(Response<Void> voidL) {
            Logger2.debug(logTag, "onSuccess...");
            // Only a 2xx status counts as success, so succeeded is false for any other status or
            // when onData never runs.
            succeeded = voidL.isSuccessful();
        }

        @Override
        public void onFinish() {
            // Both promote and removal branches look at succeeded. Only a successful request
            // changes the local flag, refreshes the role tags and shows the success tip.
            int resId;

            //处理角色更新
            if (actionType == 0) {
                // For example, updateAdmin(true) with a 2xx reply shows the admin success tip,
                // sets the admin flag and clears co-owner. The same call with a non-2xx reply
                // shows the promote-failed message and leaves the flags unchanged.
                if (promote) {
                    if (succeeded) {
                        resId = R.string.party_promote_admin_success_tip;
                        roomUser.setAdmin(true);
                        roomUser.isCoOwner = false;
                        notifyRoleChanged();
                    } else {
                        resId = R.string.party_promote_admin_failed_msg;

                    }
                } else if (succeeded) {
                    resId = R.string.party_remove_admin_success_tip;
                    roomUser.setAdmin(false);
                    notifyRoleChanged();
                } else {
                    resId = R.string.Network_error_please_try_again_later;
                }
            } else if (2 == actionType) {
                // Promoting to co-owner clears the admin flag, just as the admin promotion clears
                // co-owner, so after either success the member holds only one of the two roles.
                if (promote) {
                    if (succeeded) {
                        resId = R.string.party_promote_admin_success_tip;
                        roomUser.isCoOwner = true;
                        roomUser.setAdmin(false);
                        notifyRoleChanged();
                    } else {
                        resId = R.string.party_promote_co_owner_failed_msg;
                    }
                } else if (succeeded) {
                    resId = R.string.party_remove_co_owner_success_tip;
                    roomUser.isCoOwner = false;
                    notifyRoleChanged();
                } else {
                    resId = R.string.Network_error_please_try_again_later;
                }
            } else {
                // Contract singer changes only toggle isBroad. That flag also feeds
                // isKickForbidden and the role tags.
                if (promote) {
                    if (succeeded) {
                        resId = R.string.party_promote_singer_success_tip;
                        roomUser.isBroad = true;
                        notifyRoleChanged();
                    } else {
                        resId = R.string.party_promote_singer_failed_msg;
                    }
                } else if (succeeded) {
                    resId = R.string.party_remove_singer_success_tip;
                    roomUser.isBroad = false;
                    notifyRoleChanged();
                } else {
                    resId = R.string.Network_error_please_try_again_later;
                }
            }

            // Exactly one toast is shown per request, from whichever branch ran.
            ToastUtilsKt.showToastResId(resId);
        }

        @Override
        public void showError(int met, String em) {
            // Only logs the error code. The flags and the tip are handled in onFinish.
            Logger2.debug(logTag, "onApiError... : " + met);
        }

        @Override
        public void onNetworkError() {
            Logger2.debug(logTag, "onNetError...");
        }
    }


    private void checkFollowStatus() {
        // The gateway's cached user info is tried first. A cached entry with a non-zero
        // followStatus is used as is: its status is copied, isFollowed becomes followState == 1,
        // and no request is made. A zero status, no entry, or an exception while reading, such as
        // a non-numeric userID, falls through to the server check.
        boolean isGet = true;
        // 先读取本地
        try {
            UserInfo user = SmGatewayManager.getInstance().getUserInfo(Long.valueOf(roomUser.userID), roomUser.stageName);
            if ((user != null) && (user.followStatus == 0)) {
                isGet = true;
            } else {
                if (user != null) {
                    isGet = false;
                    roomUser.followStatus = user.followStatus;
                    roomUser.isFollowed = user.followState == 1;
                }
            }
        } catch (Exception e) {
            Logger2.error(e.getLocalizedMessage());
        }

        if (!isGet) {
            return;
        }

        ApiSubscriber<FollowRelationBean> subscriber = new ApiSubscriber<FollowRelationBean>() {
            @Override
            public void onData(FollowRelationBean followRelationBean) {
                // The reply updates both the member and the gateway cache, so the next card for
                // this user can skip the request.
                roomUser.isFollowed = followRelationBean.isFollowed();
                roomUser.followStatus = followRelationBean.followStatus;
                SmGatewayManager.getInstance().updateFollowStatus(Long.valueOf(roomUser.userID), roomUser.isFollowed, followRelationBean.followStatus);
            }

            @Override
            public void onFinish() {
                // Redraws the button from roomUser's follow status, which onData may have just
                // updated.
                followButton.setFollow(roomUser.followStatus);
            }

            @Override
            public void showError(int errorCode, String errorMessage) {
                Logger2.debug(logTag, "onApiError...");
            }

            @Override
            public void onNetworkError() {
                Logger2.debug(logTag, "onNetError...");
            }
        };
        KtvHttpClient.instance.getApi().checkFollow(roomUser.userID).compose(RxCache.passThroughTransformer()).subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }

    private void refreshTailLights() {
        // General tail lights come first and the role tags are added after them; the combined list
        // replaces what the view showed. This runs on first draw, after the room and profile
        // replies, and after every role change.
        List<TailLightItem> tailLightActions = TailLightManager.buildTailLights(roomUser);
        List<? extends TailLightItem> roles = MemberRoleTags.buildRoleTags(roomUser.isOwner, roomUser.isCoOwner, roomUser.isAdmin(), roomUser.isBroad);
        tailLightActions.addAll(roles);
        tailLightView.setTailLights(tailLightActions);
    }

    private Map<String, Object> buildLogParams() {
        Map<String, Object> params = new HashMap<>();
        // room_id is an empty string when there is no callback. The room log extras, when all
        // present, are merged in through fillMap.
        params.put("room_id", callback == null ? "" : callback.getRoomId());
        if ((roomManager != null) && (roomManager.getLogExtras() != null) && (roomManager.getLogExtras().extraParams != null)) {
            roomManager.getLogExtras().extraParams.fillMap(params);
        }
        return params;
    }

    private int getGiftCount() {
        return findTitleCount(titleItems, "gift");
    }

    private int getFolloweeCount() {
        return findTitleCount(titleItems, "followee");
    }

    private int getFollowerCount() {
        return findTitleCount(titleItems, "follower");
    }

    /**
     * Returns allNum, cast to int, of the first item whose key matches, or 0 when the items are
     * absent or none match. For example, items with follower 1200 and gift 35 give 35 for the key
     * gift.
     */
    private int findTitleCount(List<ProfileTitleItemBean> titleItems, String key) {
        if (this.titleItems != null && !this.titleItems.isEmpty()) {
            for (ProfileTitleItemBean titleItem : this.titleItems) {
                if (key.equals(titleItem.key)) {
                    return (int) titleItem.allNum;
                }
            }
        }
        return 0;
    }

    private String getGiftDeepLink() {
        // Returns the deep link of the first gift item, or an empty string when there are no items
        // or no gift item.
        if (titleItems != null && !titleItems.isEmpty()) {
            for (ProfileTitleItemBean titleItem : titleItems) {
                if ("gift".equals(titleItem.key)) {
                    return titleItem.deepLinkUrl;
                }
            }
        }
        return "";
    }

    /**
     * Answers from the room screen about the viewer and the room. The card reads them to choose
     * buttons, menu items and request targets.
     */
    public interface UserCardCallback {

        /**
         * Together with isHost and isAdmin, this decides whether the viewer may manage. isOwner
         * alone also lifts the SEAT_ON_SEAT_LOW limit on the mic button.
         */
        boolean isOwner();

        long getHostStatus();

        /**
         * True hides the @ button and forbids kicking.
         */
        boolean isRestricted();

        /**
         * Called with the member's userID after a kick is confirmed, and the card closes right
         * after.
         */
        void kickUser(String userID);

        boolean isHost();

        /**
         * 房间ID
         */
        long getRoomId();

        /**
         * 联麦房的管理权限，1 表示有加麦权限
         */
        int getMultiChatPermission();

        boolean isAdmin();
    }

    /**
     * Receives taps from the mic button and the @ button, together with this fragment, so it can
     * read seatState.
     */
    public interface UserCardClickListener {

        /**
         * 点击事件
         *
         * @param dialogFragment 用户模态
         * @param v              点击的View
         */
        void onClick(UserInfoAdvanceFragment dialogFragment, View v);
    }

    /**
     * How the member is seated, for the multi-voice seat controls.
     */
    public enum SeatState {
        /**
         * Default when the member was found on no seat. It shows the invite icon.
         */
        SEAT_NO_ON_SEAT,
        /**
         * Seated, and canOperateOn rejected the viewer on that seat user. It shows the kick icon.
         */
        SEAT_ON_SEAT,
        /**
         * Seated, and canOperateOn accepted the viewer. Of the managing roles, only an owner
         * viewer then sees the mic button.
         */
        SEAT_ON_SEAT_LOW
    }

}
