/*
 * Keeps a paged list of the users blocked in one room and lets the view remove a user from it.
 * start() and refreshBlockers() fetch the first page through a cache-then-network chain and
 * replace the list. hideBlocker() appends the next page using the cursor saved from the last
 * response. showBlocker() sends a removal request and reloads the first page when it succeeds. All
 * requests share blockers, nextCursor and hasLoadError, and they are held in one
 * CompositeDisposable that stop() clears.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.quasato.ktv.network.KtvHttpClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.network.model.ErrorMessageBean
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.ktvlib.contract.BlockerContract
import com.lorrenia.quasato.ktv.bean.KTVBlockerBean
import com.lorrenia.quasato.ktv.bean.KTVBlockerList
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.ktv.bean.RoomDeleteBlockerBean
import com.lorrenia.framework.network.HttpClient
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Response

class BlockerListPresenter(private val view: BlockerContract.Presenter, private val roomBean: RoomBean): BlockerContract.View2 {
    private val logTag = javaClass.simpleName
    private val disposables = CompositeDisposable()
    /**
     * Pages accumulate here in order; a first-page load empties it first, so a refresh never
     * duplicates entries.
     */
    private val blockers = mutableListOf<KTVBlockerBean>()
    /**
     * Holds the callback value of the last page; null or empty means there is no further page, and
     * hideBlocker() then sends no request.
     */
    private var nextCursor: String? = null
    private val httpClient: KtvHttpClient by lazy { KtvHttpClient.instance }
    // Set when a list request fails; cleared when the next request finishes
    private var hasLoadError = false

    override fun start() {
        view.loadMore()
        loadBlockers(true)
    }

    override fun stop() {
        // clear() disposes pending requests but keeps the container usable, so start() can
        // subscribe again later.
        disposables.clear()
    }

    override fun refreshBlockers() {
        loadBlockers(true)
    }

    override fun hideBlocker() {
        loadBlockers(false)
    }

    /**
     * Asks the server to remove datas.userID from this room's blocker list.
     */
    override fun showBlocker(datas: KTVBlockerBean) {
        var isSucc: Boolean = false
        // Stays -1000 unless an error body yields a code, so network errors and unparsed bodies
        // report -1000 to blockUser.
        var code: Int = -1000
        val subscriber = object : ApiSubscriber<Response<Void>>() {
            override fun onData(response: Response<Void>) {
                Logger2.debug(logTag, "onSuccess...")
                // Any 2xx status, including 204, counts as removed; any other status goes the
                // error path.
                isSucc = response.isSuccessful
                if (isSucc.not()) {
                    // The error body is parsed as ErrorMessageBean; if Gson yields null, code
                    // keeps its default.
                    Gson().fromJson(
                        response.errorBody()!!.string(),
                        ErrorMessageBean::class.java
                    )?.run {
                        code = error.code
                    }
                }
            }

            override fun onFinish() {
                // Reload the list after a successful removal, otherwise report the error code
                if (getMode() && isSucc && hasLoadError.not()) {
                    loadBlockers(true)
                } else {
                    view.blockUser(code)
                }
                // Clears a flag that an earlier failed list load may have left set.
                hasLoadError = false
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                view.blockUser(code)
            }

            override fun onNetworkError() {
                view.blockUser(code)
            }

        }
        httpClient.api.removeRoomBlocker(RoomDeleteBlockerBean(roomBean.id, datas.userID))
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        disposables.add(subscriber.disposable)
    }

    private fun loadBlockers(mode: Boolean) {
        // Never reassigned, so every failure branch of a list load reports -1000 to blockUser.
        val code: Int = -1000
        val subscriber = object : ApiSubscriber<KTVBlockerList>() {
            override fun onData(response: KTVBlockerList) {
                // A first-page load replaces the list, so each emission of that chain overwrites
                // the list rather than adding to it; a next-page load appends.
                if (mode) {
                    blockers.clear()
                }
                blockers.addAll(response.blockerList)
                nextCursor = response.callback
            }

            override fun onFinish() {
                if (getMode() && hasLoadError.not()) {
                    // A successful load with no entries calls view.refresh() instead of
                    // showBlockers.
                    if (blockers.isEmpty()) {
                        view.refresh()
                    } else {
                        view.showBlockers(blockers)
                    }
                    // Tells the view whether another page exists: a cursor such as "abc" gives
                    // true, and null or "" gives false.
                    view.setLoading(nextCursor.isNullOrEmpty().not())
                } else {
                    view.blockUser(code)
                }
                hasLoadError = false
                Logger2.debug(logTag, "onFinish")
            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                hasLoadError = true
                Logger2.debug(logTag, "onApiError $errorCode, $errorMessage")
            }

            override fun onNetworkError() {
                hasLoadError = true
                Logger2.debug(logTag, "onNetError")
            }
        }

        var observable: Observable<KTVBlockerList>?
        // Loading more needs a cursor from the previous page
        if (!mode && nextCursor.isNullOrEmpty()) {
            return
        } else if (mode) {
            // The first page is requested as page 1 and cached under a key per room, so room 42
            // uses ktv_block_list_42.
            observable = httpClient.api.getRoomBlocker(roomBean.id, 1)
                .compose(RxCache.passThroughTransformer())
                .compose(
                    RxCache.cacheThenNetworkTransformer(
                        "ktv_block_list_${roomBean.id}",
                        BlockerListTypeToken().type
                    )
                )
        } else {
            observable = httpClient.api.getRoomBlockerMore(nextCursor)
                .compose(RxCache.passThroughTransformer())
        }
        observable?.subscribe(subscriber)
        disposables.add(subscriber.disposable)
    }

    /**
     * Carries the generic KTVBlockerList type that is passed to the cache transformer for
     * restoring the stored list.
     */
    class BlockerListTypeToken : TypeToken<KTVBlockerList>()
}
