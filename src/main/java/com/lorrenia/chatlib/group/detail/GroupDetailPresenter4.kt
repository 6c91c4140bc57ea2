/*
 * Presents a family group's detail board and the actions on it: loading the board, changing its
 * cover photo, slogan and description, disbanding or leaving the family, and muting, pinning and
 * clearing the group chat. The family id and group id are read lazily from the intent under
 * "family_id" and "targetId", so setIntent has to run before anything that reads them. A board
 * that loads successfully is cached in board, and RxBus events for removed members and follow
 * changes edit that cached copy in place. Most requests hand their disposable to addDisposable,
 * and results reach the nullable view.
 */
package com.lorrenia.chatlib.group.detail

import android.content.Intent
import android.text.TextUtils
import com.lorrenia.chatlib.ConversationIdHelper
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.quasato.familylib.bean.FamilyCreateBean
import com.lorrenia.chatlib.chat.function.FamilyBoardPresenter
import com.lorrenia.chatlib.chat.function.FamilyBoardView
import com.lorrenia.chatlib.event.MemberRemovedEvent
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrors
import com.lorrenia.framework.utils.showToast
import com.lorrenia.imsdk.entity.ChatScene
import com.lorrenia.imsdk.entity.SessionEntity
import com.lorrenia.quasato.familyinterface.bean.FamilyBoardBean
import com.lorrenia.quasato.familyinterface.bean.FamilyMember
import com.lorrenia.quasato.familyinterface.data.FamilyLinkPair
import com.lorrenia.quasato.familyinterface.data.FamilyValueHolder
import com.lorrenia.quasato.uploader.version2.FileUploader
import com.lorrenia.quasato.uploader.version2.task.UploadCallback
import com.lorrenia.quasato.uploader.version2.model.FileInfo
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowEvent
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.rong.imlib.model.Conversation
import java.io.IOException

class GroupDetailPresenter4 : FamilyBoardPresenter() {

    /**
     * Read from intent2 on first access, so the intent must be set by then. It may be null;
     * refreshBoard returns early when it is null or blank.
     */
    private val familyId by lazy {
        intent2.getStringExtra("family_id")
    }

    /**
     * Lazy like familyId. setIntent reads it right after super.setIntent, and toLong() there
     * expects a numeric id.
     */
    private val mGroupId by lazy {
        intent2.getStringExtra("targetId")
    }

    /**
     * The last board returned by refreshBoard. It stays null until a load succeeds, and every
     * handler that touches it does nothing while it is null.
     */
    private var board: FamilyBoardBean? = null

    override fun setIntent(intent: Intent) {
        super.setIntent(intent)
        // Loads the stored session for this group and maps it to a Conversation, so the view
        // starts with the saved state: setRefreshing gets true only for DO_NOT_DISTURB, and
        // setEditable gets isTop. Errors are only printed.
        addDisposable(SMSelfChatHelper.instance
            .getSession(mGroupId.toLong(), ConversationIdHelper.getCategory(Conversation.ConversationType.GROUP))
            .map(SessionToConversation)
            .subscribe({
                view?.setRefreshing(it.notificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)
                view?.setEditable(it.isTop)
            }, ConversationErrorConsumer))
    }

    override fun attachView(view: FamilyBoardView) {
        super.attachView(view)
        // Events are subscribed only once a view is attached, so their handlers have a view to
        // update.
        subscribeEvents()
    }

    private fun subscribeEvents() {
        // Keeps the cached board in step when members are removed. Events whose groupId differs
        // from mGroupId are ignored.
        addDisposable(RxBus.getInstance().toObservable(MemberRemovedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (groupId, memberIds) ->
                if (groupId == mGroupId) {
                    board?.let {
                        // Collects the cached members whose userID appears in the event's removed
                        // list.
                        val values = it.members?.filter { memberIds.contains(it.user?.userID) }
                        if (values != null) {
                            // Builds a copy without the matched members and assigns it back,
                            // leaving the old list untouched. For example, 5 members with 2
                            // matching ids leave 3, and totalCount below becomes 3.
                            it.members?.let { members ->
                                val copy = ArrayList<FamilyMember>(members)
                                copy.removeAll(values)
                                it.members = copy
                            }
                        }
                        // totalCount is reset to the new list size, or to 0 when members is null.
                        it.family?.let { family ->
                            family.totalCount = it.members?.size ?: 0
                        }
                        showBoard()
                    }
                }
            }
        )
        // On a follow change, sets isFollowed on every cached member whose userID equals the
        // event's. TextUtils.equals also matches two nulls. The view is not redrawn here.
        addDisposable(RxBus.getInstance().toObservable(FollowEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                board?.let {
                    val matched = it.members?.filter { member -> TextUtils.equals(event.userID, member.user?.userID) }
                    matched?.forEach { member ->
                        member.user?.isFollowed = event.isFollow
                    }
                }
            }
        )
    }

