/*
 * Drives a room's comment input: it keeps per-room drafts and a map of mentioned nicknames to user
 * ids, filled from mention events on the RxBus, and sends each comment either as a paid danmu gift
 * or as a normal chat message. Both send paths rewrite @mentions in a local copy, post an INSERT
 * operation so the comment appears at once, then post UPDATE_FAKE or, for a failed chat, RETRY.
 * bindRoom must run before drafts, sending or logging, since those read room.id. stop disposes the
 * mention subscription and any pending gift requests.
 */
package com.lorrenia.ktvlib.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.BidiFormatter;
import android.text.TextUtils;

import com.lorrenia.framework.App;
import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.contract.InputContract;
import com.lorrenia.ktvlib.event.CommentOperation;
import com.lorrenia.ktvlib.settings.RoomLogState;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.config.AppConfig;
import com.lorrenia.live.config.AppConfigHolder;
import com.lorrenia.live.LiveGiftHelper;
import com.lorrenia.quasato.util.ProfileNavigator;
import com.lorrenia.live.model.GiftInfoModel;
import com.lorrenia.live.model.response.SendGiftResponse;
import com.lorrenia.live.module.gift.repository.GiftPropsRepository;
import com.lorrenia.live.network.GiftRepository;
import com.lorrenia.live.network.request.ResponseCallback;
import com.lorrenia.live.network.request.ModelCallback;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.online.bean.MessageCommentBean;
import com.lorrenia.quasato.online.event.MentionEvent;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.response.SendRoomMessageRes;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.quasato.online.smgateway.request.SMGatewayRequester;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;

public class CommentPresenter implements InputContract.View2 {
    private static final String TAG = CommentPresenter.class.getSimpleName();
    /**
     * Drafts keyed by String.valueOf(room.id); a later save for the same room overwrites the
     * earlier text.
     */
    private final Map<String, String> drafts = new HashMap<>();
    private final Map<String, Long> mentionedUsers = new HashMap<>();
    /**
     * Cap on balance refreshes from sendDanmuGift; it is compared with retryCount, which is
     * already 1 when the constructor returns.
     */
    private final int maxRetry = 5;
    private RoomBean room;
    private RoomLogState listener;
    private InputContract.Presenter view;
    private io.reactivex.disposables.Disposable subscription;
    private io.reactivex.disposables.CompositeDisposable disposables;
    private Context context;
    /**
     * Local copy of the gold balance: the gift price is subtracted before the request, and the
     * result is written back only on success.
     */
    private long giftBalance;
    private int retryCount = 0;

    public CommentPresenter(Context context, InputContract.Presenter view) {
        this.view = view;
        this.context = context;
        // The mention subscription stays active until stop() disposes it.
        subscription = RxBus.getInstance().toObservable(MentionEvent.class).compose(RxCache.passThroughTransformer()).subscribe(new Consumer<MentionEvent>() {
            @Override
            public void accept(MentionEvent mentionEvent) throws Exception {
                if (mentionEvent != null) {
                    clearDrafts(false);
                    long mentionedUserId = mentionEvent.getUid();
                    String mentionedUserName = mentionEvent.getNickName();
                    // A mention is stored and added to the draft only with a non-empty name and a
                    // non-zero uid; otherwise the hint below is still updated.
                    if (!StringUtils.isEmpty(mentionedUserName) && mentionedUserId != 0) {
                        mentionedUsers.put(mentionedUserName, mentionedUserId);
                        String input = CommentPresenter.this.view.getInputContent();
                        String originMsg = "@" + mentionedUserName + " ";
                        // The Bidi wrap keeps "@name " displayed in the right order when the name
                        // and the text around it differ in direction; for input "hi" and name
                        // "Ann", the draft becomes "hi " followed by the wrapped "@Ann ".
                        originMsg = BidiFormatter.getInstance().unicodeWrap(originMsg);
                        if (!TextUtils.isEmpty(input)) {
                            originMsg = input + " " + originMsg;
                            saveDraft(originMsg);
                        } else {
                            saveDraft(originMsg);
                        }
                    }
                    // For a danmu mention the error hint shows the danmu gift's price; if
                    // getDanmuGift returns null, reading gold throws, and the catch falls back to
                    // the plain chat tip.
                    if (mentionEvent.isDanmu()) {
                        try {
                            LiveGiftHelper.init();
                            GiftInfoModel model = LiveGiftCache.getDanmuGift();
                            CommentPresenter.this.view.showInputError(ResourceUtils.formatString(R.string.ktv_danmu_message_hint, model.gold));
                        } catch (Exception e) {
                            Logger2.e(TAG, "error: " + e.getLocalizedMessage());
                            CommentPresenter.this.view.showInputError(ResourceUtils.getString(R.string.party_room_chat_button_tip));
                        }
                    } else {
                        CommentPresenter.this.view.setInput(ResourceUtils.getString(R.string.party_room_chat_button_tip));
                    }
                }
            }

        });
        disposables = new io.reactivex.disposables.CompositeDisposable();
        // Requests a balance refresh early, so getGoldBalance has had a chance to update before
        // the first danmu send.
        AppConfig.requestBalance();
        // counts the balance request made above
        retryCount++;
    }

