/*
 * Runs the multi-voice party room screen. When its view is created it puts the child fragments
 * into fixed containers, loads the room cover and background, starts the room presenter and
 * connects the audio stream. After that it reacts to integer-coded messages arriving in
 * handleMessage, sending them to a lazily built PartyMessageHandler, to dialogs or to an exit
 * path. Leaving goes through postTask, showTip or showServerError, which release the stream and
 * leave the room before the activity finishes. enterPartyRoom instead hands the stream to the
 * floating window and sets the stream controller's initialized flag, which is the shared state
 * releaseStream checks before it leaves the stream room.
 */
package com.lorrenia.ktvlib.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.protobuf.ByteString;
import com.lorrenia.common.event.AllFinishedEvent;
import com.lorrenia.quasato.common.crashreport.CrashReporter;
import com.lorrenia.framework.App;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.ext.UriExtKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.view.OrderlyRelativeLayout;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.ktvlib.KtvBaseActivity;
import com.lorrenia.ktvlib.LobbyActivity;
import com.lorrenia.ktvlib.PartyActivity;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;
import com.lorrenia.ktvlib.contract.RoomExtraContract;
import com.lorrenia.ktvlib.controller.PartyFloatWindow;
import com.lorrenia.ktvlib.controller.PartyMultiChatStreamController;
import com.lorrenia.ktvlib.data.PartyRoomStats;
import com.lorrenia.ktvlib.network.RequestException;
import com.lorrenia.ktvlib.listener.Listener;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.ktvlib.party.di.DaggerPartyComponent;
import com.lorrenia.ktvlib.party.di.PartyModule;
import com.lorrenia.ktvlib.presenter.MultiVoicePresenter;
import com.lorrenia.ktvlib.settings.PartyMessageHandler;
import com.lorrenia.live.config.AppConfig;
import com.lorrenia.live.dialog.RechargeDialog;
import com.lorrenia.live.model.RechargeDialogConfig;
import com.lorrenia.live.module.effect.EffectManager;
import com.lorrenia.live.image.ImageLoader;
import com.lorrenia.live.recharge.RechargeHelper;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.ktv.bean.GuardianBean;
import com.lorrenia.quasato.ktv.bean.PartyRoomAnnouncement;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.RoomExtraBean;
import com.lorrenia.quasato.online.bean.ExpIncreaseBean;
import com.lorrenia.quasato.online.bean.LevelIncreaseBean;
import com.permission.request.PermissionRequester;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.command.GlobalCommand;
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand;
import com.lorrenia.quasato.online.smgateway.bean.command.SystemCommand;
import com.lorrenia.quasato.online.view.LiveWebPageLayout;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.model.UserLevelUpdateEvent;
import com.lorrenia.voicex.music.MusicPlayer;
import com.lorrenia.voicex.user.leveldialog.ExpIncreaseDialog;
import com.lorrenia.voicex.user.leveldialog.LevelIncreaseDialog;

import io.reactivex.functions.Consumer;

/**
 * Besides hosting the room UI, it is the contract's presenter side: getRoomPresenter passes this
 * fragment into MultiVoicePresenter, which then calls back loadExtra and showExtra.
 */
public class MultiVoiceFragment extends PartyFragment2 implements View.OnClickListener, RoomExtraContract.Presenter {
    @BindView(R2.id.root)
    OrderlyRelativeLayout root;
    @BindView(R2.id.webPageStub)
    ViewStub webPageStub;
    /**
     * Stays null until showWebPage first inflates webPageStub; after that the same layout is
     * reused for every later URL.
     */
    LiveWebPageLayout webPageLayout;
    @BindView(R2.id.room_bg_image)
    protected ImageView mRoomBgImg;
    @BindView(R2.id.room_buleBg_image)
    protected ImageView mRoomBuleBgImg;
    @BindView(R2.id.shadow_cover)
    View shadowCover;

    /**
     * Created with no explicit looper, so it runs on the looper of the thread that constructs the
     * fragment. It carries the 3-second module refresh, the one-shot poll and the teardown steps
     * that postTask, showTip and showServerError post.
     */
    private Handler handler = new Handler();
    private PartyMessageHandler messageHandler;
    /**
     * Kept only so onDestroy can dismiss it if it is still showing; it is assigned only when
     * canShowRecharge allowed the dialog.
     */
    private RechargeDialog rechargeDialog = null;
    /**
     * Both level dialogs are kept so that a newer notification dismisses the one already showing
     * before it opens its own, and so that onDestroy can close them.
     */
    private Dialog expDialog = null;
    private Dialog levelDialog = null;
    /**
     * Set by showAlertDialog and cleared by its OK button. showTip and showServerError check it so
     * that a second fatal tip cannot stack a dialog on top of one that is still visible.
     */
    private AlertDialog alertDialog;
    /**
     * The bottom, turntable, gift and seat fragments are created once and reused by later
     * addChildFragments calls. isLocked, canShowRecharge, postTask and enterPartyRoom also query
     * them.
     */
    private MultiVoiceSeatFragment seatFragment;
    private MultiVoiceBottomFragment bottomFragment;
    private MultiVoiceTurntableFragment turntableFragment;
    private MultiVoiceGiftFragment giftFragment;
    /**
     * Unlike the fragments above, this one is replaced by a fresh instance on every
     * addChildFragments call.
     */
    private RechargeFragment rechargeFragment;

    /**
     * Filled when the user taps the reward button on a level-up dialog. It is read and cleared in
     * onLevelRewardResult once the permission request succeeds.
     */
    private LevelIncreaseBean pendingLevelIncrease;
    /**
     * Built on first use by getRoomPresenter from the host activity's intent and then kept for the
     * fragment's lifetime.
     */
    private RoomExtraContract.View2 presenter;
    private Fragment shownFragment;

    private int retryCount = 0;

