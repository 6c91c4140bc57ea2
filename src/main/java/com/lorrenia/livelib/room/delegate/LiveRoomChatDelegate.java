/*
 * Runs a live room's public chat list. Incoming room events reach handleMessage as numeric codes,
 * and timed guide and tip events reach the inner ChatHandler. Each is turned into a
 * RoomChatMsgBean and goes through fillMessageInfo and then appendChatMessage or
 * appendChatMessages. Those decide whether the row is added to the LiveChatAdapter now or held as
 * pending, based on the scroll position. The counters newMessageCount and newAtMessageCount drive
 * two tip views; updateNewMessageHint, the scroll listener and the tip clicks set and reset them.
 * The user's own text arrives as a LiveChatSendEvent on RxBus, is shown locally and is then sent
 * through RoomMessageSender. The constructor subscribes to events, onViewCreated must run before
 * any view work, and destroy detaches everything.
 */
package com.lorrenia.livelib.room.delegate;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.model.GiftBoxInfo;
import com.lorrenia.live.model.GiftPlayModel;
import com.lorrenia.live.module.effect.EffectManager;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.RoomChatMsgBean;
import com.lorrenia.livelib.event.LiveChatGuideClickEvent;
import com.lorrenia.livelib.event.LiveChatSendEvent;
import com.lorrenia.livelib.event.LiveChatUserClickEvent;
import com.lorrenia.livelib.room.RoomMessageHelper;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.livelib.room.adapter.LiveChatAdapter;
import com.lorrenia.livelib.room.dialog.FollowGuideDialog;
import com.lorrenia.livelib.room.server.CallSignalManager;
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback;
import com.lorrenia.livelib.room.view.ScrollSpeedLinearLayoutManger;
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean;
import com.lorrenia.quasato.online.effects.RoomSongManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand;
import com.lorrenia.quasato.online.smgateway.bean.commonmsg.CommonBean;
import com.lorrenia.quasato.online.smgateway.bean.commonmsg.CommonMessage;
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.request.RoomMessageSender;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.model.EffectModel;
import com.lorrenia.quasato.user.model.FollowResponseBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 直播间聊天功能的具体实现
 */

public class LiveRoomChatDelegate extends LiveRoomPresenter implements View.OnClickListener {

    /**
     * Tag for every Logger2 call here; it is also passed as the first argument to
     * UserManager.INSTANCE.follow.
     */
    private String logTag = "LiveRoomChatDelegate";
    /**
     * Created in bindRecyclerView and recreated by code 23 when null. destroy sets it to null, so
     * posted runnables and the scroll listener may find it null.
     */
    private LiveChatAdapter chatAdapter;
    /**
     * Found by id in onViewCreated and then reassigned by the cast in bindRecyclerView; destroy
     * sets it to null, which the scroll helpers check.
     */
    private RecyclerView listView;

    //ui
    private TextView newAtMessageHint;
    /**
     * Shows the count of unseen rows. updateNewMessageHint shows it; a tap, the scroll listener,
     * codes 18 and 23, and each local send hide it.
     */
    private TextView newMessageTip;

    //var
    private boolean shareGuideShown = false;
    /**
     * Public flag; while it is true, code 1003 never adds the share guide row.
     */
    public boolean broadcasterShared = false;
    /**
     * Cleared when a gift row is added (code 1005) or when the gift guide is shown (code 2004).
     * The viewer gift guide therefore appears at most once, and never after a gift row.
     */
    private boolean giftGuideAvailable = true;
    /**
     * Creation time in milliseconds; the viewer gift guide needs more than 3 * 60 * 1000 = 180000
     * ms to have passed since then.
     */
    private long createTime = 0;
    /**
     * Time of the last tap that hid the keyboard; onChatTouch ignores taps within 1000 ms of it.
     */
    private long lastTouchUpTime = 0;
    private boolean touchMoved = false;//手指是否滑动了
    /**
     * Rows that arrived while the list was scrolled away from the bottom. updateNewMessageHint
     * adds to it, or sets it to 0 when the list is near the bottom; the scroll listener and
     * onNewMessageClick also set it to 0.
     */
    private int newMessageCount = 0;
    /**
     * Number of rows mentioning the current user since the last reset; replaceMentions raises it
     * through increaseNewAtCount.
     */
    private int newAtMessageCount = 0;
    /**
     * Adapter position recorded for the latest mention of the current user; -1 means none.
     */
    private int newAtMessagePosition = -1;
    /**
     * Starts true; ACTION_DOWN sets it false and onNewMessageClick sets it true again. While it is
     * true, appendChatMessage adds rows directly even when newMessageCount is above 0.
     */
    private boolean userTouching = true;

    /**
     * Queues enter messages and pending rows; destroy stops and releases it, then sets it to null.
     */
    private RoomMessageHelper roomMessageHelper;
    /**
     * Runs the delayed guide codes 101, 106, 107 and 108; it holds this delegate only weakly.
     */
    private ChatHandler handler;


    //关注引导框
    private FollowGuideDialog followGuideDialog = null;

    /**
     * Static, so the value is shared by every delegate in the process; handleGuideAction clears it
     * after a follow guide click.
     */
    public static boolean followGuideEnabled = true;

    public static boolean commentGuideEnabled = true;

    public static boolean shareGuideEnabled = true;

    public static boolean giftGuideEnabled = true;

    /**
     * Gate for showFollowGuide. dismissFollowDialog clears it when a dialog existed, and code 18
     * sets it again, so a dismissed follow guide stays off until the room is cleared.
     */
    private boolean followGuideAllowed = true;

    /**
     * Subscriptions start before the view exists, so a send event may arrive while listView and
     * chatAdapter are still null; onChatSendEvent checks for that before posting.
     */
    public LiveRoomChatDelegate(Activity activity, LiveRoomCallback callback) {
        super(activity, callback);
        subscribeEvents();
        roomMessageHelper = new RoomMessageHelper();
        // ChatHandler is built with the no-argument Handler constructor, so it runs on the looper
        // of the thread that builds this delegate.
        handler = new ChatHandler(this);
        createTime = System.currentTimeMillis();
    }

