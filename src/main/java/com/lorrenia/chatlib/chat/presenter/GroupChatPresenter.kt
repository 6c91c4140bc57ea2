/*
 * Presents a group conversation. It reads the group id, family id and entry key from the launching
 * intent, keeps the group detail in a GroupDetailHolder, and fills message cells with sender
 * avatars, names and family roles. Group, leave, family and message events arrive over RxBus. Each
 * one refreshes the view, fetches the detail again or fetches one member's info, which is written
 * back into the holder and applied to the cells again. A separate list of messages, filled by
 * markRead and by incoming messages, sets the shown count and the highlighted cell. While the
 * screen is visible the group chat buttons are polled every minute, and requesting to join
 * switches chatMode to 6 at once and returns it to 5 if the request fails.
 */
package com.lorrenia.chatlib.chat.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.google.gson.JsonSyntaxException
import com.lorrenia.chatlib.ChatAnalytics
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.ChatTargetProfileBean
import com.lorrenia.chatlib.bean.message.MessageExtra
import com.lorrenia.chatlib.cache.ChatGroupCache
import com.lorrenia.chatlib.chat.adapter.cell.FamilyMessageCellModel
import com.lorrenia.chatlib.chat.adapter.cell.MessageCellModel
import com.lorrenia.chatlib.chat.adapter.groupdetail.GroupDetailHolder
import com.lorrenia.chatlib.chat.adapter.request.RequestMessageModel
import com.lorrenia.chatlib.chat.adapter.status.StatusMessageModel
import com.lorrenia.chatlib.chat.function.ChatFunctionContract
import com.lorrenia.chatlib.chat.model.MessageModel
import com.lorrenia.chatlib.event.GroupJoinApprovedEvent
import com.lorrenia.chatlib.event.LeaveGroupEvent
import com.lorrenia.chatlib.group.detail.ChatGroupDetailActivity
import com.lorrenia.chatlib.group.detail.FamilyChatGroupDetailActivity
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.chatlib.utils.ChatTypeUtils
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.ToastUtilsKt
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.MapUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxSchedulers
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.chatinterfacelib.bean.FamilyChatTextBean
import com.lorrenia.quasato.chatinterfacelib.bean.GroupChatButtonBean
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean
import com.lorrenia.quasato.chatinterfacelib.event.ReceivedMessageEvent
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familyinterface.event.FamilyLevelChangedEvent
import com.lorrenia.quasato.familyinterface.event.FamilyQuiteEvent
import com.lorrenia.quasato.familyinterface.event.UpdateFamilyLevelEvent
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserStore
import com.lorrenia.quasato.user.model.UserModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Group
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.InformationNotificationMessage

import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * The conversation type is fixed to GROUP in init. context is only used to check that the screen
 * is still alive before the delayed retry in resume.
 */
class GroupChatPresenter(val context: Context) : BaseChatPresenter() {

    /**
     * Holds only the button polling chain. It is cleared, not disposed, in stop and before each
     * new poll, so updateGroupView can add to it again afterwards.
     */
    private var disposables: CompositeDisposable?

    private var targetId: String? = null
    /**
     * Fallback family id from the intent, used only when target.familyId is empty.
     */
    private var familyId2: String? = null
    /**
     * Sent as the "key" parameter when requesting to join. It is only read from the intent in
     * chatMode 5, otherwise it stays "".
     */
    private var groupEntryKey: String = ""
    /**
     * Created by the first applyGroupDetail call and dropped in release, so every use goes through
     * a null check.
     */
    private var detailHolder: GroupDetailHolder? = null
    /**
     * Messages seen in this conversation, filled by markRead and onMessageReceived. updateMessages
     * trims the list and addMessages reads it.
     */
    private val messages: MutableList<Message> = ArrayList()