    /**
     * Returns the same lazily built presenter, so it throws in the same case that getRoomPresenter
     * does.
     */
    public BasePresenter getPresenter() {
        return getRoomPresenter();
    }

    @Override
    public void setPresenter(RoomExtraContract.View2 presenter) {
        bindPresenter(presenter);
    }

    public static MultiVoiceFragment newInstance() {
        return new MultiVoiceFragment();
    }

    public MultiVoiceFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: addr = " + System.identityHashCode(this));
        // The start mark that onResume later subtracts to produce uiSubRoomCostTime.
        PartyRoomStats.mediaStartTime = SystemClock.elapsedRealtime();

        // The host is cast to PartyActivity, so attaching this fragment to any other activity type
        // fails with a ClassCastException before injection runs.
        DaggerPartyComponent.builder().setPartyModule(new PartyModule((PartyActivity) getActivity()))
                .build()
                .injectMultiVoiceFragment(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: addr = " + System.identityHashCode(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: addr = " + System.identityHashCode(this));
        return inflater.inflate(R.layout.fragment_multi_voice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: addr = " + System.identityHashCode(this));
        // Tags crash reports with the signed-in user before any room work can fail.
        CrashReporter.INSTANCE.setUserId(UserPreferences.INSTANCE.getCurrentUserId());
        ButterKnife.bind(this, view);

        // On limited devices only the exit dialog is shown, and the early return also skips the
        // 740009 message below.
        if (ScreenUtils2.isLimitedDevice()) {
            showDialogAndExit(ResourceUtils.getString(R.string.party_multi_voice_cpu_not_support));
            return;
        }

        // Room setup runs only when isNoRoom is false. setupChildOrder comes first so the child
        // fragments exist before initRoomData starts the presenter that will feed them.
        if (!isNoRoom()) {
            setupChildOrder();
            initRoomData();
            scheduleModuleRefresh();
            markRoomEntered();
        }

        // Sent whether or not a room is present, but only on devices that passed the check above.
        sendMessageWhat(740009);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated: addr = " + System.identityHashCode(this));

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: addr = " + System.identityHashCode(this));
    }

    /**
     * Both durations are recomputed on every resume, so a return from the background overwrites
     * them with larger values. uiTotalCostTime is measured from PartyRoomStats.pageOpenStartTime
     * rather than from the onAttach mark.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: addr = " + System.identityHashCode(this));
        PartyRoomStats.uiSubRoomCostTime = SystemClock.elapsedRealtime() - PartyRoomStats.mediaStartTime;
        PartyRoomStats.uiTotalCostTime = SystemClock.elapsedRealtime() - PartyRoomStats.pageOpenStartTime;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: addr = " + System.identityHashCode(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: addr = " + System.identityHashCode(this));
    }

    /**
     * Does nothing if the host reference is cleared. Otherwise it points RoomManager at the
     * activity's message handler and sets the stream flag to false, so this page owns the stream
     * and releaseStream will leave it. It also clears the floating window's current window before
     * loading visuals and starting the presenter.
     */
    private void initRoomData() {
        KtvBaseActivity activity = hostRef.get();
        if (null == activity) {
            return;
        }

        RoomManager.INSTANCE.setListener(activity.getMessageHandler());
        PartyMultiChatStreamController.INSTANCE.setInitialized(false);
        PartyFloatWindow.INSTANCE.setCurrentWindow(null);

        // If the room is not joined yet, the audio is connected later, when message 700010 arrives
        // and handleMessage calls syncAudioState.
        if (RoomManager.INSTANCE.getJoined()) {
            syncAudioState();
        }

        loadRoomCover();
        // Message 700010 also calls start, so the presenter may be started twice over one page.
        getRoomPresenter().start();

        // 5 * 60 * 1000 is 300000 ms. The runnable is posted once and is not re-posted, so it
        // fires a single time unless onDestroy removes it first.
        handler.postDelayed(pollRunnable, 5 * 60 * 1000);

    }

    /**
     * If loadCoverImage throws, updateBgImage is skipped. Any failure, including OutOfMemoryError,
     * which is an Error and not an Exception and so needs its own catch, hides the background
     * image.
     */
    private void loadRoomCover() {
        try {
            loadCoverImage();
            updateBgImage();
        } catch (Exception e) {
            e.printStackTrace();
            mRoomBgImg.setVisibility(View.GONE);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            mRoomBgImg.setVisibility(View.GONE);
        }
    }