    @Override
    public void start() {

    }

    /**
     * Discards every stored draft, so text typed in a previously bound room does not carry over.
     */
    public void bindRoom(RoomBean room, RoomLogState listener) {
        this.room = room;
        this.listener = listener;
        clearDrafts(true);
    }

    @Override
    public void stop() {
        disposables.dispose();
        subscription.dispose();
    }

    @Override
    public boolean validateInput(String input) {
        if (!NetworkUtils.isConnected(App.INSTANCE)) {
            view.showHint(ResourceUtils.getString(R.string.no_network_toast));
            return false;
        }
        if (view.isInputValid()) {
            return sendDanmuGift(input);
        }
        return sendNormalComment(input);
    }

    @Override
    public void clearInput() {
        // Keeps the view's current text as this room's draft, so currentInput returns it later.
        saveDraft(view.getInputContent());
    }

    private void saveDraft(String input) {
        // Needs bindRoom first; reading room.id on a null room throws.
        String roomId = String.valueOf(room.id);
        drafts.put(roomId, input);
    }

    @Override
    public String currentInput() {
        String roomId = String.valueOf(room.id);
        // Null when no draft has been saved for this room since the last clear.
        String draft = drafts.get(roomId);
        return draft;
    }

    /**
     * Recharge opens the recharge page and logs "recharge"; both the cancel button and dismissing
     * the dialog log "cancel". The dialog appears only when it was created and the context's
     * activity is alive, but the "recharge_tips" show event is logged whenever the top activity is
     * a LogSource.
     */
    private void showRechargeDialog() {
        androidx.appcompat.app.AlertDialog dialog = DialogUtils.createConfirmDialog(context, null, ResourceUtils.getString(R.string.party_not_enough_coins), ResourceUtils.getString(R.string.stgift_button_recharge), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProfileNavigator.INSTANCE.openRecharge(context, 5);
                logRechargeResult("recharge");
                dialog.dismiss();
            }
        }, ResourceUtils.getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logRechargeResult("cancel");
                dialog.dismiss();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                logRechargeResult("cancel");
            }
        });
        if (dialog != null) {
            if (ActivityHelper.isActivityAlive(context))
                dialog.show();
        }
        LogRecordBean logRecordBean = null;
        Activity activity = StateManager.getInstance().getTopActivity();
        if (activity instanceof LogSource) {
            logRecordBean = new LogRecordBean(((LogSource) activity).getPageName(), ((LogSource) activity).getSourceName(), 0);
        }
        if (null != logRecordBean) {
            Map<String, Object> params = new HashMap<>();
            params.put("room_id", room.id);
            EventLogger.getInstance().logShow(logRecordBean.getPage(), "recharge_tips", logRecordBean.getSource(), params);
        }
    }

    /**
     * Logs nothing unless the top activity is a LogSource, since page and source come from it.
     */
    private void logRechargeResult(String result) {
        LogRecordBean logRecordBean = null;
        Activity activity = StateManager.getInstance().getTopActivity();
        if (activity instanceof LogSource) {
            logRecordBean = new LogRecordBean(((LogSource) activity).getPageName(), ((LogSource) activity).getSourceName(), 0);
        }
        if (null != logRecordBean) {
            Map<String, Object> params = new HashMap<>();
            params.put("room_id", room.id);
            params.put("result", result);
            EventLogger.getInstance().logEvent(logRecordBean.getPage(), "recharge_tips", logRecordBean.getSource(), params);
        }
    }

    /**
     * Returns false without sending when there is no user or room, when the danmu gift is not
     * cached, or when the balance is too low.
     */
    private boolean sendDanmuGift(String input) {
        UserModel user = UserManager.instance.getUser();
        if (user == null || room == null) return false;

        GiftInfoModel gift = LiveGiftCache.getDanmuGift();
        if (gift == null) {
            Logger2.e(TAG, "danmu gift is null");
            // Re-initialises the gift helper so a later attempt may find the gift.
            LiveGiftHelper.init();
            ToastUtilsKt.showToast(ResourceUtils.getString(R.string.tip_unknown_error));
            return false;
        }

        giftBalance = AppConfigHolder.INSTANCE.getGoldBalance();
        // Example: a balance of 30 and a gift price of 50 show the recharge dialog, may request a
        // refresh, log "balance_not_enough" and return false.
        if (giftBalance < gift.gold) {
            showRechargeDialog();
            // refresh the balance only a limited number of times
            if (retryCount < maxRetry) {
                AppConfig.requestBalance();
            }
            retryCount++;
            logCommentEvent(1, "balance_not_enough");
            return false;
        }
        giftBalance -= gift.gold;
        String content = input;
        List<Long> at_user_ids = new ArrayList<>();
        // Only names still in the text count: each "@name" is replaced with the formatted tag in
        // the local copy, and its id is collected. The gift request itself carries the unmodified
        // input plus these ids.
        for (String username : mentionedUsers.keySet()) {
            if (content.contains(username)) {
                at_user_ids.add(mentionedUsers.get(username));
                content = content.replace("@" + username, HashTagUtils.formatUserName(String.valueOf(mentionedUsers.get(username)), username));
            }
        }

        Long userIdLong = Long.valueOf(user.userID);

        UserInfo userInfo = SmGatewayManager.getInstance().getUserInfo(userIdLong, user.stageName);
        // The final flag is true here and false in sendNormalComment; otherwise both local beans
        // are built the same way.
        final MessageCommentBean comment = MessageCommentBean.assembleCommonBean(
                String.valueOf(room.id),
                System.currentTimeMillis() / 1000,
                content,
                user,
                userInfo,
                true);
        // Shows the comment locally before the server answers.
        addLocalComment(comment);
        mentionedUsers.clear();
        ResponseCallback<SendGiftResponse> cb = new ResponseCallback<SendGiftResponse>() {
            @Override
            public void showError(int code, String msg) {
                // On failure the local balance is zeroed while the stored balance stays as it was,
                // and the local comment is still updated rather than marked for retry.
                giftBalance = 0;
                RxBus.getInstance().post(new CommentOperation(CommentOperation.Operation.UPDATE_FAKE, comment));
                ToastUtilsKt.showToast(context.getString(R.string.stgift_tips_gift_failed));
                logCommentEvent(1, "fail:" + msg);
            }

            @Override
            public void onSuccess(SendGiftResponse data) {
                // Stores the balance that had the gift price subtracted before the request.
                AppConfigHolder.INSTANCE.setGoldBalance(giftBalance);
                RxBus.getInstance().post(new CommentOperation(CommentOperation.Operation.UPDATE_FAKE, comment));
                logCommentEvent(1, "success");
            }
        };

        ModelCallback<SendGiftResponse> response = new ModelCallback<>(cb);

        GiftRepository.INSTANCE.sendGiftWithNobleBonus(gift.gift_id, String.valueOf(room.id), 2, input, at_user_ids)
                .compose(RxCache.passThroughTransformer()).subscribe(response);
        // Tracking the request lets stop() cancel it if it is still pending.
        disposables.add(response.getDisposable());

        // Clears the drafts of every room, not just this one.
        clearDrafts(true);
        return true;
    }

    /**
     * type is 1 for danmu sends and 0 for normal comments at the call sites. It reads room fields,
     * so the room must be bound, and listener's extra params are merged into the map afterwards,
     * so they can replace keys set above.
     */
    public void logCommentEvent(int type, String result) {
        LogRecordBean logRecordBean = null;
        Activity activity = StateManager.getInstance().getTopActivity();
        if (activity instanceof LogSource) {
            logRecordBean = new LogRecordBean(((LogSource) activity).getPageName(), ((LogSource) activity).getSourceName(), 0);
        }
        if (null != logRecordBean) {
            Map<String, Object> params = new HashMap<>();
            params.put("room_id", room.id);
            params.put("level", room.level);
            params.put("people", room.onlineCount);
            params.put("bullet", type);
            params.put("result", result);
            if (listener != null && listener.extraParams != null) {
                listener.extraParams.fillMap(params);
            }
            EventLogger.getInstance().logEvent(logRecordBean.getPage(), "comment", logRecordBean.getSource(), params);
        }
    }

    private boolean sendNormalComment(String input) {
        UserModel user = UserManager.instance.getUser();
        if (user == null) return false;

        // Mentions become UserInfo(id, name) entries for the chat request, using the same @name
        // rewrite of the local copy as the danmu path.
        List<UserInfo> at_users = new ArrayList<>();
        UserManager.instance.getCurrentUser();
        String content = input;
        for (String username : mentionedUsers.keySet()) {
            if (content.contains(username)) {
                at_users.add(new UserInfo(mentionedUsers.get(username), username));
                content = content.replace("@" + username, HashTagUtils.formatUserName(String.valueOf(mentionedUsers.get(username)), username));
            }
        }

        Long userIdLong = Long.valueOf(user.userID);

        UserInfo userInfo = SmGatewayManager.getInstance().getUserInfo(userIdLong, user.stageName);
        final MessageCommentBean comment = MessageCommentBean.assembleCommonBean(
                String.valueOf(room.id),
                System.currentTimeMillis() / 1000,
                content,
                user,
                userInfo,
                false);

        addLocalComment(comment);
        mentionedUsers.clear();
        // Like the gift path, the request carries the unmodified input; a failure marks the local
        // comment for retry and shows a hint instead of updating it.
        SMGatewayRequester.getInstance().sendChat(0, input, at_users, new TypedResponseHandler<SendRoomMessageRes>() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                retryComment(comment);
                logCommentEvent(0, "fail:" + errorMessage);
            }

            @Override
            public void onResponse(SendRoomMessageRes data) {
                RxBus.getInstance().post(new CommentOperation(CommentOperation.Operation.UPDATE_FAKE, comment));
                logCommentEvent(0, "success");
            }
        });

        clearDrafts(true);
        return true;
    }

    /**
     * The view is told the input was submitted even when comment is null; only the INSERT post is
     * skipped.
     */
    private void addLocalComment(MessageCommentBean comment) {
        view.submitInput();
        if (comment != null) {
            RxBus.getInstance().post(new CommentOperation(CommentOperation.Operation.INSERT, comment));
        }
    }

    private void retryComment(MessageCommentBean comment) {
        view.showHint(ResourceUtils.getString(R.string.post_comment_failed));
        RxBus.getInstance().post(new CommentOperation(CommentOperation.Operation.RETRY, comment));
    }

    /**
     * With false nothing changes; only true empties the drafts of every room.
     */
    private void clearDrafts(boolean clearAll) {
        if (clearAll) {
            drafts.clear();
        }
    }

    /**
     * Null until bindRoom has been called.
     */
    public RoomBean getRoom() {
        return this.room;
    }
}
