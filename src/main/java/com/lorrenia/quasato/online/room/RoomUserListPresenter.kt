/*
 * Loads a room's online user list page by page and opens the family room privilege, reporting
 * results to the view. loadUsers builds the request URL from apiHost, room type, room id, the
 * URL-encoded gateway token, current user id and page, then passes each response through
 * filterUsers and parseExtraInfo before the subscriber sees it. The users list accumulates across
 * pages and is what the view receives, while seenUserIds persists until a refresh or reset. Every
 * subscription goes through addDisposable, so clearDisposables in reset cancels pending requests.
 */
package com.lorrenia.quasato.online.room

import android.text.TextUtils
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import com.lorrenia.quasato.online.bean.BaseResponseBean
import com.lorrenia.quasato.online.bean.KtvOpenFamilyPrivilegeRequest
import com.lorrenia.quasato.online.bean.KtvOpenFamilyPrivilegeResponse
import com.lorrenia.quasato.online.bean.OnlineUserListResponse
import com.lorrenia.quasato.online.contract.OnlinePresenterBase
import com.lorrenia.quasato.online.event.GiftPlayEvent
import com.lorrenia.quasato.online.party.OnlineUtils
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.onlinelib.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import java.util.Locale

class RoomUserListPresenter(
    @JvmField val apiHost: String?,
    @JvmField val roomId: String,
    @JvmField val roomType: String
) : OnlinePresenterBase() {
    private var page = 1
    private val users = ArrayList<UserInfo>()
    /**
     * Uids already delivered in this listing; used to drop repeats across pages and cleared on
     * refresh.
     */
    private val seenUserIds = mutableSetOf<Long>()
    private val excludedUserIds = mutableSetOf<Long>()
    private val userToken = StringUtils.urlEncode(UserPreferences.gatewayToken)
    private val uid = UserPreferences.currentUserId
    /**
     * True while a privilege request is pending, so repeated calls do not send duplicates.
     */
    private var privilegeRequested = false

    /**
     * Replaces the excluded set wholesale; null leaves it empty. Only responses filtered after
     * this call are affected.
     */
    override fun setExcludedUserIds(ids: Set<Long>?) {
        excludedUserIds.clear()
        ids?.forEach { excludedUserIds.add(it) }
    }

    override fun requestFamilyPrivilege() {
        // setPrivilegeRequested can also set this flag from outside, blocking or re-allowing the
        // request.
        if (privilegeRequested) return
        privilegeRequested = true
        val request = KtvOpenFamilyPrivilegeRequest().apply {
            this.roomId = this@RoomUserListPresenter.roomId
        }
        val subscribe = KtvHttpClient.instance.api.openFamilyRoomPrivilege(request)
            .compose(RxUtils.applySchedulers())
            .subscribeWith(object : ApiSubscriber<BaseResponseBean<KtvOpenFamilyPrivilegeResponse>>() {
                override fun onSuccess(model: BaseResponseBean<KtvOpenFamilyPrivilegeResponse>) {
                    // On a server-side failure the error message, or a fallback string, is toasted
                    // and onPrivilegeOpened is not called.
                    if (!model.isSuccess()) {
                        showToast(model.errorMsg ?: ResourceUtils.getString(R.string.ktv_family_privilege_open_failed))
                        return
                    }
                    getView()?.onPrivilegeOpened()
                    // The gift animation is posted only when prop info exists, a user is logged in
                    // and their id parses as a Long; otherwise it stops silently.
                    val propInfo = model.data?.propInfo ?: return
                    val user = UserManager.getCurrentUser() ?: return
                    val currentUserId = user.userID?.toLongOrNull() ?: return
                    // The same user info is passed as both sender and receiver of the gift play
                    // model.
                    val userInfo = SmGatewayManager.getInstance().getUserInfo(currentUserId, user.stageName)

                    RxBus.getInstance().post(
                        GiftPlayEvent(
                            OnlineUtils.toGiftPlayModel(propInfo, userInfo, userInfo),
                            userInfo,
                            model.data?.family
                        )
                    )
                }

                override fun onFinish() {
                    // Clearing the flag here lets a later call send a new request.
                    privilegeRequested = false
                }

                override fun showError(code: Int, message: String?) {
                    getView()?.showError()
                }

                override fun onNetworkError() {
                    getView()?.showError()
                }
            })
        addDisposable(subscribe.disposable)
    }

    override fun setPrivilegeRequested(requested: Boolean) {
        privilegeRequested = requested
    }

    /**
     * page and privilegeRequested are left as they are, so a later non-refresh load continues from
     * the stored page.
     */
    override fun reset() {
        clearDisposables()
        seenUserIds.clear()
        excludedUserIds.clear()
        users.clear()
    }

    override fun loadUsers(refresh: Boolean) {

        // A refresh restarts at page 1 and forgets seen ids so earlier users pass the filter
        // again; the users list itself is cleared only on success.
        val currentPage = if (refresh) 1 else page
        if (refresh) {
            seenUserIds.clear()
        }

        // The loading indicator is shown only for a refresh with nothing loaded yet.
        if (refresh && users.isEmpty()) {
            getView()?.showLoading()
        }

        // apiHost is inserted by the string template, the rest by positional format arguments,
        // e.g. roomType "t", roomId "r", page 2 gives
        // ".../v1/t/room/r?userToken=...&uid=...&page=2".
        val request = KtvHttpClient.instance.api.getOnlineUserList(String.format(Locale.ENGLISH, "$apiHost/v1/%1\$s/room/%2\$s?userToken=%3\$s&uid=%4\$s&page=%5\$d", roomType, roomId, userToken, uid, currentPage))
            .map { filterUsers(it) }
            .map { parseExtraInfo(it) }
            .compose(RxUtils.applySchedulers())
            .compose(RxUtils.applySchedulers())
            .subscribeWith(object : ApiSubscriber<BaseResponseBean<OnlineUserListResponse>>() {
                override fun onSuccess(model: BaseResponseBean<OnlineUserListResponse>) {
                    // Loading more keeps the accumulated users and calls clearAndReset on the
                    // view; a refresh empties the list so the new page replaces it.
                    if (!refresh) {
                        getView()?.clearAndReset()
                    } else {
                        users.clear()
                    }
                    val data = model.data
                    val userList = data?.items ?: emptyList<UserInfo>()
                    val totalCount = data?.totalCount ?: 0
                    val nobleCount = data?.nobleCount ?: 0
                    val nextPage = data?.nextPage ?: -1
                    // A missing nextPage, or missing data, counts as -1, meaning there are no
                    // further pages.
                    val hasMore = nextPage != -1
                    if (userList.isNotEmpty()) {
                        // page advances only when the filtered page still had users.
                        page = nextPage
                        users.addAll(userList)
                        getView()?.onUsersLoaded(users, totalCount, nobleCount, hasMore)
                    } else {
                        if (!hasMore) {
                            // The no-users message appears only when nothing at all has been
                            // loaded.
                            if (users.isEmpty()) {
                                getView()?.showMessage(ResourceUtils.getString(R.string.party_multi_voice_invite_no_avalible_users))
                            }
                        } else {
                            // the page was filtered out completely, continue with the next one
                            page = nextPage
                            // Each fully filtered page triggers the next request, e.g. page 2 all
                            // duplicates with nextPage 3 requests page 3, until a page has users
                            // or none remain.
                            loadUsers(false)
                        }
                    }
                }

                override fun onFinish() {
                    getView()?.hideLoading()
                }

                override fun showError(code: Int, message: String?) {
                    // Errors are shown only when no users are loaded; otherwise the existing list
                    // stays visible.
                    if (users.isEmpty()) {
                        getView()?.showError()
                    }
                }

                override fun onNetworkError() {
                    if (users.isEmpty()) {
                        getView()?.showError()
                    }
                }
            })
        addDisposable(request.disposable)
    }

    private fun parseExtraInfo(model: BaseResponseBean<OnlineUserListResponse>): BaseResponseBean<OnlineUserListResponse> {
        model.data?.let { data->
            data.items?.let { items ->
                items.forEach {
                    // Each user is converted in its own try, so one failure is printed and the
                    // user stays in the list while the others are still processed.
                    try {
                        it.convertCommonData()

                        if (TextUtils.isEmpty(it.profile_image)) {

                            // A missing profile image is filled in from the user's uid.
                            it.profile_image = UserInfo.getUserProfileByUID(it.uid)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }
            }
        }

        return model
    }

    /**
     * Keeps the first occurrence of each uid not excluded and not seen before, recording it as
     * seen, e.g. seen {1}, excluded {2}, items [1,2,3,3] gives [3]. The filtered list replaces
     * items; null data is left untouched.
     */
    private fun filterUsers(model: BaseResponseBean<OnlineUserListResponse>): BaseResponseBean<OnlineUserListResponse> {
        val userArray = ArrayList<UserInfo>()

        model.data?.items?.forEach {
            if (!seenUserIds.contains(it.uid) && !excludedUserIds.contains(it.uid)) {
                seenUserIds.add(it.uid)
                userArray.add(it)
            }
        }

        model.data?.items = userArray

        return model
    }

    companion object
}
