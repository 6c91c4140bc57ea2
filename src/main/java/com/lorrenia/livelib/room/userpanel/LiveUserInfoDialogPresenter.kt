/*
 * Presenter for a live-room user panel. It keeps one LiveUserPanelBean built from the given
 * UserInfo, fills it from a room profile request, and pushes it to the attached LiveUserView.
 * Follow and unfollow change local state first through toggleFollow, which posts a LiveStatus on
 * RxBus and syncs the gateway and live-model flags; the request subscribers call toggleFollow
 * again when the request fails, undoing the change. Admin promotion and removal go through
 * LiveApiRepository, and on success they edit the bean's roles, refresh the view and send a
 * CommonMessage through CallSignalManager. The followed flag and the bean's userInfo are shared,
 * and are written by init, the callbacks and toggleFollow.
 */
package com.lorrenia.livelib.room.userpanel

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.live.model.response.BaseResponse
import com.lorrenia.live.network.request.ModelCallback
import com.lorrenia.live.network.request.ResponseCallback
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveUserPanelBean
import com.lorrenia.livelib.bean.RoomUserProfileBean
import com.lorrenia.livelib.event.LiveStatus
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.livelib.room.contract.LiveUserContract.LiveUserPresenter
import com.lorrenia.livelib.room.contract.LiveUserContract.LiveUserView
import com.lorrenia.livelib.room.server.CallSignalManager
import com.lorrenia.quasato.general.view.dialog.DialogItem
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.online.bean.KTVMemberRole
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.smgateway.bean.commonmsg.CommonBean
import com.lorrenia.quasato.online.smgateway.bean.commonmsg.CommonMessage
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FollowResponseBean

/**
 * userInfo is captured only by the lazy userPanelBean. panelType picks the actions and menu
 * entries: 4 is handled like the viewer's own panel, and 1 and 2 exclude every management entry.
 */
class LiveUserInfoDialogPresenter(userInfo: UserInfo, private val panelType: Int) : LiveUserPresenter() {

    companion object {
    }

    /**
     * First read inside init, so the bean is created during construction and every later read
     * returns that same instance.
     */
    private val userPanelBean by lazy { LiveUserPanelBean(userInfo) }
    /**
     * Local follow flag, set by updateView, toggleFollow and profile responses, and returned by
     * isFollowed.
     */
    private var followed = false

    /**
     * One list reused by every getMenuItems call and cleared at the start of each one, so a list
     * returned earlier changes on the next call.
     */
    private val managerItems by lazy {
        ArrayList<DialogItem>()
    }

    init {
        // the own panel shows the locally known avatar and decorations
        userPanelBean.userInfo.also {
            if (isSelfUser)
                // Nothing is replaced when there is no current user; otherwise the current user's
                // avatar and decorations overwrite those in the passed UserInfo.
                UserManager.getCurrentUser()?.run {
                    it.profile_image = avatar
                    it.extraBean.verifiedInfo = verifiedInfo
                    it.extraBean.portraitPendantInfo = portraitPendantInfo
                }
        }
    }

    /**
     * One subscriber instance is reused for every fetchUserProfile call.
     */
    private val profileCallBack by lazy { UserProfileCallBack() }

    private val selfUserInfo: UserInfo
        get() = userPanelBean.userInfo
    override val panelBean: LiveUserPanelBean
        get() = userPanelBean

    override fun attachView(view: LiveUserView) {
        super.attachView(view)
        // Binds at once, so the view shows the initial bean before any profile response arrives.
        updateView()
    }

    private fun updateView() {
        // The profile callback also calls updateView, and the response can arrive after detach.
        if (!isViewAttached) return
        view?.let { view ->
            view.bindUserPanel(userPanelBean)
            // Checked in order: manager or own panel gets manager actions, otherwise the manage
            // label if canManageRoom holds, otherwise the report label.
            if (isManagerOrOwner) {
                view.showManagerActions()
            } else if (canManageRoom()) {
                view.setActionText(ResourceUtils.getString(R.string.live_manage))
            } else {
                view.setActionText(ResourceUtils.getString(R.string.live_report))
            }
            // When the room creator views another user, the state comes from the live model's
            // isFollow; otherwise only followState == 1 counts as followed.
            followed = if (canFollowCreator())
                LiveManager.getLiveModel()?.isFollow ?: false
            else
                selfUserInfo.followState == 1
            view.setFollowed(followed)
        }
    }

