/*
 * Renders a user's profile header: a background that is either a static image or a rotating photo
 * album, the avatar with its pendant, an optional guardian-angel picture, the name row with level
 * and noble styling, verification labels, and a horizontal medal strip. The host pushes data in
 * through bindUser, setMedals and setGiftInfo, and it receives taps through setClickListener and
 * setProfileCallback. RxBus events for avatar text, album arrivals, avatar decoration, VIP
 * recharge and level updates change the same views and the shared userModel. Lifecycle callbacks
 * and visibility changes start, pause, resume and release the AlbumController created in
 * onViewCreated.
 */
package com.lorrenia.quasato.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lorrenia.common.view.VerifiedTextView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.fragment.BaseFragment2;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.activity.MainActivity;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.general.album.AlbumLoader;
import com.lorrenia.quasato.general.album.mv.AlbumController;
import com.lorrenia.quasato.general.album.mv.AlbumView;
import com.lorrenia.quasato.general.bean.MedalDataEntity;
import com.lorrenia.quasato.general.bean.UserAlbum;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.event.UserAlbumHolder;
import com.lorrenia.quasato.liveinterfacelib.LiveInterface;
import com.lorrenia.quasato.profile.badge.ProfileText;
import com.lorrenia.quasato.profile.bean.GiftInfoBean;
import com.lorrenia.quasato.profile.contract.MedalContract;
import com.lorrenia.quasato.profile.medaledit.activity.ProfileMedalActivity;
import com.lorrenia.quasato.profile.medaledit.adapter.MedalShowListAdapter;
import com.lorrenia.quasato.profile.medaledit.adapter.MedalShowListComponent;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.level.reward.AvatarDecorationActivationEvent;
import com.lorrenia.quasato.user.model.BaseUserModel;
import com.lorrenia.quasato.user.model.RechargeVIPSuccessEvent;
import com.lorrenia.quasato.user.model.UserLevelUpdateEvent;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.user.model.UserVerifiedTitle;
import com.lorrenia.quasato.user.model.VerifiedInfoModel;
import com.lorrenia.quasato.user.view.ProfileUserNameView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Header views are bound in onViewCreated, so any method that touches them, including bindUser and
 * setMedals, must run after the view exists.
 */
public class OverviewFragment extends BaseFragment2 implements View.OnClickListener {
    /***************************View******************************/
    @BindView(R.id.lyt_overview)
    protected View mLytOverview;
    @BindView(R.id.iv_background)
    protected ImageView mIvBackground;
    @BindView(R.id.abm_album)
    protected AlbumView mAbmAlbum;
    @BindView(R.id.img_avatar)
    protected BadgeAvatarView mImgAvatar;
    @BindView(R.id.guardian_angel_image_view)
    protected CircleImageView mGuardianAngelImageView;
    @BindView(R.id.guardian_angel_layout)
    protected FrameLayout mGuardianAngelLayout;
    @BindView(R.id.profile_user_name_view)
    protected ProfileUserNameView mTvUserName;
    @BindView(R.id.medal_recyclerview)
    protected RecyclerView mMedalRecyclerView;
    @BindView(R.id.tv_user_name_id)
    protected TextView mNuserNameId;
    @BindView(R.id.img_signature)
    protected ImageView mimgSignature;
    @BindView(R.id.tv_verified_info)
    protected VerifiedTextView tvVerifiedInfo;
    @BindView(R.id.ll_vinfo)
    LinearLayout mLLVinfo;

    /***************************Data******************************/
    protected AppSettings commonManager;
    private GiftInfoBean giftInfo;
    /**
     * Number of medal slots the strip is built from; setupMedalList sizes its working array to
     * this count, so a server list longer than five does not fit the array.
     */
    private int medalCount = 5;

