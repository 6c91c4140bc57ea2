/*
 * Presenter for a group conversation screen: it fills the target profile from the launching intent
 * and cached group info, fetches the group detail into a GroupDetailHolder, and uses that detail
 * to add family role, title and family id to message cells. RxBus subscriptions made in init
 * refresh the title, the detail or single members when matching group or family events arrive. A
 * separate disposable set runs a once-a-minute poll for group chat buttons that resume starts and
 * stop cancels. A local message list feeds the function count shown by the view and is trimmed
 * against the visible list.
 */
package com.lorrenia.chatlib.chat.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.gson.JsonSyntaxException
import com.lorrenia.chatlib.ChatAnalytics
import com.lorrenia.chatlib.ConversationIdHelper
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.bean.ChatTargetProfileBean
import com.lorrenia.chatlib.bean.message.MessageExtra
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.chat.adapter.cell.MessageCellAdapter
import com.lorrenia.chatlib.chat.adapter.group.GroupDetailHolder
import com.lorrenia.chatlib.chat.adapter.request.RequestMessageModel
import com.lorrenia.chatlib.chat.adapter.tip.status.StatusMessageModel
import com.lorrenia.chatlib.chat.function.ChatFunctionContract
import com.lorrenia.chatlib.chat.model.MessageModel
import com.lorrenia.chatlib.event.ApproveChatRequestEvent
import com.lorrenia.chatlib.event.LeaveGroupEvent
import com.lorrenia.chatlib.group.detail.ChatGroupDetailActivity
import com.lorrenia.chatlib.group.detail.FamilyChatGroupDetailActivity
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.imsdk.entity.MissiveEntity
import com.lorrenia.quasato.chatinterfacelib.event.MessageEvent
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.chatinterfacelib.bean.FamilyChatTextBean
import com.lorrenia.quasato.chatinterfacelib.bean.GroupChatButtonBean
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familyinterface.data.FamilyLinkPair
import com.lorrenia.quasato.familyinterface.data.FamilyTextHolder
import com.lorrenia.quasato.familyinterface.data.FamilyValueHolder
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Group
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.InformationNotificationMessage
import java.util.concurrent.TimeUnit

class SelfGroupChatPresenter(val context: Context) : SelfChatPresenter2() {

    /**
     * Holds only the button polling and the delayed retry from resume, kept apart from
     * addDisposable so that stop() and each new poll can clear them without touching other
     * subscriptions.
     */
    private var disposables3: CompositeDisposable? = CompositeDisposable()

    /**
     * Null until the first group detail arrives; applyGroupDetail creates it once and afterwards
     * only updates it.
     */
    private var groupDetailHolder: GroupDetailHolder? = null

    private var targetId: String? = null
    private var familyId: String? = null
    /**
     * Sent as the "key" value when joining; read from the intent only when chatMode is 5, so it
     * stays "" otherwise.
     */
    private var groupEntryKey = ""

    /**
     * Starts with the messages loaded in onSubscribeHook and grows with every arrived message;
     * restoreMessages trims it and its size is shown as the function count.
     */
    private val messages: MutableList<Message> = mutableListOf()