    /**
     * Fetches the board for familyId, caches it and shows it.
     */
    override fun refreshBoard() {
        // 获取数据
        val familyId = familyId
        if (familyId.isNullOrBlank()) {
            return
        }
        val subscriber = object : ApiSubscriber<FamilyBoardBean>() {
            // A null body is shown as code 0 with the empty-message string, and board keeps its
            // previous value.
            override fun onData(it: FamilyBoardBean?) {
                if (it != null) {
                    board = it
                    view?.showBoard(it)
                } else {
                    view?.showBoardCode(0, ResourceUtils.getString(R.string.common_empty_message))
                }
            }

            override fun showError(code: Int, message: String?) {
                view?.showBoardCode(code, message ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                // Network failures go to showNotice rather than showBoardCode, so the board area
                // is not replaced by an error code.
                view?.showNotice(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
            }
        }
        ChatApiHolder.API.getFamilyInfo(familyId, true)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        // The disposable is read from the subscriber after subscribe has run.
        addDisposable(subscriber.disposable)
    }

    /**
     * Changes the family cover. The local photo is uploaded first, the resulting URL is sent with
     * modifyFamily, and only after that succeeds does onNext run and a FamilyValueHolder for
     * familyId get posted on RxBus. onFinish calls showEmpty, which clears the showLoading set
     * here.
     */
    override fun requestAction(photo: String, onNext: () -> Unit) {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onData(t: EmptyResponse?) {
                onNext()
                RxBus.getInstance().post(FamilyValueHolder(familyId))
            }

            override fun onFinish() {
                view?.showEmpty()
            }

            override fun showError(code: Int, message: String?) {
                showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }
        }
        // 先上传图片
        Observable.create(PhotoUploadSource(photo))
            .flatMap(CoverUpdateMapper)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Wraps the callback-based FileUploader in an Observable that emits one upload URL and
     * completes, or fails with an IOException.
     */
    class PhotoUploadSource(private val photo: String) : ObservableOnSubscribe<String> {

        override fun subscribe(emitter: ObservableEmitter<String>) {
            // The file is labelled image/jpeg whatever the photo path holds.
            val fileInfo = FileInfo(null, "family_photo", "image/jpeg", photo, 0)
            FileUploader.uploadFile(fileInfo, PhotoUploadListener(emitter))
        }

        /**
         * Progress is ignored; only onSuccess or onFailure ends the stream.
         */
        class PhotoUploadListener(private val emitter: ObservableEmitter<String>) : UploadCallback {
            override fun onProgress(id: Long, current: Long, total: Long) {
            }

            override fun onSuccess(id: Long) {
                // A successful upload that yields a null or blank URL is still turned into an
                // error, so modifyFamily never runs with an empty cover.
                val uploadUrl = FileUploader.getUploadUrl(id)
                if (uploadUrl.isNullOrBlank()) {
                    emitter.onError(IOException("uploadUrl is null"))
                } else {
                    emitter.onNext(uploadUrl)
                    emitter.onComplete()
                }
            }

            override fun onFailure(id: Long, code: Int, message: String?) {
                // The uploader's code and message are not carried into the IOException.
                emitter.onError(IOException("file upload failed"))
            }

        }
    }

    /**
     * Second step of requestAction: puts the uploaded URL into a FamilyCreateBean as cover and
     * sends it with modifyFamily.
     */
    object CoverUpdateMapper : Function<String, Observable<EmptyResponse>> {
        override fun apply(cover: String): Observable<EmptyResponse> {
            val bean = FamilyCreateBean(
                cover = cover
            )
            return ChatApiHolder.API.modifyFamily(bean)
        }
    }

    /**
     * Sends the new slogan through modifyFamily. Success and error handling match requestAction,
     * without the upload step.
     */
    override fun requestOwnerAction(slogan: String, onNext: () -> Unit) {
        view?.showLoading()
        val bean = FamilyCreateBean(
            slogan = slogan
        )
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(t: EmptyResponse?) {
                onNext()
                RxBus.getInstance().post(FamilyValueHolder(familyId))
            }

            override fun onFinish() {
                view?.showEmpty()
            }

            override fun showError(code: Int, message: String?) {
                showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }
        ChatApiHolder.API.modifyFamily(bean)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Sends the new description through modifyFamily. On success it calls onNext and posts
     * FamilyValueHolder(familyId), as the other modify calls do.
     */
    override fun requestMemberAction(desc: String, onNext: () -> Unit) {
        view?.showLoading()
        val bean = FamilyCreateBean(
            desc = desc
        )
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(t: EmptyResponse?) {
                onNext()
                RxBus.getInstance().post(FamilyValueHolder(familyId))
            }

            override fun onFinish() {
                view?.showEmpty()
            }

            override fun showError(code: Int, message: String?) {
                showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }
        ChatApiHolder.API.modifyFamily(bean)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Calls disbandFamily. On success it posts a FamilyLinkPair of the current user id and
     * familyId on RxBus, clears loading and calls dismissBoard. Errors only show a toast, and the
     * board stays open.
     */
    override fun onStart() {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(t: EmptyResponse?) {
                RxBus.getInstance().post(FamilyLinkPair(UserManager.instance.getCurrentUserId(), familyId))
                view?.showEmpty()
                view?.dismissBoard()
            }

            override fun onFinish() {
                view?.showEmpty()
            }

            override fun showError(code: Int, message: String?) {
                showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }
        ChatApiHolder.API.disbandFamily()
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Same flow as onStart, but calls exitFamily instead of disbandFamily.
     */
    override fun loadBoard() {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(t: EmptyResponse?) {
                RxBus.getInstance().post(FamilyLinkPair(UserManager.instance.getCurrentUserId(), familyId))
                view?.showEmpty()
                view?.dismissBoard()
            }

            override fun onFinish() {
                view?.showEmpty()
            }

            override fun showError(code: Int, message: String?) {
                showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }
        ChatApiHolder.API.exitFamily()
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Changes silence on the server first: setSilentGroup when visible is true, delSilentGroup
     * otherwise. Only after that succeeds does SetSilentMapper change the local mute. The Boolean
     * it emits goes to setRefreshing, the same view call setIntent uses for do-not-disturb.
     */
    override fun setVisible(visible: Boolean) {
        val conversationId = ConversationIdHelper.getConversationId(Conversation.ConversationType.GROUP, mGroupId)
        val category = ConversationIdHelper.getCategory(Conversation.ConversationType.GROUP)
        val network = if (visible) {
            ChatApiHolder.API.setSilentGroup(mGroupId)
        } else {
            ChatApiHolder.API.delSilentGroup(mGroupId)
        }
        addDisposable(network
            .flatMap(SetSilentMapper(conversationId, category, visible))
            .subscribe({
                view?.setRefreshing(it)
            }, SilentErrorConsumer))
    }

    /**
     * Pins the chat (the pin checkbox): changes local state only and makes no server call. The view
     * receives the requested value, not a value read back.
     */
    override fun setOwnerVisible(visible: Boolean) {
        val conversationId = ConversationIdHelper.getConversationId(Conversation.ConversationType.GROUP, mGroupId)
        val category = ConversationIdHelper.getCategory(Conversation.ConversationType.GROUP)
        addDisposable(SMSelfChatHelper.instance
            .setConversationSticky(conversationId, category, visible)
            .subscribe({
                view?.setEditable(visible)
            }, NotifyErrorConsumer))
    }

    override fun onStop() {
        // Only hides loading; no request is disposed here.
        view?.hideLoading()
    }

    override fun onResume() {
        // Uses board.family.groupId rather than mGroupId, so nothing happens until a board has
        // loaded. The success toast is shown at once without waiting for deleteMessages, and that
        // call's errors are ignored.
        board?.family?.groupId?.let {
            val conversationId = ConversationIdHelper.getConversationId(Conversation.ConversationType.GROUP, it)
            val category = ConversationIdHelper.getCategory(Conversation.ConversationType.GROUP)
            SMSelfChatHelper.instance.deleteMessages(conversationId, category).subscribeIgnoringErrors()
            showToast(ResourceUtils.getString(R.string.chatlib_privatemessage_chat_setting_clear_success_toast))
        }
    }

    override fun onPause() {
        // Passes the cached board's groupId to showName. Nothing happens while no board is loaded.
        board?.family?.groupId?.let {
            view?.showName(it)
        }
    }

    /**
     * Step after the server silence call: ignores the EmptyResponse and sets the local
     * conversation mute to silent. Its Boolean result is what setVisible hands to the view.
     */
    class SetSilentMapper(
        private val conversationId: Long?,
        private val category: ChatScene?,
        private val silent: Boolean
    ) : Function<EmptyResponse, Observable<Boolean>> {
        override fun apply(t: EmptyResponse): Observable<Boolean> =
            SMSelfChatHelper.instance.setConversationMute(conversationId, category, silent)
    }

    /**
     * Errors from setVisible are only printed, so the view keeps whatever it showed before.
     */
    object SilentErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Errors from setOwnerVisible are only printed, and setEditable is not called for that
     * attempt.
     */
    object NotifyErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Redraws the view from the cached board. Used after member-removed events and a no-op while
     * board is null.
     */
    private fun showBoard() {
        board?.let {
            view?.showBoard(it)
        }
    }

    /**
     * Converts the stored session for setIntent, passing null as the second argument.
     */
    object SessionToConversation : Function<SessionEntity, Conversation> {
        override fun apply(t: SessionEntity): Conversation {
            return ConversationIdHelper.getConversation(t, null)
        }
    }

    /**
     * Errors from setIntent's session lookup are only printed, and the pin and do-not-disturb
     * controls are then not set.
     */
    object ConversationErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }
}
