/*
 * Each subclass names a rankType. The base builds the list, registers one binder per row class,
 * and hands the rank key and the user id from its arguments to a PartyRankingPresenter. The
 * fragment's visibility, stop and destroy events go on to that presenter, which answers through
 * the View2 methods. Loading, empty and error states go to the ContentContainer, rows go to the
 * adapter, and the end of paging goes to the list.
 */
package com.lorrenia.quasato.online.fragment.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.BaseFragment3
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView
import com.lorrenia.quasato.online.bean.PartyRankingList
import com.lorrenia.quasato.online.contract.PartyRankingContract
import com.lorrenia.quasato.online.partyrank.PartyRankAboutBinder
import com.lorrenia.quasato.online.partyrank.PartyRankTopThreeBinder
import com.lorrenia.quasato.online.partyrank.PartyRankUserBinder
import com.lorrenia.quasato.online.room.PartyRankingPresenter
import com.lorrenia.quasato.onlinelib.R

/**
 * A tab of the party rankings: the ranking's about row, its first three in one row, then the rest,
 * as PartyRankingPresenter loads them (rankType is its key) each time the tab is seen.
 */
abstract class PartyHomeRankBaseFragment : BaseFragment3(), PartyRankingContract.View2<Any> {

    /** Takes a tap on a ranked user (and the user's rank) instead of opening the user's profile. */
    interface UserClickListener {
        fun onUserClick(bean: PartyRankingList.RankUserBean, rank: Int)
    }

    /**
     * The presenter and the row binders both read this key, and a subclass overrides it with a
     * constant.
     */
    protected abstract val rankType: String

    // no refresh header: the rows' binders count the ranks from the adapter positions
    private val adapter = MultiTypeAdapter(false, true)
    private lateinit var listView: TypeRecyclerView
    private lateinit var contentContainer: ContentContainer
    /**
     * lazy defers building the presenter to first use. A subclass's rankType is set only after
     * this class's initializers run, so an eager read here would see it unset.
     */
    private val presenter by lazy { PartyRankingPresenter(this, arguments?.getString(ARG_USER_ID), rankType, null) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_party_ranking_base, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView = view.findViewById(R.id.ranking_list)
        contentContainer = view.findViewById(R.id.content_container)
        // The adapter picks a binder by each item's class: the about row, the top-three row, and a
        // single ranked user.
        adapter.register(PartyRankingList.RankAboutBean::class.java, PartyRankAboutBinder(requireContext()))
        adapter.register(PartyRankingList.MultiRankUserBean::class.java, PartyRankTopThreeBinder(rankType, context, null))
        adapter.register(PartyRankingList.RankUserBean::class.java, PartyRankUserBinder(rankType, context, null))
        listView.layoutManager = LinearLayoutManager(context)
        // Pulling does not refresh, and further pages come through onLoadMore to
        // presenter.loadMore.
        listView.setPullRefreshEnabled(false)
        listView.setLoadingListener(object : TypeRecyclerView.LoadingListener {
            override fun onLoadMore() = presenter.loadMore()

            override fun onRefresh() = presenter.loadData()
        })
        listView.adapter = adapter
    }

    override fun onVisibilityChanged(visible: Boolean) {
        presenter.onVisible(visible)
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun showLoading() = contentContainer.showLoading()

    override fun hideLoading() = contentContainer.hideLoading()

    /**
     * setItems replaces every row, so each call must bring the whole list so far, not just the
     * newest page.
     */
    override fun showData(data: List<Any>) {
        contentContainer.showContent()
        adapter.setItems(data)
        adapter.notifyDataSetChanged()
    }

    override fun showEmpty() = contentContainer.showEmpty()

    /**
     * This ends the list's load-more state and tells it whether another page can come.
     */
    override fun setHasMore(hasMore: Boolean) = listView.finishLoadMore(hasMore)

    override fun showApiError(code: Int, message: String?) = contentContainer.showApiError(message)

    override fun showNetworkError() = contentContainer.showNetworkError(null)

    companion object {
        // newInstance stores the user id under this key. It may be null, and the presenter gets it
        // as is.
        const val ARG_USER_ID = "user_id"
    }
}
