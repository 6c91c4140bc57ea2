/*
 * Runs the gift-sending flow behind a gift selector dialog: a login check before opening,
 * validation of each tap against VIP, timing, resource and balance rules, and an immediate local
 * deduction of balance or item count. Accepted taps are queued both for animation and in
 * pendingGifts. sendPendingGifts later sends the queue as one server request; on failure it
 * restores balances or refetches the backpack, and on success it commits the balance snapshot and
 * notifies the listener and the event bus. Backpack props, lucky boxes and fragment merges each
 * take their own server call and result dialogs. Subclasses supply recipient, room, page and
 * playback details, and release undoes the constructor's registration with the shared balance
 * holder.
 */
package com.lorrenia.quasato.general.gift;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrenia.framework.App;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.preferences.RemoteConfigManager;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.common.view.dialog.LoadingDialog;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.config.AppConfig;
import com.lorrenia.live.dialog.RechargeDialog;
import com.lorrenia.live.recharge.RechargeHelper;
import com.lorrenia.live.model.GiftInfoModel;
import com.lorrenia.live.model.GiftPlayModel;
import com.lorrenia.live.model.LuckyBoxInfo;
import com.lorrenia.live.model.RechargeDialogConfig;
import com.lorrenia.live.model.SvgaAnimExtraInfo;
import com.lorrenia.live.model.request.MergeGiftDebrisResponse;
import com.lorrenia.live.model.request.SendGiftBoxResponse;
import com.lorrenia.live.model.response.GetRechargeConfigResponse;
import com.lorrenia.live.model.response.GiftBackpackResponse;
import com.lorrenia.live.model.response.SendGiftResponse;
import com.lorrenia.live.model.response.SendPropsResponse;
import com.lorrenia.live.module.gift.GiftSelectorFragment;
import com.lorrenia.live.module.gift.listener.GiftActionListener;
import com.lorrenia.live.module.gift.listener.GiftDialogListener;
import com.lorrenia.live.module.gift.listener.GiftEventCallback;
import com.lorrenia.live.module.gift.listener.GiftInfo;
import com.lorrenia.live.module.gift.manager.GiftAnimResourceManager;
import com.lorrenia.live.module.gift.manager.GiftPlayManager;
import com.lorrenia.live.module.gift.view.GiftSelectorView;
import com.lorrenia.live.network.GiftRepository;
import com.lorrenia.live.network.request.ModelCallback;
import com.lorrenia.live.network.request.ResponseCallback;
import com.lorrenia.quasato.general.event.GiftSentEvent;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.NobleUserModel;
import com.lorrenia.quasato.user.tourist.LoginStatusHelper;
import com.lorrenia.framework.network.kit.ApiSubscriber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class GiftSendPresenter implements GiftEventCallback, GiftDialogListener, GiftActionListener, GiftInfo {
    private static final String TAG = GiftSendPresenter.class.getSimpleName();
    protected String sendSource = "";
    protected Activity activity;
    /**
     * Multiplier for multi-seat sends, used only when isMultiSeatGift is true: a price of 10 with
     * count 2 and 4 guests deducts 10 × 2 × 4 = 80.
     */
    protected int allSeatGuestCount = 0;
    protected GiftSendListener sendCallback;
    /**
     * Not assigned in this class, so every use below is null-checked; release clears it and sets
     * it to null.
     */
    protected GiftPlayManager giftAnimManager;
    /**
     * Gifts that sendGift has accepted and already charged locally but not yet sent;
     * sendPendingGifts turns them into one request and empties the list.
     */
    protected List<GiftPlayModel> pendingGifts;
    /**
     * Reset to null at the start of each fetch, so findRechargeConfig returns null until a fresh
     * response arrives, and keeps returning null if that fetch fails.
     */
    private GetRechargeConfigResponse rechargeConfigResponse = null;
    protected RechargeDialogListener rechargeListener;
    private RechargeDialog rechargeDialog = null;
    /**
     * Used here only to drop queued callbacks, in cancelPendingRequest and release.
     */
    private Handler handler;
    /**
     * Kept so that showRechargeDialog can dismiss a VIP prompt that is still open before moving on
     * to recharging.
     */
    private Dialog vipDialog;
    private GiftSelectorFragment giftDialog;
    /**
     * The latest backpack fetch, held apart from the composite so cancelPendingRequest can drop
     * just that request before starting another.
     */
    private Disposable pendingDisposable;
    /**
     * Created lazily by addDisposable and disposed by disposeRequests; it is never recreated after
     * disposal.
     */
    private CompositeDisposable requestDisposables;
    //Gift按钮点击，防抖动
    private long lastClickTime = 0;
    //是否正在发送
    private boolean sendingInProgress = false;
    /**
     * One loading dialog reused across merge requests; closeGiftPanel dismisses it and drops the
     * reference, so the next merge builds a new one.
     */
    private LoadingDialog mergeDialog;

    /**
     * Registers with the shared balance holder; release performs the matching unregister.
     */
    public GiftSendPresenter(Activity activity, GiftSendListener sendCb) {
        this.activity = activity;
        sendCallback = sendCb;

        // The no-argument Handler binds to the calling thread's Looper, so the presenter has to be
        // built on a thread that has one, normally the main thread.
        handler = new Handler();
        pendingGifts = new ArrayList<>();

        AppConfig.holder.register();
    }

    public void release() {
        // Tracked requests are disposed first so their callbacks stop arriving while the fields
        // they use are being nulled. Because the composite is not recreated, any disposable added
        // later through addDisposable is disposed at once.
        disposeRequests();
        handler.removeCallbacksAndMessages(null);

        sendCallback = null;
        if (giftDialog != null) {
            giftDialog.closeDialog();
        }
        giftDialog = null;

        if (giftAnimManager != null) {
            giftAnimManager.clear();
            giftAnimManager = null;
        }

        AppConfig.holder.unregister();
        // Cleared before the recharge dialog check; openRechargePage and onSenderClicked test for
        // a null activity, so late taps after release do nothing there.
        activity = null;
        // The recharge dialog is dismissed and forgotten only while it is still showing; otherwise
        // the reference is left as is.
        if (rechargeDialog != null && rechargeDialog.isShowing()) {
            rechargeDialog.dismiss();
            rechargeDialog = null;
        }
        rechargeListener = null;
    }

    /**
     * 礼物按钮点击事件(展示或隐藏礼物面板)
     */
    public void onGiftButtonClick() {
        //防抖
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        // Only an accepted tap moves the timestamp. Taps at 1000, 1300 and 1600 ms act, are
        // ignored, then act, since 1300 − 1000 = 300 < 500 but 1600 − 1000 = 600.
        lastClickTime = SystemClock.elapsedRealtime();

        // Toggles the panel: a closed panel goes through the login check before opening, and an
        // open one is dismissed directly.
        if (!isPanelShowing()) {
            checkLoginAndOpen();
        } else {
            hideGiftPanel();
        }
    }

    public void checkLoginAndOpen() {
        // requireLogin emits a Boolean, and the panel opens only when it is true; a false result
        // leaves everything unchanged.
        new LoginStatusHelper(activity).requireLogin(true, null).subscribe(this::openPanelIfLoggedIn);
    }

    /**
     * Declared to throw Exception so the method reference fits RxJava's Consumer, whose accept
     * method may throw.
     */
    private void openPanelIfLoggedIn(Boolean aBoolean) throws Exception {
        if (aBoolean) {
            showGiftPanel();
        }
    }

    private void showGiftPanel() {
        if (!ActivityHelper.isActivityAlive(activity)) {
            return;
        }
        // The recharge configuration is refetched on every open, so the lookups in
        // showRechargeDialog and showInsufficientCoinsDialog see null until this response arrives.
        fetchRechargeConfig();

        // The fragment is created once and reused on later opens; the cast assumes the host is a
        // FragmentActivity.
        if (giftDialog == null) {
            giftDialog = GiftSelectorFragment.create(
                    ((FragmentActivity) activity).getSupportFragmentManager());
        }
        // Listeners are reattached on every open, including for a reused fragment, so callbacks
        // always point at this presenter.
        giftDialog.setGiftViewListener(this);
        giftDialog.setGiftInfo(this);
        giftDialog.setDialogListener(this);
        giftDialog.disposeAll();
        // The backpack is refreshed only when no send or props request is outstanding. When it
        // runs, any earlier backpack fetch is cancelled first so only one is live.
        if (!sendingInProgress) {
            cancelPendingRequest();
            refreshBackpack();
        }
    }

    public void hideGiftPanel() {
        if (giftDialog != null) {
            giftDialog.dismissIfAdded();
        }
    }

    public boolean isPanelShowing() {
        return giftDialog != null && giftDialog.isDialogShowing();
    }

    @Override
    public void refreshBalance() {
        // Pushes the holder's current gold and silver balances to the panel; this does nothing if
        // the panel was never created.
        if (giftDialog != null) {
            giftDialog.updateBalance(AppConfig.holder.getGoldBalance(), AppConfig.holder.getSilverBalance());
        }
    }

    @Override
    public void showRechargeDialog() {
        // An open VIP prompt is closed first so it doesn't stay behind the recharge flow.
        if (vipDialog != null) {
            vipDialog.dismiss();
        }

        // Looks up the config for this page's scene from the last fetch; if the fetch hasn't
        // returned or failed, nothing is forwarded, and nothing happens without a listener either.
        RechargeDialogConfig rechargeDialogConfig = findRechargeConfig(getRechargeScene());
        if (rechargeDialogConfig != null && rechargeListener != null) {
            rechargeListener.onRechargeConfig(rechargeDialogConfig);
        }
    }

    @Override
    public void closeGiftPanel() {
        if (giftDialog != null) {
            giftDialog.dismissIfAdded();
        }
        // The merge loading dialog is closed along with the panel and dropped, so a later merge
        // creates a fresh one.
        if (mergeDialog != null) {
            mergeDialog.dismiss();
            mergeDialog = null;
        }
    }

    @Override
    public boolean canSendGift(GiftInfoModel model) {
        // The base policy accepts every gift; subclasses can override this to block one.
        return true;
    }

    /**
     * @return 是否处于全麦位嘉宾送礼模式
     */
    protected boolean isAllSeatGuestsMode() {
        // Always false here, so in the base class isMultiSeatGift is false and no cost is
        // multiplied by allSeatGuestCount.
        return false;
    }

    /**
     *  发送礼物
     *
     * @param giftDetail 礼物信息
     * @param selectedCount 礼物数量
     * @return 发送是否成功
     */
    @Override
    public boolean sendGift(GiftInfoModel giftDetail, int selectedCount) {
        // 处于开麦状态，并且是背包礼物，直接返回
        if (isAllSeatGuestsMode() && giftDetail.getSend_type() == 2) {
            // In all-seat mode backpack gifts are refused with a tip, and the selector entry is
            // refreshed with the same 1005 code the props failure path uses.
            showErrorAndRefresh(giftDetail, ResourceUtils.getString(com.lorrenia.quasato.general.R.string.party_all_seat_guests_send_baggage_tip));
            return false;
        }

        // Checks run in order, and each rejection returns false before any balance or count is
        // touched.
        if (!UserManager.UserManager.isVip() && giftDetail.isValidVipGift()) {
            showVipLimitDialog();
            return false;
        }

        // A type-3 gift outside its valid time asks for confirmation. Confirming sets giftType to
        // 0 and resends it, so this branch no longer fires on the second pass.
        if (giftDetail.giftType == 3 && !giftDetail.isValidTime()) {
            showVipSpreadConfirm(giftDetail, selectedCount);
            return false;
        }

        // A full-screen SVGA gift whose animation file is missing on disk is blocked, unless the
        // remote flag is on. The block also logs an analytics event with the gift id and scene.
        if (giftDetail.isSVGAFullGift() && !FileUtils.isFileExists(giftDetail.getLocalFilePath()) && !RemoteConfigManager.INSTANCE.getFlag("disable_send_gift_when_anim_is_ready")) {
            ToastUtilsKt.showToastResId(com.lorrenia.quasato.general.R.string.gift_full_screen_gift_download_tip);
            Bundle logParams = new Bundle();
            logParams.putInt("gift_id", giftDetail.gift_id);
            logParams.putInt("scene", getGiftScene());
            FirebaseAnalytics.getInstance(App.INSTANCE).logEvent("exception_gift_without_anim", logParams);
            // If the resource manager already knows this gift id, the gift is handed back to it.
            if (GiftAnimResourceManager.getInstance().hasGiftId(giftDetail.gift_id)) {
                GiftAnimResourceManager.getInstance().addGift(giftDetail);
            }
            return false;
        }

        // Backpack gifts are charged in item count rather than coins. The check and decrement
        // happen only while the selector view exists; without one the count is left untouched.
        if (giftDetail.getSend_type() == 2) // 背包礼物
        {
            GiftSelectorView giftSelectorView = getGiftSelectorView();
            if (giftSelectorView != null) {
                // With 2 in the backpack, sending 3 gives −1 and is refused, while sending 2
                // leaves 0 and is accepted.
                if (giftDetail.gift_num - selectedCount < 0) {
                    ToastUtilsKt.showLongToast(ResourceUtils.getString(com.lorrenia.quasato.general.R.string.not_enough_coins_please_recharge));
                    return false;
                }
                giftDetail.gift_num -= selectedCount;
                // 背包礼物数量减少 需要更新UI
                giftSelectorView.updateShopGiftStatus(giftDetail);
                // 同时更新背包和商城的缓存礼物数量
                AppConfig.holder.updateShopGiftNum(giftDetail.gift_id, giftDetail.expire_time, giftDetail.gift_num);
            }
        } else if (giftDetail.isFreeGift()) {
            // Free gifts are charged per recipient in multi-seat mode: count 2 for 4 guests uses
            // 8. The local count is cut at once and written to the backpack cache.
            int usedCount = isMultiSeatGift() ? allSeatGuestCount * selectedCount : selectedCount;
            //数量不足
            if (giftDetail.gift_num - usedCount < 0) {
                ToastUtilsKt.showToast(ResourceUtils.getString(com.lorrenia.quasato.general.R.string.stgift_guide_free_gift_useup));
                return false;
            }
            giftDetail.gift_num -= usedCount;
            // 免费礼物数量减少 需要更新UI
            GiftSelectorView giftSelectorView = getGiftSelectorView();
            if (giftSelectorView != null) {
                giftSelectorView.refreshNormalGift(giftDetail);
            }
            // 同时更新缓存礼物数量
            AppConfig.holder.updateBackpackGiftNum(giftDetail.gift_id, giftDetail.gift_num);
        } else if (giftDetail.gold > 0) {
            // Gold cost is price × count, times the guest count in multi-seat mode. For example,
            // price 10, count 3 and 4 guests gives 120, refused if the balance is below 120.
            int totalGift = giftDetail.getGiftPrice() * selectedCount;
            if (isMultiSeatGift()) {
                totalGift = totalGift * allSeatGuestCount;
            }
            //余额不足
            if (AppConfig.holder.getGoldBalance() < totalGift) {
                showInsufficientCoinsDialog();
                logGiftSend(giftDetail.gift_id, selectedCount, 2, "2:余额不足");
                return false;
            } else {
                // The deduction is optimistic and happens before any server call. sendPendingGifts
                // either restores the previous balance on failure or commits the new one on
                // success.
                AppConfig.holder.setGoldBalance(AppConfig.holder.getGoldBalance() - totalGift);
            }
        } else if (giftDetail.silver > 0) {
            // Silver follows the same formula as gold but shows its own shortage dialog. A gift
            // with neither a gold nor a silver price passes without any charge.
            int totalGift = giftDetail.getGiftPrice() * selectedCount;
            if (isMultiSeatGift()) {
                totalGift = totalGift * allSeatGuestCount;
            }
            //余额不足
            if (AppConfig.holder.getSilverBalance() < totalGift) {
                showNotEnoughSilverDialog();
                logGiftSend(giftDetail.gift_id, selectedCount, 2, "2:余额不足");
                return false;
            } else {
                AppConfig.holder.setSilverBalance(AppConfig.holder.getSilverBalance() - totalGift);
            }
        }

        // 创建礼物播放对象
        GiftPlayModel giftPlayModel = new GiftPlayModel();
        // The play model carries the per-tap count and recipients; sendPendingGifts later reuses
        // the first queued model as the request payload.
        giftPlayModel.gift = giftDetail;
        giftPlayModel.count = selectedCount;
        // In multi-seat mode the animation count covers every guest, so count 3 with 4 guests
        // shows 12.
        if (isMultiSeatGift()) {
            giftPlayModel.mAllSeatGuestcount = selectedCount * allSeatGuestCount;
        }

        giftPlayModel.fromUser = UserManager.UserManager.getCurrentUser();
        giftPlayModel.toUserId = getToUserId();
        giftPlayModel.workId = getWorkId();
        giftPlayModel.toUser = getToUser();
        giftPlayModel.toSubUserId = getToSubUserId();
        giftPlayModel.singingId = getSingingId();
        // Adds the multi-seat flag and batch id, which subclasses can extend.
        fillSendInfo(giftPlayModel);

        if (giftAnimManager != null) {
            // On the ktv_chat page, full-screen gifts are not queued here; sendPendingGifts plays
            // them immediately when the batch is sent.
            if ("ktv_chat".equals(getPageSource())) {
                // ktv_chat 页面不在此处播放全屏礼物
                if (!giftPlayModel.gift.isFullScreenGift()) {
                    giftAnimManager.enqueue(giftPlayModel);
                }
            } else {
                giftAnimManager.enqueue(giftPlayModel);
            }
        }

        // The gift is queued for the next sendPendingGifts call, which merges every entry into one
        // request.
        pendingGifts.add(giftPlayModel);

        // The panel shows the already-deducted balance right away, before the server confirms.
        if (giftDialog != null) {
            giftDialog.updateBalance(AppConfig.holder.getGoldBalance(), AppConfig.holder.getSilverBalance());
        }

        return true;
    }

    /**
     * Asks whether to send a type-3 gift outside its valid window. Both buttons and dismissal
     * reset the gift, and only the confirm button resends it through the selector view.
     */
    private void showVipSpreadConfirm(GiftInfoModel giftInfo, int selectedCount) {
        if (!ActivityHelper.isActivityAlive(activity)) {
            return;
        }
        Dialog dialog = DialogUtils.showTwoButtonDialog(activity, "", ResourceUtils.getString(com.lorrenia.quasato.general.R.string.send_vip_valid_spread_gift),
                ResourceUtils.getString(com.lorrenia.quasato.general.R.string.yes), (dialog1, which) -> {
                    // 点击确认发送
                    clearVipGiftState(giftInfo);

                    // 将此记录重新发送
                    GiftSelectorView giftSelectorView = getGiftSelectorView();
                    if (giftSelectorView != null) {
                        giftSelectorView.sendGift(giftInfo, selectedCount);
                    }

                }, ResourceUtils.getString(com.lorrenia.quasato.general.R.string.cancle), (dialog1, which) -> {
                    clearVipGiftState(giftInfo);

                    dialog1.dismiss();
                });
        // This listener also runs after either button closes the dialog, so the reset can run
        // twice. Each run just writes zeros again and refreshes the panels.
        if (null != dialog) {
            dialog.setOnDismissListener(dialog1 -> {
                // 弹窗关闭时将礼物改为未载入状态
                clearVipGiftState(giftInfo);
            });
            dialog.show();
        }
    }

    /**
     * Resetting giftType to 0 is what lets a resent gift skip the time-window check in sendGift;
     * the view refresh redraws the VIP and backpack lists.
     */
    private void clearVipGiftState(GiftInfoModel giftInfo) {
        if (null == giftInfo) {
            return;
        }
        giftInfo.giftType = 0;
        giftInfo.startTime = 0;
        giftInfo.endTime = 0;
        // 通知刷新vip礼物/背包 礼物Adapter
        GiftSelectorView giftSelectorView = getGiftSelectorView();
        if (giftSelectorView != null) {
            giftSelectorView.refreshPanels();
        }
    }

    /**
     * The dialog is stored in vipDialog so that showRechargeDialog can close it. It is skipped
     * when the activity is no longer alive.
     */
    private void showVipLimitDialog() {
        if (!ActivityHelper.isActivityAlive(activity)) {
            return;
        }
        vipDialog = DialogUtils.showTwoButtonDialog(activity, "", ResourceUtils.getString(com.lorrenia.quasato.general.R.string.send_vip_gift_limit_tip_v1),
                ResourceUtils.getString(com.lorrenia.quasato.general.R.string.user_text_get_vip), (dialog, which) -> {
                    goToVipPage(dialog, which);
                }, ResourceUtils.getString(com.lorrenia.quasato.general.R.string.cancle), (dialog, which) -> {
                    onVipDialogCancel(dialog, which);
                });
        if (vipDialog != null) {
            vipDialog.show();
        }
    }

    private void goToVipPage(DialogInterface dialog, int which) {
        UrlRouter.INSTANCE.openUrl(activity, DeepLinks.BUILDER.getVipRechargeUrl());
        dialog.dismiss();
    }

    private static void onVipDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows a toast and marks the gift in the selector with code 1005; nothing is charged or sent.
     */
    private void showErrorAndRefresh(GiftInfoModel giftModel, String message) {
        ToastUtilsKt.showToast(message);
        GiftSelectorView giftSelectorView = getGiftSelectorView();
        if (giftSelectorView != null) {
            giftSelectorView.updateShopGift(giftModel, 1005);
        }
    }

    /**
     * Plays one unit of a gift with no checks, no deduction, no entry in pendingGifts and no
     * server request.
     */
    @Override
    public void sendSingleGift(GiftInfoModel giftInfo) {
        GiftPlayModel giftPlayModel = new GiftPlayModel();
        giftPlayModel.gift = giftInfo;
        giftPlayModel.count = 1;
        giftPlayModel.fromUser = UserManager.UserManager.getCurrentUser();
        giftPlayModel.toUserId = getToUserId();
        giftPlayModel.workId = getWorkId();
        giftPlayModel.toUser = getToUser();
        giftPlayModel.toSubUserId = getToSubUserId();
        giftPlayModel.singingId = getSingingId();
        if (giftAnimManager != null) {
            giftAnimManager.enqueue(giftPlayModel);
        }
    }

    /**
     * The third argument is the status this class passes: 1 on success, 2 for insufficient balance
     * (local or server code 10900), 3 by default, and 5 to 8 for specific server codes.
     */
    protected abstract void logGiftSend(int giftId, int count, int sendType, String tag);

    /**
     * 播放GiftPlayModel 代表的礼物。
     */
    protected abstract void playGiftAnimation(GiftPlayModel giftPlayModel);

    /**
     * The base panel is never locked; subclasses can override this.
     */
    @Override
    public boolean isGiftPanelLocked() {
        return false;
    }

    /**
     * Sends a backpack prop straight to the server with no local deduction. The outcome is shown
     * as toasts, and failures also go to the selector.
     */
    @Override
    public void sendPropsToBackpack(GiftInfoModel backpackGift) {
        if (backpackGift == null) {
            return;
        }
        // Experience cards are the only props allowed in all-seat mode, and they go to
        // getExpCardTargetId instead of the usual recipient.
        boolean isExpCard = backpackGift.isKtvRoomExpCard();
        // 处于开麦状态，并且不是体验卡，直接返回
        if (isAllSeatGuestsMode() && !isExpCard) {
            showErrorAndRefresh(backpackGift, ResourceUtils.getString(com.lorrenia.quasato.general.R.string.party_all_seat_guests_send_baggage_tip));
            return;
        }
        ResponseCallback<SendPropsResponse> responseCallback = new ResponseCallback<SendPropsResponse>() {

            @Override
            public void showError(int code, String error) {
                // Clearing the flag on both outcomes lets showGiftPanel refresh the backpack again
                // on its next open.
                sendingInProgress = false;
                Logger2.log("send props fail code: " + code + " msg:" + error);
                ToastUtilsKt.showLongToast(ResourceUtils.getString(com.lorrenia.quasato.general.R.string.stgift_sent_backpack_failed));
                GiftSelectorView giftSelectorView = getGiftSelectorView();
                if (giftSelectorView != null) {
                    giftSelectorView.updateShopGift(backpackGift, 1005);
                }
            }

            @Override
            public void onSuccess(SendPropsResponse response) {
                sendingInProgress = false;
                // A missing body or send_ret is ignored without a toast.
                if (response == null || response.send_ret == null) {
                    return;
                }
                GiftSelectorView giftSelectorView = getGiftSelectorView();
                // Only non-zero results are passed to the selector, with the server's own code.
                // Success (0) just shows a toast.
                if (giftSelectorView != null && response.send_ret.error_code != 0) {
                    giftSelectorView.updateShopGift(backpackGift, response.send_ret.error_code);
                }
                switch (response.send_ret.error_code) {
                    case 0:
                        ToastUtilsKt.showLongToast(ResourceUtils.getString(com.lorrenia.quasato.general.R.string.stgift_sent_backpack_success));
                        break;
                    case 1002:
                        // 礼物过期
                        ToastUtilsKt.showLongToast(ResourceUtils.getString(com.lorrenia.quasato.general.R.string.stgift_backpack_expired));
                        break;
                    case 1003:
                        // 礼物不足
                        ToastUtilsKt.showLongToast(ResourceUtils.getString(com.lorrenia.quasato.general.R.string.stgift_gift_not_enough));
                        break;
                    case 1:
                    default:
                        ToastUtilsKt.showLongToast(ResourceUtils.getString(com.lorrenia.quasato.general.R.string.stgift_sent_backpack_failed));
                        break;
                }
            }
        };

        ModelCallback<SendPropsResponse> modelCallback = new ModelCallback<>(responseCallback);
        // The request is sent before the flag is set; until a callback clears it, showGiftPanel
        // skips the backpack refresh.
        long toUserId = isExpCard ? getExpCardTargetId() : getToUserId();
        GiftRepository.INSTANCE.sendProps(String.valueOf(toUserId), backpackGift.getIds(),
                String.valueOf(backpackGift.gift_id), getWorkId(), String.valueOf(getRoomType())).subscribe(modelCallback);
        sendingInProgress = true;
    }

    @Override
    public void mergeGiftDebris(int giftId) {
        // Created once as non-cancellable, so the user can't dismiss it while the merge request
        // runs; both callbacks dismiss it.
        if (mergeDialog == null) {
            mergeDialog = new LoadingDialog(activity);
            mergeDialog.setCancelable(false);
        }
        mergeDialog.show();
        ResponseCallback<MergeGiftDebrisResponse> responseCallback = new ResponseCallback<MergeGiftDebrisResponse>() {
            @Override
            public void showError(int code, String error) {
                ToastUtilsKt.showToastResId(com.lorrenia.quasato.general.R.string.network_error);
                if (mergeDialog != null) {
                    mergeDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(MergeGiftDebrisResponse response) {
                if (mergeDialog != null) {
                    mergeDialog.dismiss();
                }
                // An empty result only closes the loading dialog. A result with data shows the
                // merged gift and refetches the backpack so the new counts appear.
                if (response == null || response.getData() == null) {
                    return;
                }
                showMergeGiftDialog(response.getData().getGiftIcon());
                refreshBackpack();
            }
        };
        ModelCallback<MergeGiftDebrisResponse> modelCallback = new ModelCallback<>(responseCallback);
        GiftRepository.INSTANCE.mergeGiftDebris(giftId).subscribe(modelCallback);
        addDisposable(modelCallback.getDisposable());
    }

    /**
     * Shows the merge result: a fixed-width dialog with a rotating background animation and the
     * merged gift's icon loaded from the URL.
     */
    private void showMergeGiftDialog(String urlString) {
        View view = LayoutInflater.from(activity).inflate(com.lorrenia.quasato.general.R.layout.layout_merge_gift_dialog, null);
        AlertDialog dialog = DialogUtils.showCustomDialog(activity, view, true);
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        dialog.show();

        // Width is fixed at 280 dp and height wraps the content. The transparent window background
        // leaves only the layout's own background visible.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // 调整宽度
            lp.width = DensityUtils.dpToPx(280F);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setBackgroundDrawableResource(com.lorrenia.quasato.general.R.color.transparent);
            window.setAttributes(lp);
        }
        view.findViewById(com.lorrenia.quasato.general.R.id.btn_confirm).setOnClickListener(v -> {
            dialog.dismiss();
        });
        ImageView mergeGiftIcon = view.findViewById(com.lorrenia.quasato.general.R.id.merge_gift_icon);
        ImageView mergeGiftBg = view.findViewById(com.lorrenia.quasato.general.R.id.merge_gift_bg_anim);
        // The linear interpolator keeps the background animation at constant speed.
        Animation animation = AnimationUtils.loadAnimation(activity, com.lorrenia.quasato.general.R.anim.anim_gift_merge_dialog_bg);
        animation.setInterpolator(new LinearInterpolator());
        mergeGiftBg.startAnimation(animation);

        // The same default drawable is used while loading and on failure, so a missing or bad URL
        // still shows an icon.
        ImageLoader2.with(activity).load(urlString)
                .placeholder(com.lorrenia.quasato.general.R.drawable.ic_gift_merge_default)
                .error(com.lorrenia.quasato.general.R.drawable.ic_gift_merge_default)
                .into(mergeGiftIcon);
    }

    /**
     * Sends a lucky box straight to the server. The only local check is gold balance against the
     * box price, and no balance is deducted here.
     */
    @Override
    public void sendLuckyBox(GiftInfoModel boxGift) {
        if (isAllSeatGuestsMode()) {
            showErrorAndRefresh(boxGift, ResourceUtils.getString(com.lorrenia.quasato.general.R.string.party_all_seat_guests_send_chest_tip));
            return;
        }
        if (boxGift == null) {
            return;
        }

        // A box priced at 50 with 40 gold opens the coin-shortage dialog and logs status 2; with
        // 50 or more the request goes ahead.
        if (AppConfig.holder.getGoldBalance() < boxGift.gold) {
            showInsufficientCoinsDialog();
            logGiftSend(boxGift.gift_id, 1, 2, "2:余额不足");
            return;
        }
        // The panel is hidden before the request, so the result animation plays without it.
        hideGiftPanel();

        // The recipient id is captured now and reused in the callback, while getToUser is read
        // only when the response arrives.
        long toUserId = getToUserId();
        ResponseCallback<SendGiftBoxResponse> responseCallback = new ResponseCallback<SendGiftBoxResponse>() {
            @Override
            public void showError(int code, String message) {
                Logger2.log("send lucky box fail code: " + code + " msg:" + message);
                handleSendError(code, message);
            }

            @Override
            public void onSuccess(SendGiftBoxResponse response) {
                Logger2.log("send lucky box success: " + response.toString());
                SendGiftBoxResponse.SendGiftBoxData data = response.getData();
                if (data == null) {
                    return;
                }
                GiftPlayModel giftPlayModel = new GiftPlayModel();
                giftPlayModel.fromUser = UserManager.UserManager.getCurrentUser();
                giftPlayModel.toUserId = toUserId;
                LuckyBoxInfo info = new LuckyBoxInfo();
                giftPlayModel.toUser = getToUser();
                // Type 1 looks up the cached gift by id, and types 2 to 4 get an icon-only model.
                // Any other type leaves gift null, so nothing plays.
                switch (data.getType()) {
                    case 1: {
                        //礼物
                        int giftId = data.getGiftId().intValue();
                        giftPlayModel.gift = LiveGiftCache.getGiftById(giftId);
                        info.setSourceType(1);
                        break;
                    }
                    case 2:
                    case 3:
                    case 4: {
                        //其他类型的奖励
                        GiftInfoModel other = new GiftInfoModel();
                        other.setIconUrl(data.getGiftIcon());
                        giftPlayModel.gift = other;
                        info.setSourceType(2);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Count is fixed at 1; the box id and rebate go into LuckyBoxInfo for the
                // animation.
                if (giftPlayModel.gift != null) {
                    giftPlayModel.count = 1;
                    info.setBoxId(boxGift.gift_id);
                    info.setRebate(data.getRebate());
                    giftPlayModel.luckyBoxInfo = info;
                    playGiftAnimation(giftPlayModel);
                }
            }
        };
        ModelCallback<SendGiftBoxResponse> modelCallback = new ModelCallback<>(responseCallback);

        // The songer id is sent only for singing gifts and is 0 otherwise; getSingingId is passed
        // separately either way.
        long songerId = 0;
        if (isSingingGift())
            songerId = getSingingId();
        GiftRepository.INSTANCE.sendGiftBox(String.valueOf(boxGift.gift_id),
                String.valueOf(toUserId), getWorkId(), String.valueOf(getRoomType()),
                getPageSource(), String.valueOf(getToSubUserId()), String.valueOf(getSingingId()), getSourceTag(), songerId)
                .subscribe(modelCallback);
    }

    /**
     * False in the base class, so lucky boxes and batches send 0 as the songer id.
     */
    protected boolean isSingingGift() {
        return false;
    }

    /**
     * Any change of selection closes the panel.
     */
    @Override
    public void onGiftSelectionChanged(GiftInfoModel gift) {
        hideGiftPanel();
    }

    @Override
    public void onViewAttached(GiftSelectorView giftSelectorView) {

    }

    /**
     * 将礼物指令发送到远程服务器。
     */
    @Override
    public void sendPendingGifts() {
        // An empty queue sends nothing, so calling this twice in a row sends at most one request.
        if (pendingGifts.isEmpty())
            return;

        // The batch reuses the first queued model and assumes every entry shares its gift and
        // count, so the total is size × first count: 3 entries of count 5 send 15.
        GiftPlayModel gift = pendingGifts.get(0);
        int count = pendingGifts.size() * gift.count;
        //用于接口
        gift.count = count;
        if (isMultiSeatGift()) {
            // With 4 guests, a batch count of 15 is stored as 60 for the multi-seat request.
            gift.mAllSeatGuestcount = count * allSeatGuestCount;
        }

        // A fresh random id per batch, so each request carries its own send id.
        String sendId = generateSendId();
        String sourceId = getSourceId();

        ResponseCallback<SendGiftResponse> responseCallback = new ResponseCallback<SendGiftResponse>() {
            @Override
            public void showError(int code, String error) {
                // Only this batch's first model is captured, so the rollback below chooses its
                // path from that gift's type.
                sendingInProgress = false;
                // 如果是非捡的礼物，失败需要恢复额度
                if (gift.gift.isFreeGift() || gift.gift.getSend_type() == 2) {
                    // 重新获取一下背包，以免背包不一致
                    cancelPendingRequest();
                    refreshBackpack();
                } else {
                    // 余额恢复
                    AppConfig.holder.setGoldBalance(AppConfig.holder.getPreviousGoldBalance());
                    AppConfig.holder.setSilverBalance(AppConfig.holder.getPreviousSilverBalance());
                    // The restored values come from setPreviousGoldBalance and
                    // setPreviousSilverBalance, which this class writes only on a successful send.
                    if (giftDialog != null) {
                        giftDialog.updateBalance(AppConfig.holder.getGoldBalance(), AppConfig.holder.getSilverBalance());
                        giftDialog.refreshBalance();
                    }
                }
                // Shows the user-facing error dialog; the code is then mapped to a log status and
                // passed to the listener.
                handleSendError(code, error);
                // Default status 3. Codes 10900, 10901, 10902, 11001 and 11002 map to 2, 5, 6, 7
                // and 8; the last two also redraw the panels.
                int status = 3;
                GiftSelectorView giftSelectorView = getGiftSelectorView();
                switch (code) {
                    case 10900:
                        status = 2;
                        break;
                    case 10901:
                        status = 5;
                        break;
                    case 10902:
                        status = 6;
                        break;
                    case 11001:
                        status = 7;
                        if (giftSelectorView != null) {
                            giftSelectorView.refreshPanels();
                        }
                        break;
                    case 11002:
                        status = 8;
                        if (giftSelectorView != null) {
                            giftSelectorView.refreshPanels();
                        }
                        break;
                    default:
                        break;
                }
                logGiftSend(gift.gift.gift_id, count, status, code + ":" + error);
                if (sendCallback != null) {
                    sendCallback.onGiftSendFailed(gift.gift.gift_id, code, error);
                }
            }

            @Override
            public void onSuccess(SendGiftResponse response) {
                // Clearing the flag lets the next showGiftPanel call refresh the backpack again.
                sendingInProgress = false;
                // 重新设置免费礼物数量
                if (gift.gift.isFreeGift() || gift.gift.getSend_type() == 2) {
                    // 同步免费礼物的缓存数量
                    if (gift.gift.isFreeGift() && gift.gift.getSend_type() != 2) {
                        // Only free non-backpack gifts are copied into LiveGiftCache.giftList, and
                        // only the first entry matching the gift_id is updated.
                        for (GiftInfoModel normalInfo : LiveGiftCache.giftList) {
                            if (normalInfo.gift_id == gift.gift.gift_id) {
                                normalInfo.gift_num = gift.gift.gift_num;
                                break;
                            }
                        }
                    }
                } else {
                    // 余额已经提前扣, 这里做余额最终确定
                    AppConfig.holder.setPreviousGoldBalance(AppConfig.holder.getGoldBalance());
                    // Makes the deducted balances the new rollback point, so a later failure
                    // restores to this value.
                    AppConfig.holder.setPreviousSilverBalance(AppConfig.holder.getSilverBalance());
                    if (giftDialog != null) {
                        giftDialog.updateBalance(AppConfig.holder.getGoldBalance(), AppConfig.holder.getSilverBalance());
                    }
                }

                if (sendCallback != null) {
                    sendCallback.onGiftSendSucceeded();
                }
                // Posted once per successful batch, after the listener, together with a status-1
                // log.
                RxBus.getInstance().post(new GiftSentEvent());
                logGiftSend(gift.gift.gift_id, count, 1, "success");
            }
        };
        // This is where ktv_chat plays the full-screen gifts that sendGift did not queue, before
        // the request is sent.
        if ("ktv_chat".equals(getPageSource()) && giftAnimManager != null && gift.gift.isFullScreenGift()) {
            Logger2.logTagged(TAG, "multi chat send path anim");
            giftAnimManager.playImmediately(gift);
        }
        ModelCallback<SendGiftResponse> modelCallback = new ModelCallback<>(responseCallback);

        long songerId = 0;
        if (isSingingGift())
            songerId = gift.singingId;

        // The batch count, a new send id, the room and page details, the backpack ids and the unit
        // price go in one request.
        GiftRepository.INSTANCE.sendGiftWithParams(gift.toUserId, gift.gift.gift_id, gift.workId,
                count, sendId, sourceId, getRoomType(), getPageSource(), gift.toSubUserId, gift.singingId, gift.gift.getSend_type(),
                gift.gift.getIds(), getSourceTag(), getBatchId(), gift.gift.getGiftPrice(), songerId).compose(RxCache.passThroughTransformer()).subscribe(modelCallback);

        // Tracked so that disposeRequests and release can cut off the callbacks.
        addDisposable(modelCallback.getDisposable());
        // The queue is cleared after the request is built, so taps that arrive during the request
        // start a new batch.
        pendingGifts.clear();
        sendingInProgress = true;
    }

    /**
     * Turns a server code into the message shown. 2018 and 11002 keep the server's own text, 11001
     * shows the VIP prompt with no error dialog, and unlisted codes get a generic failure string.
     */
    private void handleSendError(int code, String error) {
        switch (code) {
            case 10901:
                error = ResourceUtils.getString(com.lorrenia.quasato.general.R.string.gift_send_limit_myself_tip);
                break;
            case 10902:
                error = ResourceUtils.getString(com.lorrenia.quasato.general.R.string.gift_send_limit_over_amount_tip);
                break;
            case 10900:
                error = ResourceUtils.getString(com.lorrenia.quasato.general.R.string.not_enough_coins_please_recharge);
                break;
            case 2018:
                break;
            case 11001:
                showVipLimitDialog();
                return;
            case 11002:
                break;
            case 10800:
                error = ResourceUtils.getString(com.lorrenia.quasato.general.R.string.live_not_enough_silvers);
                break;
            default:
                error = ResourceUtils.getString(com.lorrenia.quasato.general.R.string.gift_tips_gift_send_failed);
                break;
        }
        String errMsgToShow = error;
        // Posted to the main thread so the dialog is built on the UI thread whatever thread the
        // callback runs on.
        AndroidSchedulers.mainThread().scheduleDirect(() -> showErrorDialog(errMsgToShow));
    }

    /**
     * The dialog is built first and shown only if the activity is still alive.
     */
    private void showErrorDialog(String error) {
        Dialog dialog = DialogUtils.showOneButtonDialog(activity, null, error,
                ResourceUtils.getString(com.lorrenia.quasato.general.R.string.OK), (dialog1, which) -> dialog1.dismiss());
        if (dialog != null && ActivityHelper.isActivityAlive(activity)) {
            dialog.show();
        }
    }

    @Override
    public void onTipClicked() {
        openRechargePage();
    }

    @Override
    public void onSenderClicked(GiftPlayModel play) {
        // The sender's profile opens only when room type is 0 and the presenter hasn't been
        // released.
        if (activity == null || getRoomType() != 0) {
            return;
        }
        UrlRouter.INSTANCE.openUrl(activity, DeepLinks.getProfileInfoUrl(play.fromUser.userID));
    }

    @Override
    public void onPlayerTapped(GiftPlayModel play) {
        // After login, the panel opens and the selection moves to the tapped gift.
        // checkLoginAndOpen runs its own login check again.
        new LoginStatusHelper(activity).requireLogin(true, null).subscribe(aBoolean -> {
            if (aBoolean) {
                checkLoginAndOpen();
                GiftSelectorView giftSelectorView = getGiftSelectorView();
                if (giftSelectorView != null) {
                    giftSelectorView.syncGiftSelection(play.gift);
                }
            }
        });
    }

    @Override
    public void onNobleClick() {
        // The placeholder tokens in the noble URL are replaced with the work id and room type; an
        // empty URL opens nothing.
        NobleUserModel nobleUserModel = UserManager.UserManager.getCurrentUser().nobleUserModel;
        if (!TextUtils.isEmpty(nobleUserModel.nobleUrl)) {
            String url = nobleUserModel.nobleUrl.replace("XXXXXX", getWorkId())
                    .replace("YYYYYY", String.valueOf(getRoomType()));
            UrlRouter.INSTANCE.openUrl(activity, url);
        }
    }

    @Override
    public void openUrl(String urlString) {
        // Same token substitution as onNobleClick. A null URL throws on replace, and that
        // exception is caught and printed.
        try {
            urlString = urlString.replace("XXXXXX", getWorkId())
                    .replace("YYYYYY", String.valueOf(getRoomType()));
            UrlRouter.INSTANCE.openUrl(activity, urlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSourceTag() {
        return "";
    }

    private String generateSendId() {
        return UUID.randomUUID().toString();
    }

    public String getBatchId() {
        return "";
    }

    /**
     * Subclasses can override this to add fields; both copied values depend on getBatchId.
     */
    protected void fillSendInfo(GiftPlayModel playModel) {
        playModel.isAllSeatGuests = isMultiSeatGift();
        playModel.batchId = getBatchId();
    }

    /**
     * A batch id must hold two or more comma-separated entries, and all-seat mode must be on:
     * "a,b" qualifies, while "a" or "" does not.
     */
    private boolean isMultiSeatGift() {
        String batchId = getBatchId();
        boolean ismulti = !TextUtils.isEmpty(batchId) && batchId.split(",").length >= 2;
        return ismulti && isAllSeatGuestsMode();
    }

    /**
     * Room type 1 opens the page with 4, type 2 with 5, and any other type with 1.
     */
    private void openRechargePage() {
        if (activity != null) {
            int roomType = getRoomType();
            int mRoomType = 1;
            if (roomType == 1) {
                mRoomType = 4;
            } else if (roomType == 2) {
                mRoomType = 5;
            }
            AppRouter.jumpToDiamonds(activity, mRoomType);
        }
    }

    /**
     * Fetches remaining gift counts. On success the shared cache is updated before the selector
     * view, and errors are ignored, keeping the old counts.
     */
    private void refreshBackpack() {
        ResponseCallback<GiftBackpackResponse> responseCallback = new ResponseCallback<GiftBackpackResponse>() {
            @Override
            public void onSuccess(GiftBackpackResponse model) {
                //更新底层缓存和上层缓存
                AppConfig.holder.updateBackpack(model);
                GiftSelectorView giftSelectorView = getGiftSelectorView();
                if (giftSelectorView != null) {
                    giftSelectorView.refreshBackpack(model);
                    giftSelectorView.onBackpackLoaded(model);
                }
            }

            @Override
            public void showError(int code, String error) {
            }
        };
        ModelCallback<GiftBackpackResponse> modelCallback = new ModelCallback<>(responseCallback);
        com.lorrenia.live.network.HttpClient.INSTANCE.getAPI().getGiftRemaining()
                .compose(RxCache.passThroughTransformer()).subscribe(modelCallback);
        // Stored separately so cancelPendingRequest can drop this fetch, and also added to the
        // composite so release disposes it.
        pendingDisposable = modelCallback.getDisposable();
        addDisposable(pendingDisposable);
    }

    /**
     * Also removes every queued callback on the shared handler, not only the one tied to this
     * fetch.
     */
    private void cancelPendingRequest() {
        if (pendingDisposable != null && !pendingDisposable.isDisposed()) {
            pendingDisposable.dispose();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Scene 8 is the coin-shortage config fetched with the page scene. The configured dialog is
     * used when it is valid; otherwise the plain fallback appears.
     */
    private void showInsufficientCoinsDialog() {
        RechargeDialogConfig config = findRechargeConfig(8);
        if (config != null && RechargeHelper.INSTANCE.isConfigValid(config)) {
            rechargeDialog = RechargeHelper.INSTANCE.showDialog(activity, config, 8);
        } else {
            // The developer toast shows only on the main thread with development mode on; the
            // fallback dialog appears either way.
            if (Looper.myLooper() == Looper.getMainLooper() && AppPreferences.instance.getDevelopmentEnable()) {
                // 判断是否在主线程中
                ToastUtilsKt.showToast("礼物充值弹窗配置为空，展示默认金币不足弹窗");
            }
            showInsufficientCoinsFallback();
        }
    }

    /**
     * Recharge opens the diamonds page through openRechargePage; cancel just closes the dialog.
     */
    private void showInsufficientCoinsFallback() {
        if (ActivityHelper.isActivityDestroyed(activity)) {
            return;
        }
        AlertDialog dialog = DialogUtils.showTwoButtonDialog(activity, "", ResourceUtils.getString(com.lorrenia.quasato.general.R.string.not_enough_coins_please_recharge),
                ResourceUtils.getString(com.lorrenia.quasato.general.R.string.stgift_button_recharge), (dialog1, which) -> {
                    openRechargePage();
                }, ResourceUtils.getString(com.lorrenia.quasato.general.R.string.cancle), (dialog12, which) -> {
                });
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * On the two vocal page sources only an OK button is offered. Elsewhere a second button opens
     * the tasks page.
     */
    private void showNotEnoughSilverDialog() {
        if (ActivityHelper.isActivityDestroyed(activity)) {
            return;
        }
        AlertDialog dialog;
        if (TextUtils.equals(getPageSource(), "vocal_prepare") || TextUtils.equals(getPageSource(), "vocal_challenge")) {
            dialog = DialogUtils.showOneButtonDialog(activity, "", ResourceUtils.getString(com.lorrenia.quasato.general.R.string.live_not_enough_silvers),
                    ResourceUtils.getString(com.lorrenia.quasato.general.R.string.OK), (dialog1, which) -> {
                    });
        } else {
            dialog = DialogUtils.showTwoButtonDialog(activity, "", ResourceUtils.getString(com.lorrenia.quasato.general.R.string.live_not_enough_silvers),
                    ResourceUtils.getString(com.lorrenia.quasato.general.R.string.stgift_button_finish_task), (dialog1, which) -> {
                        UrlRouter.INSTANCE.openUrl(activity, "imy://platformtasks");
                    }, ResourceUtils.getString(com.lorrenia.quasato.general.R.string.cancle), (dialog12, which) -> {
                    });
        }
        if (dialog != null) {
            dialog.show();
        }
    }


    /**
     * Creates the composite on first use; after disposeRequests, new disposables are disposed as
     * soon as they are added.
     */
    protected void addDisposable(Disposable disposable) {
        if (requestDisposables == null) {
            requestDisposables = new CompositeDisposable();
        }
        requestDisposables.add(disposable);
    }

    /**
     * Disposes the composite only once; later calls do nothing.
     */
    public void disposeRequests() {
        if (requestDisposables != null && !requestDisposables.isDisposed()) {
            requestDisposables.dispose();
        }
    }

    //region public methods
    public boolean isAnimating() {
        // False when no animation manager is set.
        if (giftAnimManager != null) {
            return giftAnimManager.isRunning();
        }
        return false;
    }

    public void pauseGiftAnim() {
        if (giftAnimManager != null) {
            giftAnimManager.pause();
        }
    }

    public void resumeGiftAnim() {
        if (giftAnimManager != null) {
            giftAnimManager.resume();
        }
    }
    //endregion

    //region 充值弹窗
    private void fetchRechargeConfig() {
        // Clearing first means scene lookups return null until this response arrives, and stay
        // null if the request fails.
        rechargeConfigResponse = null;
        ApiSubscriber<GetRechargeConfigResponse> subscriber = new ApiSubscriber<GetRechargeConfigResponse>() {
            @Override
            public void onData(GetRechargeConfigResponse getRechargeConfigResponse) {
                rechargeConfigResponse = getRechargeConfigResponse;
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void showError(int code, String message) {

            }

            @Override
            public void onFinish() {

            }
        };
        // One request for this page's scene and for the coin-shortage scene (8) that
        // findRechargeConfig also looks up.
        com.lorrenia.live.network.HttpClient.INSTANCE.getAPI().getRechargeDialog(getRechargeScene() | 8)
                .compose(RxCache.passThroughTransformer()).subscribe(subscriber);
        // Tracked so the configuration request is cancelled by disposeRequests and release.
        addDisposable(subscriber.getDisposable());
    }

    /**
     * The base returns 0, so the request asks for 0 | 8 = 8; a subclass returning 2 would ask for
     * 2 | 8 = 10.
     */
    protected int getRechargeScene() {
        return 0;
    }

    /**
     * Returns null until a configuration response is stored.
     */
    private RechargeDialogConfig findRechargeConfig(int scene) {
        if (rechargeConfigResponse == null) {
            return null;
        }
        RechargeDialogConfig config = rechargeConfigResponse.getRechargeDialogConfig(scene);
        return config;
    }

    public void setRechargeListener(RechargeDialogListener listener) {
        rechargeListener = listener;
    }

    /**
     * Null whenever the panel fragment hasn't been created or was dropped by release; every caller
     * here checks for null.
     */
    public GiftSelectorView getGiftSelectorView() {
        if (giftDialog != null) {
            return giftDialog.getGiftSelectorView();
        }
        return null;
    }

    /**
     * 加载家族特权动画
     *
     * @param gift：礼物信息
     * @param info：额外信息
     */
    public void loadFamilyPrivilegeAnim(final GiftPlayModel gift, final SvgaAnimExtraInfo info) {
        // Only family-privilege animations are loaded; the info argument is read right after this
        // check and must not be null.
        if (gift == null || gift.gift == null || !gift.isFamilyPrivilegeAnim()) {
            return;
        }

        String iconUrl = info.iconUrl;
        // The icon is loaded with the application context, center-cropped to 150 × 150 px with
        // corners rounded by 75 dp.
        ImageLoader2.with(App.INSTANCE).asBitmap().load(iconUrl).transform(
                new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(DensityUtils.dpToPx(75F)))
                .override(150, 150).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                // The gift is queued only once the bitmap is ready; this target does not override
                // the load-failure callback, so a failed load never queues it.
                info.icon = resource;
                gift.svgaAnimExtraInfo = info;
                if (giftAnimManager != null) {
                    giftAnimManager.enqueue(gift);
                }
            }
        });
    }

    //endregion

    public interface GiftSendListener {
        /**
         * Called from sendPendingGifts once per successful batch.
         */
        void onGiftSendSucceeded();
        /**
         * Receives the first queued gift's id plus the server's code and raw message, after the
         * error dialog has been scheduled.
         */
        void onGiftSendFailed(int giftId, int errorCode, String errorMessage);
    }

    public interface RechargeDialogListener {
        /**
         * Receives the page-scene recharge config found by showRechargeDialog, which is never null
         * when delivered.
         */
        void onRechargeConfig(RechargeDialogConfig rechargeDialogConfig);
    }
}
