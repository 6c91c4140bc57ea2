/*
 * Presenter for a group's family detail screen that works against both the chat client's group
 * conversation and the family web API. Group and family ids are read lazily from the intent, and
 * setIntent loads the conversation's do-not-disturb and pinned state into the view. refreshBoard
 * fetches the board and caches it in familyBoard; the bus handlers bound in attachView, onResume,
 * onPause and showCachedBoard all read that cache. Edit requests call modifyFamily and post
 * FamilyValueHolder on success, while disband and exit post FamilyLinkPair and dismiss the board.
 */
package com.lorrenia.chatlib.group.detail

import android.content.Intent
import android.text.TextUtils
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.RongChatManager
import com.lorrenia.chatlib.bean.request.FamilyCreateBean
import com.lorrenia.chatlib.chat.function.FamilyBoardPresenter
import com.lorrenia.chatlib.chat.function.FamilyBoardView
import com.lorrenia.chatlib.event.MemberRemovedEvent
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.familyinterface.bean.FamilyBoardBean
import com.lorrenia.quasato.familyinterface.bean.FamilyMember
import com.lorrenia.quasato.familyinterface.data.FamilyLinkPair
import com.lorrenia.quasato.familyinterface.data.FamilyValueHolder
import com.lorrenia.quasato.uploader.version2.FileUploader
import com.lorrenia.quasato.uploader.version2.callback.UploadCallback
import com.lorrenia.quasato.uploader.version2.model.FileInfo
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import java.io.IOException

class GroupDetailPresenter2 : FamilyBoardPresenter() {

    /**
     * Lazy, so the intent is read on first access only; the value is then kept even if setIntent
     * runs again. It can be null when the extra is absent.
     */
    private val familyId by lazy {
        intent.getStringExtra("family_id")
    }

    /**
     * Also lazy, so setIntent must have stored the intent before this is first read by any
     * conversation call.
     */
    private val mGroupId by lazy {
        intent.getStringExtra("targetId")
    }

    /**
     * Null until refreshBoard gets a non-null payload, so the bus handlers, onResume and onPause
     * do nothing before the first successful fetch.
     */
    private var familyBoard: FamilyBoardBean? = null


    override fun setIntent(intent: Intent) {
        // super must run first because mGroupId is lazily read from the intent it stores.
        super.setIntent(intent)
        RongChatManager.getInstance().getConversation(
            Conversation.ConversationType.GROUP,
            mGroupId,
            object : RongChatManager.ChatCallback<Conversation> {
                override fun onSuccess(t: Conversation?) {
                    // A null conversation compares unequal to DO_NOT_DISTURB, so the view gets
                    // false.
                    view?.setRefreshing(t?.notificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)
                    view?.setEditable(t?.isTop ?: false)
                }

                override fun onError(errorCode: RongIMClient.ErrorCode) {
                    // A failed lookup is shown as notifications enabled.
                    view?.setRefreshing(false)
                }
            })
    }

    override fun attachView(view: FamilyBoardView) {
        super.attachView(view)
        // Subscriptions are registered through addDisposable so they share the presenter's
        // disposal with its requests.
        bindEvents()
    }

    /**
     * Keeps the cached board in step with member removals and follow changes posted on RxBus; both
     * handlers run on the main thread.
     */
    private fun bindEvents() {
        addDisposable(
            RxBus.getInstance().toObservable(MemberRemovedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (groupId, memberIds) ->
                    if (groupId != mGroupId) {
                        // Removals for other groups are ignored.
                        return@subscribe
                    }
                    // With no cached board the event is dropped, and a later refreshBoard brings
                    // the server's list anyway.
                    familyBoard?.let { fb ->
                        fb.members?.filter {
                            // Picks the members whose user id is in the removed ids; the list is
                            // then copied and those members taken out, e.g. members A, B, C with
                            // ids [B] give [A, C].
                            memberIds.contains(it.user?.userID)
                        }?.run {
                            fb.members?.let {
                                val removedMembers = ArrayList<FamilyMember>()
                                removedMembers.addAll(it)
                                removedMembers.removeAll(this)
                                // A new list is assigned instead of editing fb.members in place.
                                fb.members = removedMembers
                            }
                        }
                        // The total follows the local list, e.g. 2 after the example above, or 0
                        // when members is null.
                        familyBoard?.family?.totalCount = fb.members?.size ?: 0
                        // Re-renders from the cache with no network call.
                        showCachedBoard()
                    }
                })

        addDisposable(
            RxBus.getInstance()
                .toObservable(FollowEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    val userId = event.userID
                    // Every member whose user id equals the event's id has isFollowed set in
                    // place; the view is not re-rendered here.
                    familyBoard?.members?.filter {
                        TextUtils.equals(userId, it.user?.userID)
                    }?.forEach {
                        it.user?.isFollowed = event.isFollow
                    }
                }
        )
    }