    override fun fetchUserProfile(uid: String) {
        // An empty uid falls back to the panel user: fetchUserProfile("") on the panel for uid 42
        // requests "42".
        val userId = uid.takeIf { it.isNotEmpty() } ?: selfUserInfo.uid.toString()
        // With no live model no request is made, and the panel keeps its initial data.
        LiveManager.getLiveModel()?.also {
            LiveApiRepository.api.getRoomUserProfile(userId, "live", it.roomId)
                .compose(RxCache.passThroughTransformer())
                .subscribe(profileCallBack)
            addDisposable(profileCallBack.disposable)
        }
    }

    override fun isFollowed() = followed

    override fun followUser(uid: String) {
        // The state flips before the request is sent. The uid argument is not used; the request
        // always targets the panel user.
        toggleFollow()
        UserManager.follow("live_userinfo_dialog", selfUserInfo.uid.toString())
            .subscribe(FollowSubscriber())
    }

    override fun unfollowUser(uid: String) {
        toggleFollow()
        UserManager.unfollow("live_userinfo_dialog", selfUserInfo.uid.toString())
            .subscribe(UnfollowSubscriber())
    }

    private fun toggleFollow() {
        // Built before followed flips, so !followed is the new value. The second argument is 1
        // when the panel user is the room creator and -1 otherwise.
        val incFollowTotal = LiveStatus(!followed, if (isCreatorUser) 1 else -1)
            .also { it.setTitle(uidString) }
        RxBus.getInstance().post(incFollowTotal)
        followed = !followed
        selfUserInfo.followState = if (followed) 1 else 0
        SmGatewayManager.getInstance().updateFollowState(uidString.toLong(), followed)
        // Mirrored only under canFollowCreator, the same condition under which updateView reads
        // the live-model flag.
        if (canFollowCreator())
            LiveManager.getLiveModel()?.also { it.isFollow = followed }
        view?.setFollowed(followed)
    }

    override fun getViewClass(): Class<*> {
        return LiveUserView::class.java
    }

    override fun canManageUser(uid: String): Boolean {
        // An empty uid gives false. The current user's own id is checked against
        // LiveManager.getAdminStatus() == 1, and any other uid is checked with hasAdminRole, which
        // reads the panel user's roles.
        return uid.isNotEmpty()
            && if (uid == UserManager.getCurrentUserId())
                LiveManager.getAdminStatus() == 1
            else hasAdminRole()
    }

    override val isRoomCreator: Boolean
        get() = LiveManager.getLiveModel()
            ?.creator
            ?.userID == UserManager.getCurrentUserId().toString()

    override val isCreatorUser: Boolean
        get() = LiveManager.getLiveModel()
            ?.creator
            ?.userID == uidString

    override val uidString: String
        get() = selfUserInfo.uid.toString()

    override fun isGuardian(uid: String): Boolean =
        LiveManager.getGuardian()?.angels?.let {
            it.isNotEmpty() && it[0].userID == uid
        } ?: false

    override val isSelfUser: Boolean
        get() = uidString == UserManager.getCurrentUser()?.userID

    private val isManagerOrOwner: Boolean
        get() = panelType == 4 || isSelfUser

    // menu ids: 100 set admin, 101 remove admin, 102 remove from room, 103 report
    override fun getMenuItems(): List<DialogItem> {
        val liveModel = LiveManager.getLiveModel()
        managerItems.clear()
        // Types 2 and 1 get only the report entry. For other types a creator viewer gets admin
        // entries, while any other viewer gets remove-from-room unless the panel shows the
        // creator.
        when (panelType) {
            2, 1 -> Unit
            else -> if (isRoomCreator) {
                // Panel type 3 offers only remove-admin.
                if (panelType == 3)
                    managerItems.add(
                        DialogItem(
                            ResourceUtils.getString(R.string.party_remove_admin),
                            0,
                            101
                        )
                    )
                else if (canManageUser(uidString)) {
                    // No remove-admin entry when the panel shows the creator.
                    if (uidString != liveModel?.creator?.userID)
                        managerItems.add(
                            DialogItem(
                                ResourceUtils.getString(R.string.party_remove_admin),
                                0,
                                101
                            )
                        )
                } else {
                    managerItems.add(
                        DialogItem(
                            ResourceUtils.getString(R.string.party_set_as_admin),
                            0,
                            100
                        )
                    )
                    managerItems.add(
                        DialogItem(
                            ResourceUtils.getString(R.string.party_remove_from_room),
                            0,
                            102
                        )
                    )
                }
            } else if (uidString != liveModel?.creator?.userID)
                managerItems.add(
                    DialogItem(
                        ResourceUtils.getString(R.string.party_remove_from_room),
                        0,
                        102
                    )
                )
        }
        // Report is appended last in every case.
        managerItems.add(
            DialogItem(
                ResourceUtils.getString(R.string.live_report),
                0,
                103
            )
        )
        return managerItems
    }