    init {
        disposables = CompositeDisposable()
        setConversationType(Conversation.ConversationType.GROUP)
        addDisposable(RxBus.getInstance().toObservable(Group::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (target.targetId == it.id) {
                    applyGroupInfo(it.id, target, it)
                }
            })
        addDisposable(RxBus.getInstance().toObservable(LeaveGroupEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (target.targetId == it.groupId) {
                    view?.refresh()
                }
            })
        addDisposable(RxBus.getInstance().toObservable(FamilyQuiteEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (target.familyId == it.second) {
                    view?.refresh()
                }
            })
        addDisposable(RxBus.getInstance().toObservable(UpdateFamilyLevelEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (target.familyId == it.value)
                    loadGroupDetail()
            })
        // Unlike the other subscriptions this one has no observeOn, so it runs on the posting
        // thread. fetchMemberInfo moves to the main thread itself before touching the holder.
        addDisposable(RxBus.getInstance().toObservable(ReceivedMessageEvent::class.java)
            .subscribe {
                val message = it.extra as Message
                if (!shouldHandle(message)) return@subscribe
                if (message.content !is InformationNotificationMessage) return@subscribe
                val content = message.content as InformationNotificationMessage
                // Only notification messages whose JSON extra names a refreshUser trigger a member
                // fetch. Malformed JSON is logged and the event is dropped.
                if (content.extra != null && !content.extra.isNullOrEmpty()) {
                    try {
                        val extra = GsonUtils.getInstance().fromJson(content.extra, MessageExtra::class.java)
                        if (extra.refreshUser != null) {
                            fetchMemberInfo(extra.refreshUser)
                        }
                    } catch (e: JsonSyntaxException) {
                        Logger2.log(e.toString())
                    }
                }
            })
        // A level change for one user fetches only that user's member info, and an event with no
        // text is ignored.
        addDisposable(RxBus.getInstance().toObservable(FamilyLevelChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                val userId = it.text ?: return@subscribe
                fetchMemberInfo(userId)
            })
    }


    override fun setIntent(intent: Intent?) {
        if (intent != null) {
            targetId = intent.getStringExtra("targetId")
            familyId2 = intent.getStringExtra("familyId")
            val bean: ChatTargetProfileBean? = intent.getParcelableExtra("CHAT_TARGET_PROFILE_BEAN")
            if (bean != null) {
                setTargetProfile(bean)
            }
            // The entry key is only taken in request mode 5, and a missing extra becomes "".
            if (target.chatMode == 5)
                groupEntryKey = intent.getStringExtra("group_entry_key") ?: ""

            val localGroup = ChatGroupCache.getNotNullInstance().getGroupInfo(targetId)
            // Applies the cached group before any network call so the title shows at once. With
            // nothing cached, applyGroupInfo uses the group id as the title.
            targetId?.let { applyGroupInfo(it, target, localGroup) }
            // Passing true makes the fetched detail lead to checkFamilyTarget, unless the group
            // has one member or the current user owns it.
            loadGroupDetail(true)
        }
        // The fields above are set before the base class receives the intent.
        super.setIntent(intent)
    }

    private fun checkFamilyTarget() {
        if (!target.familyId.isNullOrEmpty() || !familyId2.isNullOrEmpty()) {
            // target.familyId wins over familyId2. For example, "" and "f1" give "f1", and the
            // else branch cannot be reached because the outer check needs one of them.
            val groupFamilyId = when {
                !target.familyId.isNullOrEmpty() -> target.familyId!!
                !familyId2.isNullOrEmpty() -> familyId2!!
                else -> ""
            }
            if (UserStore.shouldShowFamilyChatText(groupFamilyId) && !targetId.isNullOrEmpty()) {
                loadFamilyChatText(groupFamilyId, targetId!!)
            }
        }
    }

    override fun openProfile(sourceActivity: Activity) {
        when {
            !target.familyId.isNullOrEmpty() -> FamilyChatGroupDetailActivity.launch(sourceActivity, target.familyId, target.targetId)
            // The family detail screen needs both ids, so without targetId the plain group screen
            // opens.
            !familyId2.isNullOrEmpty() && !targetId.isNullOrEmpty() -> FamilyChatGroupDetailActivity.launch(sourceActivity, familyId2, targetId)
            else -> ChatGroupDetailActivity.launch(sourceActivity, target.targetId)
        }
    }

    override fun updateMessages(messages: List<Any?>, mCount: Int) {
        if (this.messages.isEmpty()) {
            return
        }
        // Keeps only tracked messages whose id matches a model after position mCount, in model
        // order. With mCount 2 and five models, only indices 3 and 4 are checked, and a model at
        // index mCount itself is skipped.
        val mCacheList = ArrayList(this.messages)
        this.messages.clear()
        var index = 0
        for (model in messages) {
            if (index > mCount) {
                for (mCacheModel in mCacheList) {
                    if (model is MessageCellModel && mCacheModel.messageId == model.messageId) {
                        this.messages.add(mCacheModel)
                    }
                }
            }
            index += 1
        }
        // The count shown is the size of the trimmed list, which is 0 when nothing beyond mCount
        // matches.
        view?.showCount(this.messages.size)
    }

