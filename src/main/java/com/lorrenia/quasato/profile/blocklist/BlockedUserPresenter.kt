/*
 * Holds the blocked-user list for the screen, fetches it from the server page by page and drops
 * users once they are unblocked. loadBlockList replaces the stored models with the first page, and
 * loadMoreBlockList appends the next page. Both requests overwrite the callBack cursor from each
 * response. After every change, updateList pushes a fresh list to the view, with a load-more item
 * appended while a cursor remains. selectUser must run before unblockUser, which reads the
 * selection it stores.
 */
package com.lorrenia.quasato.profile.blocklist

import com.lorrenia.common.component.LoadingItemComponent
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.api.HttpClient
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable

class BlockedUserPresenter : BlockedUserContract.Presenter() {

    private val mModels by lazy { ArrayList<BlockedUserDelegate.Model>() }
    private val mLoadingMoreModel by lazy { LoadingItemComponent.Model(ResourceUtils.getString(R.string.load_more)) }
    private val mHttpClient: HttpClient by lazy { QuasaToApplication.getApplicationComponent().httpClient() }
    /**
     * Paging cursor taken from the latest response. Null or empty means there is no next page:
     * loadMoreBlockList does nothing and no load-more item is shown.
     */
    private var callBack: String? = null
    private var page = 1
    /**
     * True while a next-page request is in flight, so repeated triggers do not send duplicate
     * requests; onFinish clears it.
     */
    private var loadingMore = false
    /**
     * Assigned only by selectUser; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mReadyToUnblockModel: BlockedUserDelegate.Model

    override fun getViewClass(): Class<*>? {
        return BlockedUserContract.View::class.java
    }

    override fun loadBlockList() {
        view?.showLoading()
        val subscriber = object : ApiSubscriber<List<BlockedUserDelegate.Model>>() {
            override fun onNetworkError() {
                view?.hideLoading()
            }

            // Redraws from whatever mModels holds, which is unchanged if no data arrived.
            override fun onFinish() {
                view?.finishLoading()
                updateList()
            }

            override fun showError(code: Int, message: String?) {
                view?.hideLoading()
                Logger.d(message)
            }

            override fun onData(t: List<BlockedUserDelegate.Model>?) {
                // A null result keeps the previous models; a non-null one, even an empty one,
                // replaces them.
                t?.let {
                    mModels.clear()
                    mModels.addAll(it)
                }
            }
        }
        requestBlockUserList().subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun loadMoreBlockList() {
        // For example, once a response carries an empty callBack, later calls return here and send
        // no request.
        if (callBack.isNullOrEmpty() || loadingMore) return
        val subscriber = object : ApiSubscriber<List<BlockedUserDelegate.Model>>() {
            override fun onNetworkError() {
            }

            override fun onFinish() {
                updateList()
                loadingMore = false
            }

            override fun showError(code: Int, message: String?) {
            }

            override fun onData(t: List<BlockedUserDelegate.Model>?) {
                t?.let {
                    mModels.addAll(it)
                }
            }
        }
        loadingMore = true
        mHttpClient.api().getBlockUserList(callBack!!)
            .doOnNext {
                // The cursor is stored before mapping, so the next call asks for the page after
                // this one.
                callBack = it.callBack
            }
            .map<List<BlockedUserDelegate.Model>> {
                ArrayList<BlockedUserDelegate.Model>().apply {
                    // A null userList yields an empty page rather than an error.
                    it.userList?.mapTo(this) { user -> BlockedUserDelegate.Model.fromUser(user) }
                }
            }
            .compose(RxCache.applyNetworkSchedulers())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun selectUser(model: BlockedUserDelegate.Model) {
        mReadyToUnblockModel = model
        view?.showUnblockConfirm(mReadyToUnblockModel.stageName)
    }

    override fun unblockUser() {
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onNetworkError() {
                view?.showToast(R.string.network_error)
            }

            override fun onFinish() {
            }

            override fun showError(code: Int, message: String?) {
                if (message.isNullOrEmpty()) {
                    view?.showToast(R.string.tip_unknown_error)
                } else {
                    view?.showErrorMessage(message)
                }
            }

            override fun onData(t: EmptyResponse?) {
                view?.showToast(R.string.unblock_success)
                // Removal uses data-class equality, so it drops the first entry whose five fields
                // all match.
                mModels.remove(mReadyToUnblockModel)
                updateList()
            }
        }
        UserManager.unblockUser("block_list", mReadyToUnblockModel.id).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    private fun requestBlockUserList(): Observable<List<BlockedUserDelegate.Model>> {
        val observable = mHttpClient.api().blockUserList
            .doOnNext {
                callBack = it.callBack
            }
            .map<List<BlockedUserDelegate.Model>> {
                ArrayList<BlockedUserDelegate.Model>().apply {
                    it.userList?.mapTo(this) { user -> BlockedUserDelegate.Model.fromUser(user) }
                }
            }
            .compose(RxCache.applyNetworkSchedulers())
        return observable
    }

    /**
     * Builds a new list on every call rather than handing out mModels. For example, 20 models plus
     * a cursor give 21 items, the last being the load-more row.
     */
    private fun updateList() {
        val models = mutableListOf<Any>()
        models.addAll(mModels)
        if (!callBack.isNullOrEmpty())
            models.add(mLoadingMoreModel)
        view?.showBlockedUsers(models)
    }
}
