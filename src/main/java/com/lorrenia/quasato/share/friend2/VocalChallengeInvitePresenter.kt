/*
 * Drives an invite screen where the user shares a vocal challenge room through a channel card or
 * sends it to chosen followers. loadFriends fetches the followers and buildItems turns them into a
 * flat list of headers, the channel card, and either checkable rows or a no-friends row. The
 * toggle methods and share all work from the shared mSelectedFriends and mFriendModels. stop
 * cancels a pending fetch.
 */
package com.lorrenia.quasato.share.friend2

import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.share.ShareHelper4
import com.lorrenia.quasato.share.component.CheckableFriendComponent
import com.lorrenia.quasato.share.component.VocalChallengeComponent
import com.lorrenia.quasato.share.component.vocal.StickyTitleComponent
import com.lorrenia.quasato.share.component.vocal.VocalShareComponent
import com.lorrenia.quasato.share.core.InviteContract
import com.lorrenia.quasato.share.model.FriendModel
import com.lorrenia.quasato.share.model.SubFollowersModel
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.vocalchallengeinterface.bean.VocalChallengeInviteData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import java.util.Locale


class VocalChallengeInvitePresenter(var mViewer: InviteContract.InviteShareView, var inviteData: VocalChallengeInviteData?) : InviteContract.InviteSharePresenter {
    //记录已经选择的关注角色id
    private val mSelectedFriends: LinkedList<String> by lazy { LinkedList<String>() }

    //全部的关注角色
    private val mFriendModels: MutableList<FriendModel> by lazy { mutableListOf<FriendModel>() }

    //是否已经加载
    private var loadRequested: Boolean = false

    //顶部标签
    private val mShareViaTitleModel: StickyTitleComponent.StickyTitleItem by lazy {
        StickyTitleComponent.StickyTitleItem(ResourceUtils.getString(R.string.play_detail_share_to))
    }
    //渠道分享
    private val mShareChannelModel: VocalChallengeComponent.Model by lazy {
        // Being lazy, the card takes inviteData's values at first use in buildItems, so a later
        // change to inviteData is not reflected.
        VocalChallengeComponent.Model(inviteData?.shareDesc, inviteData?.linkUrl, inviteData?.roomId, inviteData?.creatorUserId, inviteData?.stageName, inviteData?.avatar)
    }
    //全选标签
    private var selectAllModel: StickyTitleComponent.StickyTitleItem? = null


    //没有好友
    private val mNoFriendsModel: VocalShareComponent.NoFriendsItem by lazy {
        VocalShareComponent.NoFriendsItem()
    }

    /**
     * This is set only when a non-empty list is built, so an empty result leaves the previous
     * count in place.
     */
    private var friendCount: Int = 0

    private var disposables: CompositeDisposable? = null

    private val mHttpClient: HttpClient by lazy {
        QuasaToApplication.getApplicationComponent().getApi()
    }

    override fun start() {
        // Followers load only once per presenter. Calling start again after stop does not reload
        // them, unless stop cancelled the load before it succeeded.
        if (loadRequested) {
            return
        }
        loadFriends()
    }

    override fun stop() {
        clearDisposables()
    }

    override fun loadFriends() {
        mViewer.showLoading()
        val callback = object : ApiSubscriber<SubFollowersModel>() {

            override fun onSuccess(subFollowers: SubFollowersModel) {
                // This is set only here, so a load that fails or is cancelled lets start try
                // again.
                loadRequested = true
                // A null users list is handled like an empty one: only the no-friends row follows
                // the headers.
                subFollowers?.users?.also {
                    mViewer.showFriends(buildItems(it), it.isEmpty())
                } ?: run {
                    mViewer.showFriends(buildItems(null), true)
                }
            }

            override fun onFinish() {
                mViewer.hideLoading()
            }

            override fun showError(code: Int, message: String) {
                mViewer.showError(message)
            }

            override fun onNetworkError() {
                mViewer.showError(ResourceUtils.getString(R.string.network_error))
            }
        }
        mHttpClient.fetchSubFollowers()
                .compose(RxCache.passThroughTransformer())
                .subscribe(callback)
        // Registering the subscriber lets stop cancel an in-flight request before its callbacks
        // reach the view.
        addDisposable(callback.disposable)
    }

    private fun buildItems(list: List<FriendModel>?): List<Any> {
        val items = mutableListOf<Any>()
        // Clearing first means the caller must not pass mFriendModels itself, which is why
        // toggleSelectAll passes a copy.
        mFriendModels.clear()
        val checkList = list?.let {
            // The followers are also saved under the per-user cache key, without waiting for the
            // write.
            CacheStore.getInstance().saveAsync(friendsCacheKey, it)
            mFriendModels.addAll(it)
            buildCheckableItems(it)
        }
        items.add(mShareViaTitleModel)
        items.add(mShareChannelModel)
        // Example: with no followers the list holds the share-via title, the channel card, a
        // followers header with no select-all action, and the no-friends row.
        if (checkList.isNullOrEmpty()) {
            run {
                selectAllModel = StickyTitleComponent.StickyTitleItem(ResourceUtils.getString(R.string.share_to_friend_share_to_followers))
                selectAllModel?.let { items.add(it) }
                items.add(mNoFriendsModel)
            }
        } else {
            // The header action offers the opposite of the current state: "unselect all" when
            // every follower is picked and "select all" otherwise, uppercased in the default
            // locale.
            selectAllModel = if (isAllSelected()) {
                StickyTitleComponent.StickyTitleItem(ResourceUtils.getString(R.string.share_to_friend_share_to_followers))
                        .setExtra(ResourceUtils.getString(R.string.unselect_all).uppercase(Locale.getDefault()))
            } else {
                StickyTitleComponent.StickyTitleItem(ResourceUtils.getString(R.string.share_to_friend_share_to_followers))
                        .setExtra(ResourceUtils.getString(R.string.select_all).uppercase(Locale.getDefault()))
            }
            selectAllModel?.let { items.add(it) }
            items.addAll(checkList)
            friendCount = checkList.size
        }
        return items
    }