    override fun addMessages(messages: List<Any?>, mCount: Int) {
        if (this.messages.isEmpty()) {
            view?.showCount(0)
            return
        }
        var index = 0
        for (model in messages) {
            // Same position rule as updateMessages. Only the first model past mCount that matches
            // a tracked message is marked highlighted, and then the method returns.
            if (index > mCount && model is MessageCellModel) {
                for (mCacheModel in this.messages) {
                    if (mCacheModel.messageId == model.messageId) {
                        view?.showItemState(model, true)
                        model.highlighted = true
                        return
                    }
                }
            }
            index += 1
        }
    }

    override fun refresh() {
        // Uses the cached detail when there is one and otherwise fetches it. Either way the result
        // goes through applyGroupDetail.
        val detail: GroupDetailBean? = groupDetail
        if (detail != null) {
            applyGroupDetail(detail)
        } else loadGroupDetail()
    }

    /**
     * Tracked messages are loaded from the cache before the base markRead runs. If the cache
     * returns an error, the base markRead still runs without them.
     */
    override fun markRead() {
        ChatInfoCache.getInstance().getMessages(conversationType, target.targetId, object : ChatInfoCache.ChatCallback<List<Message>>() {
            override fun onSuccess(t: List<Message>?) {
                t?.let { messages.addAll(it.toList()) }
                super@GroupChatPresenter.markRead()
            }

            override fun onError(errorCode: RongIMClient.ErrorCode) {
                super@GroupChatPresenter.markRead()
            }

        })
    }

    override fun release() {
        detailHolder = null
        super.release()
    }

    override fun resume() {
        super.resume()
        // The id is read from the intent again rather than from targetId, and the group must have
        // a non-empty id before polling starts.
        val localGroup = ChatGroupCache.getNotNullInstance().getGroupInfo(intent.getStringExtra("targetId"))
        if (localGroup != null && !localGroup.id.isNullOrEmpty()) {
            updateGroupView(localGroup.id, true)
        } else {
            // The group may not be cached yet, so try once more a little later
            ThreadUtils.runOnUiThread({
                val localGroup = ChatGroupCache.getNotNullInstance().getGroupInfo(intent.getStringExtra("targetId"))
                // The delayed retry also checks that context is still alive, because the screen
                // may have closed during the wait.
                if (localGroup != null && !localGroup.id.isNullOrEmpty() && ActivityHelper.isAlive(context)) {
                    updateGroupView(localGroup.id, true)
                }
            }, 2000)
        }
    }

    override fun stop() {
        super.stop()
        // This stops the button polling started in resume, and resume starts it again.
        disposables?.clear()
    }

    override fun updateGroupView(groupId: String, changed: Boolean) {
        // Clearing first means at most one polling chain runs at a time.
        disposables?.clear()
        // Poll the group chat buttons once a minute
        val observable = Observable.interval(0, 1, TimeUnit.MINUTES)
            .flatMap {
                // Each tick's request swallows its own error and emits nothing, so one failed
                // request does not end the interval. The first tick fires at once.
                api.requestGroupChatButtons(groupId).onErrorResumeNext(Observable.empty())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ApiSubscriber<GroupChatButtonBean>() {
                override fun onData(data: GroupChatButtonBean) {
                    view?.showGroupChatButton(data, changed)
                }

                override fun onError(codeStr: Int, message: String?) {
                }

                override fun onFinish() {
                }

                override fun onNetworkError() {
                }
            })
        disposables?.add(observable.disposable)
    }

    override fun onMessageReceived(message: Message) {
        super.onMessageReceived(message)
        // Every message passed here is added to the tracked list after the base class handles it.
        messages.add(message)
    }

    override fun shouldHandle(message: Message?): Boolean {
        // A message counts only when both the conversation type and the target id match, and null
        // is rejected.
        return if (message == null || message.conversationType != this.conversationType) {
            false
        } else target.targetId == message.targetId
    }

    private fun applyGroupDetail(detail: GroupDetailBean?) {
        if (detail == null) return
        // The first call only creates the holder. Family member roles are filled only on later
        // calls, when a holder already exists.
        if (detailHolder != null) {
            detailHolder?.update(detail)
            fillFamilyMembers(detail)
        } else detailHolder = GroupDetailHolder(detail)
    }

