package com.lorrenia.quasato.trend.familycover

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.FamilyMomentTopRequest
import com.lorrenia.quasato.trend.bean.TrendResponseModel
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider
import com.lorrenia.quasato.trend.page.TrendPageOptions
import com.lorrenia.quasato.trend.pin.PinChangedEvent
import com.lorrenia.quasato.trend.subpage.TrendTabBasePresenter
import com.lorrenia.quasato.uploader.util.ChecksumUtil
import io.reactivex.Observable

/**
 * Family cover feed; pinnable is kept but not read in this class.
 */
class FamilyCoverFeedFragment(private val pinnable: Boolean) : TrendTabBasePresenter() {

    /**
     * Sent with the tab key so the feed request asks for cover items.
     */
    private val FAMILY_COVER_FEED_TYPE = 2
    override fun getDataObservable(): Observable<TrendResponseModel> {
        return mHttpClient.api().getFamilyMomentFeed(
            trendTab?.key,
            FAMILY_COVER_FEED_TYPE
        )
    }

    override fun getLifecycleTransformer(): TrendLifecycleProvider {
        return TrendLifecycleProvider(TrendPageOptions(true))
    }

    fun b(): String {
        return "family_main_cover"
    }

    override fun getTopicId(): String {
        return "family_main_cover"
    }

    fun v(): String {
        return "family_main_cover"
    }

    override fun getRequestPath(): String {
        // Includes the current time, so each call gives a different path; if md5 returns null, the
        // raw millisecond value is used.
        return ChecksumUtil.md5("family_cover_" + System.currentTimeMillis()) ?: System.currentTimeMillis().toString()
    }

    /**
     * Both the tab key and targetId go through toInt(), which throws NumberFormatException on
     * non-numeric text; null stays null.
     */
    fun pinCover(targetId: String?, pinned: Boolean, pinType: Int) {
        val d = mHttpClient.api()
            .setFamilyMomentTop(
                FamilyMomentTopRequest(
                    trendTab?.key?.toInt(),
                    targetId?.toInt(),
                    pinned,
                    pinType
                )
            )
            .compose(RxCache.passThroughTransformer())
            .subscribeWith(object : ApiSubscriber<EmptyResponse>() {
                override fun onFinish() {

                }

                override fun onNetworkError() {
                    showToast(ResourceUtils.getString(R.string.common_no_network))
                }

                override fun onData(t: EmptyResponse) {
                    // Other screens learn of the change through this event; it is sent only on
                    // success.
                    RxBus.getInstance().post(PinChangedEvent(targetId, pinned, pinType, b()))
                    showToast(ResourceUtils.getString(if (pinned) R.string.play_detail_pin_tip else R.string.play_detail_unpin_tip))
                }

                override fun showError(code: Int, msg: String?) {
                    // A server message is shown as is; without one, a generic failure text
                    // matching the pin direction is shown.
                    if (msg.isNullOrEmpty()) {
                        showToast(ResourceUtils.getString(if (pinned) R.string.play_detail_pin_fail_tip else R.string.play_detail_unpin_fail_tip))
                    } else {
                        showToast(msg)
                    }

                }

            });
        // Tied to this presenter's disposables so the request is dropped along with them.
        addDisposable(d.disposable)
    }
}
