/*
 * Fetches the banner data for one artist and hands it to the view. setArtistId stores a non-empty
 * id and starts loadBanner at once. loadBanner sends the stored id to the fetchArtistSongsBanner
 * API with a subscriber that forwards a body to showBanners or falls back to showEmpty.
 */
package com.lorrenia.quasato.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.general.bean.ArtistSingerBannerBean
import com.lorrenia.quasato.settings.ArtistBannerContract

class ArtistSingerBannerPresenter : ArtistBannerContract.Presenter() {

    private var mId: String? = null

    /**
     * A null or empty id is ignored: mId keeps its earlier value and no request is made.
     */
    fun setArtistId(artistId: String?) {
        if (!artistId.isNullOrEmpty()) {
            mId = artistId

            loadBanner()
        }
    }

    /**
     * 加载数据
     */
    override fun loadBanner() {
        // Network and server errors both show the empty state. A successful call passes the body
        // on.
        val subscriber = object : ApiSubscriber<ArtistSingerBannerBean>() {
            override fun onNetworkError() {
                view?.showEmpty()
            }

            override fun onFinish() {

            }

            override fun showError(errorCode: Int, message: String) {
                view?.showEmpty()
            }

            override fun onSuccess(body: ArtistSingerBannerBean) {
                view?.showBanners(body)
            }

        }
        QuasaToApplication.getApplicationComponent().api()
                .fetchArtistSongsBanner(mId, subscriber)

        // Registers the subscription with the presenter's disposables.
        addDisposable(subscriber.disposable)
    }
}
