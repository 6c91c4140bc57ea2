package com.lorrenia.quasato.settings

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.general.bean.ArtistSingerBannerBean

interface ArtistBannerContract {
    interface View2 : MvpView {
        fun showBanners(banners: ArtistSingerBannerBean)
        /**
         * Called instead of showBanners when there is nothing to display.
         */
        fun showEmpty()
    }

    abstract class Presenter : BasePresenter<View2>() {
        /** Loads the banner of the presenter's artist and shows it, or the empty state. */
        abstract fun loadBanner()

        /**
         * View type is fixed to View2 here, so concrete presenters need not override it.
         */
        override fun getViewClass(): Class<View2> {
            return View2::class.java
        }
    }

}
