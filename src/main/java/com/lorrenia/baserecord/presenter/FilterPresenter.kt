/*
 * Builds filter and face-theme item lists for FilterView off the main thread and tracks which main
 * filter and which sub filter are selected. The loads that take a list fill mutableFilterList from
 * the given beans or from resource id arrays, set levels, then map the beans to FilterItems. The
 * loads that take data only flip the selected flags on items already shown. Sub filter items exist
 * only for face theme 20204, whose facelift children come from another resource array. Levels come
 * from values stored in RecordDataUtils, with fixed defaults as fallback, and all subscriptions go
 * through addDisposable.
 */
package com.lorrenia.baserecord.presenter

import com.lorrenia.baserecord.R
import com.lorrenia.baserecord.component.FilterComponent.FilterItem
import com.lorrenia.baserecord.contract.BaseFilterPresenter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.filter.config.FaceFilterConfig
import com.lorrenia.quasato.general.filter.config.VideoFilterConfig
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.quasato.video.model.RecordFilterBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FilterPresenter : BaseFilterPresenter() {

    companion object {

        /**
         * Level for main filters that have no matching stored level.
         */
        private const val DEFAULT_FILTER_LEVEL = 0.7f
        /**
         * Facelift default for types 10001, 10005, 10009 and 10011.
         */
        private const val DEFAULT_FACELIFT_LEVEL = 0.5f
        /**
         * Level for every face theme, and the default for the other facelift types except 10002.
         */
        private const val DEFAULT_FACELIFT_SUB_LEVEL = 1f
    }

    /**
     * When a caller passes a list, this field refers to that same list, so later level edits
     * change the caller's beans.
     */
    var mutableFilterList: ArrayList<RecordFilterBean> = arrayListOf()

    override fun getFilterList(): List<RecordFilterBean> = mutableFilterList

    /**
     * Example: with filterType 3 and a stored filter of type 3 at level 0.4, the bean of type 3
     * gets 0.4 and every other bean gets 0.7.
     */
    override fun loadFilters(list: ArrayList<RecordFilterBean>?, filterType: Int) {
        addDisposable(Observable.fromCallable {
            if (!list.isNullOrEmpty()) {
                mutableFilterList = list
            } else {
                // clear() empties the current list in place, so a list that a caller passed
                // earlier is emptied as well.
                mutableFilterList.clear()
                ResourceUtils.getIntArray(R.array.baserecord_video_filters_id)?.forEach {
                    mutableFilterList.add(RecordFilterBean(it, VideoFilterConfig.isVipOnly(it), VideoFilterConfig.isForSubFilter(it), level = if (it == filterType) getSavedFilterLevel(it) else DEFAULT_FILTER_LEVEL))
                }
            }
            // Runs for both sources, so a passed-in list also has its levels reset. The levels set
            // during the rebuild are recomputed here with the same result.
            mutableFilterList.forEach {
                it.level = if (it.filterType == filterType) getSavedFilterLevel(it.filterType) else DEFAULT_FILTER_LEVEL
            }
            // Null when no bean has the requested type; saveSelectedFilter would then pass null
            // on.
            selectedFilter = mutableFilterList.find { it.filterType == filterType }
            mutableFilterList
        }.map {
            // Runs on the io scheduler after the callable. An item is marked selected when its
            // type equals filterType.
            mutableListOf<FilterItem>().apply {
                it.forEach { bean ->
                    add(FilterItem(filterType = bean.filterType, resId = VideoFilterConfig.getIconRes(bean.filterType), name = VideoFilterConfig.getName(bean.filterType), vip = bean.isVipOnly, selected = filterType == bean.filterType))
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Passes true for the level flag because the levels were just recomputed.
            view?.showFilters(data = it, isLevelUpdateRequired = true)
        }, {
            view?.showError(it)
        }))
    }

    /**
     * Flips the selected flags in place, updates selectedFilter, then requests the sub filters of
     * the new selection. The type is -1 when nothing matches, and loadSubFilterList ignores it.
     */
    override fun loadFilters(data: List<Any>, filterType: Int) {
        addDisposable(Observable.fromCallable {
            // The safe cast skips any entry that is not a FilterItem.
            data.forEach {
                (it as? FilterItem)?.apply {
                    selected = this.filterType == filterType
                }
            }
            selectedFilter = mutableFilterList.find { it.filterType == filterType }

            data
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            view?.showFilters(data = it)
            // Runs on the main thread after showFilters and starts its own io work.
            loadSubFilterList(selectedFilter?.filterType ?: -1)
        }, {
            view?.showError(it)
        }))
    }

    /**
     * Shows the facelift children of face theme 20204. It returns without effect for any other
     * type, for a type not in the list, or for an empty child list.
     */
    fun loadSubFilterList(filterType: Int) {
        if (!isFaceThemeSelected(filterType)) {
            return
        }
        mutableFilterList.find { it.filterType == filterType }?.apply filter@{
            if (this.subFilterList.isNullOrEmpty()) {
                return
            }
            addDisposable(Observable.fromCallable {
                mutableListOf<Any>().apply {
                    this@filter.subFilterList?.forEachIndexed { index, bean ->
                        if (selectedSubFilter == null && index == 0) {
                            selectedSubFilter = bean
                        }
                        // The == here calls equals, so a selectedSubFilter taken from another list
                        // matches only if RecordFilterBean equality says so.
                        add(FilterItem(filterType = bean.filterType, name = FaceFilterConfig.getSubName(bean.filterType), resId = FaceFilterConfig.getSubIconRes(bean.filterType), vip = bean.isVipOnly, selected = bean == selectedSubFilter))
                    }
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                view?.showSubFilters(it, true)
            }, { view?.showError(it) }))
        }
    }

    /**
     * Same flow as the list-taking loadFilters, but over face themes. The rebuilt list comes from
     * the facetheme id array, and every theme gets level 1 with no stored-level lookup.
     */
    override fun loadSubFilters(list: ArrayList<RecordFilterBean>?, filterType: Int) {
        addDisposable(Observable.fromCallable {
            if (!list.isNullOrEmpty()) {
                mutableFilterList = list
            } else {
                mutableFilterList.clear()
                ResourceUtils.getIntArray(R.array.baserecord_video_facetheme_id)?.forEach {
                    mutableFilterList.add(RecordFilterBean(it, FaceFilterConfig.isVipOnly(it), false, subFilterList = if (isFaceThemeSelected(it)) getFaceliftFilterList() else null, level = DEFAULT_FACELIFT_SUB_LEVEL))
                }
            }
            // Levels are not reset here, so a passed-in list keeps its own levels.
            selectedFilter = mutableFilterList.find { it.filterType == filterType }
            mutableFilterList
        }.map {
            mutableListOf<FilterItem>().apply {
                it.forEach { bean ->
                    add(FilterItem(filterType = bean.filterType, resId = FaceFilterConfig.getIconRes(bean.filterType), name = FaceFilterConfig.getName(bean.filterType), vip = bean.isVipOnly, selected = filterType == bean.filterType))
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            view?.showFilters(data = it, isLevelUpdateRequired = true)
        }, {
            view?.showError(it)
        }))
    }

    /**
     * selectedSubFilter is looked up among the children of the current selectedFilter. It becomes
     * null when no main filter is selected or the type is not found.
     */
    override fun loadSubFilters(data: List<Any>, filterType: Int) {
        addDisposable(Observable.fromCallable {
            data.forEach {
                (it as? FilterItem)?.apply {
                    selected = this.filterType == filterType
                }
            }
            selectedSubFilter = selectedFilter?.subFilterList?.find { it.filterType == filterType }

            data
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // No level flag is passed, so the default of false applies.
            view?.showSubFilters(data = it)
        }, {
            view?.showError(it)
        }))
    }

    /**
     * filterType is not used. The level goes to whichever filter is currently selected, and
     * nothing happens when that selection is null.
     */
    override fun updateFilterLevel(filterType: Int, level: Float, isForSubFilter: Boolean) {
        if (isForSubFilter) {
            selectedSubFilter?.level = level
        } else {
            selectedFilter?.level = level
        }
    }

    /**
     * Stores the main selection as the video filter, which getSavedFilterLevel reads back.
     */
    override fun saveSelectedFilter() {
        RecordDataUtils.getInstance().setRecordVideoFilter(selectedFilter)
    }

    /**
     * Stores the main selection as the video beauty record, whose sub filter levels
     * getDefaultFilterLevel reads back.
     */
    override fun clearSelectedFilter() {
        RecordDataUtils.getInstance().setRecordVideoBeauty(selectedFilter)
    }

    /**
     * Builds fresh facelift child beans, each with a level from getDefaultFilterLevel.
     */
    private fun getFaceliftFilterList() = arrayListOf<RecordFilterBean>().apply {
        ResourceUtils.getIntArray(R.array.baserecord_video_facelift_id)?.forEach {
            add(RecordFilterBean(it, false, isForSubFilter = true, level = getDefaultFilterLevel(it)))
        }
    }

    // Only this face theme carries the facelift sub filters
    private fun isFaceThemeSelected(filterType: Int) = filterType == 20204

    /**
     * Returns the stored level only when the stored filter has this type; a missing record or a
     * different type gives 0.7. The return inside let exits the function directly.
     */
    private fun getSavedFilterLevel(filterType: Int): Float {
        return RecordDataUtils.getInstance().getRecordVideoFilter()?.let {
            if (it.filterType == filterType) {
                return it.level
            } else {
                DEFAULT_FILTER_LEVEL
            }
        } ?: DEFAULT_FILTER_LEVEL
    }

    private fun getDefaultFilterLevel(filterType: Int): Float {
        // let also runs on null, and isNullOrEmpty turns a missing record or an empty child list
        // into -1.
        var level = RecordDataUtils.getInstance().getRecordVideoBeauty()?.subFilterList.let {
            if (!it.isNullOrEmpty()) {
                it.find { it.filterType == filterType }?.level ?: -1f
            } else {
                -1f
            }
        }
        // A negative value means no usable stored level. Example: with no record, type 10002 gives
        // 0.3, type 10005 gives 0.5 and any other type gives 1. A stored negative level is also
        // replaced this way.
        if (level < 0f) {
            level = when {
                filterType == 10002 -> 0.3f
                filterType == 10001 || filterType == 10005 || filterType == 10009 || filterType == 10011 -> DEFAULT_FACELIFT_LEVEL
                else -> DEFAULT_FACELIFT_SUB_LEVEL
            }
        }
        return level
    }
}