    @Override
    public void onViewCreated(View rootView) {
        // super.onViewCreated runs first; the RTL branch below reads this.rootView and casts its
        // params to RelativeLayout.LayoutParams, so the root must sit in a RelativeLayout.
        super.onViewCreated(rootView);
        listView = rootView.findViewById(R.id.listview_public_chat);
        newAtMessageHint = rootView.findViewById(R.id.live_new_at_message_hint);
        newAtMessageHint.setOnClickListener(this);
        newMessageTip = rootView.findViewById(R.id.live_new_message_tip);
        newMessageTip.setOnClickListener(this);
        // listView is passed as the view argument; bindRecyclerView casts it to RecyclerView.
        bindRecyclerView(listView);
        //调整聊天呢区域的位置
        if (ResourceUtils.isRtl()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.rootView.getLayoutParams();
            params.rightMargin = 0;
            // In RTL layouts the side margin moves to the left: 70 dp on the left and 0 on the
            // right.
            params.leftMargin = ResourceUtils.dpToPx(70);
            this.rootView.setLayoutParams(params);
        }
    }

    @Override
    public void destroy() {
        // Needs onViewCreated to have run, because the view fields below are used without null
        // checks. Stopping the helper and clearing every handler message first keeps delayed guide
        // rows (codes 101, 106, 107, 108) from arriving after teardown.
        if (roomMessageHelper != null) {
            roomMessageHelper.stop();
            roomMessageHelper.release();
            roomMessageHelper = null;
        }
        if (handler != null) {
            // Passing null removes every pending callback and message of this handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        newAtMessageHint.setOnClickListener(null);
        newMessageTip.setOnClickListener(null);
        listView.setOnTouchListener(null);
        listView.removeItemDecoration(this.itemDecoration);
        listView.removeOnScrollListener(this.scrollListener);
        // Setting the adapter to null detaches the rows before the references are dropped;
        // super.destroy runs last.
        listView.setAdapter(null);
        listView = null;
        itemDecoration = null;
        scrollListener = null;
        chatAdapter = null;
        super.destroy();
    }

    /**
     * Builds a vertical, non-reversed list with the spacing decoration, the adapter bound to the
     * current live model, the touch handler and the scroll listener.
     */
    private void bindRecyclerView(View rootView) {
        listView = (RecyclerView) rootView;
        LinearLayoutManager linearLayoutManager = new ScrollSpeedLinearLayoutManger(rootView.getContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(linearLayoutManager);
        listView.addItemDecoration(itemDecoration);
        chatAdapter = new LiveChatAdapter(getLiveModel());
        listView.setAdapter(chatAdapter);
        // The lambda returns onChatTouch's result, which is always false, so the RecyclerView
        // still scrolls.
        listView.setOnTouchListener((view, motionEvent) -> onChatTouch(view, motionEvent));
        listView.addOnScrollListener(scrollListener);
    }

    /**
     * Turns a tap on the chat into a keyboard hide. ACTION_DOWN resets touchMoved, ACTION_MOVE
     * sets it, and ACTION_UP hides the keyboard only if there was no move and more than 1000 ms
     * have passed since the last hide.
     */
    private boolean onChatTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchMoved = false;
                // ACTION_DOWN clears userTouching, so until onNewMessageClick sets it again, rows
                // go through the pending path whenever newMessageCount is above 0.
                userTouching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoved = true;
                break;
            case MotionEvent.ACTION_UP:
                // Example: taps end at 5000 ms and 5600 ms; the first hides the keyboard and
                // records 5000, and the second fails the test because 600 is not over 1000.
                if (!touchMoved && System.currentTimeMillis() - lastTouchUpTime > 1000) {//忽略多次点击隐藏键盘
                    lastTouchUpTime = System.currentTimeMillis();
                    touchMoved = false;
                    KeyboardUtils.hideKeyboard(activity);
                }
                break;
            default:
                break;
        }
        // Returning false lets the event continue to the RecyclerView's own touch handling.
        return false;
    }