    /**
     * Receives every click on the overview, background, album, guardian-angel and avatar views;
     * onClick does nothing while it is unset.
     */
    protected View.OnClickListener clickListener;
    /**
     * Told when a medal is removed and whether the strip became empty; onMedalClick calls it
     * without a null check in the own-profile medal editing case, so it must be set there.
     */
    protected MedalContract.MedalCallback profileCallback;
    /**
     * 个人页相册控制
     */
    private AlbumController albumController;
    /**
     * Profile being shown; it stays null until bindUser, and refreshUserInfo then renders the
     * empty state.
     */
    protected UserModel userModel;
    /**
     * Set while an album request is in flight so repeated bindUser calls do not start duplicate
     * loads; onAlbumLoaded clears it whatever the result.
     */
    private boolean albumRequested;
    private List<MedalDataEntity> medals;
    public MedalShowListAdapter medalAdapter;
    /**
     * Passed unchanged to the name view on each VIP recharge event; nothing in this class assigns
     * it after its initial value of 1.
     */
    private int vipLevel = 1;
    /**
     * Name-tail weights parsed once from preferences; Gson turns JSON numbers in a raw map into
     * Double, which matches the declared value type.
     */
    private Map<String, Double> userNameStyles;

    public static OverviewFragment newInstance() {
        return new OverviewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens before bindEvents so the injected fields exist before any event
        // handler can run.
        QuasaToApplication.getAppComponent().injectOverviewFragment(this);
        // Subscriptions are made in onCreate, before the view exists, so the handlers check
        // isAdded or null views before drawing.
        bindEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        //个人页面背景专辑
        albumController = new AlbumController((BaseActivity) getActivity(), mAbmAlbum, true);
        albumController.setGradientEnabled(false).setPlaceholder(R.drawable.drawable_me_header_nogradient_bg);
        //点击事件
        mLytOverview.setOnClickListener(this);
        mIvBackground.setOnClickListener(this);
        mAbmAlbum.setOnClickListener(this);
        mGuardianAngelLayout.setOnClickListener(this);
        mImgAvatar.setOnClickListener(this);
        // The verification icon opens the dialog directly instead of going through clickListener.
        mimgSignature.setOnClickListener(this::onVerifiedSignatureClick);
        //vip充值消息
        addDisposable(UserManager.INSTANCE.observeVipRecharge().subscribe(this::onVipRecharged));
        //用户等级更新消息
        addDisposable(RxBus.getInstance().toObservable(UserLevelUpdateEvent.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe(this::onUserLevelUpdated));

        // Renders whatever userModel holds now, which is the empty state on a first creation.
        refreshUserInfo();
    }

    private void onVerifiedSignatureClick(View v) {
        showVerifiedDialog(userModel);
    }

    private void onVipRecharged(RechargeVIPSuccessEvent event) throws Exception {

        mTvUserName.setVipLevel(vipLevel);
    }

    /**
     * Acts only when the event's user id equals the shown user's id, so level changes for other
     * users are ignored; the new level is also stored in userModel, so the next refresh keeps it.
     */
    private void onUserLevelUpdated(UserLevelUpdateEvent event) throws Exception {
        if (userModel != null && event != null) {
            if (userModel.userID != null && userModel.userID.equals(event.getUserId())) {
                userModel.userLevel = event.getLevel();
                mTvUserName.setLevel(userModel.userLevel);
            }
        }
    }

    /**
     * Hiding the fragment, for example behind another fragment in the same container, pauses the
     * album the same way onPause does.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden)
            pauseAlbum();
        else
            resumeAlbum();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAlbum();
    }

    /**
     * The album is paused before super.onPause so it stops while the fragment is still in its
     * resumed state.
     */
    @Override
    public void onPause() {
        pauseAlbum();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Release happens once and the field is nulled, so the null checks in resume, pause and
        // visibility callbacks skip the controller after destruction.
        if (albumController != null) {
            albumController.release();
            albumController = null;
        }
        super.onDestroy();
    }

    public void resumeAlbum() {
        if (albumController != null)
            albumController.resume();
    }

    public void pauseAlbum() {
        if (albumController != null)
            albumController.pause();
    }

    /**
     * Pager visibility starts the album only when it is not already running and stops it fully
     * when hidden, unlike onHiddenChanged, which only pauses and resumes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (albumController != null) {
            if (isVisibleToUser) {
                if (!albumController.isStarted())
                    albumController.start();
            } else {
                albumController.stop();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setProfileCallback(MedalContract.MedalCallback profileCallback) {
        this.profileCallback = profileCallback;
    }

    /**
     * An empty backgroundImage selects the album mode: the cover is coverImage, or the avatar when
     * coverImage is empty, and the album is then requested. A set backgroundImage shows it as a
     * static image and hides the album. A null model skips both branches and clears the header
     * through refreshUserInfo.
     */
    public void bindUser(UserModel userModel) {
        this.userModel = userModel;

        if (userModel != null) {
            if (TextUtils.isEmpty(userModel.backgroundImage)) {
                mAbmAlbum.setVisibility(View.VISIBLE);
                mIvBackground.setVisibility(View.GONE);
                String url = TextUtils.isEmpty(userModel.coverImage) ? userModel.avatar : userModel.coverImage;
                if (albumController != null) {
                    albumController.setCover(url, R.drawable.drawable_me_header_bg, true);
                }
                loadAlbum();
            } else {
                mAbmAlbum.setVisibility(View.GONE);
                mIvBackground.setVisibility(View.VISIBLE);
                ImageLoader2.with(this)
                        .load(userModel.backgroundImage)
                        .into(mIvBackground);
            }
            mTvUserName.setSid(this.userModel.userID, this.userModel.superSid);
        }
        refreshUserInfo();
    }

    /**
     * The black background appears only when the album controller exists, which means after
     * onViewCreated and before onDestroy.
     */
    public void showDefaultBackground() {

        if (albumController != null){
            mAbmAlbum.setVisibility(View.GONE);
            mIvBackground.setVisibility(View.VISIBLE);
            mIvBackground.setBackgroundColor(ResourceUtils.getColor(R.color.black));
        }
    }

    /**
     * The list is stored and the strip is rebuilt at once, so userModel should already be bound
     * because setupMedalList reads its userID.
     */
    public void setMedals(List<MedalDataEntity> list) {
        medals = list;
        setupMedalList();
    }

    /**
     * A null argument is ignored, so the previous gift info stays.
     */
    public void setGiftInfo(GiftInfoBean giftInfo) {
        if (giftInfo != null) {
            this.giftInfo = giftInfo;
        }
    }


    /**
     * Does nothing until the fragment is attached, which is why bindUser before attachment only
     * stores the model. With a null model every user-specific view is hidden and the avatar is
     * cleared; otherwise each part of the header is redrawn from userModel.
     */
    private void refreshUserInfo() {
        if (isAdded()) {
            if (userNameStyles == null && !TextUtils.isEmpty(AppPreferences.instance.getTailLightWeight())) {
                userNameStyles = new Gson().fromJson(AppPreferences.instance.getTailLightWeight(), HashMap.class);
            }
            if (userModel == null) {
                mImgAvatar.showAvatar("", Integer.valueOf(-1), "", Integer.valueOf(0));
                mGuardianAngelLayout.setVisibility(View.GONE);
                mIvBackground.setBackground(null);
                mMedalRecyclerView.setVisibility(View.GONE);
                mTvUserName.setVisibility(View.GONE);
                mLLVinfo.setVisibility(View.GONE);
            } else {
                mMedalRecyclerView.setVisibility(View.VISIBLE);
                mTvUserName.setVisibility(View.VISIBLE);

                // The guardian-angel picture is shown only when angelsInfo carries a userId, and
                // it is hidden otherwise so a stale picture does not remain.
                if (userModel.angelsInfo != null && userModel.angelsInfo.userId != null) {
                    mGuardianAngelLayout.setVisibility(View.VISIBLE);
                    ImageLoader2.with(this)
                            .load(userModel.angelsInfo.profileImage)
                            .centerCrop()
                            .dontAnimate()
                            .placeholder(R.drawable.singer_place_holder)
                            .into(mGuardianAngelImageView);
                } else {
                    mGuardianAngelLayout.setVisibility(View.GONE);
                }
                mImgAvatar.showAvatarWithWebp(userModel.avatar, Integer.valueOf(-1), BaseUserModel.CREATOR.getPendantUrl(userModel), Integer.valueOf(BaseUserModel.CREATOR.getPendantType(userModel)),
                        BaseUserModel.CREATOR.getPendantWebpUrl(userModel, true));


                // -2 is WRAP_CONTENT. Without a pendant the bare avatar is moved to the start edge
                // with 6dp left and 25dp bottom margins; with a pendant it is centered inside the
                // decoration.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                if (StringUtils.isEmpty(BaseUserModel.CREATOR.getPendantUrl(this.userModel))) {
                    params.gravity = Gravity.START;
                    params.leftMargin = ResourceUtils.dpToPx(6);
                    params.bottomMargin = ResourceUtils.dpToPx(25);
                } else {
                    params.gravity = Gravity.CENTER;
                }
                mImgAvatar.getMUserAvatar().setLayoutParams(params);
                mTvUserName.setName(userModel.stageName);
                mTvUserName.updateLights(userModel.userLevel, userModel.getVipLevelValue(), userModel.anchorLevelModel != null ? userModel.anchorLevelModel.levelIconUrl : "", userModel.anchorLevelModel != null ? userModel.anchorLevelModel.isOpenAnchorLevel : false,
                        userModel.tailLightEntry, userNameStyles, userModel.family);
                // Noble styling needs both flags and a nobleUserModel, and that branch reads
                // userNameColorModel without a null check. A non-noble or hidden-noble user has
                // the badge cleared and the color animation stopped.
                if (userModel.isNoble && userModel.isNobleVisiable){
                    if (userModel.nobleUserModel != null){
                        mTvUserName.setNobleUserImg(userModel.nobleUserModel.nobleImage);
                        mTvUserName.setNameColors(userModel.userNameColorModel.baseColor,userModel.userNameColorModel.lightColor);
                        mTvUserName.setColorAnimationStart(true);
                        Logger2.debug(getLogTag(),"init setColorAnimationStart:true");
                    }
                }else {
                    mTvUserName.setNobleUserImg("");
                    mTvUserName.setColorAnimationStart(false);
                }


                // The anchor-level tap looks at the logged-in user, not the shown profile: an open
                // anchor level goes to start-live, otherwise it opens the broadcaster level page
                // for the current user id.
                mTvUserName.setOnAnchorLevelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserModel userModel = UserManager.INSTANCE.getCurrentUser();
                        if (userModel != null && userModel.anchorLevelModel != null && userModel.anchorLevelModel.isOpenAnchorLevel) {
                            LiveInterface.jump2StartLiveActivity(getActivity());
                        } else {
                            LiveInterface.jump2BroadcasterLevelActivity(getActivity(), UserManager.INSTANCE.getCurrentUserId());

                        }
                    }
                });