    override fun changeAdminRole(promote: Boolean) {
        // One of two callbacks is chosen; ModelCallback below wraps it for a single request.
        val callback: ResponseCallback<BaseResponse> = if (promote)
            object : ResponseCallback<BaseResponse>() {

                override fun onSuccess(response: BaseResponse) {
                    showToastResId(R.string.party_promote_admin_success_tip)
                    val liveCreatorId = LiveManager.getLiveModel()?.creator?.userID
                    // Manager actions are shown unless the current user is the room creator.
                    if (!UserManager.isCurrentUser(liveCreatorId))
                        view?.showManagerActions()
                    // With null roles no Admin entry is added, yet the view still refreshes.
                    panelBean.userInfo.roles?.add(KTVMemberRole.Admin.id)
                    view?.updateUserPanel(panelBean)
                    val body = CommonBean(uidString, panelBean.userInfo.shortNickName)
                    // Promotion is broadcast with type 2 and removal with type 3, each carrying
                    // the uid and short nickname as JSON.
                    val commonMessage = CommonMessage(2, JsonUtils.toJson(body))
                    CallSignalManager.getMessageSender()?.sendCommonMessage(commonMessage, null)
                }

                override fun showError(code: Int, msg: String?) {
                    when (code) {
                        // Only code 10710 shows a tip; every other failure is silent.
                        10710 -> showToastResId(R.string.party_promote_admin_failed_tip)
                    }
                }
            }
        else object : ResponseCallback<BaseResponse>() {
            override fun onSuccess(response: BaseResponse) {
                view?.onAdminRemoved(uidString)
                val commonBean = CommonBean(uidString, selfUserInfo.shortNickName)
                val commonMessage = CommonMessage(3, JsonUtils.toJson(commonBean))
                CallSignalManager.getMessageSender()?.sendCommonMessage(commonMessage,null)
                showToastResId(R.string.party_remove_admin_success_tip)
                removeAdminRole()
                view?.updateUserPanel(panelBean)
            }

            override fun showError(code: Int, msg: String?) {
                // Shows the server message and hides the manager actions.
                showToast(msg)
                view?.hideManagerActions()
            }
        }
        ModelCallback(callback)
            .also {
                // Without a live model the request is sent with room id 0.
                val roomId = LiveManager.getLiveModel()?.roomId ?: 0L
                if (promote)
                    LiveApiRepository.addLiveAdmin(roomId, uidString.toLong(), it)
                else
                    LiveApiRepository.removeLiveAdmin(roomId, uidString.toLong(), it)
                // Registered after the request starts, so the callback's current disposable is
                // tracked.
                addDisposable(it.getDisposable())
            }
    }

    private fun removeAdminRole() {
        // Removes only the first Admin entry; the loop stops once it has removed one.
        with(selfUserInfo.roles.iterator()) {
            var removed = false
            while (hasNext() && !removed) {
                if (next() == KTVMemberRole.Admin.id) {
                    remove()
                    removed = true
                }
            }
        }
    }

    override fun hasAdminRole(): Boolean {
        // Null roles count as no admin role.
        return userPanelBean.userInfo.roles?.contains(KTVMemberRole.Admin.id) ?: false
    }

    /**
     * The panel user must be in this live, and also pass either the unfollow or the follow-creator
     * check.
     */
    private fun canManageRoom() = isInCurrentLive && (canUnfollowTarget() || canFollowCreator())

    private val isInCurrentLive: Boolean
        get() = selfUserInfo.liveId == 0L || selfUserInfo.liveId == LiveManager.getLiveId()