    override fun refreshBoard() {
        // A null or blank family id sends no request and leaves the view untouched.
        if (familyId.isNullOrBlank()) {
            return
        }
        val subscriber = object : ApiSubscriber<FamilyBoardBean>() {
            override fun onData(t: FamilyBoardBean?) {
                if (t != null) {
                    // Only a non-null payload replaces the cache, so an empty reply keeps the
                    // previous board.
                    familyBoard = t
                    view?.showBoard(t)
                } else {
                    // An empty payload is reported as code 0 with the generic empty message.
                    view?.showBoardCode(0, ResourceUtils.getString(R.string.common_empty_message))
                }
            }

            override fun onNetworkError() {
                view?.showNotice(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
            }

            override fun showError(errorCode: Int, message: String?) {
                // A missing server message falls back to the generic server error text.
                view?.showBoardCode(errorCode, message ?: ResourceUtils.getString(R.string.common_server_error))
            }
        }
        ChatApiHolder.API.api.getFamilyInfo(familyId, true).compose(RxCache.passThroughTransformer()).subscribe(subscriber)
        // Registered so the request can be disposed with the presenter.
        addDisposable(subscriber.disposable)
    }

    /**
     * Uploads the photo, then sends its URL as the family cover; onNext runs before
     * FamilyValueHolder is posted.
     */
    override fun requestAction(photo: String, onNext: () -> Unit) {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(t: EmptyResponse?) {
                onNext()
                RxBus.getInstance().post(FamilyValueHolder(familyId))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
                // Paired with showLoading at the start of the method.
                view?.showEmpty()
            }

            override fun showError(errorCode: Int, message: String?) {
                showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }

        }
        // Upload the photo first, then submit its URL as the new family cover.
        Observable.create<String> {
            // The file goes up as a JPEG under the family_photo class name, with its local path.
            FileUploader.uploadFile(
                FileInfo(
                    className = "family_photo",
                    contentTypeString = "image/jpeg",
                    path = photo
                ),
                object : UploadCallback {
                    override fun onProgress(taskId: Long, totalSize: Long, transferred: Long) {

                    }

                    override fun onFailure(taskId: Long, errorCode: Int, errorMessage: String?) {
                        // Any upload failure becomes an IOException, so modifyFamily is skipped
                        // and the subscriber's error path runs.
                        it.onError(IOException("file upload failed"))
                    }

                    override fun onSuccess(taskId: Long) {
                        val uploadUrl = FileUploader.getUploadUrl(taskId)
                        // A successful upload with no usable URL is treated as a failure.
                        if (uploadUrl.isNullOrBlank()) {
                            it.onError(IOException("uploadUrl is null"))
                        } else {
                            // Exactly one URL is emitted and the stream completes, so flatMap
                            // makes a single modifyFamily call.
                            it.onNext(uploadUrl)
                            it.onComplete()
                        }
                    }
                })
        }.flatMap { cover ->
            ChatApiHolder.API.api.modifyFamily(FamilyCreateBean(cover = cover))
        }.compose(RxCache.passThroughTransformer()).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Sends only the slogan to modifyFamily; other FamilyCreateBean arguments stay at their
     * defaults.
     */
    override fun requestOwnerAction(slogan: String, onNext: () -> Unit) {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(t: EmptyResponse?) {
                // The caller's onNext runs before other listeners hear of the change through
                // FamilyValueHolder.
                onNext()
                RxBus.getInstance().post(FamilyValueHolder(familyId))
            }

            override fun onFinish() {
                view?.showEmpty()
            }

            override fun showError(errorCode: Int, message: String?) {
                showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }
        ChatApiHolder.API.api.modifyFamily(FamilyCreateBean(slogan = slogan)).compose(RxCache.passThroughTransformer()).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Same flow as requestOwnerAction but sends only the description.
     */
    override fun requestMemberAction(desc: String, onNext: () -> Unit) {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(t: EmptyResponse?) {
                onNext()
                RxBus.getInstance().post(FamilyValueHolder(familyId))
            }

            override fun onFinish() {
                view?.showEmpty()
            }

            override fun showError(errorCode: Int, message: String?) {
                showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }
        ChatApiHolder.API.api.modifyFamily(FamilyCreateBean(description = desc)).compose(RxCache.passThroughTransformer()).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Calls disbandFamily; on success the current user and family id are posted as a
     * FamilyLinkPair and the board is dismissed.
     */
    override fun onStart() {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(t: EmptyResponse?) {
                RxBus.getInstance().post(FamilyLinkPair(UserManager.getCurrentUserId(), familyId))
                view?.showEmpty()
                view?.dismissBoard()
            }

            override fun onFinish() {
                view?.showEmpty()
            }

            override fun showError(errorCode: Int, message: String?) {
                showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }
        ChatApiHolder.API.api.disbandFamily().compose(RxCache.passThroughTransformer()).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }


    /**
     * Calls exitFamily with the same success handling as onStart: post FamilyLinkPair, clear
     * loading, dismiss the board.
     */
    override fun loadBoard() {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(t: EmptyResponse?) {
                RxBus.getInstance().post(FamilyLinkPair(UserManager.getCurrentUserId(), familyId))
                view?.showEmpty()
                view?.dismissBoard()
            }

            override fun onFinish() {
                view?.showEmpty()
            }

            override fun showError(errorCode: Int, message: String?) {
                showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }
        ChatApiHolder.API.api.exitFamily().compose(RxCache.passThroughTransformer()).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * true sets the group to DO_NOT_DISTURB and false sets it to NOTIFY.
     */
    override fun setVisible(visible: Boolean) {
        RongChatManager.getInstance().setNotificationStatus(
            Conversation.ConversationType.GROUP, mGroupId,
            if (visible) Conversation.ConversationNotificationStatus.DO_NOT_DISTURB else Conversation.ConversationNotificationStatus.NOTIFY,
            object : RongChatManager.ChatCallback<Conversation.ConversationNotificationStatus> {
                override fun onSuccess(notificationStatus: Conversation.ConversationNotificationStatus) {
                    // The view follows the status the call reports, not the requested one.
                    view?.setRefreshing(notificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)
                }

                override fun onError(code: RongIMClient.ErrorCode?) {
                    // On failure the view shows the opposite of what was requested.
                    view?.setRefreshing(!visible)
                }
            })
    }

    /**
     * Passes visible to getNotificationStatus and, on success, sets the view's editable state to
     * that same value.
     */
    override fun setOwnerVisible(visible: Boolean) {
        RongChatManager.getInstance().getNotificationStatus(Conversation.ConversationType.GROUP, mGroupId, visible,
            object : RongChatManager.ChatCallback<Boolean> {
                override fun onSuccess(t: Boolean) {
                    view?.setEditable(visible)
                }

                override fun onError(code: RongIMClient.ErrorCode?) {
                }
            })
    }


    override fun onStop() {
        // Only hides loading; in-flight requests stay registered.
        view?.hideLoading()
    }

    /**
     * Uses the group id from the cached board rather than mGroupId, so nothing happens until
     * refreshBoard has succeeded.
     */
    override fun onResume() {
        val groupId = familyBoard?.family?.groupId
        if (groupId == null) {
            return
        }
        // Deletes every message in the group conversation. The success toast only appears once
        // the call reports success.
        RongChatManager.getInstance().deleteMessages(
            Conversation.ConversationType.GROUP, groupId,
            object : RongChatManager.ChatCallback<Boolean> {
                override fun onSuccess(t: Boolean?) {
                    showToast(ResourceUtils.getString(R.string.chatlib_privatemessage_chat_setting_clear_success_toast))
                }

                override fun onError(code: RongIMClient.ErrorCode?) {
                    // Any failure shows the generic server error toast.
                    showToast(ResourceUtils.getString(R.string.common_server_error))
                }
            }
        )
    }

    override fun onPause() {
        val groupId = familyBoard?.family?.groupId
        if (groupId == null) {
            return
        }
        // Passes the cached board's group id to showName.
        view?.showName(groupId)
    }

    /**
     * Re-renders the cached board after local edits; nothing happens when no board has been
     * fetched.
     */
    private fun showCachedBoard() {
        if (familyBoard == null) {
            return
        }
        view?.showBoard(familyBoard!!)
    }

}
