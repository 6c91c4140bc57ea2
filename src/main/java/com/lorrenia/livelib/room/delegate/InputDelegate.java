/*
 * Runs the live room's chat input bar. It picks the broadcaster or viewer drawer view, opens
 * LiveRoomChatInputFragment for typing, and sends submitted text either as a plain comment or as a
 * danmu. @-mentions arrive as IdNamePair events on RxBus, pass a login check, and are appended to
 * the current input before the fragment reopens with it. Comments are posted on RxBus as
 * LiveChatSendEvent, danmu go through the room callback, and both record a "comment" analytics
 * event. handleMessage toggles the bar for a few codes and then forwards every message to the
 * drawer view.
 */
package com.lorrenia.livelib.room.delegate;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.model.GiftInfoModel;
import com.lorrenia.live.LiveGiftHelper;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.event.IdNamePair;
import com.lorrenia.livelib.event.LiveChatSendEvent;
import com.lorrenia.livelib.room.dialog.DanmuDialog;
import com.lorrenia.livelib.room.fragment.LiveRoomChatInputFragment;
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback;
import com.lorrenia.livelib.room.view.LiveViewerBottomView;
import com.lorrenia.livelib.room.view.BroadcasterDrawerView;
import com.lorrenia.livelib.room.view.LiveDrawerView;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.online.effects.RoomSongManager;
import com.lorrenia.framework.log.LogBypassBean;
import com.lorrenia.quasato.user.tourist.LoginStatusHelper;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class InputDelegate extends LiveRoomPresenter implements View.OnClickListener {
    private String TAG = "LiveRoomInputDelegate";
    private ViewGroup chatContainer;
    /**
     * createChatView sets this once, to a BroadcasterDrawerView or a LiveViewerBottomView
     * depending on isLiving().
     */
    private LiveDrawerView chatView;
    private View imgMsg;
    private DanmuDialog danmuDialog;


    /**
     * Created in onViewCreated. hideChatInput, showChatInput, sendComment and sendDanmu use it
     * without a check, so they expect it to exist; destroy sets it to null.
     */
    private LiveRoomChatInputFragment inputFragment;

    public InputDelegate(Activity activity, LiveRoomCallback roomProxy) {
        super(activity, roomProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onViewCreated(View container) {
        super.onViewCreated(container);
        initChatViews();
        subscribeEvents();
        // The activity must be a FragmentActivity, because the fragment is built with its support
        // fragment manager. The send listener passes the danmu flag and the text to
        // dispatchMessage.
        inputFragment = LiveRoomChatInputFragment.newInstance(((FragmentActivity) activity).getSupportFragmentManager());
        inputFragment.setSendListener((danmu, text) -> dispatchMessage(danmu, text));
    }

    @Override
    public void destroy() {
        // The drawer view is reset and the danmu dialog closed before the base presenter is
        // destroyed. The fragment's listener is cleared afterwards, so later sends no longer reach
        // this delegate.
        if (this.chatView != null) {
            this.chatView.reset();
        }
        if (this.danmuDialog != null) {
            this.danmuDialog.dismiss();
            this.danmuDialog = null;
        }
        super.destroy();
        inputFragment.setSendListener(null);
        inputFragment = null;
    }

    private void subscribeEvents() {
        // Each IdNamePair posted on RxBus is handled as an @-mention. The subscription is
        // registered through addDisposable.
        addDisposable(RxBus.getInstance().toObservable(IdNamePair.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe((Consumer<IdNamePair>) pair -> {
                    handleInputEvent(pair);
                }));
    }

    private void handleInputEvent(IdNamePair pair) throws Exception {
        if (pair == null) return;
        // Events are dropped once the activity is no longer alive. Otherwise the mention waits for
        // requireLogin and is passed its boolean result.
        if (!ActivityHelper.isActivityAlive(activity)) return;
        LoginStatusHelper loginStatusHelper = new LoginStatusHelper(activity);
        loginStatusHelper.requireLogin(true, null)
                .subscribe(x -> sendAtMention(pair, x));

    }

    /**
     * Maps each mentioned name to its id and is passed with every comment and danmu send.
     * Mentioning the same name again replaces its id.
     */
    private final Map<String, Long> mentionedUsers = new HashMap<>();


    /**
     * 发送@时
     */
    private void sendAtMention(IdNamePair pair, Boolean b) throws Exception {
        // Only a true login result goes on. A mention is appended with a space on each side: input
        // "hi" and name Ana give "hi @Ana ", and an empty input gives "@Ana ". An empty name or an
        // id of 0 adds nothing, but the input still reopens with its current text.
        if (b) {
            long itemId = pair.getItemId();
            String itemName = pair.getItemName();
            LiveRoomChatInputFragment inputFragment = this.inputFragment;
            if (inputFragment != null) {
                String content = inputFragment.getInputText();
                if (!StringUtils.isEmpty(itemName) && itemId != 0) {
                    // The name is recorded before sendChatMessage checks the length, so it stays
                    // in the map even when the text is rejected.
                    mentionedUsers.put(itemName, itemId);
                    if (!TextUtils.isEmpty(content)) {
                        content = content + " @" + itemName + " ";
                    } else {
                        content = "@" + itemName + " ";
                    }
                }
                sendChatMessage(content);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case 5001: {
                hideChatInput();
            }
            break;
            case 2002: {
                chatContainer.setVisibility(View.VISIBLE);
            }
            break;
            case 2001: {
                showChatInput();
            }
            break;

            case 7002: {
                hideInputBar();
            }
            break;
        }
        // After the switch, every message, handled above or not, is passed to the drawer view.
        LiveDrawerView chatView = this.chatView;
        if (chatView != null) {
            chatView.handleMessage(msg);
        }
    }

    private void initChatViews() {
        chatContainer = (ViewGroup) findViewById(R.id.live_chat_default);
        imgMsg = findViewById(R.id.img_msg);
        imgMsg.setOnClickListener(this);
        chatContainer.addView(createChatView());
        showDebugButton();
        // Posts 7004 once the drawer view is attached and the debug button set up.
        this.sendLiveMessageWhat(7004);
    }

    private View createChatView() {
        if (isLiving()) {
            chatView = new BroadcasterDrawerView(activity, this);
        } else {
            chatView = new LiveViewerBottomView(activity, null, 0, this);
        }
        return chatView;
    }

    private void showDebugButton() {
        // The debug button needs both the stored stream-type debug preference and debug mode to be
        // on.
        if (!AppPreferences.instance.getLiveStreamTypeDebug()) {
            return;
        }
        if (!AppConfig.INSTANCE.isDebugMode()) {
            return;
        }
        View btnDebug = findViewById(R.id.img_debug);
        if (btnDebug != null) {
            btnDebug.setVisibility(View.VISIBLE);
            btnDebug.setOnClickListener(this);
        }
    }

    private void dispatchMessage(boolean danmu, String text) {
        if (danmu) {
            sendDanmu(text);
        } else {
            sendComment(text);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_msg) {
            LoginStatusHelper loginStatusHelper = new LoginStatusHelper(activity);
            // After a true login result, tapping the message icon runs hideChatInput, which hides
            // the chat container and the icon.
            loginStatusHelper.requireLogin(true, null)
                    .subscribe(x -> onLoginChecked(x));
        } else if (id == R.id.img_debug) {
            showDanmuDialog();
        }
    }

    private void onLoginChecked(Boolean aBoolean) throws Exception {
        if (aBoolean) hideChatInput();
    }

    /**
     * Restores the bar and dismisses the input fragment first, then hides the whole root view.
     */
    public void hideInputBar() {
        showChatInput();
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void showInputBar() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        // The drawer view refreshes its connect button each time the bar is shown again.
        if (chatView != null) {
            chatView.updateConnectButton();
        }
    }

    private void hideChatInput() {
        chatContainer.setVisibility(View.GONE);
        imgMsg.setVisibility(View.GONE);
        inputFragment.disposeAll();
    }


    private void sendChatMessage(String content) {
        // Text over 80 characters only shows the max-length toast, and the input is not opened.
        // For example, 78 typed characters plus " @Ana " make 84, so that mention is rejected.
        if (content.length() > 80) {
            ToastUtilsKt.showToast(ResourceUtils.getString(R.string.live_input_view_max_length_hint));
        } else {
            inputFragment.showWithText(content);
        }
    }

    public void showChatInput() {
        KeyboardUtils.hideKeyboard(activity);
        chatContainer.setVisibility(View.VISIBLE);
        imgMsg.setVisibility(View.VISIBLE);
        inputFragment.dismissIfAdded();
    }

    private void sendComment(final String content) {
        if (this.getLiveModel() == null) {
            return;
        }
        // Empty text shows a toast. Whitespace-only text returns to the bar without sending.
        // Anything else is sent trimmed.
        if (TextUtils.isEmpty(content)) {
            ToastUtilsKt.showToastResId(R.string.live_comment);
            return;
        }
        if (TextUtils.isEmpty(content.trim())) {
            showChatInput();
            return;
        }
        // Posts the trimmed text with the mention map. The input is then cleared, and the static
        // commentGuideEnabled flag on LiveRoomChatDelegate is switched off.
        RxBus.getInstance().post(new LiveChatSendEvent(content.trim(), mentionedUsers, 1));
        inputFragment.clearInput();
        LiveRoomChatDelegate.commentGuideEnabled = false;

        Map<String, Object> eventMap = new HashMap<>();
        // song_id is 0 when no song is playing. Fields from the LogBypassBean, if there is one,
        // are added before the event is tracked.
        eventMap.put("song_id", RoomSongManager.INSTANCE.getPlayingSong() != null ? RoomSongManager.INSTANCE.getPlayingSong().id : 0);
        eventMap.put("follow_state", getLiveModel().isFollow ? "followed" : "unfollow");
        LogBypassBean bean = LiveManager.INSTANCE.getLogBypass();
        if (bean != null) {
            bean.fillMap(eventMap);
        }
        trackEvent("live_room", "comment", eventMap);

    }

    private void sendDanmu(final String content) {
        if (this.getLiveModel() == null) {
            return;
        }
        // The same empty and whitespace checks as in sendComment.
        if (TextUtils.isEmpty(content)) {
            ToastUtilsKt.showToastResId(R.string.live_comment);
            return;
        }
        if (TextUtils.isEmpty(content.trim())) {
            showChatInput();
            return;
        }
        LiveRoomCallback roomProxy = this.getRoomProxy();
        if (roomProxy != null) {
            GiftInfoModel danmuGift = LiveGiftCache.getDanmuGift();
            GiftInfoModel commentGift = LiveGiftCache.getCommentGift();
            // A danmu needs both the danmu gift and the comment gift cached. If either is missing,
            // LiveGiftHelper.init is called, an error toast is shown, and the input is kept.
            if (danmuGift == null || commentGift == null) {
                Logger2.error(TAG, "danmu gift is null");
                LiveGiftHelper.init();
                ToastUtilsKt.showToast(ResourceUtils.getString(R.string.tip_unknown_error));
            } else {
                roomProxy.sendDanmu(content.trim(), mentionedUsers);
                inputFragment.clearInput();
            }
        }

        // The event is recorded whenever the text passed the checks, whether or not the danmu was
        // sent. It uses the same "comment" action as sendComment.
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("song_id", RoomSongManager.INSTANCE.getPlayingSong() != null ? RoomSongManager.INSTANCE.getPlayingSong().id : 0);
        eventMap.put("follow_state", getLiveModel().isFollow ? "followed" : "unfollow");
        LogBypassBean bean = LiveManager.INSTANCE.getLogBypass();
        if (bean != null) {
            bean.fillMap(eventMap);
        }
        trackEvent("live_room", "comment", eventMap);
    }



    public void dismissDanmuDialog() {
        if (this.danmuDialog != null) {
            this.danmuDialog.dismiss();
            this.danmuDialog = null;
        }
    }

    private void showDanmuDialog() {
        // Each call creates a new dialog and replaces the stored reference.
        danmuDialog = new DanmuDialog(activity);
        danmuDialog.show();
    }

}