    /**
     * True when the current user can manage, the panel user cannot be managed, is not the creator
     * and the panel type is not 1 or 2. A null current id becomes "", which canManageUser rejects.
     */
    private fun canUnfollowTarget() = canManageUser(UserManager.getCurrentUserId() ?: "")
        && !canManageUser(uidString)
        && !isCreatorUser
        && panelType !in arrayOf(2, 1)

    private fun canFollowCreator(): Boolean =
        LiveManager.getLiveModel()?.let {
            isRoomCreator
                && uidString != it.creator.userID
                && panelType !in arrayOf(2, 1)
        } ?: false

    inner class FollowSubscriber : ApiSubscriber<FollowResponseBean>() {
        override fun onData(response: FollowResponseBean) {
        }

        override fun onFinish() {
        }

        override fun showError(code: Int, message: String) {
            showToast(if (StringUtils.isEmpty(message)) ResourceUtils.getString(R.string.follow_fail) else message)
            // Reverts the optimistic toggle, which also posts a LiveStatus with the reversed
            // value.
            toggleFollow()
        }

        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error))
            toggleFollow()
        }
    }

    inner class UnfollowSubscriber : ApiSubscriber<EmptyResponse>() {
        override fun onData(response: EmptyResponse) {
        }

        override fun onFinish() {
        }

        override fun showError(code: Int, message: String) {
            showToast(if (StringUtils.isEmpty(message)) ResourceUtils.getString(R.string.follow_fail) else message)
            // Same revert as for follow, this time restoring the followed state.
            toggleFollow()
        }

        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error))
            toggleFollow()
        }
    }

    inner class UserProfileCallBack : ApiSubscriber<RoomUserProfileBean>() {

        override fun onData(response: RoomUserProfileBean) {
            showProfile(response)
        }

        override fun onFinish() {
        }

        fun showProfile(response: RoomUserProfileBean?) {
            // A response with no user changes nothing, and the view is not refreshed.
            response?.user?.takeIf { it != null }
                ?.let { bean ->
                    followed = bean.isFollowed
                    if (canFollowCreator())
                        LiveManager.getLiveModel()?.also { it.isFollow = bean.isFollowed }
                    SmGatewayManager.getInstance().updateFollowState(uidString.toLong(), bean.isFollowed)
                    userPanelBean.let {
                        it.followingNum = bean.followeeCount
                        it.followerCount = bean.followerCount
                        it.signature = bean.signature
                        it.recordingCount = bean.recordingCount
                        it.starlight = bean.starlight
                        it.wealth = bean.wealth
                        it.anchorLevelModel = bean.anchorLevelModel
                        it.sid = bean.sid
                        it.userInfo.also { userInfo ->
                            userInfo.followState = if (bean.isFollowed) 1 else 0
                            userInfo.isVip = bean.isVip
                            userInfo.vipLevel = bean.vipLevel
                            userInfo.level = bean.userLevel
                            userInfo.extraBean.also { extra ->
                                extra.portraitPendantInfo = bean.portraitPendantInfo
                                extra.tailLightEntry = bean.tailLightEntry
                                extra.family = bean.family
                                extra.verifiedInfo = bean.verifiedInfo
                                // Noble ids are kept only when the user is both noble and visible;
                                // otherwise both are reset, so no earlier values remain.
                                if (bean.isNoble && bean.isNobleVisiable) {
                                    extra.nobelPrivilegeInfoId = bean.nobleUserModel.nobleId
                                    extra.nameHighId = bean.userNameColorModel.privilegeId
                                } else {
                                    extra.nobelPrivilegeInfoId = ""
                                    extra.nameHighId = ""
                                }
                                extra.superSid = bean.superSid
                            }
                            // Roles are replaced only by a non-empty list; a null or empty list
                            // keeps the existing roles.
                            response?.roles?.takeIf { it.isNotEmpty() }
                                ?.also { userInfo.roles = it}
                        }
                    }
                    // Rebinds the panel and recomputes the follow flag; this does nothing when the
                    // view is detached.
                    updateView()
                }
        }

        /**
         * Failures are ignored, and the panel keeps the data it already has.
         */
        override fun showError(code: Int, message: String) = Unit
        override fun onNetworkError() = Unit
    }

}
