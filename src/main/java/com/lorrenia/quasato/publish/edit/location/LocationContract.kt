/*
 * Declares how the location picking screen and its presenter talk to each other. The view handles
 * list display, loading, retry and settings prompts, and finishing. The presenter handles search,
 * locating, row clicks and the chosen location.
 */
package com.lorrenia.quasato.publish.edit.location

import com.lorrenia.common.location.LocationInfo
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import android.content.Context

class LocationContract {
    interface LocationView : MvpView {
        fun showLocations(models: List<Any>)
        fun showLoading(show: Boolean)
        fun notifyAdapterChanged()
        fun showErrorRetry()
        fun showPermissionRetry()
        fun showSettingsPrompt()
        fun hideRetry()
        fun finishWithResult()
        fun getContext(): Context
    }

    abstract class LocationPresenter : BasePresenter<LocationView>(),
        UpdateRecordLocationAdapter.OnItemClickListener {
        abstract fun search(keyword: String)
        abstract fun locate()
        /**
         * Null when nothing is chosen; the activity then finishes with RESULT_OK and no location
         * extra.
         */
        abstract fun getSelectedLocation(): LocationInfo?
    }
}