    private fun buildCheckableItems(list: List<FriendModel>): List<Any> = list.map {
        CheckableFriendComponent.CheckableFriendItem().also { item ->
            item.avatar = it.profileImage
            item.name = it.stageName
            item.id = it.id
            // The checked state comes from the saved ids, so selections survive a rebuild of the
            // list.
            item.checked = mSelectedFriends.contains(it.id)
        }
    }


    override fun toggleFriend(id: String, toggle: Boolean) {
        // The LinkedList keeps ids in the order they were picked, and share logs them in that
        // order.
        if (toggle && !mSelectedFriends.contains(id)) {
            mSelectedFriends.add(id)
        } else {
            mSelectedFriends.remove(id)
        }
        // Only the matching row is rebuilt and pushed to the view.
        for (model in mFriendModels) {
            if (id == model.id) {
                mViewer.showModel(CheckableFriendComponent.CheckableFriendItem().also { item ->
                    item.avatar = model.profileImage
                    item.name = model.stageName
                    item.id = model.id
                    item.checked = mSelectedFriends.contains(model.id)
                })
                break
            }
        }
        selectAllModel?.setExtra(if (isAllSelected()) {
            ResourceUtils.getString(R.string.unselect_all).uppercase(Locale.getDefault())
        } else {
            ResourceUtils.getString(R.string.select_all).uppercase(Locale.getDefault())
        })
        selectAllModel?.also {
            mViewer.showModel(it)
        }
        mViewer.updateSelectAll(mSelectedFriends.size > 0, isAllSelected())
    }

    override fun toggleSelectAll() {
        if (isAllSelected()) {
            mSelectedFriends.clear()
        } else {
            // Ids are added without duplicates, and followers with a null id are skipped.
            mFriendModels.forEach { it.id?.also { i -> if (!mSelectedFriends.contains(i)) mSelectedFriends.add(i) } }
        }
        // The clone is needed because buildItems clears mFriendModels before refilling it. Passing
        // the list itself would empty the list it was given.
        val raw = mFriendModels as ArrayList<FriendModel>
        mViewer.showFriends(buildItems(raw.clone() as List<FriendModel>), raw.isEmpty())
        mViewer.updateSelectAll(mSelectedFriends.size > 0, isAllSelected())
    }

    override fun share() {
        if (NetworkUtil.isNetworkAvailable(App.INSTANCE)) {
            // inviteData and the current user must be non-null here, because the non-null
            // assertions throw otherwise.
            val link = "imy://" + "vocalchallenge_room?room_id=" + inviteData!!.roomId
            val currentUser = UserManager.getUser()!!
            val userId = UserManager.getUserId()
            val userName = UserManager.getUserName()
            val bean = ChatShareBean(userId, currentUser.avatar, userName, false, currentUser.verifiedInfo,
                    "${inviteData!!.roomId}", "", inviteData!!.shareDesc, currentUser.avatar, true, ResourceUtils.getString(R.string.join), link, "vocal")
            bean.isShowGlobalNotification = true
            val targets = ArrayList<FriendModel>()
            // Targets keep the order of mFriendModels, not the order of selection.
            mFriendModels.forEach { f ->
                if (mSelectedFriends.contains(f.id)) {
                    targets.add(f)
                }
            }
            ShareHelper4.sendShareToUsers(bean, targets)
            //track
            trackInvite(mSelectedFriends.joinToString(","))
            // Success is shown right after the bean is handed to ShareHelper4, and no send result
            // is checked.
            mViewer.showShareSuccess()
        } else {
            // Without a network nothing is sent or logged.
            showToastResId(R.string.no_network_toast)
        }

    }

    private fun addDisposable(disposable: Disposable) {
        // The composite is created on demand because clearDisposables sets it to null.
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    private fun clearDisposables() {
        // The composite is disposed and dropped: RxJava disposes anything added to a disposed
        // CompositeDisposable right away, so a later load gets a new one.
        if (disposables != null && !disposables!!.isDisposed) {
            disposables?.dispose()
        }
        disposables = null
    }

    private fun isAllSelected(): Boolean {
        // Example: with 3 followers and 3 selected ids this is true. With 0 followers it is always
        // false, so an empty list never offers "unselect all".
        return (mSelectedFriends.size == friendCount && friendCount > 0)
    }

    private fun trackInvite(inviteId: String) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["invite_id"] = inviteId
        // The invite_id value is the selected ids joined by commas, such as "a,b".
        EventLogger.getInstance().logEvent("takethemic_Invite", "click", "share", "invite_share", map)
    }

    override fun getSelectedIds(): LinkedList<String> {
        return mSelectedFriends
    }

    companion object {
        /**
         * The key is built once, when the companion object is first loaded, so it holds the user
         * id current at that moment.
         */
        private var friendsCacheKey: String = "vocal_challenge_invite_firends_cache" + UserManager.getUserId()

        fun getCacheKey(): String = friendsCacheKey
    }
}
