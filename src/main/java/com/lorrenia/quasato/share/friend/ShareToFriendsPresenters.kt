package com.lorrenia.quasato.share.friend

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.share.ShareHelper
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.ShareParams2
import com.lorrenia.quasato.share.component.CheckableFriendComponent.CheckableFriendItem
import com.lorrenia.quasato.share.model.FriendModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The friends of the share-to-friends page: the recently shared-with ones first, then the others,
 * all in one page. A tick is kept on the row's item; the button counts the ticks. What a share
 * sends, and to whom, is the subclass's.
 */
abstract class ShareFriendsPresenter : ForgetPasswordContract.ForgetPasswordContractPresenter() {

    private val friends = ArrayList<CheckableFriendItem>()

    /** The button's word for this page. */
    protected open val buttonTextRes: Int = R.string.SHARE

    override fun loadFriends() {
        addDisposable(ShareHelper.loadFriendPair().subscribe({ pair ->
            friends.clear()
            val all = pair.first.orEmpty() + pair.second.orEmpty()
            all.distinctBy { it.id }.mapTo(friends) { friend ->
                CheckableFriendItem().apply {
                    id = friend.id
                    name = friend.stageName
                    avatar = friend.profileImage
                }
            }
            view.showFriends(ArrayList<Any>(friends), false)
            updateButton()
        }, { error ->
            view.showError(error.message ?: ResourceUtils.getString(R.string.network_error_toast))
        }))
    }

    /** The friends come in one page: there is no next one. */
    override fun loadMore() {
        view.showFriends(ArrayList<Any>(friends), false)
    }

    override fun checkFriend(id: String?, isGroup: Boolean, checked: Boolean) {
        val item = friends.find { it.id == id && it.isGroup == isGroup } ?: return
        item.checked = checked
        view.showModel(item)
        updateButton()
    }

    override fun share() {
        val checked = friends.filter { it.checked }
        if (checked.isEmpty()) {
            view.showToast(ResourceUtils.getString(R.string.share_to_friend_choose))
            return
        }
        val users = checked.filter { !it.isGroup }.map { item ->
            FriendModel().apply {
                id = item.id
                stageName = item.name
                profileImage = item.avatar
            }
        }
        val groupIds = checked.filter { it.isGroup }.mapNotNull { it.id }.toTypedArray()
        view.showProgress()
        addDisposable(send(users, groupIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { error ->
                    view.hideProgress()
                    view.showToast(error.message ?: ResourceUtils.getString(R.string.network_error_toast))
                }, {
                    view.hideProgress()
                    view.showSuccess(ResourceUtils.getString(R.string.share_to_friend_success_default))
                }))
    }

    private fun updateButton() {
        val count = friends.count { it.checked }
        val word = ResourceUtils.getString(buttonTextRes)
        view.setButtonText(if (count > 0) ResourceUtils.getString(R.string.share_to_friend_button_count, word, count) else word)
    }

    /** Sends the page's content to the ticked users and groups; completes once sent. */
    protected abstract fun send(users: List<FriendModel>, groupIds: Array<String>): Observable<*>
}

/** A recording (by id): the friends get an invitation to it. */
class ShareRecordingPresenter : ShareFriendsPresenter() {
    override fun send(users: List<FriendModel>, groupIds: Array<String>): Observable<*> {
        val recordingId = intent2?.getStringExtra("key_recording_id") ?: ""
        return ShareHelper4.inviteFriendsToRecording(recordingId, ShareParams2.defaultType, users)
    }
}

/** A recording as a chat message, to each ticked friend and group. */
class ShareChatRecordingPresenter : ShareFriendsPresenter() {
    override fun send(users: List<FriendModel>, groupIds: Array<String>): Observable<*> {
        val bean: ChatRecordingBean = intent2?.getParcelableExtra("key_share_chat_recording_bean")
                ?: return Observable.error<Any>(IllegalStateException("no recording to share"))
        return Observable.fromCallable {
            ShareHelper4.sendRecordingToChats(bean, users)
            ShareHelper4.sendRecordingToGroups(bean, groupIds)
        }
    }
}

/** The VIP invitation: the ticked friends are sent it. */
class ShareVipPresenter : ShareFriendsPresenter() {
    override val buttonTextRes: Int = R.string.OK

    override fun send(users: List<FriendModel>, groupIds: Array<String>): Observable<*> =
            ShareHelper.sendInviteToUsers(users.mapNotNull { it.id }.toTypedArray())
}

/** A share card as a chat message, to each ticked friend and group. */
class ShareChatSharePresenter : ShareFriendsPresenter() {
    override fun send(users: List<FriendModel>, groupIds: Array<String>): Observable<*> {
        val bean: ChatShareBean = intent2?.getParcelableExtra("key_share_chat_share_bean")
                ?: return Observable.error<Any>(IllegalStateException("nothing to share"))
        return Observable.fromCallable {
            ShareHelper4.sendShareToChats(bean, users)
            ShareHelper4.sendShareToGroups(bean, groupIds)
        }
    }
}

/** Another page's share card, sent straight to each ticked user and group. */
class ShareChatShareOtherPresenter : ShareFriendsPresenter() {
    override fun send(users: List<FriendModel>, groupIds: Array<String>): Observable<*> {
        val bean: ChatShareBean = intent2?.getParcelableExtra("key_share_chat_share_bean")
                ?: return Observable.error<Any>(IllegalStateException("nothing to share"))
        return Observable.fromCallable {
            ShareHelper4.sendShareToUsers(bean, users)
            ShareHelper4.sendShareToGroupsDirect(bean, groupIds)
        }
    }
}
