/*
 * Base presenter bound to FilterView that tracks the selected main filter and the selected sub
 * filter, and declares loading, level and storage operations for subclasses. Each load comes in
 * two forms: one builds items from a bean list, and the other reselects among view items that are
 * already built.
 */
package com.lorrenia.baserecord.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.video.model.RecordFilterBean

abstract class BaseFilterPresenter : BasePresenter<FilterView>() {

    override fun getViewClass(): Class<*> = FilterView::class.java

    var selectedFilter: RecordFilterBean? = null
    var selectedSubFilter: RecordFilterBean? = null

    abstract fun loadFilters(list: ArrayList<RecordFilterBean>?, filterType: Int)

    abstract fun loadFilters(data: List<Any>, filterType: Int)

    abstract fun loadSubFilters(list: ArrayList<RecordFilterBean>?, filterType: Int)

    abstract fun loadSubFilters(data: List<Any>, filterType: Int)

    abstract fun updateFilterLevel(filterType: Int, level: Float, isForSubFilter: Boolean)

    abstract fun clearSelectedFilter()

    abstract fun saveSelectedFilter()

    abstract fun getFilterList(): List<RecordFilterBean>
}
