/*
 * Loads one user's gift rank, either the senders or the receivers, and pages through it, handing
 * the rows to the view. Each response is mapped by toViewBean into a ViewBean of StarModels. A
 * first page replaces the presenter's state through applyViewBean. Later pages are appended
 * through appendViewBean, using the callback token from the previous response. loadPage must run
 * first: it sets rankType, and its response supplies the token that refresh needs. Follow and
 * unfollow change the row and the follow cache before the request returns, and the callbacks roll
 * both back if the request fails.
 */
package com.lorrenia.quasato.profile.starlight

import android.content.Context
import androidx.collection.ArrayMap
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.live.model.StarModel
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.QuasatoApiClient
import com.lorrenia.quasato.bean.ProfileGiftRankBean
import com.lorrenia.quasato.bean.ProfileGiftRankUserListBean
import com.lorrenia.quasato.event.GiftRankLoadedEvent
import com.lorrenia.quasato.profile.starlight.bean.ViewBean
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.animation.FollowStatusCache
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.util.ProfileNavigator

class StarlightPresenter(private val context: Context) : StarlightContract.Presenter() {
    companion object {
        /**
         * Rank type codes compared in loadPage and refresh; any other value makes both of them
         * load nothing.
         */
        val sendRankType = 1
        val receiveRankType = 2
    }

    /**
     * The rows being shown. applyViewBean replaces this list and appendViewBean adds to it; while
     * it is null, appended pages are dropped.
     */
    private var starModels: MutableList<StarModel>? = null
    private var title: String? = null
    private var content: String? = null
    /**
     * Paging token from the last response. While it is null, refresh does nothing, and a non-empty
     * value makes the view show its loading footer.
     */
    private var callback: String? = null
    private var viewBean: ViewBean? = null
    private var rankType: Int = 0
    private var pendingStarModels: List<StarModel> = arrayListOf()
    /**
     * The !! throws NullPointerException during construction if the application component has no
     * api.
     */
    private val apiService: QuasatoApiClient = QuasaToApplication.getApplicationComponent().api!!

    override fun getViewClass(): Class<StarlightContract.View> {
        return StarlightContract.View::class.java
    }

    override fun followUser(starModel: StarModel) {
        // A model that is already followed is only handed to view.showStar; only a model that is
        // not followed starts a follow request here.
        val nowFollow = starModel.isFollow

        if (nowFollow) {
            view?.showStar(starModel)
        } else if (!nowFollow) {
            updateFollowState(true, starModel)
        }
    }

    override fun updateFollowState(follow: Boolean, starModel: StarModel) {
        // The flag is set before the callback is built, because the callback's init writes the
        // follow cache from this new value.
        starModel.isFollow = follow
        if (follow) {
            val subscriber = FollowCallback(follow, starModel)
            // Without a signed-in user, the request is made with an empty string as the user id.
            UserManager.followUser(StateManager.getInstance().userId
                    ?: "", starModel.uid).subscribe(subscriber)
        } else if (!follow) {
            val subscriber = UnfollowCallback(follow, starModel)
            UserManager.unfollowUser(StateManager.getInstance().userId
                ?: "", starModel.uid).subscribe(subscriber)
        }

        // The row is redrawn with the changed flag right away; on failure the callback flips the
        // flag back and redraws it again. An index of -1 means the model is not in the list.
        view?.showRank(indexOfStarModel(starModel))
    }

    private fun logFollowEvent(action: String, userId: String, targetId: String) {
        val params = ArrayMap<String, Any>()
        params["result"] = "success"
        params["user_id"] = userId
        params["target_id"] = targetId
        // rankType is whichever value the last loadPage set.
        params["rank_type"] = rankType
        EventLogger.getInstance().logEvent(StateManager.getInstance().userId,
                action, StateManager.getInstance().pageName, params)
    }

    override fun loadStarlight(extraTitle: String) {
        // An empty extraTitle keeps the title from the last loaded page; content always comes from
        // the last applyViewBean.
        if (!StringUtils.isEmpty(extraTitle)) {
            this.title = extraTitle
        }

        view?.showMessage(this.title, this.content)
    }

    override fun loadPage(userId: String, rankType: Int) {
        view?.hideEmpty()
        // rankType is stored before the request so that refresh and the follow events use the same
        // list type.
        this.rankType = rankType
        if (rankType == sendRankType) {
            loadSendRankByUserId(userId)
        } else if (rankType == receiveRankType) {
            loadReceiveRankByUserId(userId)
        }
    }

    override fun refresh() {
        // Loads the next page of the current rank type from the saved token; it does nothing until
        // a response has supplied a token.
        if (callback != null) {
            if (rankType == sendRankType) {
                loadSendRankByCallback(callback!!)
            } else if (rankType == receiveRankType) {
                loadReceiveRankByCallback(callback!!)
            }
        }
    }