    init {
        conversationType = Conversation.ConversationType.GROUP

        // Group info updates rewrite the profile and title only when the group id equals the
        // current target id.
        val disposable = RxBus.getInstance().toObservable(Group::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe { groupInfo ->
                if (targetProfile.targetId == groupInfo.id) {
                    updateTargetProfile(groupInfo.id, targetProfile, groupInfo)
                }
            }
        // Only the event's first component is compared with the target id; a match makes the view
        // reload.
        val disposable2 = RxBus.getInstance().toObservable(LeaveGroupEvent::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe { (group) ->
                if (targetProfile.targetId == group) {
                    view?.refresh()
                }
            }

        // The pair's second value is compared with the profile's family id.
        val disposable3 = RxBus.getInstance().toObservable(FamilyLinkPair::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (targetProfile.familyId == it.second) {
                    view?.refresh()
                }
            }

        // A matching family id triggers a new fetch of the group detail without loading members.
        val disposable4 = RxBus.getInstance().toObservable(FamilyValueHolder::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (targetProfile.familyId == it.value) {
                    loadGroupDetail()
                }
            }

        addDisposable(disposable)
        addDisposable(disposable2)
        addDisposable(disposable3)
        addDisposable(disposable4)
        // Handles only InformationNotificationMessages accepted by acceptMessage whose extra is
        // non-empty JSON; when the parsed MessageExtra has refreshUser, that user's member info is
        // fetched again.
        addDisposable(RxBus.getInstance().toObservable(MessageEvent::class.java)
                .subscribe { receivedMessageEvent ->
                    val message = receivedMessageEvent.message as Message
                    if (acceptMessage(message) && message.content is InformationNotificationMessage) {
                        val informationNotificationMessage = message.content as InformationNotificationMessage
                        if (informationNotificationMessage.extra != null && !TextUtils.isEmpty(informationNotificationMessage.extra)) {
                            try {
                                val messageExtra = GsonUtils.getInstance().fromJson(informationNotificationMessage.extra, MessageExtra::class.java)
                                if (messageExtra.refreshUser != null) {
                                    loadGroupMember(messageExtra.refreshUser)
                                }
                            } catch (e: JsonSyntaxException) {
                                Logger2.error(e.toString())
                            }

                        }
                    }
                })
        // Events whose text is null are ignored; otherwise the text is used as the member id to
        // reload.
        addDisposable(RxBus.getInstance().toObservable(FamilyTextHolder::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            event.text?.let {
                loadGroupMember(it)
            }
        })
    }

    override fun setIntent(intent: Intent?) {
        // Order matters: the parceled profile replaces the default first, then cached group info
        // is merged into it, then the detail fetch starts, so the fetch uses the final target id.
        // A null intent skips all of this but still reaches super.setIntent.
        if (null != intent) {
            targetId = intent.getStringExtra("targetId")
            familyId = intent.getStringExtra("familyId")
            intent.getParcelableExtra<ChatTargetProfileBean>("CHAT_TARGET_PROFILE_BEAN")?.let {
                targetProfile = it
            }
            if (targetProfile.chatMode == 5) {
                groupEntryKey = intent.getStringExtra("group_entry_key") ?: ""
            }
            // The cache may hold no group yet; updateTargetProfile then uses the id as the title.
            val groupInfo = ChatInfoCache.getInstance().getGroupInfo(targetId)
            targetId?.let {
                updateTargetProfile(it, targetProfile, groupInfo)
            }
            // Passing true is the only path that can lead to subscribeEvents after the detail
            // loads.
            loadGroupDetail(true)
        }
        super.setIntent(intent)
    }

    /**
     * Picks a family id and, if the chat pop is enabled for it, loads the guide text. Example:
     * profile familyId "f1" and intent familyId "f2" gives "f1"; an empty profile id with "f2"
     * gives "f2"; both empty returns early.
     */
    private fun subscribeEvents() {
        val familyId = targetProfile.familyId
        if (familyId.isNullOrEmpty() && this.familyId.isNullOrEmpty()) return
        val fid = when {
            !familyId.isNullOrEmpty() -> familyId
            !this.familyId.isNullOrEmpty() -> this.familyId!!
            else -> ""
        }
        if (!UserPreferences.instance.isShowChatPop(fid)) return
        // A null or empty target id stops here without loading anything.
        val targetId = targetId ?: return
        if (targetId.isNotEmpty()) {
            loadFamilyChatText(fid, targetId)
        }
    }

    /**
     * The family detail screen is chosen when the profile has a family id, or when the intent has
     * both a family id and a target id; otherwise the plain group detail screen opens.
     */
    override fun openProfile(sourceActivity: Activity) {
        val familyId = targetProfile.familyId
        val tempFamilyId = this.familyId
        if (!familyId.isNullOrEmpty()) {
            FamilyChatGroupDetailActivity.start(sourceActivity, familyId, targetProfile.targetId)
        } else if (!tempFamilyId.isNullOrEmpty() && !targetId.isNullOrEmpty()) {
            FamilyChatGroupDetailActivity.start(sourceActivity, tempFamilyId, targetId!!)
        } else {
            ChatGroupDetailActivity.start(sourceActivity, targetProfile.targetId)
        }
    }

    /**
     * Loads the stored messages for this conversation first and calls super only after they are
     * added, so the base subscription starts with the list filled. On error it only logs, and
     * super is not called.
     */
    override fun onSubscribeHook() {
        val conversationId = ConversationIdHelper.getConversationId(conversationType, targetProfile.targetId)
        val type = ConversationIdHelper.getConversationType(conversationType)
        addDisposable(SMSelfChatHelper.instance.getAtMessages(conversationId, type)
            .map { MessageConverter.convert(it) }
            .subscribe({
                messages.addAll(it)
                super.onSubscribeHook()
            }, ErrorLogger::logError)
        )
    }

    /**
     * Dropping the holder means the next detail result builds a new one.
     */
    override fun release() {
        groupDetailHolder = null
        super.release()
    }

    override fun resume() {
        super.resume()
        // The target id is read again from intent2 rather than from the field set in setIntent.
        val targetId = intent2.getStringExtra("targetId")
        val groupInfo = ChatInfoCache.getInstance().getGroupInfo(targetId)
        // An empty cached id gives one retry after 2000 ms, run only if the context is still
        // valid; a cached id starts polling at once.
        if (groupInfo?.id.isNullOrEmpty()) {
            // The group may not be cached yet, so try once more a bit later
            disposables3?.add(Observable.timer(2000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                val targetId = intent2.getStringExtra("targetId")
                val groupInfo = ChatInfoCache.getInstance().getGroupInfo(targetId)
                if (!groupInfo?.id.isNullOrEmpty() && ActivityHelper.checker.isContextValid(context)) {
                    requestGroupChatButtons2(groupInfo?.id!!, true)
                }
            })
        } else {
            requestGroupChatButtons2(groupInfo?.id!!, true)
        }
    }

    override fun stop() {
        super.stop()
        disposables3?.clear()
    }

    override fun requestGroupChatButtons2(targetId: String, show: Boolean) {
        // Clearing first ends any earlier poll and any pending retry timer, so only one poll runs
        // at a time.
        disposables3?.clear()
        val observer = object : ApiSubscriber<GroupChatButtonBean>() {
            override fun onSuccess(model: GroupChatButtonBean) {
                view?.showGroupChatButton(model, show)
            }

            override fun showError(errorCode: Int, errorMsg: String?) {
            }

            override fun onNetworkError() {
            }

            override fun onFinish() {

            }
        }
        // Refresh the group chat buttons once a minute
        Observable.interval(0, 1, TimeUnit.MINUTES).flatMap {
            getApi().requestGroupChatButtons(targetId).onErrorResumeNext(Observable.empty())
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        // Tracked in disposables3 so stop() or the next call cancels the poll.
        disposables3?.add(observer.disposable)
    }

    override fun onMessageArrived(message: Message) {
        super.onMessageArrived(message)
        // Appended after the base handling, whatever the message type.
        messages += message
    }

    override fun refreshChatUser() {
        // Uses the cached detail when present; only a cache miss fetches it again.
        getLastMessageTime()?.also {
            applyGroupDetail(it)
        } ?: run {
            loadGroupDetail()
        }
    }

    /**
     * With no stored messages the count is set to 0. Otherwise the list is scanned from position +
     * 1 onward, and the first message cell whose id is in the stored messages is marked read and
     * redrawn; the method then returns, so at most one cell changes per call.
     */
    override fun markFamilyMessageRead(
            data: MutableList<Any>,
            position: Int
    ) {

        if (messages.isEmpty()) {
            view?.showFunctionCount(0)
            return
        }
        data.forEachIndexed { index, any ->
            if (index > position && any is MessageCellAdapter.MessageCellModel) {
                messages.forEach {
                    if (it.messageId == any.messageId) {
                        view?.showItemState(any, true)
                        any.markedRead = true
                        return
                    }
                }
            }
        }
    }

    /**
     * Keeps only stored messages whose ids appear in cells after position. Example: stored ids 3,
     * 7, 9 and cells after position holding 9 and 7 give the list [9, 7] in cell order, and a
     * count of 2.
     */
    override fun restoreMessages(data: MutableList<Any>, position: Int) {
        if (messages.isNotEmpty()) {
            val tempList = messages.toList()
            messages.clear()
            data.forEachIndexed { index, any ->
                if (index > position) {
                    tempList.forEach { message ->
                        if (any is MessageCellAdapter.MessageCellModel && message.messageId == any.messageId) {
                            messages += message
                        }
                    }
                }
            }
            view?.showFunctionCount(messages.size)
        }
    }

    private fun applyGroupDetail(model: GroupDetailBean?) {
        if (model == null) return
        // The first detail only creates the holder; member data is bound to cells from the second
        // detail onward.
        if (null == groupDetailHolder) {
            groupDetailHolder = GroupDetailHolder(model)
        } else {
            groupDetailHolder?.update(model)
            bindFamilyMembers(model)
        }
    }

    /**
     * Skipped for non-family groups. For each message cell the sender is looked up in greatMembers
     * by IM id; cells without a match still get the family flag and are redrawn, and loading is
     * turned off once per cell.
     */
    private fun bindFamilyMembers(model: GroupDetailBean) {
        if (!model.isFamilyGroup) return
        models.asSequence()
            .filterIsInstance<MessageCellAdapter.MessageCellModel>()
            .forEach { messageModel ->
                groupDetailHolder?.groupDetail?.greatMembers?.get(messageModel.senderIMId)?.also { member ->
                    fillFamilyFields(messageModel, member)
                }
                view?.showItem(messageModel)
                messageModel.isInFamilyChatGroup = model.isFamilyGroup
                view?.setLoading(false)
            }
    }

    /**
     * The argument is matched against member ids. The holder is changed on the main thread in
     * doOnNext, then the detail is reapplied on the main thread.
     */
    private fun loadGroupMember(targetId: String?) {
        addDisposable(ChatApiHolder.API.groupMemberUserInfo(targetId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { user ->
                groupDetailHolder?.also {
                    it.groupDetail?.members?.firstOrNull { it.id == targetId }?.apply {
                        role = user.role
                        familyTitle = user.familyTitle
                        // Plain members are only kept as great members when they carry a family title
                        if (role?.isMember == false || this.familyTitle?.titleName != null) {
                            groupDetailHolder?.groupDetail?.greatMembers?.put(imId, this)
                        }
                    }
                }
            }
            .subscribe({
                // The holder's own detail is reapplied, so with a holder present this goes through
                // update and bindFamilyMembers; with no holder the detail is null and nothing
                // happens.
                applyGroupDetail(groupDetailHolder?.groupDetail)
            }, { Logger2.error(it.toString()) }))
    }

    /**
     * Fetches through ChatInfoCache for the profile's target id. The guide text is only requested
     * when loadMembers is true, the group has more than one member, and the current user is not
     * found as owner; a missing self entry or missing role also counts as not owner.
     */
    private fun loadGroupDetail(loadMembers: Boolean = false) {
        val observer = object : ApiSubscriber<GroupDetailBean>() {
            override fun onSuccess(model: GroupDetailBean) {
                applyGroupDetail(model)
                if (loadMembers && model.memberCount > 1) {
                    val selfRole = model.members.findSelfRole()
                    if (selfRole == null || !selfRole.isOwner) {
                        subscribeEvents()
                    }
                }
            }

            override fun showError(errorCode: Int, errorMsg: String?) {
            }

            override fun onNetworkError() {
            }

            override fun onFinish() {

            }
        }
        ChatInfoCache.getInstance().fetchGroup(targetProfile.targetId)
                .subscribe(observer)
        addDisposable(observer.disposable)
    }

    /**
     * Returns the role of the entry whose id equals the current user id; a null list or no match
     * gives null.
     */
    private fun List<ChatUserBean?>?.findSelfRole(): FamilyInfoBean.RoleBean? {
        return this?.firstOrNull { it?.id == UserManager.getCurrentUserId() }?.role
    }

    /**
     * The guide text is shown with the family id it was requested for; errors are ignored.
     */
    private fun loadFamilyChatText(id: String, targetId: String) {
        val observer = object : ApiSubscriber<FamilyChatTextBean>() {
            override fun onSuccess(model: FamilyChatTextBean) {
                view?.showGuideText(model, id)
            }

            override fun showError(errorCode: Int, errorMsg: String?) {
            }

            override fun onNetworkError() {
            }

            override fun onFinish() {

            }
        }
        ChatApiHolder
            .API
            .getFamilyChatText(targetId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        addDisposable(observer.disposable)
    }

    override fun resetState() {
        tipModel = null
        // With chatMode 5 a status tip and a request cell built from the profile are inserted one
        // after the other. Example: insertPosition 0 puts the tip at 0 and the request at 1, and
        // leaves insertPosition at 2.
        if (targetProfile.chatMode == 5) {
            tipModel = StatusMessageModel(ResourceUtils.getString(R.string.chatlib_chatbox_request_recievedcontent_group))
            // tipModel is reset to null first, so in other modes no tip remains.
            models.add(insertPosition++, tipModel!!)

            RequestMessageModel().apply {
                messageTime = System.currentTimeMillis()
                requestMessage = targetProfile.requestMessage
                userAvatar = targetProfile.portrait
                senderIMId = targetProfile.targetId
            }.also {
                models.add(insertPosition++, it)
            }
        }
        notifyModelsChanged()
    }

    private fun updateTargetProfile(groupId: String, profile: ChatTargetProfileBean?, groupInfo: Group?) {
        if (profile == null) return
        // Without group info the raw id serves as both target id and title; the portrait is left
        // as it was.
        if (groupInfo == null) {
            profile.targetId = groupId
            profile.stageName = groupId
        } else {
            profile.targetId = groupInfo.id
            profile.stageName = groupInfo.name
            profile.portrait = groupInfo.portraitUri?.toString()
        }
        // The header item is refreshed only when a holder exists and a cached detail is found.
        if (groupDetailHolder != null) {
            val lastTime = getLastMessageTime()
            if (lastTime != null) {
                groupDetailHolder!!.update(lastTime)
                view?.showItem(groupDetailHolder)
            }
        }
        view?.showTitle(profile.stageName)
    }

    /**
     * Returns the cached GroupDetailBean for the profile's target id, or null when nothing is
     * cached; no request is made.
     */
    fun getLastMessageTime(): GroupDetailBean? {
        return ChatInfoCache.getInstance().getCachedGroup(targetProfile.targetId)
    }

    /**
     * Updates avatar and name on every message model from this sender and redraws each one.
     */
    override fun onUserInfoChanged(info: UserInfo) {
        models.asSequence()
            .filterIsInstance<MessageModel>()
            .filter { it.senderIMId == info.userId }
            .forEach { model ->
                model.userAvatar = info.portraitUri?.toString()
                model.senderName = info.name
                view?.showItem(model)
            }
    }

    override fun updateModel(model: MessageModel?, message: Message) {
        super.updateModel(model, message)
        if (model == null) return
        val selfUserModel = UserManager.getCurrentUser()
        val currentAvatar = selfUserModel?.avatar.orEmpty()


        // Outgoing messages take the current user's avatar (empty string if missing) and stage
        // name; incoming ones take them from the user cache and stay unchanged when the sender is
        // not cached.
        if (isOutgoing(message)) {
            model.userAvatar = currentAvatar
            model.senderName = selfUserModel?.stageName
        } else {
            val sender = message.senderUserId
            val user = ChatInfoCache.getInstance().getUserInfo(sender)
            if (user != null) {
                model.userAvatar = user.portraitUri?.toString()
                model.senderName = user.name
            }
        }

        // Family fields are added when the loaded detail marks a family group or the profile has a
        // non-blank family id; the role lookup by sender still needs a loaded detail.
        if (
                groupDetailHolder?.groupDetail?.isFamilyGroup == true
                || !targetProfile.familyId.isNullOrBlank()
        ) {
            if (model is MessageCellAdapter.MessageCellModel) {
                model.run {
                    isInFamilyChatGroup = true
                    val sender = message.senderUserId
                    val chatFamilyRole = groupDetailHolder?.groupDetail?.greatMembers?.get(sender)
                    if (chatFamilyRole != null) {
                        fillFamilyFields(this, chatFamilyRole)
                    }
                }
            }
        }
    }

    /**
     * The role name is set only for in-family members whose role is not a plain member, and
     * otherwise left as it was. The title name and family id are always overwritten, even with
     * null.
     */
    private fun fillFamilyFields(model: MessageCellAdapter.MessageCellModel, chatUserBean: ChatUserBean) {
        if (chatUserBean.role?.isInFamily == true && chatUserBean.role?.isMember != true) {
            model.roleName = chatUserBean.role?.name
        }
        model.familyTitleName = chatUserBean.familyTitle?.titleName
        model.familyId = groupDetailHolder?.groupDetail?.familyId
    }

    override fun onFunctionSelected(functionType: Int) {
        // Only the fifth function starts a join; every other type does nothing here.
        when (functionType) {
            ChatFunctionContract.View2.fifth -> joinGroupChat()
            ChatFunctionContract.View2.second -> {
            }
            else -> {
            }
        }
    }

    private fun joinGroupChat() {
        // Mode 6 and the sixth status are set before the request; onFinish either calls
        // ensureChatMode when mode is true, or puts mode 5 and the fifth status back.
        targetProfile.chatMode = 6
        view?.showStatus(ChatFunctionContract.View2.sixth)
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onSuccess(model: EmptyResponse) {
                // Success is only broadcast here; any status change comes from onFinish and from
                // subscribers of the event.
                RxBus.getInstance().post(ApproveChatRequestEvent(targetProfile.targetId, ChatMessageHelper.getConversationTypeName(conversationType)))
            }

            override fun showError(errorCode: Int, errorMsg: String?) {
                if (errorMsg != null) {
                    ToastUtils.showToast(errorMsg)
                }
            }

            override fun onNetworkError() {
                ToastUtils.showToastResId(R.string.network_error)
            }

            override fun onFinish() {
                if (mode) {
                    ensureChatMode()
                } else {
                    targetProfile.chatMode = 5
                    view?.showStatus(ChatFunctionContract.View2.fifth)
                }
            }

        }
        // The body carries the entry key under "key" and passes through RxCache's pass-through
        // transformer.
        getApi().approveJoinGroupChat(targetProfile.targetId, mapOf("key" to groupEntryKey))
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun acceptMessage(message: Message): Boolean {
        // Both the conversation type and the target id must match; any other message is ignored by
        // the handlers that check it.
        return message.conversationType == conversationType && targetProfile.targetId == message.targetId
    }

    override fun getExtraParams(): MutableMap<String, Any> {
        // Adds "chat_message_group" = "group" to the common analytics params and returns the same
        // map.
        val map = ChatAnalytics.getCommonParams()
        map["chat_message_group"] = "group"
        return map
    }

    /**
     * Used as the error handler of the getAtMessages load; it logs the throwable under a fixed
     * tag.
     */
    private object ErrorLogger {
        fun logError(throwable: Throwable) {
            Logger.error("SelfGroupChatPresenter getAtMessages", throwable)
        }
    }

    /**
     * Turns each stored entity into a Message through ConversationIdHelper, keeping order, into a
     * mutable list.
     */
    private object MessageConverter {
        fun convert(messages: List<MissiveEntity>): MutableList<Message> {
            return messages.map {
                ConversationIdHelper.toMessage(it)
            }.toMutableList()
        }
    }
}