    /**
     * Used when only the background URL changed. On failure the views keep whatever visibility
     * they had before the call.
     */
    private void refreshBackground() {
        try {
            updateBgImage();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
    }

    /**
     * Loads into the second image view, with a placeholder drawable shown until the cover arrives.
     */
    private void loadCoverImage() {
        ImageLoader.load(mRoomBuleBgImg, getRoomBean().coverImage, R.drawable.place_holder_ktv_room_cover);
    }

    /**
     * An empty or null bgImg hides the background and shows shadowCover. A non-empty one does the
     * reverse and loads the bitmap without animation, using the application context so the request
     * is not tied to this fragment.
     */
    private void updateBgImage() {
        RoomBean roomBean = getRoomBean();
        if (!TextUtils.isEmpty(roomBean.bgImg)) {
            mRoomBgImg.setVisibility(View.VISIBLE);
            ImageLoader2.with(App.INSTANCE).asBitmap().dontAnimate().load(roomBean.bgImg).into(mRoomBgImg);
            shadowCover.setVisibility(View.GONE);
        } else {
            mRoomBgImg.setVisibility(View.GONE);
            shadowCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example of the lookup below: with 5 children and the turntable container at index 2, drawing
     * slots 0,1,2,3,4 draw children 0,1,3,4,2. The index is captured once here, so adding or
     * removing children of root before that container later would make it stale.
     */
    private void setupChildOrder() {
        addChildFragments();

        root.setChildrenDrawingOrderEnabled(true);
        View turntableView = root.findViewById(R.id.multi_voice_turntable_fragment_fl);
        final int getHeaderTurntableViewIndex = root.indexOfChild(turntableView);

        // The turntable container is drawn last; children after it move up by one
        root.setChildOrderLookup((viewGroup, childCount, currentOrderIndex) -> {
            if (currentOrderIndex == childCount - 1)
                return getHeaderTurntableViewIndex;
            return currentOrderIndex < getHeaderTurntableViewIndex ? currentOrderIndex : currentOrderIndex + 1;
        });
    }

    /**
     * The delayed task checks isAdded so that effects and balance are not requested for a fragment
     * that has already been removed.
     */
    private void scheduleModuleRefresh() {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    EffectManager.getInstance().loadAllEffects();
                    EffectManager.getInstance().loadUserEffects();
                    AppConfig.requestBalance();
                }
            }
        }, 3000);
    }

    /**
     * All child fragments are replaced in a single transaction. commitAllowingStateLoss keeps the
     * commit from throwing after the state has been saved, but the transaction can then be lost on
     * restore.
     */
    private void addChildFragments() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        addHeadFragment(transaction);
        addBottomFragment(transaction);
        addTurntableFragment(transaction);
        addGiftFragment(transaction);
        addSeatFragment(transaction);
        addAnimFragment(transaction);
        addPendantFragment(transaction);
        addRechargeFragment(transaction);
        addTaskPlayFragment(transaction);

        transaction.commitAllowingStateLoss();
    }

    /**
     * Head, anim, pendant and task-play fragments are new instances on each call and are not kept
     * in fields.
     */
    private void addHeadFragment(FragmentTransaction transaction) {
        MultiVoiceHeadFragment headFragment = new MultiVoiceHeadFragment();
        transaction.replace(R.id.fragment_multi_voice_head, headFragment);
    }

    private void addBottomFragment(FragmentTransaction transaction) {
        if (null == bottomFragment) {
            bottomFragment = MultiVoiceBottomFragment.newInstance();
        }
        transaction.replace(R.id.multi_voice_bottom_fragment_fl, bottomFragment);
    }

    private void addTurntableFragment(FragmentTransaction transaction) {
        if (null == turntableFragment) {
            turntableFragment = MultiVoiceTurntableFragment.Companion.newInstance();
        }
        transaction.replace(R.id.multi_voice_turntable_fragment_fl, turntableFragment);
    }

    private void addGiftFragment(FragmentTransaction transaction) {
        if (null == giftFragment) {
            giftFragment = MultiVoiceGiftFragment.Companion.newInstance();
        }
        transaction.replace(R.id.multi_voice_gift_fragment_fl, giftFragment);
    }

    private void addSeatFragment(FragmentTransaction transaction) {
        if (null == seatFragment) {
            seatFragment = MultiVoiceSeatFragment.newInstance();
        }
        transaction.replace(R.id.multi_voice_seat_fragment_fl, seatFragment);
    }

    private void addAnimFragment(FragmentTransaction transaction) {
        UserHorseFragment animFragment = UserHorseFragment.Companion.create();
        transaction.replace(R.id.multi_voice_anim_fragment_fl, animFragment);
    }

    private void addPendantFragment(FragmentTransaction transaction) {
        RedEnvelopeFragment pendantFragment = RedEnvelopeFragment.newInstance();
        transaction.replace(R.id.multi_voice_pendant_fragment_fl, pendantFragment);
    }

    private void addRechargeFragment(FragmentTransaction transaction) {
        rechargeFragment = RechargeFragment.newInstance();
        transaction.replace(R.id.multi_voice_recharge_fragment_fl, rechargeFragment);
    }

    private void addTaskPlayFragment(FragmentTransaction transaction) {
        MultiVoiceTaskPlayFragment taskPlayFragment = MultiVoiceTaskPlayFragment.newInstance();
        transaction.replace(R.id.multi_voice_taskplay_fragment_fl, taskPlayFragment);
    }

    /**
     * Clears the slider guide flag; isLocked reads the same preference to decide whether a back
     * press should close the guide.
     */
    public void markRoomEntered() {
        AppPreferences.INSTANCE.setNeedShowSliderChangeRoomGuide(false);
    }

    /**
     * When attached, it asks for confirmation through PartyQuitDialogFragment, using mode 2 for a
     * user on a seat and 7 otherwise. When detached, no dialog can be shown, so it leaves the room
     * and exits at once.
     */
    public void onQuitRequested() {
        if (isAdded()) {
            if (RoomManager.INSTANCE.getRoomState().isUserOnSeat()) {
                PartyQuitDialogFragment.show(getFragmentManager(), this, 2);
            } else {
                PartyQuitDialogFragment.show(getFragmentManager(), this, 7);
            }
        } else {
            RoomManager.INSTANCE.leaveRoom();
            exitRoom();
        }
    }

    /**
     * The presenter stop and the seat fragment's own teardown run synchronously. The rest is
     * posted to run on a later loop turn: release the stream, leave the room, report and reset
     * stats, run the caller's action, then exitRoom. The action therefore runs before the activity
     * finishes, which is how message 720203 opens its URL.
     */
    @Override
    public void postTask(Runnable action) {
        sendMessageWhat(740002);
        getRoomPresenter().stop();
        if (null != seatFragment)
            seatFragment.postTask(null);

        handler.post(() -> {
            releaseStream();
            RoomManager.INSTANCE.leaveRoom();
            PartyRoomStats.INSTANCE.reportPageOpen();
            PartyRoomStats.INSTANCE.resetStats();
            if (null != action)
                action.run();

            exitRoom();
        });
    }

    /**
     * Returns true when it used up a back press, checked in this order: remove the guardian
     * fragment, pop the guide, close the gift panel through message 700307, or pop the child back
     * stack. It returns false when there is no activity, when the activity is finishing, or when
     * an exception occurs.
     */
    @Override
    public boolean isLocked() {
        KtvBaseActivity activity;

        try {
            activity = (KtvBaseActivity) getActivity();
            if (null != activity) {

                if (activity.isFinishing()) {
                    return false;
                }

                FragmentManager fm = getChildFragmentManager();

                Fragment guardianFragment = fm.findFragmentByTag("fm_tag_guardian");
                if (null != guardianFragment) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit);
                    ft.remove(guardianFragment);
                    ft.commit();
                    return true;
                }

                if (AppPreferences.INSTANCE.isNeedShowSliderChangeRoomGuide() && null != shownFragment) {
                    getChildFragmentManager().popBackStack();
                    shownFragment = null;

                    markRoomEntered();
                    return true;
                } else if (null != giftFragment && null != giftFragment.getController() && giftFragment.getController().isPanelShowing()) {
                    sendMessageWhat(700307);
                    return true;
                } else if (fm.popBackStackImmediate()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.e(TAG, e.getLocalizedMessage());
        }

        return false;
    }

    /**
     * When this activity is the task root, the user is first sent to the splash deep link if
     * logged out or to LobbyActivity if logged in. In every case the result is set to 10001 with
     * the intent before finishing; on the logged-out path that intent carries no class.
     */
    @Override
    public void exitRoom() {
        Activity activity = hostRef.get();
        if (null == activity)
            return;

        Intent intent = new Intent();
        if (activity.isTaskRoot()) {
            if (!UserManager.INSTANCE.isLoggedIn()) {
                UrlRouter.INSTANCE.openUrl(activity, DeepLinks.getSplashUrl());
            } else {
                intent.setClass(activity, LobbyActivity.class);
                activity.startActivity(intent);
            }
        }
        activity.setResult(10001, intent);
        activity.finish();
    }

    /**
     * Teardown happens right away. Only the dialog is posted, and its OK button finishes the
     * activity with result code 10001 through showAlertDialog.
     */
    @Override
    public void showTip(String message) {
        if (handler == null)
            return;

        if (null != alertDialog && alertDialog.isShowing())
            return;

        sendMessageWhat(740002);
        releaseStream();
        getRoomPresenter().stop();
        RoomManager.INSTANCE.leaveRoom();
        handler.post(() -> showMessageAndExit(message));
    }

    private void showMessageAndExit(String message) {
        showAlertDialog(message, false, true, 10001);
    }

    /**
     * The countdown is disposed even when the method then returns early. Unlike showTip it does
     * not stop the presenter.
     */
    public void showServerError(String message, int errCode) {
        if (null != getCountdownDisposable() && !getCountdownDisposable().isDisposed()) {
            getCountdownDisposable().dispose();
        }

        if (handler == null)
            return;

        if (null != alertDialog && alertDialog.isShowing())
            return;

        sendMessageWhat(740002);
        releaseStream();
        RoomManager.INSTANCE.leaveRoom();
        handler.post(() -> showFinishDialog(message));
    }

    /**
     * The dialog is kept in a local variable, not the alertDialog field, so the guards in showTip
     * and showServerError do not see it. It cannot be cancelled, and OK finishes the activity
     * without setting a result code.
     */
    private void showFinishDialog(String message) {
        try {
            BaseActivity activity = (BaseActivity) getActivity();
            if (null != activity && ActivityHelper.isActivityAlive(activity)) {
                AlertDialog alertDialog = DialogUtils.createAlertDialog(activity, "", message,
                        ResourceUtils.getString(R.string.OK), (dialog, which) -> {
                            if (ActivityHelper.isActivityAlive(activity) && dialog != null) {
                                dialog.dismiss();
                                activity.finish();
                            }
                        });

                if (null != alertDialog) {
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            Logger2.e(TAG, e.getLocalizedMessage());
        }

    }

    /**
     * Sends 750001 before reloading the cover and background, so listeners of that code hear of
     * the change before the images reload.
     */
    public void onRoomInfoChanged() {
        sendMessageWhat(750001);
        loadRoomCover();
    }

    @Override
    public void loadExtra() { // the presenter's call once the room's info is in
        onRoomInfoChanged();
    }

    /**
     * The whole bean and its showRoomRanking field go out as two separate messages. A null bean
     * throws here on the field access.
     */
    @Override
    public void showExtra(RoomExtraBean roomExtraBean) {
        sendMessageObject(900302, roomExtraBean);
        sendMessageObject(723015, roomExtraBean.showRoomRanking);
    }

    public void bindPresenter(RoomExtraContract.View2 presenter) {
    }

    /**
     * The room id comes from the "ktv_room_bean" parcelable when present; otherwise the "roomId"
     * string extra goes through toLongOrZero. For example, with no bean and "roomId" set to "123"
     * the id is 123. The presenter is built once, and if no activity is available on the first
     * call this throws.
     */
    public RoomExtraContract.View2 getRoomPresenter() {
        if (null == presenter) {
            Activity activity = getActivity();
            if (null != activity) {
                Intent starter = activity.getIntent();
                RoomBean roomBean = (RoomBean) starter.getParcelableExtra("ktv_room_bean");
                final long roomId = roomBean != null ? roomBean.id : UriExtKt.toLongOrZero(starter.getStringExtra("roomId"));
                presenter = new MultiVoicePresenter(this, roomId, getRoomDataSource());
            }
        }

        if (null == presenter)
            throw new RuntimeException("mPresenter is null");

        return presenter;
    }

    private GuardianBean getGuardianBean() {
        return getRoomDataSource().getGuardian();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Messages are dropped while the fragment is not added or has no view. 700010 is the only
     * exception, so presenter start and audio sync can run even without a view.
     */
    @Override
    public void handleMessage(Message msg) {
        if (!(isAdded() && getView() != null) && msg.what != 700010) return;

        switch (msg.what) {
            case 720004:
                // For these codes msg.obj is itself a Message, which is passed on unchanged.
                getMessageHandler().onEvent720004((Message) msg.obj);
                break;

            case 720006:
                getMessageHandler().onEvent720006((Message) msg.obj);
                break;

            case 720008:
                getMessageHandler().onEvent720008((Message) msg.obj);
                break;

            case 720012:
                getMessageHandler().onEvent720012((Message) msg.obj);
                break;

            case 720010:
                getMessageHandler().onEvent720010((Message) msg.obj);
                break;

            case 720002:
                getMessageHandler().onEvent720002((Message) msg.obj);
                break;

            case 700005:
                getMessageHandler().onServerError((String) msg.obj);
                break;

            case 700006:
            case 700007:
                // The inner message's what and obj are forwarded as the error code and text. The
                // tip then shown always uses the fixed code 300004.
                Message error = (Message) msg.obj;
                getMessageHandler().onConnectError(error.what, (String) error.obj);
                showTip(ResourceUtils.getString(R.string.network_is_unstable_tip) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : " + 300004 + ")");
                break;


            case 700010:
                getRoomPresenter().start();
                syncAudioState();
                break;

            case 700012:
                handleJoinError((Throwable) msg.obj);
                break;

            case 700013:
                retryCount = 0;
                break;

            case 700014:
                handleLoginError(((int) msg.obj));
                break;

            // Objects of any other type are ignored.
            case 700204:
                if (msg.obj instanceof GuardianBean) {
                    getRoomDataSource().addGuardian((GuardianBean) msg.obj);
                }
                break;


            case 700219:
                // The room bean's bgImg is updated in place, so later loadRoomCover calls also use
                // the new URL.
                if (msg.obj instanceof String) {
                    getRoomBean().bgImg = (String) msg.obj;
                    refreshBackground();
                }
                break;

            case 700501:
                handleSystemCommand(((SystemCommand) msg.obj));
                break;

            // The URL opens only after postTask's teardown, and the activity is checked again
            // because the action runs on a later loop turn.
            case 720203:
                final String url = (String) msg.obj;
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        FragmentActivity activity = getActivity();
                        if (null != activity) {
                            UrlRouter.INSTANCE.openUrl(activity, url);
                        }
                    }
                });
                break;


            case 723002:
            case 723004:
            case 723006:
            case 723008:
            case 723012:
                // The inner Message's what is the error code that handleSongSeatError maps to a
                // tip.
                if (msg.obj instanceof Message) {
                    handleSongSeatError((Message) msg.obj);
                }
                break;


            // The shown code comes from msg.arg1, not from msg.obj.
            case 730004:
                showTip(ResourceUtils.getString(R.string.party_socket_server_login_failed_tip) +
                        "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : " + msg.arg1 + ")");
                break;
            case 730005:
                int errCode = msg.arg1;
                showTip(ResourceUtils.getString(R.string.party_socket_server_login_failed_tip) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : " + errCode + ")");
                break;

            case 740001:
                onQuitRequested();
                break;

            case 740003:
                // The request is registered through addDisposable; only a true result continues,
                // through onLevelRewardResult.
                addDisposable(new PermissionRequester(getActivity()).request().subscribe(
                        (Consumer<Boolean>) result -> onLevelRewardResult(result)));
                break;

            // The guardian fragment is added, tagged "fm_tag_guardian", into the anim container
            // when none is found by that tag. Otherwise the existing one gets fresh data from the
            // room data source.
            case 800001:

                FragmentManager manager = getChildFragmentManager();
                PartyGuardianFragment guardianFragment = (PartyGuardianFragment) manager.findFragmentByTag("fm_tag_guardian");
                if (null == guardianFragment && isAdded()) {

                    guardianFragment = PartyGuardianFragment.newInstance(getRoomBean());

                    FragmentTransaction ft = manager.beginTransaction();
                    ft.setCustomAnimations(R.anim.fragment_alpha_enter, R.anim.fragment_alpha_exit);
                    ft.add(R.id.multi_voice_anim_fragment_fl, guardianFragment, "fm_tag_guardian");

                    ft.commit();
                } else if (null != guardianFragment) {
                    guardianFragment.update(getGuardianBean());
                }

                break;

            case 800002:
                notifyGuardianChanged();
                break;

            case 900405:
                if (msg.obj instanceof GlobalCommand) {
                    handleGlobalCommand((GlobalCommand) msg.obj);
                }
                break;

            case 800004:
                if (msg.obj instanceof RechargeDialogConfig) {
                    showRechargeDialog((RechargeDialogConfig) msg.obj);
                }
                break;

            case 900402:
                handleRoomUserNotify((RoomMessageCommand) msg.obj);
                break;

            case 900404:
                handleTurntableNotify((RoomMessageCommand) msg.obj);
                break;

            // Only tinyType 9 with non-empty content is parsed, as a JSON announcement. A parse
            // that yields null leaves the stored announcement unchanged.
            case 900401:
                RoomMessageCommand messageCommand = (RoomMessageCommand) msg.obj;
                if (messageCommand.tinyType == 9 && !TextUtils.isEmpty(messageCommand.tinyContent)) {
                    PartyRoomAnnouncement announcement = JsonUtils.fromJson(messageCommand.tinyContent, PartyRoomAnnouncement.class);
                    if (announcement != null) {
                        getRoomDataSource().getRoom().setAnnouncement(announcement.notice);
                    }
                }
                break;
        }
    }

    /**
     * A false result does nothing. A true result opens the pending deep link at most once,
     * clearing it, and then always hands off through enterPartyRoom, which finishes this page.
     */
    private void onLevelRewardResult(Boolean result) throws Exception {
        if (result) {
            if (null != pendingLevelIncrease) {
                UrlRouter.INSTANCE.openUrl(getContext(), pendingLevelIncrease.getDeeplink());
                pendingLevelIncrease = null;
            }
            enterPartyRoom();
        }
    }

    /**
     * Commands with a null type or null content are ignored, as are types other than the two
     * below. The content bytes are decoded as UTF-8 JSON.
     */
    private void handleGlobalCommand(GlobalCommand command) {
        String msgType = command.getMsgType();
        ByteString msgContentBytes = command.getMsgContentBytes();
        if (null == msgType || null == msgContentBytes) {
            return;
        }
        switch (msgType) {
            case "user_level_exp_increase":
                showExpIncreaseDialog(msgContentBytes.toStringUtf8());
                break;
            case "user_level_upgrade":
                showLevelUpDialog(msgContentBytes.toStringUtf8());
                break;
        }
    }

    /**
     * Any exp dialog still showing is dismissed before the new one opens. The AllFinishedEvent is
     * posted even when there is no live context to show a dialog.
     */
    private void showExpIncreaseDialog(String msg) {
        ExpIncreaseBean bean = JsonUtils.fromJson(msg, ExpIncreaseBean.class);
        if (bean == null) return;

        Context context = getContext();
        if (null != context && ActivityHelper.isContextAlive(context)) {
            if (null != expDialog && expDialog.isShowing()) {
                expDialog.dismiss();
            }
            expDialog = new ExpIncreaseDialog(context, bean.getExp());
            expDialog.show();
        }
        RxBus.getInstance().post(new AllFinishedEvent(bean.isAllFinished()));
    }

    /**
     * The in-memory user level and the RxBus events are updated before the dialog, so they change
     * even when no live context exists to show it.
     */
    private void showLevelUpDialog(String msg) {
        LevelIncreaseBean levelBean = JsonUtils.fromJson(msg, LevelIncreaseBean.class);
        if (levelBean == null) return;
        if (UserManager.INSTANCE.getCurrentUser() != null) {
            UserManager.INSTANCE.getCurrentUser().userLevel = levelBean.getLevel();
            RxBus.getInstance().post(new UserLevelUpdateEvent(UserManager.INSTANCE.getCurrentUser().userID, levelBean.getLevel()));
        }
        RxBus.getInstance().post(new AllFinishedEvent(levelBean.isAllFinished()));
        Context context = getContext();
        if (null != context && ActivityHelper.isContextAlive(context)) {
            if (null != levelDialog && levelDialog.isShowing()) {
                levelDialog.dismiss();
            }
            // A reward tap stores the bean for onLevelRewardResult and dismisses the dialog before
            // joinSeatAfterReward.
            levelDialog = new LevelIncreaseDialog(context, levelBean.getLevel(), levelBean.getRewardTitle(), new LevelIncreaseDialog.RewardDialogCallback() {
                @Override
                public void onRewardClick() {
                    pendingLevelIncrease = levelBean;
                    if (null != levelDialog) {
                        levelDialog.dismiss();
                    }
                    joinSeatAfterReward();
                }
            });
            levelDialog.show();
        }
    }

    /**
     * A user on a seat is asked to confirm through PartyQuitDialogFragment mode 3. Otherwise
     * message 740003 starts the permission request that leads to onLevelRewardResult.
     */
    private void joinSeatAfterReward() {
        if (RoomManager.INSTANCE.getRoomState().isUserOnSeat()) {
            PartyQuitDialogFragment.show(getFragmentManager(), this, 3);
        } else {
            if (null != getActivity() && isAdded())
                sendMessageObject(740003, null);
        }
    }

    /**
     * For example, inner what 102303 gives the auto-play tip plus "(… : 102303)" as a toast. An
     * unknown code gets the generic status tip in a cancelable dialog that does not finish the
     * activity.
     */
    private void handleSongSeatError(Message msg) {
        if (null == msg)
            return;

        String tip = null;
        String message = "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : " + msg.what + ")";
        boolean isToast = false;

        switch (msg.what) {
            case 102302:
            case 102307:
                tip = ResourceUtils.getString(R.string.ktv_multi_voice_seat_song_not_auth);
                isToast = true;
                break;
            case 102303:
                tip = ResourceUtils.getString(R.string.ktv_multi_voice_seat_song_in_auto_play);
                isToast = true;
                break;
            case 102305:
            case 102306:
                tip = ResourceUtils.getString(R.string.ktv_multi_voice_seat_song_user_full);
                isToast = true;

                break;
            case 102309:
                tip = ResourceUtils.getString(R.string.ktv_multi_voice_seat_song_is_singing);
                isToast = true;
                break;

            case 102304:
                tip = ResourceUtils.getString(R.string.ktv_multi_voice_seat_song_not_on_seat);
                isToast = true;
                break;
            default:
                tip = ResourceUtils.getString(R.string.ktv_multi_voice_seat_song_status_error);
                break;
        }


        tip += message;
        if (isToast) {
            ToastUtilsKt.showToast(tip);
        } else {
            showAlertDialog(tip, true, false, null);
        }
    }

    /**
     * The dialog is stored in the field so the showTip and showServerError guards can see it.
     * Those guards check isShowing, so a cancelable dialog dismissed with back no longer blocks
     * them. When finishActivity is set, OK sets resultCode if it is non-null and then finishes.
     */
    private void showAlertDialog(String message, boolean isCancelAble, boolean finishActivity, Integer resultCode) {
        try {
            BaseActivity activity = (BaseActivity) getActivity();
            if (null != activity && ActivityHelper.isActivityAlive(activity)) {

                alertDialog = DialogUtils.createAlertDialog(activity, "",
                        message, ResourceUtils.getString(R.string.OK), (dialog, which) -> {

                            if (null != alertDialog) {
                                alertDialog.dismiss();
                                alertDialog = null;
                            }

                            if (finishActivity) {
                                if (null != resultCode)
                                    activity.setResult(resultCode);
                                activity.finish();
                            }
                        });

                if (null != alertDialog) {

                    alertDialog.setCancelable(isCancelAble);
                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            Logger2.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Sets up the multi-chat stream for this activity unless the floating window already holds it.
     */
    private void syncAudioState() {
        // Hosts that are not KtvBaseActivity get no stream setup at all.
        FragmentActivity activity = getActivity();
        if (!(activity instanceof KtvBaseActivity))
            return;

        KtvBaseActivity ktvActivity = (KtvBaseActivity) activity;
        if (!PartyFloatWindow.INSTANCE.isShowing()) {

            // Order matters: audio mode first, then initialize with the room, attach the listener,
            // join and resume.
            DeviceUtils.setAudioMode(getContext(), 0);
            PartyMultiChatStreamController.INSTANCE.initialize(getRoomBean());
            PartyMultiChatStreamController.INSTANCE.setEventListener(ktvActivity.getMessageHandler());
            PartyMultiChatStreamController.INSTANCE.joinRoom();
            PartyMultiChatStreamController.INSTANCE.resume();
        } else {
            // The floating window is shown. Only the event listener moves
            // back here, and the flag stays false, so this page will still leave the stream room
            // on teardown.
            PartyMultiChatStreamController.INSTANCE.setInitialized(false);
            PartyMultiChatStreamController.INSTANCE.setEventListener(ktvActivity.getMessageHandler());
        }
    }

    /**
     * getRoomPresenter returns a non-null presenter or throws, so this check always passes; if no
     * presenter exists yet and there is no activity, the call throws.
     */
    @Override
    public void onDestroyView() {
        if (null != getRoomPresenter()) {
            getRoomPresenter().stop();
        }
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: addr = " + System.identityHashCode(this));
    }

    /**
     * The stream is released before super.onDestroy. Dialogs are dismissed and their fields
     * cleared only if they are still showing. Removing pollRunnable stops the one-shot poll from
     * firing after destruction.
     */
    @Override
    public void onDestroy() {
        releaseStream();
        super.onDestroy();

        Log.d(TAG, "onDestroy: addr = " + System.identityHashCode(this));

        if (null != messageHandler) {
            messageHandler.release();
            messageHandler = null;
        }

        if (null != rechargeDialog && rechargeDialog.isShowing()) {
            rechargeDialog.dismiss();
            rechargeDialog = null;
        }

        if (null != levelDialog && levelDialog.isShowing()) {
            levelDialog.dismiss();
            levelDialog = null;
        }

        if (null != expDialog && expDialog.isShowing()) {
            expDialog.dismiss();
            expDialog = null;
        }

        pendingLevelIncrease = null;
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: addr = " + System.identityHashCode(this));
    }

    /**
     * The stream room is left only while the initialized flag is false, that is, when
     * enterPartyRoom has not handed the stream to the floating window. The music player is
     * released in every case. postTask, showTip, showServerError and onDestroy may each call this.
     */
    private void releaseStream() {
        if (!PartyMultiChatStreamController.INSTANCE.getInitialized())
            PartyMultiChatStreamController.INSTANCE.leaveRoom(getRoomPresenter().getRoomId());
        MusicPlayer.INSTANCE.release();
    }


    /**
     * Bidding refreshes only when a guardian fragment is present and this fragment is added.
     */
    public void notifyGuardianChanged() {
        FragmentManager manager = getChildFragmentManager();
        PartyGuardianFragment gfragment = (PartyGuardianFragment) manager.findFragmentByTag("fm_tag_guardian");
        if (null != gfragment && isAdded()) {
            gfragment.getPresenter().refreshBidding();
        }
    }

    /**
     * Only type 1 aimed at the current user's id, after toLongOrZero, leads to a tip and exit. All
     * other commands do nothing.
     */
    private void handleSystemCommand(SystemCommand command) {
        if (command.type == 1 && command.uid == UriExtKt.toLongOrZero(UserManager.INSTANCE.getCurrentUserId())) {
            showTip(ResourceUtils.getString(R.string.party_login_other_device));
        } else {
            switch (command.type) {
                case 1:
                case 2:
                case 3:
                    break;
            }
        }
    }

    /**
     * Types 0, 1 and 2 each end the room through showTip; any other type is ignored. For example,
     * type 2 shows the version tip followed by "(… : 2)".
     */
    private void handleRoomUserNotify(RoomMessageCommand cmd) {
        switch (cmd.roomUserNotifyType) {
            case 0: {
                showTip(ResourceUtils.getString(R.string.ktvlib_multi_user_has_beed_removed_from_room));
                break;
            }
            case 1: {
                Logger2.info(TAG, "onRoomUserNotifyCommand---CLEAN_USER");
                String tip = ResourceUtils.getString(R.string.party_socket_server_login_failed_tip) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : " + cmd.roomUserNotifyType + ")";
                showTip(tip);
                break;
            }
            case 2: {
                String tip = ResourceUtils.getString(R.string.party_user_version_not_support) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : " + cmd.roomUserNotifyType + ")";
                showTip(tip);
                break;
            }
        }
    }

    /**
     * For types 0 to 4 with a status, custom drawing order is on only if some uid in the list
     * matches the current user; an empty list turns it off. A null status leaves the setting
     * unchanged.
     */
    private void handleTurntableNotify(RoomMessageCommand cmd) {
        switch (cmd.turntableNotifyType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                if (cmd.turntableStatus != null) {
                    // Keep the custom drawing order only while the current user takes part in the game
                    boolean high = false;
                    for (Long uid : cmd.turntableStatus.getUids()) {
                        if (UserManager.INSTANCE.isCurrentUser("" + uid)) {
                            high = true;
                            break;
                        }
                    }
                    root.setChildrenDrawingOrderEnabled(high);
                }
                break;
        }
    }

    /**
     * Throwables that are not RequestException are ignored. Codes -3, -2 and 1 get the
     * unstable-network tip with the code, the four named codes get a fixed text without a code,
     * and any other code gets RoomManager's message plus the code.
     */
    private void handleJoinError(Throwable e) {
        if (e instanceof RequestException) {
            int errCode = ((RequestException) e).errCode;
            String message = null;

            switch (errCode) {
                case -3:
                case -2:
                case 1:
                    message = ResourceUtils.getString(R.string.network_is_unstable_tip) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : " + errCode + ")";
                    break;
                case 100005:
                    message = ResourceUtils.getString(R.string.party_user_version_not_support);
                    break;
                case 102001:
                    message = ResourceUtils.getString(R.string.ktvlib_join_room_failed_kick_out);
                    break;
                case 102002:
                    message = ResourceUtils.getString(R.string.party_join_failed_room_full);
                    break;
                case 102004:
                    message = ResourceUtils.getString(R.string.party_join_failed_not_room_owner_following);
                    break;
                case 102018:
                    message = ResourceUtils.getString(R.string.party_join_failed_not_family_member);
                    break;
                default:
                    message = RoomManager.INSTANCE.getErrorMessage(errCode) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : " + errCode + ")";
                    break;

            }

            showServerError(message, errCode);
        }
    }

    /**
     * Only 100404 is handled: the user is cleared in the message handler, then the room exits
     * through showTip with that code.
     */
    private void handleLoginError(int errCode) {
        String tip = ResourceUtils.getString(R.string.party_socket_server_login_failed_tip);
        switch (errCode) {
            case 100404:
                getMessageHandler().onUserCleared("User Clear By Socket Server");
                showTip(tip + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : " + errCode + ")");
                break;
        }
    }

    /**
     * Hands the stream over to the floating window and leaves this page.
     */
    private void enterPartyRoom() {
        // The seat fragment's teardown runs first, before the stream is handed over.
        if (null != seatFragment) {
            seatFragment.postTask(null);
        }

        // Setting the flag to true first means the releaseStream in onDestroy will not leave the
        // stream room the floating window now uses.
        PartyMultiChatStreamController.INSTANCE.setInitialized(true);
        PartyFloatWindow.INSTANCE.setCurrentWindow(PartyMultiChatStreamController.INSTANCE);
        PartyFloatWindow.INSTANCE.show();
        // Room events and stream events both go to the floating window from here on, so the page's
        // message handler no longer receives them.
        RoomManager.INSTANCE.setListener(PartyFloatWindow.INSTANCE);
        PartyMultiChatStreamController.INSTANCE.resume();
        PartyMultiChatStreamController.INSTANCE.setEventListener(PartyFloatWindow.INSTANCE);

        PartyRoomStats.INSTANCE.reportPageOpen();
        getRoomPresenter().stop();
        FragmentActivity activity = getActivity();
        // Only PartyActivity hosts are marked as sharing before exitRoom finishes the activity.
        if (activity instanceof PartyActivity) {
            ((PartyActivity) activity).setSharing(true);
        }
        exitRoom();
    }

    /**
     * The dialog cannot be cancelled; OK leaves the room, dismisses the dialog and finishes the
     * activity.
     */
    public void showDialogAndExit(String message) {
        if (null == hostRef)
            return;


        final KtvBaseActivity activity = hostRef.get();
        if (null == activity)
            return;

        AlertDialog alertDialog = DialogUtils
                .createAlertDialog(activity, "", message, ResourceUtils.getString(R.string.OK), (dialog, which) -> {
                    RoomManager.INSTANCE.leaveRoom();
                    if (null != dialog)
                        dialog.dismiss();
                    activity.finish();
                });

        if (null != alertDialog) {
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * The stub can be inflated only once, so the inflated layout is found and cached on the first
     * call.
     */
    public void showWebPage(String url) {
        if (!isAdded())
            return;

        if (null == webPageLayout) {
            webPageStub.inflate();
            webPageLayout = root.findViewById(R.id.live_web_page);
        }

        webPageLayout.loadUrl(url, getChildFragmentManager());
    }

    private PartyMessageHandler getMessageHandler() {
        // Created lazily on the room data once. onDestroy releases it and sets the field to null,
        // so a later call would create a new one.
        if (null == messageHandler) {
            messageHandler = new PartyMessageHandler(getRoomDataSource());
        }
        return messageHandler;
    }

    /**
     * Bound to this instance; initRoomData posts it and onDestroy removes it.
     */
    private Runnable pollRunnable = this::pollRoomState;

    /**
     * When the delay expires, the poll asks the presenter to show the share dialog.
     */
    private void pollRoomState() {
        getRoomPresenter().showShareDialog();
    }

    /**
     * RechargeHelper is called with mode 4. If canShowRecharge refuses, rechargeDialog keeps its
     * previous value.
     */
    public void showRechargeDialog(RechargeDialogConfig config) {
        if (canShowRecharge())
            rechargeDialog = RechargeHelper.INSTANCE.showDialog(getContext(), config, 4);
    }

    /**
     * All of these must hold: the fragment is visible, the activity is alive and has window focus,
     * there is no guardian fragment, the gift dialog and turntable game are not showing, and the
     * user is not a guest.
     */
    private boolean canShowRecharge() {
        Activity activity = getActivity();
        if (isVisible() && ActivityHelper.isActivityAlive(activity)) {
            if (!activity.hasWindowFocus()) return false;
            if (hasFragmentWithTag("fm_tag_guardian")) return false;
            if (null != giftFragment && giftFragment.isDialogShowing()) return false;
            if (null != turntableFragment && turntableFragment.isGameShowing()) return false;
            if (UserManager.INSTANCE.isGuest()) return false;
            return true;
        }
        return false;
    }
}
