/*
 * Shows a family ranking list whose data source, header, items and about section are all keyed by
 * sourceKey; the data source also receives subKey. Pull-to-refresh is off, and any page refresh
 * reloads from the start.
 */
package com.lorrenia.quasato.familylib.ui

import com.quavarex.lego.c_2
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.RankAboutAdapter
import com.lorrenia.quasato.familylib.adapter2.RankHeadBinder
import com.lorrenia.quasato.familylib.adapter2.RankItemBinder
import com.lorrenia.quasato.familylib.presenter.FamilyPairDataSource
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.general.list.ListView
import com.lorrenia.quasato.general.list.VisibilityAware

/**
 * 家族排行列表
 */
class FamilyRankListFragment : BaseListFragment<Any, ListView, FamilyPairDataSource>(), VisibilityAware {

    companion object {
        /**
         * The keys are stored in plain fields rather than in arguments, right after construction,
         * so they are set before createPresenter and createAdapter read them.
         */
        fun newInstance(sourceKey: String?, subKey: String?): FamilyRankListFragment {
            return FamilyRankListFragment().apply {
                this.sourceKey = sourceKey
                this.subKey = subKey
            }
        }
    }

    private var sourceKey: String? = null
    private var subKey: String? = null


    override fun createPresenter(): FamilyPairDataSource = FamilyPairDataSource(sourceKey, subKey)

    override val layoutId: Int
        get() = R.layout.layout_sub_rank_fragment_list


    override fun createAdapter(): c_2 {
        val adapter = c_2()
        adapter.a(RankHeadBinder(sourceKey))
        adapter.a(RankItemBinder(sourceKey))
        adapter.a(RankAboutAdapter(sourceKey))
        return adapter
    }

    override fun refreshCurrentPage(reload: Boolean) {
        // The reload flag is ignored; every refresh calls loadData(true).
        loadData(true)
    }

    override val isRefreshEnabled: Boolean
        get() = false
}