                // The anonymous class reads the fragment's userModel at tap time. Only a positive
                // sid is copied and logged, and returning false lets other long-click handling
                // still run.
                mTvUserName.setNameAndSidLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (userModel.sid > 0) {
                            ResourceUtils.copyToClipboard(ResourceUtils.getString(R.string.personal_sid_tab), String.valueOf(userModel.sid));
                            ToastUtilsKt.showToast(String.format(ResourceUtils.getString(R.string.sid_copied), ResourceUtils.getString(R.string.personal_sid_tab)));
                            logProfileView();
                        }
                        return false;
                    }
                });
                VerifiedInfoModel verifiedInfoModel = userModel.verifiedInfo;


                // -1 is MATCH_PARENT. Without a pendant the name row is pulled up 20dp to close
                // the gap left by the smaller avatar.
                LinearLayout.LayoutParams vipLayoutParams = new LinearLayout.LayoutParams(-1,
                        -2);
                //无挂件的状态下，重设位置
                if (StringUtils.isEmpty(BaseUserModel.CREATOR.getPendantUrl(this.userModel))) {
                    vipLayoutParams.setMargins(0, ResourceUtils.dpToPx(-20), 0, 0);
                } else {
                    vipLayoutParams.setMargins(0, 0, 0, 0);
                }
                mTvUserName.setLayoutParams(vipLayoutParams);
                // Verified types 1, 3, 4 and 5 each show the row with their own signature icon;
                // any other type, or a null type or model, hides the row.
                if (verifiedInfoModel != null && verifiedInfoModel.verifiedType != null) {
                    if (verifiedInfoModel.verifiedType == 1) {

                        mLLVinfo.setVisibility(View.VISIBLE);

                        mimgSignature.setImageResource(R.drawable.ic_verified_signature_blue);

                    } else if (verifiedInfoModel.verifiedType == 3) {

                        mLLVinfo.setVisibility(View.VISIBLE);

                        mimgSignature.setImageResource(R.drawable.ic_verified_signature_orange);


                    } else if (verifiedInfoModel.verifiedType == 4) {

                        mLLVinfo.setVisibility(View.VISIBLE);
                        mimgSignature.setImageResource(R.drawable.ic_verified_signature_person);
                    } else if (verifiedInfoModel.verifiedType == 5) {

                        mLLVinfo.setVisibility(View.VISIBLE);
                        mimgSignature.setImageResource(R.drawable.ic_verified_signature_live);
                    } else {
                        mLLVinfo.setVisibility(View.GONE);
                    }


                    // With no labels the method returns early, so tvVerifiedInfo keeps whatever
                    // text it had before.
                    if (verifiedInfoModel.userVerifiedLabels == null || verifiedInfoModel.userVerifiedLabels.isEmpty())
                        return;
                    StringBuilder verifiedTitles = new StringBuilder();

                    // Non-empty label texts are joined with " ; ", so the labels "A", "" and "B"
                    // give "A ; B". A null text would throw here.
                    for (int i = 0; i < verifiedInfoModel.userVerifiedLabels.size(); i++) {
                        UserVerifiedTitle title = verifiedInfoModel.userVerifiedLabels.get(i);
                        if (!title.text.isEmpty()) {
                            if (verifiedTitles.length() > 0)
                                verifiedTitles.append(" ; ");
                            verifiedTitles.append(title.text);
                        }
                    }
                    tvVerifiedInfo.setVerified(verifiedTitles.toString(), true, verifiedInfoModel.verifiedType);

                } else {
                    mLLVinfo.setVisibility(View.GONE);

                }


            }
        }
    }

    /**
     * self is 1 only when the logged-in user's sid equals the shown user's sid, so the copy on
     * one's own profile and on another's can be told apart.
     */
    private void logProfileView() {
        if (userModel == null)
            return;
        UserModel me = UserManager.INSTANCE.getCurrentUser();
        Map<String, Object> eventParams = new HashMap<>();
        if (me != null && me.sid == userModel.sid) {
            eventParams.put("self", 1);
        } else {
            eventParams.put("self", 0);
        }
        EventLogger.getInstance().logEvent("you", String.valueOf(userModel.sid), null, eventParams);
    }

    /**
     * Starts with five empty placeholder entities and copies the server medals over the first
     * slots in order. Inside MainActivity or ProfileActivity an empty list hides the strip;
     * elsewhere the strip stays visible. Any exception, including a list longer than medalCount,
     * is only logged, and the strip keeps its previous adapter.
     */
    private void setupMedalList() {
        try {
            //默认状态
            MedalDataEntity[] medalItems = new MedalDataEntity[medalCount];
            for (int i = 0; i < medalCount; i++) {
                medalItems[i] = new MedalDataEntity();
            }

            if (getActivity() instanceof MainActivity || getActivity() instanceof ProfileActivity) {
                if (CollectionUtils.isEmpty(medals)) {
                    mMedalRecyclerView.setVisibility(View.GONE);
                    return;
                }
            }

            mMedalRecyclerView.setVisibility(View.VISIBLE);

            //拿到后台返回的勋章数据
            if (!CollectionUtils.isEmpty(medals)) {
                for (int i = 0; i < medals.size(); i++) {
                    medalItems[i] = medals.get(i);
                }
            }
            List<MedalDataEntity> finalMedalList = new ArrayList<>();
            boolean isClipMedal = false;   //勋章是否允许拖动
            // Own profile inside the medal editor: all five slots are kept, empty ones included,
            // so the user can fill them. With medals [A, B, C] the list is A, B, C and two blanks,
            // and editing is on.
            if (getActivity() instanceof ProfileMedalActivity && UserManager.INSTANCE.isCurrentUser(userModel.userID)) {
                isClipMedal = true;
                for (int i = 0; i < medalCount; i++) {
                    if (CollectionUtils.isEmpty(medals))
                        medalItems[i] = new MedalDataEntity();
                }
                finalMedalList.clear();
                finalMedalList.addAll(Arrays.asList(medalItems));

            } else {
                // Every other case keeps only slots with an image URL, so the same [A, B, C] with
                // images gives three items and the blank slots are dropped.
                for (int i = 0; i < medalCount; i++) { //过滤掉没有图片的勋章
                    if (medalItems[i] != null && !StringUtils.isEmpty(medalItems[i].getImgUrl())) {
                        finalMedalList.add(medalItems[i]);
                    }
                }
            }

            // A new adapter and layout manager are made on every call, so repeated setMedals calls
            // replace the strip's state instead of merging into it.
            medalAdapter = new MedalShowListAdapter(userModel.userID);
            medalAdapter.setEditMode(isClipMedal);
            medalAdapter.b(finalMedalList);
            mMedalRecyclerView.setAdapter(medalAdapter);
            medalAdapter.setOnItemClickListener(this::onMedalClick);
            //初始化勋章容器样式
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mMedalRecyclerView.setLayoutManager(layoutManager);
        } catch (Exception ex) {
            Logger2.error(ex.getMessage());
        }
    }

    /**
     * In the medal editor on one's own profile, tapping an equipped medal unequips it, clears its
     * image and reports it, then redraws the item. Elsewhere outside the editor, any tap opens the
     * medal page for the shown user. Inside the editor for someone else's profile, nothing
     * happens.
     */
    private void onMedalClick(MedalShowListComponent.MedalViewHolder holder) {
        if (userModel == null)
            return;
        //个人进入否
        if (getActivity() instanceof ProfileMedalActivity && UserManager.INSTANCE.isCurrentUser(userModel.userID)) {
            // The item is read by adapter position from the adapter's current list, so the
            // position must still be valid when the tap is handled.
            MedalDataEntity entity = (MedalDataEntity) medalAdapter.getItems().get(holder.getAdapterPosition());
            if (!StringUtils.isEmpty(entity.getImgUrl())) {
                entity.setHasEquip(false);   //取消佩戴
                entity.setImgUrl("");
                profileCallback.onMedalLoaded(entity);
            }
            medalAdapter.updateItem(entity, true);

            //增加删除最后一个勋章时的界面逻辑
            if (holder.getItemBackground().getVisibility() == View.VISIBLE && holder.getMedalImageShowbg().getVisibility() == View.GONE && holder.getMedalAddImage().getVisibility() == View.GONE) {//查看是否为勋章全为空的时候
                profileCallback.onMedalStatusChanged(true);
            } else {
                profileCallback.onMedalStatusChanged(false);
            }
        } else if (!(getActivity() instanceof ProfileMedalActivity)) {
            UrlRouter.INSTANCE.openUrl(getActivity(), DeepLinks.getProfileMedalUrl(userModel.userID));
        }
    }

    /**
     * medalAdapter exists only after setupMedalList has run, so this must not be called before
     * setMedals.
     */
    public int[] getEquippedMedalIndices() {
        return medalAdapter.getEquippedIndices();
    }

    /**
     * Does nothing before the first setMedals, since the adapter does not exist yet.
     */
    public void clearMedals() {
        if (medalAdapter != null) {
            medalAdapter.b(Collections.emptyList());
        }
    }

    /**
     * Three bus streams are bound here; only the avatar-decoration stream goes through
     * RxCache.passThroughTransformer.
     */
    private void bindEvents() {
        addDisposable(RxBus.getInstance().toObservable(ProfileText.class)
                .subscribe(this::onProfileTextEvent));
        addDisposable(RxBus.getInstance().toObservable(UserAlbumHolder.class)
                .subscribe(this::onAlbumEvent));
        addDisposable(RxBus.getInstance().toObservable(AvatarDecorationActivationEvent.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe(this::onLevelRewardEvent));
    }

    /**
     * The event text is used as the avatar image URL, while the pendant still comes from
     * userModel, which can be null if no user is bound yet.
     */
    private void onProfileTextEvent(ProfileText text) throws Exception {
        if (isAdded()) {
            mImgAvatar.showAvatarWithWebp(text.text, Integer.valueOf(-1), BaseUserModel.CREATOR.getPendantUrl(userModel), Integer.valueOf(BaseUserModel.CREATOR.getPendantType(userModel)),
                    BaseUserModel.CREATOR.getPendantWebpUrl(userModel, true));
        }
    }

    /**
     * Album events feed the same showAlbum path as a finished load, so photos arriving by event
     * start or extend the album.
     */
    private void onAlbumEvent(UserAlbumHolder albumHolder) throws Exception {
        if (albumHolder != null) {
            showAlbum(albumHolder.getAlbum());
        }
    }

    /**
     * An active decoration redraws the avatar with its pendant; an inactive one redraws it with an
     * empty pendant URL but keeps the pendant type.
     */
    private void onLevelRewardEvent(AvatarDecorationActivationEvent event) throws Exception {
        if (!isAdded() || userModel == null || mImgAvatar == null)
            return;
        if (event.isActive()) {
            mImgAvatar.showAvatarWithWebp(userModel.avatar, Integer.valueOf(-1), BaseUserModel.CREATOR.getPendantUrl(userModel), Integer.valueOf(BaseUserModel.CREATOR.getPendantType(userModel)),
                    BaseUserModel.CREATOR.getPendantWebpUrl(userModel, true));
        } else {
            mImgAvatar.showAvatar(userModel.avatar, Integer.valueOf(-1), "", Integer.valueOf(BaseUserModel.CREATOR.getPendantType(userModel)));
        }
    }

    /**
     * The model is read into a local so both the id check and the load use the same profile even
     * if bindUser runs meanwhile.
     */
    private void loadAlbum() {
        if (albumRequested) return;
        UserModel userModel = this.userModel;
        if (userModel != null) {
            albumRequested = true;
            AlbumLoader.AlbumLoadCallback<Void> albumCallback = this::onAlbumLoaded;
            // The logged-in user's own profile goes through loadAlbum; any other user is loaded
            // by id.
            if (TextUtils.equals(userModel.userID, UserManager.INSTANCE.getCurrentUserId())) {
                AlbumLoader.loadAlbum(albumCallback);
            } else {
                AlbumLoader.loadAlbumById(this.userModel.userID, null, albumCallback);
            }
        }
    }

    /**
     * The flag is cleared after the album is shown whether or not the load worked, so a later
     * bindUser can request again; success, cache and count are not checked.
     */
    private void onAlbumLoaded(boolean success, boolean fromCache, UserAlbum album, int totalCount, Void attachment) {
        showAlbum(album);
        albumRequested = false;
    }

    /**
     * The first album with photos starts the controller; later albums are appended while it runs.
     * A null or empty album stops a running album.
     */
    private void showAlbum(UserAlbum album) {
        if (album != null && album.hasPhotos()) {
            if (albumController != null) {
                if (!albumController.isStarted()) {
                    Logger2.info("album", "me start album......" + album.photos.size());
                    albumController.setAlbum(album).setGradientEnabled(false).start();
                } else {
                    Logger2.info("album", "me append album......" + album.photos.size());
                    albumController.appendAlbum(album);
                }
            }
        } else {
            if (albumController != null && albumController.isStarted())
                albumController.stop();
        }
    }

    /**
     * Nothing is shown without a user, verification info or a live activity. The verified type is
     * logged before the dialog is built, and the dialog is shown only if the activity is still
     * alive at that point.
     */
    private void showVerifiedDialog(UserModel userModel) {
        if (userModel == null)
            return;
        VerifiedInfoModel verifiedInfoModel = userModel.verifiedInfo;
        if (verifiedInfoModel == null)
            return;
        FragmentActivity act = getActivity();
        if (act == null || ActivityHelper.isActivityDestroyed(act)) return;
        ProfileLogger.logVerified("profile", StateManager.getInstance().getCurrentPageName(), verifiedInfoModel.verifiedType);
        final Dialog dialog = DialogUtils.createConfirmDialog(act, getVerifiedTitle(verifiedInfoModel), getVerifiedContent(verifiedInfoModel),
                ResourceUtils.getString(R.string.OK), OverviewFragment::dismissDialog);
        if (dialog != null && ActivityHelper.isActivityAlive(act)) {
            dialog.show();
        }
    }

    /**
     * Static, so the dialog's button handler holds no reference to the fragment.
     */
    private static void dismissDialog(DialogInterface d, int which) {
        d.dismiss();
    }


    /**
     * Types 1, 3 and 5 have their own titles; null, 4 and every other value get the red title,
     * although refreshUserInfo gives type 4 its own icon.
     */
    public String getVerifiedTitle(VerifiedInfoModel verifiedInfoModel) {
        if (verifiedInfoModel.verifiedType == null)
            return ResourceUtils.getString(R.string.profile_red_verify_dialog_title);
        switch (verifiedInfoModel.verifiedType) {
            case 1:
                return ResourceUtils.getString(R.string.profile_blue_verify_dialog_title_new);
            case 3:
                return ResourceUtils.getString(R.string.profile_orange_verify_dialog_title);
            case 5:
                return ResourceUtils.getString(R.string.profile_live_verify_dialog_title_new);
            default:
                return ResourceUtils.getString(R.string.profile_red_verify_dialog_title);
        }
    }

    /**
     * Uses the same mapping as getVerifiedTitle: types 1, 3 and 5 get their own text, and null or
     * any other value gets the red text.
     */
    public String getVerifiedContent(VerifiedInfoModel verifiedInfoModel) {
        if (verifiedInfoModel.verifiedType == null)
            return ResourceUtils.getString(R.string.profile_red_verify_dialog_content_new);

        switch (verifiedInfoModel.verifiedType) {
            case 1:
                return ResourceUtils.getString(R.string.profile_blue_verify_dialog_content_new);
            case 3:
                return ResourceUtils.getString(R.string.profile_orange_verify_dialog_content);
            case 5:
                return ResourceUtils.getString(R.string.profile_live_verify_dialog_content_new);
            default:
                return ResourceUtils.getString(R.string.profile_red_verify_dialog_content_new);
        }

    }
}
