/*
 * Turns room gateway events into chat-list messages and sends the local user's comments. Incoming
 * events such as comments, joins, gifts, props, seat changes, song operations, emoji commands and
 * announcements are each turned into a message bean and passed through postMessage. postMessage
 * binds the bean and hands it to cacheMessage on the main thread, which keeps a capped,
 * newest-first list. Shared state is the mention map filled from the event bus, the current user
 * id kept current by login events, the session's relation roles, and one CompositeDisposable. The
 * constructor subscribes to the event bus, and stop() must be called to release every
 * subscription, including pending lock and unlock requests.
 */
package com.lorrenia.ktvlib.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.BidiFormatter;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.lorrenia.framework.App;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.binder.MessageBinding;
import com.lorrenia.ktvlib.contract.RoomMessageContract;
import com.lorrenia.ktvlib.data.KtvRoomState;
import com.lorrenia.ktvlib.event.CommentOperation;
import com.lorrenia.ktvlib.event.MemberRoleChangedEvent;
import com.lorrenia.ktvlib.event.OwnerRoleChangedEvent;
import com.lorrenia.ktvlib.settings.RoomLogState;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.model.GiftBoxInfo;
import com.lorrenia.live.module.emoji.bean.EmojiInfoEntity;
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.ktv.bean.KtvFamilyRoomPrivilegeMsg;
import com.lorrenia.quasato.ktv.bean.MessageMultiVoiceSeatBean;
import com.lorrenia.quasato.ktv.bean.MessageStartSingBean;
import com.lorrenia.quasato.ktv.bean.MessageTurntableStatus;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.RoomRelationBean;
import com.lorrenia.quasato.online.bean.BaseResponseBean;
import com.lorrenia.quasato.online.bean.EmojiMessageBean;
import com.lorrenia.quasato.online.bean.KTVMemberRole;
import com.lorrenia.quasato.online.bean.MessageAnnouncementBean;
import com.lorrenia.quasato.online.bean.MessageBaseBean;
import com.lorrenia.quasato.online.bean.MessageCommentBean;
import com.lorrenia.quasato.online.bean.MessageGiftBean;
import com.lorrenia.quasato.online.bean.MessageJoinBean;
import com.lorrenia.quasato.online.bean.MessageKickUserBean;
import com.lorrenia.quasato.online.bean.MessageMultiVoiceDeleteSongBean;
import com.lorrenia.quasato.online.bean.MessageSeatSongOpBean;
import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean;
import com.lorrenia.quasato.online.bean.RoomTaskCommMessageBean;
import com.lorrenia.quasato.online.event.MentionEvent;
import com.lorrenia.quasato.online.partyrank.ChorusState;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomGift;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomProp;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomSeatChange;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongMsg;
import com.lorrenia.quasato.online.smgateway.bean.response.JoinRoomRes;
import com.lorrenia.quasato.online.smgateway.bean.response.SendRoomMessageRes;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.quasato.online.smgateway.request.SMGatewayRequester;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.LoginEvent;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.voicex.bean.RoomLockRequest;
import com.lorrenia.voicex.event.RoomLockStateEvent;
import com.lorrenia.voicex.network.ApiProvider;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomMessagePresenter implements RoomMessageContract.View2 {

    private static final String TAG = RoomMessagePresenter.class.getSimpleName();
    /**
     * Nickname to uid, filled from mention events and read by buildComment, which clears it after
     * each built comment; a repeated nickname overwrites the earlier uid.
     */
    private final Map<String, Long> mentionUids = new HashMap<>();
    /**
     * Cached chat messages with the newest at index 0, trimmed by cacheMessage once it grows past
     * 1000.
     */
    protected ChorusState messages = new ChorusState();
    // remembers mentioned users and inserts "@name " into the input
    private io.reactivex.disposables.Disposable mentionSubscription = RxBus.getInstance().toObservable(MentionEvent.class)
            .compose(RxCache.passThroughTransformer())
            .subscribe((io.reactivex.functions.Consumer<MentionEvent>) event -> {
                if (event == null) {
                    return;
                }
                long uid = event.getUid();
                String nickName = event.getNickName();
                // Events with an empty nickname or a uid of 0 are ignored, so no mention is
                // remembered and no text is inserted.
                if (!StringUtils.isEmpty(nickName) && uid != 0L) {
                    this.mentionUids.put(nickName, uid);
                    // The bidi wrap keeps "@name " as one directional run when it sits beside
                    // right-to-left text in the input.
                    this.view.appendInputText(BidiFormatter.getInstance().unicodeWrap("@" + nickName + " "));
                }
            });
    /**
     * Receives all UI calls from this class: tips, input text, role flags, seat song updates and
     * the adapter used to look up message binders.
     */
    private RoomMessageContract.Presenter view;
    private Context context;
    /**
     * Owns every subscription made after construction; it is disposed in stop(), after which
     * RxJava disposes anything added to it right away.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    private KtvRoomState session;
    /**
     * Last owner-role event that concerned the current user; removeUsers uses it to skip one leave
     * notice for that user and then clears it.
     */
    private OwnerRoleChangedEvent currentUserEvent;
    private RoomBean room;
    private RoomLogState stats;
    /**
     * 这里可能为空字符串（不为null）
     */
    private String currentUserId;

    /**
     * Room and log extras are read from the session once here, so trackComment and the lock
     * requests always use the room present at construction.
     */
    public RoomMessagePresenter(Context context, RoomMessageContract.Presenter view, KtvRoomState session) {
        this.view = view;
        this.context = context;
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
        this.session = session;
        this.room = session.getRoom();
        this.stats = session.getLogExtras();
        this.messages.clear();
        // A missing id becomes "" so the equalsIgnoreCase and equals calls made on it elsewhere
        // cannot throw; onLogin later replaces it.
        currentUserId = UserManager.INSTANCE.getCurrentUserId() != null ? UserManager.INSTANCE.getCurrentUserId() : "";
        // Subscribes last, so every field is set before any bus event can reach the handlers.
        subscribeEvents();
    }

    @Override
    public void stop() {
        disposables.dispose();
        // The mention subscription is a field, not part of disposables, so it has to be disposed
        // separately here.
        mentionSubscription.dispose();
    }

    private void subscribeEvents() {
        disposables.add(RxBus.getInstance().toObservable(MemberRoleChangedEvent.class)
                .subscribe(this::onRoomLock));
        disposables.add(RxBus.getInstance().toObservable(OwnerRoleChangedEvent.class)
                .subscribe(this::onUserChange));
        disposables.add(UserManager.INSTANCE.observeLoginEvents()
                .subscribe(this::onLogin));
    }

    /**
     * Forwards the changed user model to updateRoles, which changes only users present in the
     * session list.
     */
    private void onRoomLock(final MemberRoleChangedEvent event) throws Exception {
        updateRoles(event.getUserBean());
    }

    private void onUserChange(final OwnerRoleChangedEvent event) throws Exception {
        RoomBean.RoomUserModel ownerModel = event.getUserBean();
        // Only events about the current user are kept; the match ignores case, and an empty
        // current id matches no user with a non-empty id.
        if (currentUserId.equalsIgnoreCase(ownerModel.userID)) {
            currentUserEvent = event;
        }

    }

    private void onLogin(final LoginEvent event) throws Exception {
        currentUserId = event.getUserID();
    }

    public List<UserInfo> getRoomUsers() {
        return session.getUsers();
    }

    /**
     * Finds the session user whose uid string equals model.userID and replaces that user's role
     * list. Ids are added in a fixed order, Founder, CoFounder, Admin, ContractSinger, so an owner
     * who is also an admin gets [Founder, Admin]. If no session user matches, nothing changes. For
     * the current user the relation roles are updated too, and addCommentMessage copies those
     * roles into the user's later comments.
     */
    public void updateRoles(RoomBean.RoomUserModel model) {
        UserInfo userBean = null;
        for (UserInfo userInfo : getRoomUsers()) {
            if (TextUtils.equals(String.valueOf(userInfo.uid), model.userID)) {
                userBean = userInfo;
                break;
            }
        }

        if (userBean != null) {
            List<Integer> roles = new ArrayList<>();
            if (model.isOwner) {
                roles.add(KTVMemberRole.Founder.getId());
            }
            if (model.isCoOwner) {
                roles.add(KTVMemberRole.CoFounder.getId());
            }
            if (model.isAdmin()) {
                roles.add(KTVMemberRole.Admin.getId());
            }
            if (model.isBroad) {
                roles.add(KTVMemberRole.ContractSinger.getId());
            }
            userBean.roles = roles;
            if (currentUserId.equals(model.userID)) {
                getRelation().updateRoles(roles);
            }
        }
    }

    @Override
    public boolean canSend(String newComment, boolean isDanmu) {
        if (!NetworkUtils.isNetworkAvailable(App.INSTANCE)) {
            view.showTip(ResourceUtils.getString(R.string.no_network_toast));
            return false;
        }

        if (isDanmu) {
            return sendLocalComment(newComment);
        } else {
            return sendRemoteComment(newComment);
        }
    }

    private boolean sendLocalComment(String newComment) {
        // Reports the fixed code 700303 with the text and builds no message, so a danmu comment
        // never reaches the list here.
        view.showMessageError(700303, newComment);
        return false;
    }

    /**
     * Logs only when the top activity is a LogSource, since page and source names come from it.
     * result is stored under "bullet" and reason under "result", and the log extras add their own
     * keys last, so a shared key takes the extras' value.
     */
    public void trackComment(int result, String reason) {
        Activity activity = StateManager.getInstance().getTopActivity();
        LogRecordBean recordBean = null;
        if (activity instanceof LogSource) {
            recordBean = new LogRecordBean(((LogSource) activity).getCurrentPageName(), ((LogSource) activity).getSourceName(), 0);
        }
        if (recordBean != null) {
            Map<String, Object> extraData = new HashMap<>();
            extraData.put("room_id", room.id);
            extraData.put("level", room.level);
            extraData.put("people", room.onlineCount);
            extraData.put("bullet", result);
            extraData.put("result", reason);
            if (stats != null && stats.extraParams != null) {
                stats.extraParams.fillMap(extraData);
            }
            EventLogger.getInstance().logEvent(recordBean.getPage(), "comment", recordBean.getSource(), extraData);
        }

    }

    @Override
    public MessageCommentBean buildComment(String newComment, List<UserInfo> mentionUserBeans) {
        UserModel userModel = UserManager.INSTANCE.getCurrentUser();
        if (userModel != null) {
            String userName = UserManager.INSTANCE.getCurrentUserName();
            for (String nickName : mentionUids.keySet()) {
                if (newComment.contains(nickName)) {
                    mentionUserBeans.add(new UserInfo(mentionUids.get(nickName), nickName));
                    newComment = newComment.replace("@" + nickName, HashTagUtils.formatUserName(String.valueOf(mentionUids.get(nickName)), nickName));
                }
            }
            UserInfo fromUserBean = SmGatewayManager.getInstance().getUserInfo(Long.valueOf(userModel.userID), userName);
            // The bean timestamp is in seconds, while postMessage later stamps timeStamp in
            // milliseconds.
            MessageCommentBean chatBean = MessageCommentBean.assembleCommonBean(String.valueOf(room.id), System.currentTimeMillis() / 1000, newComment, userModel, fromUserBean, false);
            addCommentMessage(chatBean);
            mentionUids.clear();
            return chatBean;
        }
        return null;
    }

    /**
     * 发送聊天消息
     */
    private boolean sendRemoteComment(String newComment) {
        // The local copy is built and shown before the request. The gateway receives the raw text
        // plus the mention list, while the shown bean carries the formatted tags. On success, the
        // same bean is posted as UPDATE_FAKE so listeners can update the locally shown copy. On
        // failure, it is posted as RETRY with a tip.
        ArrayList<UserInfo> mentionUidList = new ArrayList<>();
        MessageCommentBean comment = buildComment(newComment, mentionUidList);
        SMGatewayRequester.getInstance().sendChat(0L, newComment, mentionUidList, new TypedResponseHandler<SendRoomMessageRes>() {
            @Override
            public void onResponse(SendRoomMessageRes sendRoomMessageRes) {
                RxBus.getInstance().post(new CommentOperation(CommentOperation.Operation.UPDATE_FAKE, comment));
                trackComment(0, "success");
                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put("is_danmu", false);
                // Analytics event marking a successful non-danmu room message.
                AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "send_room_msg_succ", eventValues);
            }

            @Override
            public void onFailure(int code, String reason) {
                onCommentFailed(comment);
                trackComment(0, "fail:" + reason);
            }
        });
        return true;
    }

    /**
     * Copies the relation roles into a fresh list, so later role changes to the relation do not
     * alter a comment that is already posted.
     */
    private void addCommentMessage(MessageCommentBean comment) {
        view.loadMessages();
        if (comment != null) {
            if (comment.userBean != null) {
                List<Integer> roles = new ArrayList<>();
                if (getRelation().getRoles() != null) {
                    roles.addAll(getRelation().getRoles());
                }
                comment.userBean.roles = roles;
            }
            postMessage(comment);
        }
    }

    private RoomRelationBean getRelation() {
        return session.getRelation();
    }

    private void onCommentFailed(MessageCommentBean message) {
        view.showTip(ResourceUtils.getString(R.string.post_comment_failed));
        RxBus.getInstance().post(new CommentOperation(CommentOperation.Operation.RETRY, message));
    }

    @Override
    public void showObject(Object object) {
        if (object instanceof RoomMessageCommand) {
            RoomMessageCommand command = (RoomMessageCommand) object;
            command.userInfo = SmGatewayManager.getInstance().getUserInfo(command.fromUid, command.fromNickName);
            if (!TextUtils.isEmpty(command.chatContent) && !currentUserId.equalsIgnoreCase(String.valueOf(command.fromUid))) {
                MessageCommentBean messageChatBean = new MessageCommentBean();
                try {
                    messageChatBean.userBean = (UserInfo) command.userInfo.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    messageChatBean.userBean = command.userInfo;
                }
                messageChatBean.userBean.profile_image = UserInfo.getUserProfileImageLocal(command.userInfo, true);
                // Decoration type 0 fills the bubble id and type 1 fills the barrage id; other
                // types leave both unchanged.
                if (command.decoInfo != null && command.decoInfo.decoType == 0) {
                    messageChatBean.userBean.extraBean.bubbleInfoId = "" + command.decoInfo.decoId;
                }
                if (command.decoInfo != null && command.decoInfo.decoType == 1) {
                    messageChatBean.userBean.extraBean.barrageInfoId = "" + command.decoInfo.decoId;
                }
                messageChatBean.fromUserName = command.fromNickName;
                messageChatBean.message = command.chatContent;
                boolean showToast = false;
                if (command.mentionedUidList != null) { //说明是有@的，替换一下
                    for (UserInfo mentionUid : command.mentionedUidList) {
                        if (messageChatBean.message.contains(mentionUid.nickName)) {
                            messageChatBean.message = messageChatBean.message.replace("@" + mentionUid.nickName, HashTagUtils.formatUserName(String.valueOf(mentionUid.uid), mentionUid.nickName));
                        }
                        // The flag makes onSeatReset run at most once per message, even if the
                        // current user appears in the mention list more than once.
                        if (!showToast && mentionUid.uid == StringUtils.toLong(currentUserId)) {
                            showToast = true;
                            view.onSeatReset();
                        }
                    }
                }
                postMessage(messageChatBean);
            }

            if (command.userInfo != null && TextUtils.isEmpty(command.userInfo.profile_image)) {
                SmGatewayManager.getInstance().fetchUserProfile(command.userInfo);
            }
        }
    }

    private void postMessage(final MessageBaseBean messageBaseBean) {
        // Stamps the time in milliseconds and looks up the binder for the bean's class. Without a
        // MessageBinding binder the bean goes to cacheMessage unbound.
        messageBaseBean.timeStamp = System.currentTimeMillis();
        ItemViewBinder binder = view.getAdapter().getBinder(messageBaseBean.getClass());

        io.reactivex.Observable observable = io.reactivex.Observable.just(messageBaseBean);
        if (binder instanceof MessageBinding) {
            // On the main looper, binding is moved into the stream and runs on the scheduler from
            // io.reactivex.schedulers.Schedulers.io(). On any other thread it binds right away on the caller's
            // thread. Either way, caching happens later on the scheduler from
            // io.reactivex.android.schedulers.AndroidSchedulers.mainThread().
            if (Looper.getMainLooper() == Looper.myLooper()) {
                observable = observable.doOnNext((io.reactivex.functions.Consumer) o -> ((MessageBinding) binder).bind(messageBaseBean))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io());
            } else {
                ((MessageBinding) binder).bind(messageBaseBean);
            }
        }
        // cacheMessage is reached only through this main-thread consumer, so messages is changed
        // only on the main thread; because the subscription sits in disposables, stop() cancels
        // deliveries that are still pending.
        disposables.add(observable
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<MessageBaseBean>) o -> cacheMessage(o))
        );
    }

    /**
     * Adds at index 0, so the list reads newest first. Past 1000 entries, indices 200 up to but
     * not including the last index are removed. At 1001 entries that removes 800 items and leaves
     * 201: the 200 newest and the oldest. onSeatClose follows a trim and onSeatOpen follows every
     * other add.
     */
    private void cacheMessage(MessageBaseBean message) throws Exception {

        messages.addFirst(message);

        if (messages.size() > 1000) {
            messages.subList(200, messages.size() - 1).clear();
            view.onSeatClose();
        } else {
            view.onSeatOpen();
        }
    }

    @Override
    public ChorusState getMessagePresenter() {
        return messages;
    }

    @Override
    public void onJoinResult(JoinRoomRes res, boolean silent) {
        if (res == null || res.userInfo == null) {
            if (!silent) {
                UserModel userModel = UserManager.INSTANCE.getCurrentUser();
                if (userModel != null) {
                    MessageJoinBean join = new MessageJoinBean();
                    join.userBean = UserInfo.parseFromUserModel(userModel);
                    join.userBean.roles = getRelation().getRoles();
                    postMessage(join);
                }
            }
        } else {
            getRelation().updateRoles(res.userInfo.roles);
            if (res.userInfo.enterEffectLevel <= 0) {
                UserModel userModel = UserManager.INSTANCE.getCurrentUser();
                if (userModel != null) {
                    int level = 0;
                    level += userModel.vipLevel > 0 ? 1 : 0;
                    level += userModel.userLevel >= 70 ? 1 : 0;
                    level += session.isOwner(String.valueOf(userModel.userID)) ? 1 : 0;
                    res.userInfo.enterEffectLevel = level;
                }
            }
            if (!silent && !UserManager.INSTANCE.isJoinMessageHidden()) {
                MessageJoinBean join = new MessageJoinBean();
                join.userBean = res.userInfo;
                postMessage(join);
            }
        }
    }

    /**
     * 红包通知
     */
    @Override
    public void showRedEnvelopeMsg(RedEnvelopeMsgBean bean) {
        postMessage(bean);
    }

    @Override
    public void dispatchCommand(RoomMessageCommand command) {
        com.google.gson.JsonObject jsonObject = JsonUtils.fromJson(command.tinyContent, com.google.gson.JsonObject.class);
        if (jsonObject != null && LiveGiftCache.emojiList != null) {
            int picIndex = jsonObject.get("picIndex").getAsInt();
            int seatId = jsonObject.get("seatId").getAsInt();
            int emojId = jsonObject.get("emojiId").getAsInt();
            for (EmojiInfoEntity emojiInfoEntity : LiveGiftCache.emojiList) {
                if (emojiInfoEntity.getEmojiId() == emojId && emojiInfoEntity.getType() == 1) {
                    EmojiMessageBean emojiMessageBean = new EmojiMessageBean();
                    emojiMessageBean.setPicIndex(picIndex);
                    emojiMessageBean.setSeatId(seatId);
                    emojiMessageBean.setEmojiId(emojId);

                    command.userInfo = SmGatewayManager.getInstance().getUserInfo(command.fromUid, command.fromNickName);
                    try {
                        emojiMessageBean.userBean = (UserInfo) command.userInfo.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        emojiMessageBean.userBean = command.userInfo;
                    }
                    emojiMessageBean.userBean.profile_image = UserInfo.getUserProfileImageLocal(command.userInfo, true);
                    if (command.decoInfo != null && command.decoInfo.decoType == 0) {
                        emojiMessageBean.userBean.extraBean.bubbleInfoId = "" + command.decoInfo.decoId;
                    }
                    if (command.decoInfo != null && command.decoInfo.decoType == 1) {
                        emojiMessageBean.userBean.extraBean.barrageInfoId = "" + command.decoInfo.decoId;
                    }
                    emojiMessageBean.setFromUserName(command.fromNickName);
                    postMessage(emojiMessageBean);
                    break;
                }
            }
        }
    }

    @Override
    public void clearMessages() {
        postMessage(new MessageAnnouncementBean(ResourceUtils.getString(R.string.party_multi_voice_wearing_headphones_tips), 1));
    }

    @Override
    public void showUserJoin(UserInfo userInfo) {
        if (userInfo != null) {
            MessageKickUserBean kickUserBean = new MessageKickUserBean();
            kickUserBean.userBean = userInfo;
            postMessage(kickUserBean);
        }
    }

    @Override
    public void showUserList(List<UserInfo> userList) {
        disposables.add(Flowable.fromIterable(userList)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::postJoinMessage));
    }

    private void postJoinMessage(UserInfo info) throws Exception {
        // The current user's own entry is skipped; onJoinResult posts that user's join.
        if (currentUserId.equalsIgnoreCase(String.valueOf(info.uid))) {
            return;
        }
        MessageJoinBean join = new MessageJoinBean();
        join.userBean = info;
        postMessage(join);
    }

    @Override
    public void showPropSync(IncrSyncRoomProp syncRoomProp) {
        Logger2.debug(TAG, "updatePropMessageList========");
        MessageGiftBean message = buildPropMessage(syncRoomProp);
        onGiftMessage(message);
    }

    @Override
    public void showGiftSync(IncrSyncRoomGift syncRoomGift) {
        Logger2.debug(TAG, "updateGiftMessageList========");
        MessageGiftBean message = buildGiftMessage(syncRoomGift);
        onGiftMessage(message);
    }

    private MessageGiftBean buildGiftMessage(IncrSyncRoomGift syncRoomGift) {
        MessageGiftBean gift = new MessageGiftBean();
        gift.giftPlayModel = syncRoomGift.playGift;
        gift.userBean = syncRoomGift.fromUser;
        gift.fromUser = syncRoomGift.fromUser;
        gift.toUser = syncRoomGift.toUser;
        gift.batchUserList = syncRoomGift.batchToUserList;
        // Counts as a gift to everyone only when batchType is 1 and the uid list is non-empty.
        gift.isSendAllUserGift = syncRoomGift.batchType == 1 && !TextUtils.isEmpty(syncRoomGift.batchToUids);
        return gift;
    }

    private MessageGiftBean buildPropMessage(IncrSyncRoomProp syncRoomProp) {
        MessageGiftBean gift = new MessageGiftBean();
        gift.giftPlayModel = syncRoomProp.getPlayGift();
        gift.userBean = syncRoomProp.getFromUserInfo();
        gift.fromUser = syncRoomProp.getFromUserInfo();
        gift.toUser = syncRoomProp.getToUserInfo();
        return gift;
    }

    /**
     * Drops gifts with no recipient. A recipient missing a name or image is filled from the
     * session's current room when it is the creator, and that recipient's roles are replaced with
     * only Founder. The gift is also dropped when the sender or either nickname is still null.
     * This check runs after the fill, so a creator recipient with a missing name can still pass.
     */
    private void onGiftMessage(MessageGiftBean message) {
        UserInfo toUser = message.toUser;

        if (toUser == null) {
            return;
        }


        if (TextUtils.isEmpty(toUser.nickName) || TextUtils.isEmpty(toUser.profile_image)) {
            if (session.getRoom() != null && session.getRoom().creatorId == toUser.uid) {
                toUser.nickName = session.getRoom().creatorName;
                toUser.profile_image = session.getRoom().creatorProfileImage;
                List<Integer> roles = new ArrayList<>();
                roles.add(KTVMemberRole.Founder.getId());
                toUser.roles = roles;
            }
        }

        message.giftCount = message.giftPlayModel.count;

        if (message.fromUser == null || message.fromUser.nickName == null || toUser.nickName == null) {
            return;
        }
        dispatchGift(message);
    }

    private void dispatchGift(MessageGiftBean message) {
        // Sets chatActionType 1 for lucky box gifts, 4 for room experience cards and 3 for every
        // other gift. A lucky box with a non-zero rebate posts a second clone with type 2 and the
        // rebate value; if cloning fails, only the first message is posted. The box icon is set
        // only when the box is cached.
        if (message.giftPlayModel.isFromLuckyBox()) { //幸运宝箱
            GiftBoxInfo giftBoxInfo = LiveGiftCache.getGiftBoxInfo(message.giftPlayModel.luckyBoxInfo.getBoxId());
            if (giftBoxInfo != null) {
                message.giftBoxIcon = giftBoxInfo.icon;
            }

            message.giftIcon = message.giftPlayModel.gift.getIconUrl();
            if (message.giftPlayModel.luckyBoxInfo.getRebate() != 0) {
                message.chatActionType = 1;
                postMessage(message);
                try {
                    MessageGiftBean message1 = message.clone();
                    message1.chatActionType = 2;
                    message1.boxRebate = message.giftPlayModel.luckyBoxInfo.getRebate();
                    postMessage(message1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                message.chatActionType = 1;
                postMessage(message);
            }

        } else if (message.giftPlayModel.isKtvRoomExpCard()) {
            message.chatActionType = 4;
            postMessage(message);
        } else {
            message.chatActionType = 3;
            postMessage(message);
        }
    }

    @Override
    public void removeUsers(List<UserInfo> leaveUsers) {
        if (leaveUsers != null) {
            for (UserInfo info : leaveUsers) {
                if (currentUserId.equals("" + info.uid) && currentUserEvent != null) {
                    currentUserEvent = null;
                    continue;
                }
                onUserLeft(info);
            }
        }
    }

    @Override
    public void showSeatSync(IncrSyncRoomSeatChange syncRoomSeatChange) {
        UserInfo user = null;
        if (syncRoomSeatChange.type == 1 || syncRoomSeatChange.type == 2) {
            user = SmGatewayManager.getInstance().getUserInfo(syncRoomSeatChange.opUid, syncRoomSeatChange.opUserName);
        } else if (syncRoomSeatChange.type == 4 || syncRoomSeatChange.type == 5) {
            user = SmGatewayManager.getInstance().getUserInfo(syncRoomSeatChange.targetUid, syncRoomSeatChange.targetUserName);
        }
        if (user != null) {

            MessageMultiVoiceSeatBean message = new MessageMultiVoiceSeatBean();
            try {
                message.userBean = (UserInfo) user.clone();
                message.type = syncRoomSeatChange.type;
                message.seatId = syncRoomSeatChange.seatId;
                message.starLight = syncRoomSeatChange.startLight;
                postMessage(message);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showTaskMessage(RoomTaskCommMessageBean item) {
        UserInfo userBean = SmGatewayManager.getInstance().getUserInfo(item.userId, item.userName);
        if (userBean != null) {
            try {
                RoomTaskCommMessageBean bean = (RoomTaskCommMessageBean) item.clone();
                bean.userName = userBean.nickName;
                bean.userBean = userBean;
                postMessage(bean);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The session user record is always updated. For the current user, updateRoleFlags is also
     * scheduled on the main thread, and stop() cancels it while it is still pending.
     */
    public void onUserLeft(final UserInfo info) {
        if (currentUserId.equalsIgnoreCase(String.valueOf(info.uid))) {
            disposables.add(io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> updateRoleFlags(info)));
        }
        session.updateRoomUser(info);
    }

    /**
     * Founder and unknown roles set no flag. When both the admin and co-founder flags differ, both
     * are updated and setMemberRole is called only for flags that became true. For example, a
     * relation with both flags true and an empty role list clears both and calls setMemberRole
     * with neither. When only one of the two differs, that flag is updated and reported even if it
     * became false. ContractSinger is checked on its own.
     */
    private void updateRoleFlags(UserInfo info) {
        List<Integer> roleBeans = info.roles;
        boolean admin = false;
        boolean coOwner = false;
        boolean broad = false;
        if (roleBeans != null && roleBeans.size() > 0) {
            for (Integer role : roleBeans) {
                switch (KTVMemberRole.getRoleByID(role)) {
                    case Admin:
                        admin = true;
                        break;
                    case CoFounder:
                        coOwner = true;
                        break;
                    case ContractSinger:
                        broad = true;
                        break;
                    default:
                        break;
                }
            }
        }

        boolean shouldUpdate = false;
        if (getRelation().isAdmin() != admin && getRelation().isCoFounder() != coOwner) {
            shouldUpdate = true;
            getRelation().updateAdmin(admin);
            getRelation().updateCoOwner(coOwner);

            if (admin) {
                view.setMemberRole(KTVMemberRole.Admin, admin);
            }

            if (coOwner) {
                view.setMemberRole(KTVMemberRole.CoFounder, coOwner);
            }
        }

        if (getRelation().isAdmin() != admin && !shouldUpdate) {
            getRelation().updateAdmin(admin);
            view.setMemberRole(KTVMemberRole.Admin, admin);
        }


        if (getRelation().isCoFounder() != coOwner && !shouldUpdate) {
            getRelation().updateCoOwner(coOwner);
            view.setMemberRole(KTVMemberRole.CoFounder, coOwner);
        }


        if (getRelation().isContractSinger() != broad) {
            getRelation().updateContractSinger(broad);
            view.setMemberRole(KTVMemberRole.ContractSinger, broad);
        }
    }

    /*
     * 点歌信息
     * */
    @Override
    public void showSeatSong(SeatSongMsg seatSongMsg) {
        // Op 2 posts a delete notice and then stops the song, op 3 posts the operation, op 4
        // starts the song, and ops 5 and 6 post the operation and then stop the song; any other op
        // is ignored.
        if (seatSongMsg == null) return;
        switch (seatSongMsg.op) {
            case 2:
                onSongDeleted(seatSongMsg);
                onSongStop(seatSongMsg);
                break;
            case 3:
                onSongOp(seatSongMsg);
                break;
            case 4:
                onSongStart(seatSongMsg);
                break;
            case 5:
            case 6:
                onSongOp(seatSongMsg);
                onSongStop(seatSongMsg);
                break;
        }
    }

    @Override
    public void showCommand(RoomMessageCommand command) {
        if (command.turntableStatus == null) {
            return;
        }
        int status = command.turntableStatus.getStatus();
        if (status == 3) {
            if (command.turntableStatus.getWinnerUid() == 0L) {
                return;
            }
            MessageTurntableStatus message = new MessageTurntableStatus(command.turntableStatus);
            postMessage(message);
        }
    }

    @Override
    public void showFamilyPrivilege(final KtvFamilyRoomPrivilegeMsg ktvFamilyRoomPrivilegeMsg) {
        // The announcement text depends on whether the privilege is opened, and the announcement
        // is posted with type 0.
        String hint = ktvFamilyRoomPrivilegeMsg.isOpened() ? ResourceUtils.getString(R.string.ktv_family_privilege_open) : ResourceUtils
                .getString(R.string.ktv_family_privilege_close);
        MessageAnnouncementBean announcement = new MessageAnnouncementBean(hint, 0);
        postMessage(announcement);
    }

    private void onSongDeleted(SeatSongMsg messageBean) {
        if (messageBean != null && messageBean.seatSongItem != null) {
            try {
                // Only the current user's song counts. An empty or non-numeric current id makes
                // parseLong throw; the catch logs it and nothing is posted.
                if (Long.parseLong(UserManager.INSTANCE.getCurrentUserId()) != messageBean.seatSongItem.userId) {
                    return;
                }
                // The debug toast appears only when development mode is on and the call runs on
                // the main looper.
                if (AppPreferences.instance.getDevelopmentEnable() && Looper.myLooper() == Looper.getMainLooper()) {
                    ToastUtilsKt.showToast("收到多麦演唱删除播放消息");
                }
                MessageMultiVoiceDeleteSongBean msg = new MessageMultiVoiceDeleteSongBean();
                msg.setSeatSongItem(messageBean.seatSongItem);
                postMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 点歌麦上歌曲的操作
     * */
    private void onSongOp(SeatSongMsg messageBean) {
        // Posted for every user's song, with the raw op value copied onto the bean.
        MessageSeatSongOpBean msg = new MessageSeatSongOpBean();
        msg.setSeatSongItem(messageBean.seatSongItem);
        msg.setOp(messageBean.op);
        postMessage(msg);
    }

    private void onSongStart(SeatSongMsg messageBean) {

        if (messageBean.seatSongItem == null) {
            return;
        }

        try {
            MessageStartSingBean msg = new MessageStartSingBean();
            msg.songName = messageBean.seatSongItem.songName;
            msg.userBean = SmGatewayManager.getInstance().getUserInfo(messageBean.seatSongItem.userId, messageBean.seatSongItem.userName);
            // The start message is posted for everyone's song before the ownership check; only the
            // current user's own song also updates the view's seat song.
            postMessage(msg);
            if (Long.parseLong(UserManager.INSTANCE.getCurrentUserId()) != messageBean.seatSongItem.userId) {
                return;
            }
            if (AppPreferences.instance.getDevelopmentEnable() && Looper.myLooper() == Looper.getMainLooper()) {
                ToastUtilsKt.showToast("收到多麦演唱开始播放消息");
            }
            view.showSeatSongItem(messageBean.seatSongItem);
            view.updateSeatSong(messageBean.seatSongItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSongStop(SeatSongMsg messageBean) {
        if (messageBean.seatSongItem == null) {
            return;
        }

        try {
            // Only the current user's own song is removed from the view; a missing or non-numeric
            // current id falls into the catch.
            if (Long.parseLong(UserManager.INSTANCE.getCurrentUserId()) != messageBean.seatSongItem.userId) {
                return;
            }
            if (AppPreferences.instance.getDevelopmentEnable() && Looper.myLooper() == Looper.getMainLooper()) {
                ToastUtilsKt.showToast("收到多麦演唱停止播放消息");
            }
            view.removeSeatSong(messageBean.seatSongItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 房间锁定
     * @param pwd 密码
     */
    @Override
    public void showMessage(String pwd) {
        // Sends a request to lock the room with the given password. On success, a lock-state event
        // of true is posted. A response that reports failure shows the server's error text, and
        // network or other errors show fixed toasts. The subscriber's disposable goes into
        // disposables so stop() cancels a pending request.
        ApiSubscriber<BaseResponseBean<Void>> apiSubscriber = new ApiSubscriber<BaseResponseBean<Void>>() {
            @Override
            public void onNetworkError() {
                ToastUtilsKt.showToastResId(R.string.net_work_timeout);
            }

            @Override
            public void showError(int errorCode, String error) {
                ToastUtilsKt.showToastResId(R.string.network_error);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(BaseResponseBean<Void> result) {
                if (result.isSuccess()) {
                    ToastUtilsKt.showToastResId(R.string.ktvlib_multi_room_lock_success);
                    RxBus.getInstance().post(new RoomLockStateEvent(true));
                } else {
                    ToastUtilsKt.showToast(result.errorMsg);
                }
            }
        };

        ApiProvider.INSTANCE.getApi4().setRoomLockState(new RoomLockRequest(room.id, "lock", pwd))
                .compose(RxCache.passThroughTransformer())
                .subscribe(apiSubscriber);

        disposables.add(apiSubscriber.getDisposable());
    }

    @Override
    public void scrollToBottom() {
        // Sends a request to unlock the room with an empty password and posts a lock-state event
        // of false on success. Network and other errors show the same unlock-failure toast, and a
        // response that reports failure shows the server's text.
        ApiSubscriber<BaseResponseBean<Void>> apiSubscriber = new ApiSubscriber<BaseResponseBean<Void>>() {
            @Override
            public void onNetworkError() {
                ToastUtilsKt.showToastResId(R.string.ktvlib_multi_room_unlock_fail);
            }

            @Override
            public void showError(int errorCode, String error) {
                ToastUtilsKt.showToastResId(R.string.ktvlib_multi_room_unlock_fail);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(BaseResponseBean<Void> result) {
                if (result.isSuccess()) {
                    ToastUtilsKt.showToastResId(R.string.ktvlib_multi_room_unlock_success);
                    RxBus.getInstance().post(new RoomLockStateEvent(false));
                } else {
                    ToastUtilsKt.showToast(result.errorMsg);
                }
            }
        };

        ApiProvider.INSTANCE.getApi4().setRoomLockState(new RoomLockRequest(room.id, "unlock", ""))
                .compose(RxCache.passThroughTransformer())
                .subscribe(apiSubscriber);

        disposables.add(apiSubscriber.getDisposable());
    }

    public void onPause() {

    }
}