    private fun fillFamilyMembers(detail: GroupDetailBean) {
        if (detail.isFamilyGroup) {
            // Only runs for family groups. Every family cell has its role looked up by sender IM
            // id in greatMembers, is redrawn, and is then flagged as in the family group.
            this.models.filterIsInstance<FamilyMessageCellModel>().forEach {
                this.detailHolder?.detail?.greatMembers?.get(it.senderIMId)?.let { info ->
                    setMemberRole(it, info)
                }
                view?.showItem(it)
                it.isInFamilyChatGroup = detail.isFamilyGroup
                if (!initialized) view?.setLoading(false)
            }
        }
    }

    /**
     * Updates the matching cached member in place on the main thread, then re-applies the detail on
     * the main thread.
     */
    private fun fetchMemberInfo(userId: String) {
        val obs = ChatApiHolder.getInstance().groupMemberUserInfo(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { info ->
                val index = this.detailHolder?.detail?.members?.firstOrNull { it.id == userId }
                // The matched member is changed in place, so the holder's detail already carries
                // the new role and title when the success callback applies it again.
                index?.apply {
                    role = info.role
                    familyTitle = info.familyTitle
                    // Plain members with no title name are not added to greatMembers. A null role
                    // counts as a member, so a null role with a null title is skipped, while a
                    // non-member role is stored under its imId.
                    if ((role?.isMember ?: true) && familyTitle?.titleName == null) return@doOnNext
                    this@GroupChatPresenter.detailHolder?.detail?.let { detail -> detail.greatMembers[imId] = this }
                }
            }
            .subscribe({ this.applyGroupDetail(this.detailHolder?.detail) }, { Logger2.log(it.toString()) })
        addDisposable(obs)
    }

    private fun loadGroupDetail(joined: Boolean = false) {
        val obs = object : ApiSubscriber<GroupDetailBean>() {
            override fun onData(data: GroupDetailBean) {
                applyGroupDetail(data)
                // The family chat text check only follows the fetch started by setIntent. A user
                // with no matching entry in members has a null role and counts as not the owner.
                if (joined && data.memberCount > 1) {
                    if (findSelfRole(data.members)?.isOwner != true) {
                        checkFamilyTarget()
                    }
                }
            }

            override fun onError(codeStr: Int, message: String?) {
            }

            override fun onFinish() {
            }

            override fun onNetworkError() {
            }
        }
        // Errors from the detail fetch are ignored, so the holder keeps its previous detail.
        ChatGroupCache.getNotNullInstance().fetchGroup(target.targetId)
            .subscribe(obs)
        addDisposable(obs.disposable)
    }

    private fun findSelfRole(members: List<ChatUserBean?>?): FamilyInfoBean.RoleBean? {
        members?.forEach {
            // Returns the role of the first member whose id is the current user. That role may be
            // null, and the result is null when the user is missing or the list is null.
            if (it?.id == UserManager.instance.currentUserId) return it?.role
        }
        return null
    }

    private fun loadFamilyChatText(familyId: String, groupId: String) {
        val obs = object : ApiSubscriber<FamilyChatTextBean>() {
            override fun onData(data: FamilyChatTextBean) {
                // The chat text is shown together with the family id chosen in checkFamilyTarget,
                // and failures show nothing.
                view?.showFamilyChatText(data, familyId)
            }

            override fun onError(codeStr: Int, message: String?) {
            }

            override fun onFinish() {
            }

            override fun onNetworkError() {
            }
        }
        ChatApiHolder.getInstance().getFamilyChatText(groupId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(obs)
        addDisposable(obs.disposable)
    }

    override fun clearData() {
        // The header is reset first. In request mode 5 a status header and a request card are
        // inserted at position, and position advances after each so they stay in order ahead of
        // later inserts.
        showFamilyHeader(null)
        if (target.chatMode == 5) {
            showFamilyHeader(StatusMessageModel(ResourceUtils.getString(R.string.chatlib_chatbox_request_recievedcontent_group)))
            getModels().add(position, header!!)
            position++

            val model = RequestMessageModel()
            // The request card is built from the target profile and stamped with the current time.
            model.messageTime = System.currentTimeMillis()
            model.requestMessage = target.requestMessage
            model.userAvatar = target.portrait
            model.senderIMId = target.targetId
            getModels().add(position, model)
            position++

        }
        refreshView()
    }

    override fun onUserInfoChanged(info: UserInfo?) {
        if (info == null) return
        // Every message model from that sender gets the new avatar and name and is redrawn one by
        // one.
        val toUpdate = models.filterIsInstance<MessageModel>().filter { it.senderIMId == info.userId }
        toUpdate.forEach {
            it.userAvatar = info.portraitUri?.toString()
            it.senderName = info.name
            view?.showItem(it)
        }
    }

    private fun applyGroupInfo(groupId: String, profile: ChatTargetProfileBean?, info: Group?) {
        if (profile == null) return
        // Without group info, the id doubles as the title and the portrait keeps its previous
        // value.
        if (info == null) {
            profile.targetId = groupId
            profile.stageName = groupId
        } else {
            profile.targetId = info.id
            profile.stageName = info.name
            profile.portrait = info.portraitUri?.toString()
        }
        // The holder is refreshed from the cached detail only when a holder and a cached detail
        // both exist. The title is always shown.
        if (detailHolder != null) {
            val detail = groupDetail
            if (detail != null) {
                detailHolder!!.update(detail)
                view?.showGroupDetail(detailHolder)
            }
        }
        view?.showTitle(profile.stageName)
    }

    val groupDetail: GroupDetailBean?
        get() = ChatGroupCache.getNotNullInstance().getGroupDetail(target.targetId)

    override fun fillSenderInfo(model: MessageModel?, message: Message?) {
        super.fillSenderInfo(model, message)
        if (message != null && model != null) {
            val profile: UserModel? = UserManager.instance.userModel
            // A missing avatar for the current user becomes "". For other senders the fields
            // change only when the cache has that user.
            val userAvatar = profile?.avatar ?: ""
            if (isSentByMe(message)) {
                model.userAvatar = userAvatar
                model.senderName = profile?.stageName
            } else {
                ChatGroupCache.getNotNullInstance().getUserInfo(message.senderUserId)?.apply {
                    model.userAvatar = portraitUri?.toString()
                    model.senderName = name
                }
            }
            // Family role fields are set only when the detail says it is a family group or the
            // target has a family id.
            if (detailHolder?.detail?.isFamilyGroup != true && target.familyId.isNullOrBlank()) {
                return
            }
            if (model is FamilyMessageCellModel) {
                model.isInFamilyChatGroup = true
                detailHolder?.detail?.greatMembers?.get(message.senderUserId)?.let { setMemberRole(model, it) }
            }
        }
    }

    private fun setMemberRole(model: FamilyMessageCellModel, it: ChatUserBean) {
        // The role name is set only for family roles above plain member. The title name and family
        // id are always overwritten, even with null.
        if (it.role?.isInFamily == true && it?.role?.isMember != true) {
            model.roleName = it.role?.name
        }
        model.familyTitleName = it.familyTitle?.titleName
        model.familyId = detailHolder?.detail?.familyId
    }

    override fun onFunctionSelected(index: Int) {
        when (index) {
            // Only the request-group function does anything. The else branch just evaluates
            // FUNCTION_NONE.
            ChatFunctionContract.View.FUNCTION_REQUEST_GROUP -> requestJoinGroup()
            else -> ChatFunctionContract.View.FUNCTION_NONE
        }
    }

    private fun requestJoinGroup() {
        // The mode and button switch before the request is sent. onFinish returns them to mode 5
        // and the request button when the request does not succeed.
        target.chatMode = 6
        view?.showFunctionCount(ChatFunctionContract.View.FUNCTION_JOIN_GROUP)
        val obs = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(data: EmptyResponse) {
                // Success is announced over RxBus with this group's id and chat type.
                RxBus.getInstance().post(GroupJoinApprovedEvent(target.targetId, ChatTypeUtils.getChatType(conversationType)))
            }

            override fun onError(codeStr: Int, message: String?) {
                if (message != null) ToastUtilsKt.showToast(message)
            }

            override fun onNetworkError() {
                ToastUtilsKt.showToast(R.string.network_error)
            }

            override fun onFinish() {
                // On success the conversation is reloaded, and on failure the earlier state is
                // restored.
                if (isSuccessful()) {
                    reloadConversation()
                } else {
                    target.chatMode = 5
                    view?.showFunctionCount(ChatFunctionContract.View.FUNCTION_REQUEST_GROUP)
                }
            }
        }
        // groupEntryKey is "" unless the screen was opened in request mode with a key.
        api.approveJoinGroupChat(target.targetId, MapUtils.of("key", groupEntryKey))
            .compose(RxSchedulers.applySchedulers())
            .subscribe(obs)
        addDisposable(obs.disposable)
    }

    /**
     * Adds the group marker to the common analytics parameters.
     */
    override fun getExtraParams() = ChatAnalytics.getCommonParams().apply {
        set("chat_message_group", "group")
    }
}
