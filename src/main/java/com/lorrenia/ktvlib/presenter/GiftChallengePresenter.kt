/*
 * Pushes and pulls a room's gift challenge settings through KtvHttpClient and reports the results
 * to the contract view. loadChallenge fetches the config; on success it shows it, keeps its
 * ConfigItem in config and saves the whole bean under CACHE_KEY. On any failure, loadCachedConfig
 * reads that same key instead. checkChallenge and isGiftEnabled both read config, so they reflect
 * only the last successful load, and every subscription is handed to addDisposable.
 */
package com.lorrenia.ktvlib.presenter

import android.text.TextUtils
import android.util.Log
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.contract.GiftChallengeContract
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.quasato.ktv.bean.GiftChallengeConfigBean
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import com.lorrenia.quasato.online.bean.BaseResponseBean
import com.lorrenia.quasato.online.bean.GiftChallengeConfigReqBean
import io.reactivex.disposables.Disposable

/**
 * 礼物挑战
 */
class GiftChallengePresenter : GiftChallengeContract.GiftChallengePresenter() {


    /**
     * Set only by a successful server load or a cache hit, and null until then.
     */
    private var config: GiftChallengeConfigBean.ConfigItem? = null

    override fun checkChallenge(score: Int, challengeTime: Long, autoLeave: Boolean, autoRepeat: Boolean): Boolean {
        // Returns true when nothing was loaded or when any of the four given settings differs from
        // the loaded one. For example, a loaded score of 100 with score 100 and equal time and
        // flags gives false, while score 120 gives true.
        if (config == null) return true
        return config?.let {
            return@let score != it.challengeScore ||
                    challengeTime != it.challengeTime ||
                    autoLeave != it.isOpenAutoLeave ||
                    autoRepeat != it.isOpenRepeat
        } ?: true
    }

    /**
     *  开始或者结束礼物挑战
     *  @param start 0:开始 1：结束
     */
    override fun startChallenge(roomId: Long, challengeTime: Long, score: Int, autoLeave: Boolean, autoRepeat: Boolean, start: Int) {
        // A start value of 2 skips the loading indicator, yet onFinish still calls hideLoading.
        if (start != 2) {
            view?.showLoading()
        }
        // The booleans go in as 1 or 0 via toFlag, with autoRepeat before autoLeave and score
        // last, an order that differs from this method's parameters.
        val giftChallengeRequest = GiftChallengeConfigReqBean(roomId, start,
                challengeTime,
                toFlag(autoRepeat),
                toFlag(autoLeave),
                score

        )
        KtvHttpClient.instance.api.pushChallengeConfig(giftChallengeRequest)
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<BaseResponseBean<EmptyResponse>>() {

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        addDisposable(d)
                    }

                    override fun onFinish() {
                        view?.hideLoading()
                    }

                    override fun onSuccess(t: BaseResponseBean<EmptyResponse>) {
                        if (t != null) {
                            // Only errorCode 0 counts as success, and only start 0 or 1 gets a
                            // toast, so other start values stay silent.
                            if (t.errorCode == 0) {
                                when {
                                    start == 0 -> {
                                        showToastResId(R.string.ktv_gift_challenge_open)
                                    }
                                    start == 1 -> {
                                        showToastResId(R.string.ktv_gift_challenge_closed)
                                    }
                                }
                            } else {
                                // A failure code with an empty errorMsg falls back to a local text
                                // chosen by start.
                                val messageText = if (TextUtils.isEmpty(t.errorMsg))
                                    errorMsgText()
                                else
                                    t?.errorMsg
                                showToast(messageText)
                            }
                        }
                        // Runs after every response that reaches onSuccess, whatever its
                        // errorCode.
                        view?.showEmpty()
                    }

                    private fun errorMsgText(): String {
                        // Start 0 maps to the open-config error text, and every other value, 2
                        // included, to the close-config one.
                        return if (start == 0) {
                            ResourceUtils.getString(R.string.ktv_gift_challenge_push_config_error_tip)
                        } else {
                            ResourceUtils.getString(R.string.ktv_gift_challenge_push_close_config_error_tip)
                        }
                    }

                    override fun showError(errorCode: Int, errorMessage: String?) {
                        showToast(errorMsgText())
                    }

                    override fun onNetworkError() {
                        showToast(errorMsgText())
                    }
                })
    }


    override fun getViewClass(): Class<*> {
        return GiftChallengeContract.GiftChallengeView::class.java
    }

    override fun loadChallenge(userId: Long) {
        view?.showLoading()
        KtvHttpClient.instance.api.pullChallengeConfig(userId, 0)
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<BaseResponseBean<GiftChallengeConfigBean>>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        addDisposable(d)
                    }

                    override fun onSuccess(t: BaseResponseBean<GiftChallengeConfigBean>) {
                        // A response without data changes nothing beyond the hideLoading in
                        // onFinish.
                        t?.data?.let {
                            view?.showConfig(it)
                            view?.dismiss()
                            config = it.config
                            // Saves the whole bean, not just the ConfigItem, so that
                            // loadCachedConfig can restore both the view and config.
                            CacheStore.getInstance().saveAsync(CACHE_KEY, it)
                        }
                    }

                    override fun showError(errorCode: Int, errorMessage: String?) {
                        // Server errors and network errors both fall back to the cached config.
                        loadCachedConfig()
                    }

                    override fun onNetworkError() {
                        loadCachedConfig()
                    }

                    override fun onFinish() {
                        view?.hideLoading()
                    }
                })

    }

    override fun isChallengeRunning(): Boolean {
        return RoomManager.getRoomData().isChallengingNow()
    }

    override fun isGiftEnabled(): Boolean {
        // True only while no config has been loaded, from the server or its local cache.
        return config == null;
    }

    private fun loadCachedConfig() {
        RxCache.readCacheSafe<GiftChallengeConfigBean>(CACHE_KEY, GiftChallengeConfigBean::class.java)
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : BaseObserver<GiftChallengeConfigBean>() {
                    // Holds the last emitted value so that onComplete can tell a hit from an empty
                    // read.
                    private var cached: GiftChallengeConfigBean? = null


                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        addDisposable(d)
                    }

                    override fun onNext(t: GiftChallengeConfigBean) {
                        cached = t
                    }

                    override fun onError(e: Throwable) {
                        // This only logs. Rx calls no onComplete after onError, so the view gets
                        // neither showResult nor showConfig.
                        Log.d("fucccccck", e.message ?: "")
                    }

                    override fun onComplete() {
                        // An empty cache ends in showResult, and a hit repeats what a server load
                        // does except for saving.
                        if (cached == null) {
                            view?.showResult()
                        } else {
                            view?.showConfig(cached!!)
                            view?.dismiss()
                            config = cached!!.config
                        }
                    }

                })
    }

    companion object {

        /**
         * Shared by saveAsync in loadChallenge and readCacheSafe in loadCachedConfig, so changing
         * it loses configs already stored.
         */
        private const val CACHE_KEY: String = "key_giftchalleng_config_cache"

    }


    /**
     * Maps true to 1 and false to 0 for the request bean.
     */
    private fun toFlag(boo: Boolean): Int {
        return if (boo) 1 else 0
    }
}