    //聊天消息处理
    @Override
    public void handleMessage(Message msg) {
        // Dispatches numeric event codes; each case builds a row and goes through
        // appendChatMessage, except codes 18, 23, 68 and 7002, which change state or layout.
        RoomChatMsgBean chatBean;
        switch (msg.what) {
            case 1002://其他人评论
                chatBean = (RoomChatMsgBean) msg.obj;
                if (AppConfig.INSTANCE.isDebugMode())
                    Logger2.info(logTag, "onChatReceive chatBean=" + JsonUtils.toJson(chatBean));
                // Rows from the current user are skipped because onChatSendEvent already shows
                // them locally. Long.parseLong needs the current user id to be numeric.
                if (chatBean != null && chatBean.fromUid != Long.parseLong(UserManager.UserManager.getCurrentUserId())) {
                    appendChatMessage(chatBean);
                }
                break;
            // Follow notice: the command's tinyContent is used as the follower's name and the
            // creator's stage name as the target.
            case 1004:
                if (hasLiveModel()) {
                    RoomMessageCommand command = (RoomMessageCommand) msg.obj;
                    chatBean = new RoomChatMsgBean();
                    chatBean.chatType = 300;
                    chatBean.chatActionType = 302;
                    chatBean.fromNickName = command.tinyContent;
                    chatBean.toUserName = getLiveModel().creator.stageName;
                    chatBean.chatContent = ResourceUtils.formatString(R.string.live_follownew, chatBean.fromNickName, chatBean.toUserName);
                    chatBean.fromUid = command.fromUid;
                    chatBean.userInfo = command.userInfo;
                    appendChatMessage(chatBean);
                }
                break;
            // Gift row: arg1 carries the count and the sender's userID string is parsed as a long.
            // Any gift also turns off the viewer gift guide.
            case 1005:
                if (hasLiveModel() && msg.obj instanceof GiftPlayModel) {
                    GiftPlayModel playModel = (GiftPlayModel) msg.obj;
                    int giftCount = msg.arg1;
                    chatBean = new RoomChatMsgBean();
                    chatBean.chatType = 300;
                    chatBean.chatContent = ResourceUtils.getString(R.string.party_room_singing_message_gift);
                    chatBean.fromUid = Long.valueOf(playModel.fromUser.userID);
                    chatBean.giftCount = giftCount;
                    chatBean.giftIcon = playModel.gift.getIconUrl();
                    chatBean.fromNickName = ((GiftPlayModel) playModel).fromUser.stageName;
                    chatBean.toUserName = getLiveModel().creator.stageName;
                    giftGuideAvailable = false;
                    // For a lucky box gift the box icon comes from LiveGiftCache when present. A
                    // nonzero rebate adds two rows, 306 and then a clone marked 307 that carries
                    // boxRebate. A zero rebate adds only the 306 row.
                    if (playModel.isFromLuckyBox()) {
                        GiftBoxInfo giftBoxInfo = LiveGiftCache.getGiftBoxInfo(playModel.luckyBoxInfo.getBoxId());
                        if (giftBoxInfo != null) {
                            chatBean.giftBoxIcon = giftBoxInfo.icon;
                        }
                        if (playModel.luckyBoxInfo.getRebate() != 0) {
                            chatBean.chatActionType = 306; //开盒子三行消息
                            appendChatMessage(chatBean);
                            RoomChatMsgBean threeLineTypeTwoBean;
                            try {
                                // The clone shares the filled fields; if cloning throws, only the
                                // second row is lost, because the first was already appended.
                                threeLineTypeTwoBean = chatBean.clone();
                                threeLineTypeTwoBean.chatActionType = 307; //三行消息中的中奖信息
                                threeLineTypeTwoBean.boxRebate = playModel.luckyBoxInfo.getRebate();
                                appendChatMessage(threeLineTypeTwoBean);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            chatBean.chatActionType = 306; //开盒子三行消息
                            appendChatMessage(chatBean);
                        }
                    } else {
                        // Plain gift row; the itemDecoration gives the row after a 304 row the
                        // smaller top gap.
                        chatBean.chatActionType = 304;
                        appendChatMessage(chatBean);
                    }
                }
                break;
            // Code 1006 shows the message object, which must be a String, as a 305 row.
            case 1006:
                if (msg.obj != null) {
                    chatBean = new RoomChatMsgBean();
                    chatBean.chatType = 300;
                    chatBean.chatActionType = 305;
                    chatBean.chatContent = (String) msg.obj;
                    appendChatMessage(chatBean);
                }
                break;
            // Switches the adapter between collapsed (arg1 0) and expanded (any other arg1). It
            // reattaches the adapter, hides both tips, and queues the user's own enter message
            // when the object is a UserInfo.
            case 23:
                if (hasLiveModel()) {
                    if (chatAdapter == null) {
                        chatAdapter = new LiveChatAdapter(getLiveModel());
                    }
                    if (msg.arg1 == 0) {
                        chatAdapter.setExpanded(false);
                    } else {
                        chatAdapter.setExpanded(true);
                    }
                    // setAdapter is called even when the same adapter is kept, so the list rebinds
                    // after the expanded state changes.
                    listView.setAdapter(chatAdapter);
                    newMessageTip.setVisibility(View.GONE);
                    newAtMessageHint.setVisibility(View.GONE);
                    if (msg.obj instanceof UserInfo) {
                        addSelfEnterMessage((UserInfo) msg.obj);
                    }
                }
                break;
            // Codes 64, 65 and 66 share parsing. tinyContent is JSON for a CommonMessage, whose
            // content is a second JSON string for a CommonBean; its nickName fills the ban,
            // admin-set or admin-cancel text.
            case 64:
            case 65:
            case 66:
                if (msg.obj != null) {
                    RoomMessageCommand command = (RoomMessageCommand) msg.obj;
                    if (!TextUtils.isEmpty(command.tinyContent)) {
                        CommonMessage commonMessage = JsonUtils.fromJson(command.tinyContent, CommonMessage.class);
                        if (AppConfig.INSTANCE.isDebugMode()) {
                            Logger2.debug(logTag, "command.tinyContent->" + JsonUtils.toJson(commonMessage));
                            Logger2.debug(logTag, "commonMessage->" + JsonUtils.toJson(commonMessage));
                        }
                        // The two-step parse adds a row only when both the inner content and the
                        // decoded CommonBean are non-null.
                        if (commonMessage.getContent() != null) {
                            CommonBean commonBean = JsonUtils.fromJson(commonMessage.getContent(), CommonBean.class);
                            if (commonBean != null) {
                                chatBean = new RoomChatMsgBean();
                                chatBean.chatType = 200;
                                if (msg.what == 64) {
                                    chatBean.chatContent = ResourceUtils.formatString(R.string.live_broadcaster_ban_user, new Object[]{commonBean.nickName});
                                    appendChatMessage(chatBean);
                                } else if (msg.what == 65) {
                                    chatBean.chatContent = ResourceUtils.formatString(R.string.live_broadcaster_admin_set, new Object[]{commonBean.nickName});
                                    appendChatMessage(chatBean);
                                } else if (msg.what == 66) {
                                    chatBean.chatContent = ResourceUtils.formatString(R.string.live_broadcaster_admin_cancel, new Object[]{commonBean.nickName});
                                    appendChatMessage(chatBean);
                                }
                            }
                        }
                    }
                }
                break;
            // Share notice from another viewer, shown as a clickable share guide (404).
            case 1003:  //个人分享
                if (msg.obj != null) {
                    RoomMessageCommand command = (RoomMessageCommand) msg.obj;
                    Logger2.info(logTag, "isShowShareGuide=" + shareGuideShown + "; isSharedBroadcaster=" + broadcasterShared);
                    // shareGuideShown latches after the first row, so this guide appears at most
                    // once per delegate and never while broadcasterShared is true.
                    if (!shareGuideShown && !broadcasterShared) {
                        chatBean = new RoomChatMsgBean();
                        chatBean.chatType = 400;//改成引导分享
                        chatBean.chatGuideType = 404;
                        chatBean.chatContent = ResourceUtils.formatString(R.string.live_viewer_share_tip, command.fromNickName);
                        appendChatMessage(chatBean);
                        shareGuideShown = true;
                        trackGuideEvent("show", "share_guide");
                    }
                }
                break;
            // Red envelope notice: type 1 gives chatType 309 and type 2 gives 308; any other type
            // leaves the default chatType.
            case 88:   //抢红包
                if (msg.obj instanceof RedEnvelopeMsgBean) {
                    RedEnvelopeMsgBean bean = (RedEnvelopeMsgBean) msg.obj;
                    chatBean = new RoomChatMsgBean();
                    if (bean.type == 1) {
                        chatBean.chatType = 309;
                    } else if (bean.type == 2) {
                        chatBean.chatType = 308;
                    }
                    if (bean.user_info != null) {
                        chatBean.fromUid = bean.user_info.uid;
                        chatBean.fromNickName = bean.user_info.nickName;
                    }
                    // The receiver name comes from the gateway's cached UserInfo for toUid, then
                    // the creator's stage name, then an empty string.
                    String toUserName = "";
                    UserInfo userInfo = SmGatewayManager.getInstance().getUserInfo(Long.valueOf(bean.toUid));
                    if (userInfo != null) {
                        toUserName = userInfo.nickName;
                    } else if (getLiveModel() != null && getLiveModel().creator != null) {
                        toUserName = getLiveModel().creator.stageName;
                    }
                    chatBean.toUserName = toUserName;
                    chatBean.chatContent = buildRedEnvelopeText(bean, toUserName);
                    appendChatMessage(chatBean);
                }
                break;
            // obj must hold an Integer task id; it fills the task-finished text together with the
            // localized task word.
            case 101:
                if (hasLiveModel() && msg.obj != null) {
                    int taskId = (int) msg.obj;
                    chatBean = new RoomChatMsgBean();
                    chatBean.chatType = 200;
                    chatBean.chatContent = ResourceUtils.formatString(R.string.live_anchor_task_finish_notice, taskId, ResourceUtils.getString(R.string.live_task));
                    appendChatMessage(chatBean);
                }
                break;
            // Code 18 empties the list, the helper's queue and the tips, then dismisses the follow
            // dialog.
            case 18:
                if (chatAdapter != null) {
                    chatAdapter.clearMessages();
                    newMessageTip.setVisibility(View.GONE);
                    newAtMessageHint.setVisibility(View.GONE);
                }
                if (roomMessageHelper != null) {
                    roomMessageHelper.clear();
                }
                dismissFollowDialog();
                // This must follow dismissFollowDialog, which clears followGuideAllowed when a
                // dialog existed; in the other order the follow guide would stay blocked.
                followGuideAllowed = true;
                break;
            // Code 68 sets the side margin of the chat root.
            case 68:

                // The margin is arg2 when nonzero, else the live_chat_margin_right dimension, plus
                // 10 dp. Example: arg2 0, a dimension of 24 px and density 2 give 24 + 20 = 44 px.
                int bottomMargin = msg.arg2 != 0 ? msg.arg2 : (int) ResourceUtils.getDimension(R.dimen.live_chat_margin_right);
                bottomMargin = bottomMargin + DensityUtils.dip2px(10.0F);
                // In RTL layouts arg1 above 0 puts the margin on the right and clears the left;
                // otherwise it goes on the left and the right is cleared.
                if (ResourceUtils.isRtl()) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.rootView.getLayoutParams();
                    if (msg.arg1 > 0) {
                        params.rightMargin = bottomMargin;
                        params.leftMargin = 0;
                    } else {
                        params.rightMargin = 0;
                        params.leftMargin = bottomMargin;
                    }
                    this.rootView.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.rootView.getLayoutParams();
                    // In LTR layouts the margin always goes on the right, and the params are reset
                    // only when the value changes, which avoids a needless layout pass.
                    if (params.rightMargin != bottomMargin) {
                        params.leftMargin = 0;
                        params.rightMargin = bottomMargin;
                        this.rootView.setLayoutParams(params);
                    }
                }
                break;
            // Code 7002 cancels a pending follow guide (108), hides the whole chat and dismisses
            // any follow dialog, which also blocks later follow guides until code 18.
            case 7002:
                if (handler != null) {
                    handler.removeMessages(108);
                }
                hideChatBubble();
                dismissFollowDialog();
                break;
            // Only reacts when the object is a GiftPlayModel.
            case 2004:   //聊天室引导消息
                if (msg.obj instanceof GiftPlayModel) {
                    // While isLiving is true, the broadcaster tip is added on every such event as
                    // long as the stored live count is below 5.
                    if (isLiving()) {
                        if (UserPreferences.instance.getLiveCount() < 5) {
                            chatBean = new RoomChatMsgBean();
                            chatBean.chatType = 200;
                            chatBean.chatContent = ResourceUtils.getString(R.string.live_broadcaster_tip5);
                            appendChatMessage(chatBean);
                        }
                    } else {
                        // The viewer gift guide needs giftGuideAvailable and more than 180000 ms
                        // since creation. Example: at 170000 ms nothing is shown; at 200000 ms the
                        // 403 guide is shown once and the flag is cleared.
                        if (giftGuideAvailable && (System.currentTimeMillis() - createTime > 3 * 60 * 1000)) {
                            giftGuideAvailable = false;
                            chatBean = new RoomChatMsgBean();
                            chatBean.chatType = 400;
                            chatBean.chatGuideType = 403;
                            chatBean.chatContent = ResourceUtils.getString(R.string.live_viewer_gift_tip);
                            appendChatMessage(chatBean);
                            trackGuideEvent("show", "gift_guide");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the whole chat root, not single rows; showChatBubble undoes it.
     */
    public void hideChatBubble() {
        if (this.rootView != null) {
            this.rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the red envelope text, or an empty string for other types or when anything throws,
     * since msg is assigned only after formatString succeeds.
     */
    private String buildRedEnvelopeText(RedEnvelopeMsgBean bean, String toUserName) {
        String msg = "";
        try {
            if (bean.type == 1) {
                // The one-to-one text takes the sender nick, the receiver nick (gateway nickName
                // when the two-argument lookup finds the user, else toUserName), "res/" plus the
                // packet drawable id, the gold amount, and "res/" plus the gold drawable id.
                msg = ResourceUtils.formatString(R.string.comment_red_packet_one2one, bean.user_info.nickName, SmGatewayManager.getInstance().getUserInfo(Long.valueOf(bean.toUid), bean.toUserName) != null ? "" + SmGatewayManager.getInstance().getUserInfo(Long.valueOf(bean.toUid)).nickName : toUserName, "res/" + R.drawable.ic_red_packet_in_comment, bean.gold + "", "res/" + R.drawable.ic_red_packet_gold_in_comment);
            } else if (bean.type == 2) {
                msg = ResourceUtils.formatString(R.string.comment_red_packet_one2many, bean.user_info.nickName, "res/" + R.drawable.ic_red_packet_in_comment, bean.gold + "", "res/" + R.drawable.ic_red_packet_gold_in_comment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Makes the chat root visible again after hideChatBubble.
     */
    public void showChatBubble() {
        if (this.rootView != null) {
            this.rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Subscribes to three RxBus streams (send, guide click, user click) and hands each
     * subscription to addDisposable; each stream goes through RxCache.passThroughTransformer
     * first.
     */
    private void subscribeEvents() {
        //发送聊天消息
        addDisposable(RxBus.getInstance().toObservable(LiveChatSendEvent.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe(new io.reactivex.functions.Consumer<LiveChatSendEvent>() {
                    @Override
                    public void accept(LiveChatSendEvent event) {
                        onChatSendEvent(event);
                    }
                }));

        //处理引导消息点击动作
        addDisposable(RxBus.getInstance().toObservable(LiveChatGuideClickEvent.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe(new io.reactivex.functions.Consumer<LiveChatGuideClickEvent>() {
                    @Override
                    public void accept(LiveChatGuideClickEvent event) throws Exception {
                        onGuideClickEvent(event);
                    }
                }));
        //处理聊天用户点击行为
        addDisposable(RxBus.getInstance().toObservable(LiveChatUserClickEvent.class)
                .compose(RxCache.passThroughTransformer())
                .subscribe(new io.reactivex.functions.Consumer<LiveChatUserClickEvent>() {
                    @Override
                    public void accept(LiveChatUserClickEvent event) throws Exception {
                        onUserClickEvent(event);
                    }
                }));
    }

    /**
     * The guide type from the clicked row (401 to 404) picks the action in handleGuideAction.
     */
    private void onGuideClickEvent(LiveChatGuideClickEvent event) throws Exception {
        handleGuideAction(event.getGuideType());
    }

    /**
     * Forwards the clicked chat user to the presenter as live message 4.
     */
    private void onUserClickEvent(LiveChatUserClickEvent event) throws Exception {
        sendUserInfoMessage(event.getUserInfo());
    }

    /**
     * Builds the local row for the user's own text, shows it at once and then sends it to the
     * server unless the event type is 2.
     */
    private void onChatSendEvent(LiveChatSendEvent event) {
        String content = event.getContent();
        // The gateway's cached UserInfo is preferred, with one built from the current user model
        // as fallback; the avatar is filled from that model when empty.
        UserInfo userInfo = SmGatewayManager.getInstance().getUserInfo(Long.valueOf(StringUtils.toLong(UserManager.UserManager.getCurrentUserId())));
        if (userInfo == null) {
            userInfo = UserInfo.parseFromUserModel(UserManager.UserManager.getCurrentUser());
        }
        if (TextUtils.isEmpty(userInfo.profile_image) && UserManager.UserManager.getCurrentUser() != null) {
            userInfo.profile_image = UserManager.UserManager.getCurrentUser().avatar;
        }
        // Keeps only mention names still present in the text. Example: mentions {Ann, Bo} and text
        // "hi @Ann" keep only Ann.
        List<UserInfo> mentionUserList = new ArrayList<>();
        Map<String, Long> mentionMap = event.getMentions();
        Iterator<String> iterator = mentionMap.keySet().iterator();
        while (iterator.hasNext()) {
            String calledUserName = iterator.next();
            if (content.contains(calledUserName)) { //列表里的用户名在评论中有
                mentionUserList.add(new UserInfo(mentionMap.get(calledUserName).longValue(), calledUserName));
            }
        }
        // Clears the map returned by getMentions once the list is built.
        mentionMap.clear();
        final RoomChatMsgBean chatMsgBean = new RoomChatMsgBean();
        chatMsgBean.chatType = 100;
        chatMsgBean.roomId = getLiveId();
        chatMsgBean.fromNickName = UserManager.UserManager.getCurrentUserName();
        chatMsgBean.fromUid = Long.parseLong(UserManager.UserManager.getCurrentUserId());
        chatMsgBean.chatContent = content;
        chatMsgBean.userInfo = userInfo;
        chatMsgBean.mentionedUidList = mentionUserList;
        chatMsgBean.roles = userInfo.roles;
        // Guardian status is looked up by the sender's uid, as fillMessageInfo does for incoming
        // rows.
        chatMsgBean.isGuard = LiveManager.INSTANCE.isGuardianUser(Long.valueOf(chatMsgBean.fromUid));
        //设置气泡信息
        String bubbleInfoId = userInfo.extraBean != null ? userInfo.extraBean.bubbleInfoId : "";
        // The bubble id comes from the user's extra data when set, else from EffectManager's
        // bubble. When both exist and differ, the user's id is written back into the EffectManager
        // model.
        EffectModel effectData = EffectManager.getInstance().getUserBubble();
        if (effectData != null) {
            if (TextUtils.isEmpty(bubbleInfoId)) {
                bubbleInfoId = effectData.privilegeId;
            } else {
                if (!TextUtils.equals(effectData.privilegeId, bubbleInfoId)) {
                    effectData.privilegeId = bubbleInfoId;
                }
            }
        }
        chatMsgBean.bubbleInfoId = bubbleInfoId;
        //设置弹幕信息
        String barrageInfoId = userInfo.extraBean != null ? userInfo.extraBean.barrageInfoId : "";
        // The barrage id is chosen the same way as the bubble id, against EffectManager's barrage
        // model.
        EffectModel barrageEffectModel = EffectManager.getInstance().getUserBarrage();
        if (barrageEffectModel != null) {
            if (TextUtils.isEmpty(barrageInfoId)) {
                barrageInfoId = barrageEffectModel.privilegeId;
            } else {
                if (!TextUtils.equals(barrageEffectModel.privilegeId, barrageInfoId)) {
                    barrageEffectModel.privilegeId = barrageInfoId;
                }
            }
        }
        chatMsgBean.barrageInfoId = barrageInfoId;
        // Mentions are rewritten here because the local row skips fillMessageInfo. If the current
        // user is in the mention list, the at-count also rises.
        if (chatMsgBean.mentionedUidList != null) {
            chatMsgBean.chatContent = replaceMentions(chatMsgBean.mentionedUidList, chatMsgBean.chatContent);
        }
        //发送聊天
        if (chatAdapter != null && listView != null) {
            // Posted to the list's queue, so the adapter change runs after the current event; with
            // no view yet, nothing is shown locally.
            listView.post(() -> sendChatMessage(chatMsgBean));
        }

        // Type 2 events stop after the local row and are never sent through RoomMessageSender.
        if (event.getType() == 2) {
            return;
        }
        RoomMessageSender sender = CallSignalManager.INSTANCE.getMessageSender();
        if (sender != null) {
            // The server gets the raw text and the filtered mention list, not the rewritten local
            // text; a failure reports code 104002004 with the response code and body.
            sender.sendChat(0L, content, mentionUserList, new TypedResponseHandler() {
                @Override
                public void onFailure(int code, String bodyString) {
                    reportLiveError("104002004", String.valueOf(code), bodyString);//上报接口失败错误码
                }

                @Override
                public void onResponse(SMGatewayResponse response) {

                }
            });
        }
    }

    /**
     * Adds the user's own row at the end in either adapter mode, hides the unseen-row tip and
     * scrolls to the end, skipping the pending path.
     */
    private void sendChatMessage(RoomChatMsgBean chatMsgBean) {
        try {
            if (chatAdapter.isExpanded()) {
                chatAdapter.appendMessage(chatMsgBean);
            } else {
                chatAdapter.addMessage(chatMsgBean);
            }
            // A full notifyDataSetChanged is used here, unlike appendChatMessage.
            chatAdapter.notifyDataSetChanged();
            if (newMessageTip != null) {
                newMessageTip.setVisibility(View.GONE);
            }
            scrollToPosition(chatAdapter.getItemCount());
        } catch (Exception e) {
            // This runs later from a posted runnable, so chatAdapter may be null by then; the
            // catch logs and drops the row.
            Logger2.error(logTag, "sendChatMessage Exception");
        }
    }

    /**
     * Adds one incoming row. fillMessageInfo runs first so the mention count is updated before
     * updateNewMessageHint reads it.
     */
    private void appendChatMessage(RoomChatMsgBean chatBean) {
        fillMessageInfo(chatBean);
        if (null != listView && null != chatAdapter) {
            // Raises newMessageCount by 1 only when the list is scrolled up; near the bottom it
            // sets the counters to 0, so the branch below adds directly.
            updateNewMessageHint(1);
            if (newMessageCount == 0 || userTouching) {    //在最下方则直接添加，不在最下方则只更新标题
                if (chatAdapter.isExpanded()) {
                    chatAdapter.appendMessage(chatBean);
                    chatAdapter.refreshMessages();
                } else {
                    chatAdapter.addMessage(chatBean);
                }
                scrollToPosition(chatAdapter.getItemCount());
            } else {
                // Scrolled up: while the list is moving the row is added without scrolling; while
                // it is idle the row is handed to the adapter as pending. Example: a user resting
                // mid-list with count 3 gets the row queued.
                if (listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    if (chatAdapter.isExpanded()) {
                        chatAdapter.appendMessage(chatBean);
                        chatAdapter.refreshMessages();
                    } else {
                        chatAdapter.addMessage(chatBean);
                    }
                } else {
                    chatAdapter.addPendingMessage(chatBean);
                }
            }
        }
    }

    /**
     * Fills in incoming rows before display: guardian flag, a missing avatar, and mention markup.
     */
    private void fillMessageInfo(RoomChatMsgBean bean) {
        if (bean != null) {
            bean.isGuard = LiveManager.INSTANCE.isGuardianUser(Long.valueOf(bean.fromUid));
            if (bean.userInfo != null && TextUtils.isEmpty(bean.userInfo.profile_image)) {
                // When the sender is the creator (creator userID compared as a string with
                // fromUid) the creator's avatar is used; otherwise a cached profile image by uid
                // is used, if one exists.
                if (hasLiveModel() && getLiveModel().creator.userID.equals(String.valueOf(bean.fromUid))) {
                    bean.userInfo.profile_image = getLiveModel().creator.avatar;
                } else {
                    String profileImage = UserInfo.getUserProfileByUID(bean.fromUid);
                    if (!TextUtils.isEmpty(profileImage)) {
                        bean.userInfo.profile_image = profileImage;
                    }
                }
            }
            // Mention rewriting may also raise newAtMessageCount through replaceMentions.
            if (bean.mentionedUidList != null) {
                bean.chatContent = replaceMentions(bean.mentionedUidList, bean.chatContent);
            }
        }
    }

    /**
     * Batch form of appendChatMessage for pending lists from ChatHandler code 107.
     */
    private void appendChatMessages(List<RoomChatMsgBean> chatList) {
        // Every row is filled even when the view is gone, so mention counters can change before
        // the null check returns.
        for (RoomChatMsgBean chatBean : chatList) {
            fillMessageInfo(chatBean);
        }

        if (null == listView || null == chatAdapter) {
            return;
        }
        // The count rises by the batch size. Example: 4 rows while scrolled up raise
        // newMessageCount by 4.
        updateNewMessageHint(chatList.size());
        if (newMessageCount == 0 || userTouching) {    //在最下方则直接添加，不在最下方则只更新标题
            if (chatAdapter.isExpanded()) {
                chatAdapter.setMessages(chatList);
                chatAdapter.refreshMessages();
            } else {
                chatAdapter.addMessagesWithNotify(chatList);
            }
            scrollToPosition(chatAdapter.getItemCount());
        } else {
            // Same choice as the single-row path: added while the list is moving, held as pending
            // when it is idle.
            if (listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                if (chatAdapter.isExpanded()) {
                    chatAdapter.setMessages(chatList);
                    chatAdapter.refreshMessages();
                } else {
                    chatAdapter.addMessagesWithNotify(chatList);
                }
            } else {
                chatAdapter.addPendingMessages(chatList);
            }
        }
    }

    //解析评论里的@用户消息
    private String replaceMentions(List<UserInfo> mentionedUidList, String chatContent) {
        // Turns "@name" into HashTagUtils user markup for each mentioned user, and counts a
        // mention of the current user.
        boolean checkNewAt = false;
        for (UserInfo userInfo : mentionedUidList) {
            // checkNewAt makes the count rise at most once per message, even if the current user
            // appears in the list more than once.
            if (!checkNewAt) {//只检查一次
                if (userInfo != null && userInfo.uid == StringUtils.toLong(UserManager.UserManager.getCurrentUserId())) {
                    increaseNewAtCount();
                    checkNewAt = true;
                }
            }
            // The test looks for the bare name, but the replacement targets "@" plus the name.
            // Example: "hi @Ann" with Ann's uid 7 becomes "hi " plus the markup for uid 7 and Ann.
            // Null entries are skipped.
            if (userInfo != null && chatContent.contains(userInfo.nickName)) {
                chatContent = chatContent.replace("@" + userInfo.nickName, HashTagUtils.formatUserName(String.valueOf(userInfo.uid), userInfo.nickName));
            }
        }
        return chatContent;
    }


    /**
     * Records the mention and the adapter position where its row is expected.
     */
    private void increaseNewAtCount() {
        newAtMessageCount++;
        // The item count before the row is added, which is the index the row gets when it is
        // appended at the end. Example: 20 rows give position 20.
        newAtMessagePosition = chatAdapter != null ? chatAdapter.getItemCount() : -1;
    }

    /**
     * Scrolls to the recorded mention row when it is valid, otherwise to the end, then resets the
     * mention state.
     */
    private void onNewAtMessageClick() {
        if (null != listView) {
            // Position 0 counts as no record, as does any index not below the item count.
            if (newAtMessagePosition > 0 && newAtMessagePosition < chatAdapter.getItemCount()) {
                scrollToPosition(newAtMessagePosition);
            } else {
                scrollToPosition(chatAdapter.getItemCount());
            }
            newAtMessageCount = 0;
            newAtMessagePosition = -1;
            newAtMessageHint.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether the user is away from the bottom, and shows or resets the tips.
     */
    private void updateNewMessageHint(int newMessageNum) {
        // Away means the last visible index is below count - 2. Example: 50 rows with last visible
        // 47 counts as away, since 47 < 48; last visible 48 counts as at the bottom and resets the
        // counters.
        if (((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition() < chatAdapter.getItemCount() - 2) {
            newMessageCount += newMessageNum;
            newMessageTip.setText(ResourceUtils.formatString(R.string.party_room_tips_new_message, newMessageCount));
            newMessageTip.setVisibility(View.VISIBLE);
            // The mention tip's text is refreshed only when there are mentions, and the tip shows
            // only while the list is idle.
            if (newAtMessageCount > 0) {
                newAtMessageHint.setText(ResourceUtils.formatString(R.string.party_room_tips_new_at_message, newAtMessageCount));
                if (listView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    newAtMessageHint.setVisibility(View.VISIBLE);
                } else {
                    newAtMessageHint.setVisibility(View.GONE);
                }
            }
            // The tip set visible above is hidden again while the list is dragging or settling.
            if (listView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                newMessageTip.setVisibility(View.VISIBLE);
            } else {
                newMessageTip.setVisibility(View.GONE);
            }
        } else {
            newMessageCount = 0;
            newAtMessageCount = 0;
            newAtMessagePosition = -1;
        }
    }

    /**
     * Jumps to the end, hides the tip and sets userTouching, so later rows are added directly.
     */
    private void onNewMessageClick() {
        if (null != listView) {
            newMessageCount = 0;
            newMessageTip.setVisibility(View.GONE);
            scrollToPosition(chatAdapter.getItemCount());
            // With userTouching true, appendChatMessage adds directly even while newMessageCount
            // is above 0.
            userTouching = true;
        }
    }

    /**
     * Posting lets the scroll run after the adapter change in progress; the item count is passed
     * as the target.
     */
    private void scrollToPosition(final int position) {
        if (null != listView) {
            listView.post(() -> scrollToPositionNow(position));
        }
    }

    /**
     * Runs from the posted runnable and checks listView again, since destroy may have set it to
     * null.
     */
    private void scrollToPositionNow(int position) {
        if (null != listView) {
            listView.scrollToPosition(position);
        }
    }

    /**
     * Routes taps on the two tip views by id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.live_new_at_message_hint) {
            onNewAtMessageClick();
        } else if (id == R.id.live_new_message_tip) {
            onNewMessageClick();
        }
    }

    /**
     * Shows the follow guide dialog only with an activity and live model, when the creator is not
     * followed, has a user id, and followGuideAllowed is true.
     */
    private void showFollowGuide() {
        if (activity == null || !hasLiveModel()) return;
        if (getLiveModel().isFollow) return;
        if (TextUtils.isEmpty(getLiveModel().creator.userID)) return;
        if (!followGuideAllowed) return;
        UserInfo videoCreator = UserInfo.parseFromUserModel(getLiveModel().creator);
        followGuideDialog = new FollowGuideDialog(activity);
        followGuideDialog.show();
        followGuideDialog.setUser(videoCreator);
        KeyboardUtils.hideKeyboard(activity);
        // After showing, the keyboard is hidden and live message 2002 notifies the presenter.
        sendLiveMessageWhat(2002);
        trackGuideEvent("show", "follow_guide");
    }

    /**
     * Dismissing also clears followGuideAllowed, so the guide cannot show again until code 18 sets
     * it.
     */
    public void dismissFollowDialog() {
        if (followGuideDialog != null) {
            followGuideDialog.dismiss();
            followGuideDialog = null;
            followGuideAllowed = false;
        }
    }

    /**
     * Schedules broadcaster tips through ChatHandler code 101 (distinct from handleMessage's task
     * code 101), then adds 1 to the stored live count and loads pending rows.
     */
    public void scheduleGuideMessages() {
        if (handler != null) {
            // Fewer than 5 stored lives give 3 tips, otherwise 1.
            int messageCount = UserPreferences.instance.getLiveCount() < 5 ? 3 : 1;
            for (int i = 1; i <= messageCount; i++) {
                Message msg = handler.obtainMessage(101);
                msg.obj = i;
                // Tip i is delayed (i - 1) * 10000 ms. Example: live count 2 gives tips at 0,
                // 10000 and 20000 ms, the share guide (106) at 30000 ms, and the count becomes 3.
                handler.sendMessageDelayed(msg, (i - 1) * 10 * 1000);
            }
            if (UserPreferences.instance.getLiveCount() < 5) {
                handler.sendEmptyMessageDelayed(106, messageCount * 10 * 1000);
            }
        }
        UserPreferences.instance.setLiveCount(UserPreferences.instance.getLiveCount() + 1);
        loadPendingMessages();
    }

    /**
     * Asks the helper for pending rows; the callback result is forwarded to the handler as code
     * 107.
     */
    public void loadPendingMessages() {
        if (roomMessageHelper != null) {
            roomMessageHelper.loadPendingMessages(new RoomMessageHelper.OnLoadPendingMessagesListener() {
                @Override
                public void onLoadPendingMessageDone(List list) {
                    postMessagesToHandler(list);
                }
            });
        }
    }

    /**
     * Empty lists are dropped, so appendChatMessages never receives an empty batch from here.
     */
    private void postMessagesToHandler(List pendingMessages) {
        if (handler != null && pendingMessages.size() > 0) {
            Message msg = handler.obtainMessage();
            msg.what = 107;
            msg.obj = pendingMessages;
            handler.sendMessage(msg);
        }
    }


    /**
     * Adds the first tip at once, moves the follow guide to 180000 ms from now, and loads pending
     * rows.
     */
    public void restartGuideTimer() {
        if (handler != null) {
            Message msg = handler.obtainMessage(101);
            msg.obj = 1;
            handler.sendMessage(msg);
            //重置引导时间
            handler.removeMessages(108);
            // Removing code 108 first keeps at most one follow guide pending from this method.
            handler.sendEmptyMessageDelayed(108, 3 * 60 * 1000);
        }
        loadPendingMessages();
    }

    /**
     * Runs the action of a clicked guide row; codes other than 401 to 404 do nothing.
     */
    private void handleGuideAction(int actionCode) {
        switch (actionCode) {
            case 401:
                if (hasLiveModel()) {
                    // Code 401 sends a follow request for the creator; success sends live message
                    // 6 with argument 2, and failures show a toast.
                    UserManager.INSTANCE.follow(logTag, getLiveModel().creator.userID).subscribe(new com.lorrenia.framework.network.kit.ApiSubscriber() {
                        @Override
                        public void onData(Object response) {
                            onSuccess((FollowResponseBean) response);
                        }

                        public void onSuccess(FollowResponseBean data) {
                            sendLiveMessage(6, 2);
                        }

                        @Override
                        public void showError(int errorCode, String errorMessage) {
                            // Shows the server message when present, else the generic follow_fail
                            // text.
                            ToastUtilsKt.showToast(StringUtils.isEmpty(errorMessage) ? ResourceUtils.getString(R.string.follow_fail) : errorMessage);
                        }

                        @Override
                        public void onNetworkError() {
                            ToastUtilsKt.showToast(ResourceUtils.getString(R.string.network_error));
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                    // Cleared right after the request is made, whatever its result.
                    followGuideEnabled = false;
                    trackGuideEvent("click", "follow_guide");
                }
                break;
            case 402:
                // Codes 402, 403 and 404 forward presenter codes 5001, 2001 and 5002 and record a
                // click.
                sendLiveMessageWhat(5001);
                trackGuideEvent("click", "comment_guide");
                break;
            case 403:
                sendLiveMessageWhat(2001);
                trackGuideEvent("click", "gift_guide");
                break;
            case 404:
                sendLiveMessageWhat(5002);
                trackGuideEvent("click", "share_guide");
                break;
        }
    }


    /**
     * Passes the user to the presenter as live message 4.
     */
    private void sendUserInfoMessage(UserInfo userInfo) {
        sendLiveMessage(4, userInfo);
    }

    /**
     * A "show" label records an exposure and any other label records an event, both under
     * live_room.
     */
    private void trackGuideEvent(String label, String category) {
        Map<String, Object> props = new HashMap<>();
        // song_id is the playing song's id, or 0 when nothing is playing.
        props.put("song_id", RoomSongManager.INSTANCE.getPlayingSong() != null ? RoomSongManager.INSTANCE.getPlayingSong().id : 0);
        boolean expose = "show".equals(label);
        if (expose) {
            trackExpose("live_room", category, props);
        } else {
            trackEvent("live_room", category, props);
        }
    }

    /**
     * Runs the delayed guide and pending-row codes; messages are dropped once the delegate is
     * collected or has no live model.
     */
    private static class ChatHandler extends Handler {

        /**
         * The weak reference keeps delayed messages, which can wait up to 180000 ms, from holding
         * the delegate.
         */
        private WeakReference<LiveRoomChatDelegate> ownerRef;

        public ChatHandler(LiveRoomChatDelegate owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveRoomChatDelegate presenter = ownerRef.get();
            // hasLiveModel is checked for every code, including pending rows.
            if (null == presenter || !presenter.hasLiveModel()) {
                return;
            }
            switch (msg.what) {
                case 108:     //延时3分钟后添加关注引导
                    // Code 108 tries the follow guide; showFollowGuide still applies its own
                    // gates.
                    presenter.showFollowGuide();
                    break;
                case 106:
                    // Code 106 adds the broadcaster share guide as a clickable 404 row.
                    RoomChatMsgBean chatBean = new RoomChatMsgBean();
                    chatBean.chatType = 400;
                    chatBean.chatGuideType = 404;
                    chatBean.chatContent = ResourceUtils.getString(R.string.live_broadcaster_tip4);
                    presenter.appendChatMessage(chatBean);
                    presenter.trackGuideEvent("show", "share_guide");
                    break;
                case 101:
                    chatBean = new RoomChatMsgBean();
                    chatBean.chatType = 200;
                    // obj holds the tip index 1 to 3; any other index adds a row with chatContent
                    // left unset.
                    int index = (int) msg.obj;
                    if (index == 1) {
                        chatBean.chatContent = ResourceUtils.getString(R.string.live_broadcaster_tip1);
                    } else if (index == 2) {
                        chatBean.chatContent = ResourceUtils.getString(R.string.live_broadcaster_tip2);
                    } else if (index == 3) {
                        chatBean.chatContent = ResourceUtils.getString(R.string.live_broadcaster_tip3);
                    }
                    presenter.appendChatMessage(chatBean);
                    break;
                case 107:
                    // Code 107 carries the pending list built by postMessagesToHandler.
                    presenter.appendChatMessages((List) msg.obj);
                    break;
            }
        }
    }

    public RoomMessageHelper getRoomMessageHelper() {
        return roomMessageHelper;
    }

    /**
     * Queues the user's own enter message as type 2 with the configured level and extra data; null
     * and anonymous users are skipped.
     */
    private void addSelfEnterMessage(UserInfo userInfo) {
        if (roomMessageHelper != null) {
            if (userInfo == null || LiveManager.INSTANCE.isAnonymous(userInfo.uid)) {
                return;
            }
            try {
                List<UserInfo> userInfoList = new ArrayList<>();
                // The helper takes a list, so the single user is wrapped in one; any exception is
                // logged and the message is lost.
                userInfoList.add(userInfo);
                //加入自己的进房消息列表
                roomMessageHelper.addMessages(2, userInfoList, Long.valueOf(LiveManager.INSTANCE.getEnterMessageLevel()), LiveManager.INSTANCE.getEnterMessageExtra());
            } catch (Exception e) {
                Logger2.error(logTag, "JoinRoom success add self enter message error!");
            }
        }
    }


    /**
     * A row after a 304 row gets margin_normal_4, other rows get margin_normal_9, and position 0
     * or no position gets no top offset.
     */
    private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // This reads the chatAdapter field at layout time, so the gap depends on the previous
            // row's view type in the current adapter.
            int position = parent.getChildAdapterPosition(view);
            if (position > 0) {
                boolean previousIsType304 = chatAdapter.getItemViewType(position - 1) == 304;
                if (previousIsType304) {
                    outRect.top = (int) ResourceUtils.getDimension(R.dimen.margin_normal_4);
                } else {
                    outRect.top = (int) ResourceUtils.getDimension(R.dimen.margin_normal_9);
                }
            }
        }

    };

    /**
     * Resets the unseen counters when scrolling reaches the new rows, and hides the tips during a
     * fling.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Logger2.debug(logTag, "onScrollStateChanged : " + newState);
            try {
                // Rows count as seen once the last visible index passes count - newMessageCount.
                // Example: 60 rows with 5 new give 55, so a last visible index of 56 clears both
                // tips and all counters.
                if (((LinearLayoutManager) listView.getLayoutManager()).findLastVisibleItemPosition() > chatAdapter.getItemCount() - newMessageCount) {
                    if (newMessageTip != null && newMessageTip.getVisibility() == View.VISIBLE) {
                        newMessageCount = 0;
                        newAtMessageCount = 0;
                        newAtMessagePosition = -1;
                        newMessageTip.setVisibility(View.GONE);
                        newAtMessageHint.setVisibility(View.GONE);
                    }
                }
                // While settling, the tips are only hidden and the counts are kept; the next
                // arrival on an idle list shows them again.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (newMessageTip != null && newMessageTip.getVisibility() == View.VISIBLE) {
                        newMessageTip.setVisibility(View.GONE);
                        newAtMessageHint.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // The catch also covers fields set to null by destroy or a null layout manager,
                // and only logs.
                Logger2.error(logTag, "onScrollStateChanged numNewAtMessage setVisibility exception");
            }
        }
    };
}