    /**
     * First page of the receive rank; it replaces all state, and unlike the send variant it also
     * posts GiftRankLoadedEvent on the RxBus.
     */
    fun loadReceiveRankByUserId(userId: String) {
        val subscriber: ApiSubscriber<ViewBean> = object : ApiSubscriber<ViewBean>() {
            override fun onData(bean: ViewBean?) {
                applyViewBean(bean)
                updateView()
                RxBus.getInstance().post(GiftRankLoadedEvent())
            }

            override fun showError(code: Int, error: String?) {

            }

            override fun onFinish() {
                if (!mode) {
                    // showLoadError only dismisses the dialog.
                    showLoadError()
                }
            }

            override fun onNetworkError() {
            }
        }
        apiService.apiService.getUserReceiveGiftRankByUserId(userId)
                .map { bean -> toViewBean(bean) }
                .compose(RxCache.passThroughTransformer<ViewBean>())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Next page of the receive rank; its rows are appended to the list already shown.
     */
    fun loadReceiveRankByCallback(callback: String) {
        val subscriber: ApiSubscriber<ViewBean> = object : ApiSubscriber<ViewBean>() {
            override fun onData(bean: ViewBean?) {
                appendViewBean(bean)
                updateStarModels()
            }

            override fun showError(code: Int, message: String) {

            }

            override fun onFinish() {
                if (!mode) {
                    updateEmptyState()
                }
            }

            override fun onNetworkError() {
            }
        }
        apiService.apiService.getUserReceiveGiftRankByCallback(callback)
                .map { bean -> toViewBean(bean) }
                .compose(RxCache.passThroughTransformer<ViewBean>())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * First page of the send rank; it replaces all state and redraws, but posts no event.
     */
    fun loadSendRankByUserId(userId: String) {
        val subscriber: ApiSubscriber<ViewBean> = object : ApiSubscriber<ViewBean>() {
            override fun onData(bean: ViewBean?) {
                applyViewBean(bean)
                updateView()
            }

            override fun showError(code: Int, error: String?) {
            }

            override fun onFinish() {
                if (!mode) {
                    showLoadError()
                }
            }

            override fun onNetworkError() {
            }
        }
        apiService.apiService.getUserSendGiftRankByUserId(userId)
                .map { bean -> toViewBean(bean) }
                .compose(RxCache.passThroughTransformer<ViewBean>())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Next page of the send rank, appended like the receive variant.
     */
    fun loadSendRankByCallback(callback: String) {
        val subscriber: ApiSubscriber<ViewBean> = object : ApiSubscriber<ViewBean>() {
            override fun onData(bean: ViewBean?) {
                appendViewBean(bean)
                updateStarModels()
            }

            override fun showError(code: Int, error: String?) {
            }

            override fun onFinish() {
                if (!mode) {
                    updateEmptyState()
                }
            }

            override fun onNetworkError() {
            }
        }
        apiService.apiService.getUserSendGiftRankByCallback(callback)
                .map { bean -> toViewBean(bean) }
                .compose(RxCache.passThroughTransformer<ViewBean>())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    fun updateView() {
        var v = view
        // The loading footer shows only while there is a token for another page; for example a
        // token "x" gives true and a null token gives false.
        v?.showLoading(!this.callback.isNullOrEmpty())
        v = view
        v?.showUid(this.title)
        view?.finishRefresh()
        // A null or empty list shows the empty state in place of the list.
        if (CollectionUtils.isEmpty(this.starModels)) {
            view?.showEmpty()
        } else {
            view?.showStarList(this.starModels)
            view?.showContent()
        }
    }

    fun showLoadError() {
        view?.dismissDialog()
    }

    fun updateEmptyState() {
        var v = view
        v?.showLoading(!this.callback.isNullOrEmpty())
    }

    /**
     * Builds a new ViewBean and also stores it in the viewBean field. A null bean gives empty data
     * and a null title, content and callback, and a null userList gives empty data.
     */
    fun toViewBean(bean: ProfileGiftRankBean?): ViewBean {
        viewBean = ViewBean()
        val starModels: MutableList<StarModel> = mutableListOf()
        if (bean != null) {
            bean.userList?.let {
                for (user in it) {
                    starModels.add(toStarModel(user))
                }
            }
        }
        if (viewBean != null) {
            viewBean!!.title = bean?.ruleTitle
        }
        if (viewBean != null) {
            viewBean!!.content = bean?.ruleContent
        }
        if (viewBean != null) {
            viewBean!!.data = starModels
        }
        if (viewBean != null) {
            viewBean!!.callback = bean?.callback
        }
        return viewBean!!
    }

    override fun updateRank(rank: Int, starModel: StarModel?) {
        // The rank argument is ignored; a tap opens the profile of the given model, and a null
        // model does nothing.
        starModel?.let {
            ProfileNavigator.openProfile(context, starModel.uid?.toString(), null)
        }
    }

    /**
     * The first row whose uid matches wins. For example, with rows of uids a, b, c and a model
     * with uid b, the result is 1. The result is -1 for a null model, a null list or no match.
     */
    private fun indexOfStarModel(starModel: StarModel?): Int {
        if (starModel != null) {
            this.starModels?.forEachIndexed { index, model ->
                if (starModel.uid == model.uid) {
                    return index
                }
            }
        }
        return -1
    }

    fun applyViewBean(bean: ViewBean?) {
        // All four fields are overwritten, so a null bean clears them all, and the callback
        // becomes null, which stops paging.
        starModels = bean?.data
        title = bean?.title
        content = bean?.content
        callback = bean?.callback
    }

    fun appendViewBean(bean: ViewBean?) {
        // The token is overwritten even when the bean is null, which ends paging. Rows are added
        // only to an existing list; for example, 20 rows plus a page of 20 gives 40.
        callback = bean?.callback
        bean?.data?.let { this.starModels?.addAll(it) }
    }

    fun updateStarModels() {
        // Unlike updateView, this neither handles an empty list nor finishes the refresh.
        view?.showLoading(!this.callback.isNullOrEmpty())
        view?.showStarList(this.starModels)
    }

    /**
     * 创建时即按当前 isFollow 更新关注状态缓存，请求失败时回滚。
     */
    private inner class FollowCallback(private var isFollow: Boolean, private val mStarModel: StarModel) : ApiSubscriber<FollowResponseBean>() {

        init {
            // The constructor runs inside updateFollowState after the model's flag has changed, so
            // the cache already holds the requested state before the request is sent.
            updateFollowCache()
        }

        override fun onSuccess(model: FollowResponseBean) {
            // Follow events are logged only on success and only when there is a signed-in user.
            UserManager.getCurrentUserId()?.let { logFollowEvent("follow", it, mStarModel.uid) }
        }

        private fun updateFollowCache() {
            if (mStarModel.isFollow) {
                // Nothing is cached if there is no current user.
                UserManager.getCurrentUserId()?.let { FollowStatusCache.setFollowed(it, mStarModel.uid) }
            } else {
                UserManager.getCurrentUserId()?.let { FollowStatusCache.setUnfollowed(it, mStarModel.uid) }
            }
        }

        override fun showError(code: Int, message: String) {
            showToast(message)
            // isFollow holds the requested state, so negating it restores the earlier one. For
            // example, a failed follow (true) sets the model back to false, marks the cache as
            // unfollowed and redraws the row.
            mStarModel.isFollow = !isFollow
            updateFollowCache()
            view?.showRank(indexOfStarModel(mStarModel))
        }

        override fun onNetworkError() {
            // Network failures roll back in the same way, but show no toast.
            mStarModel.isFollow = !isFollow
            updateFollowCache()
            view?.showRank(indexOfStarModel(mStarModel))
        }

        override fun onFinish() {
        }
    }

    /**
     * Counterpart of FollowCallback, used when updateFollowState is called with false. It writes
     * the cache at creation and rolls back on failure, but logs no event on success.
     */
    private inner class UnfollowCallback(private var isFollow: Boolean, private val mStarModel: StarModel) : ApiSubscriber<EmptyResponse>() {

        init {
            updateFollowCache()
        }

        override fun onSuccess(model: EmptyResponse) {
        }

        private fun updateFollowCache() {
            if (mStarModel.isFollow) {
                UserManager.getCurrentUserId()?.let { FollowStatusCache.setFollowed(it, mStarModel.uid) }
            } else {
                UserManager.getCurrentUserId()?.let { FollowStatusCache.setUnfollowed(it, mStarModel.uid) }
            }
        }

        override fun showError(code: Int, message: String) {
            showToast(message)
            mStarModel.isFollow = !isFollow
            updateFollowCache()
            view?.showRank(indexOfStarModel(mStarModel))
        }

        override fun onNetworkError() {
            mStarModel.isFollow = !isFollow
            updateFollowCache()
            view?.showRank(indexOfStarModel(mStarModel))
        }

        override fun onFinish() {
        }
    }

    /**
     * Copies the server row field by field. The starlight value fills both starlight and
     * send_gold, and uid comes from id.
     */
    private fun toStarModel(profileGiftRankUserListBean: ProfileGiftRankUserListBean): StarModel {
        return StarModel().apply {
            uid = profileGiftRankUserListBean.id
            portrait = profileGiftRankUserListBean.profileImage
            nick = profileGiftRankUserListBean.stageName
            isVip = profileGiftRankUserListBean.isVip
            vipLevel = profileGiftRankUserListBean.vipLevel
            userLevel = profileGiftRankUserListBean.userLevel
            isFollow = profileGiftRankUserListBean.isFollow
            isVerified = profileGiftRankUserListBean.isVerified
            verifiedInfoModel = profileGiftRankUserListBean.verifiedInfoModel
            starlight = profileGiftRankUserListBean.starlight
            send_gold = profileGiftRankUserListBean.starlight
            isNoble = profileGiftRankUserListBean.isNoble
            isNobleVisiable = profileGiftRankUserListBean.isNobleVisiable
            nobleUserModel = profileGiftRankUserListBean.nobleUserModel
            userNameColorModel = profileGiftRankUserListBean.userNameColorModel
            portraitPendantInfo = profileGiftRankUserListBean.portraitPendantInfo
        }
    }
}
