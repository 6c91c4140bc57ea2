/*
 * Shows the search history as a wrapping flex list of keywords, reloaded from the presenter each
 * time the fragment is hidden or shown. Tapping an entry of type 1 logs it and calls the host's
 * performSearch with logType 3. The delete icon asks for confirmation before clearing the history
 * through the presenter. The host adds keywords through searchHistoryItem. The adapter is built on
 * the first non-empty data and refilled with setData after that.
 */
package com.lorrenia.quasato.profile.search

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.lorrenia.common.view.decoration.SpaceItemDecoration2
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.binding.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.general.bean.SearchHistoryBean
import com.lorrenia.quasato.profile.contract.SearchHistoryPresenter
import com.lorrenia.quasato.profile.contract.SearchHistoryView
import com.lorrenia.quasato.profile.presenter.SearchHistoryPresenterImpl
import com.lorrenia.quasato.search.OnSearchFragmentInteractionListener
import com.lorrenia.quasato.search.adapter.SearchHistoryAdapter
import java.util.HashMap

/**
 * 个人主页搜索 —— 历史记录 Fragment
 *
 * 功能：展示历史记录、清空确认弹窗。
 */
class ProfileSearchHistoryFragment : MvpPageFragment<SearchHistoryPresenter, SearchHistoryView>(), SearchHistoryView {
    /**
     * Whole history section, hidden when the list is empty.
     */
    private val lytHistory: View by bindView(R.id.lyt_history)
    private val rvHistory: RecyclerView by bindView(R.id.history_list)
    private val ivDelete: ImageView by bindView(R.id.iv_delete)

    private var historyAdapter: SearchHistoryAdapter? = null
    /**
     * The host activity, stored so history taps reach its performSearch.
     */
    private var searchListener: OnSearchFragmentInteractionListener? = null
    private var logSource: String? = null
    private var requestedFromCache = false
    /**
     * Mirrors the value last passed to setUserVisibleHint. Only the history-shown log reads it.
     */
    private var userVisibleHint = false

    override fun createPresenter(): SearchHistoryPresenter = SearchHistoryPresenterImpl()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_search_history, container, false)
    }

    /**
     * The host must implement the listener, otherwise attach throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnSearchFragmentInteractionListener) {
            searchListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because the bound views only exist once the view has been created.
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // Keywords flow left to right and wrap onto new rows, aligned to the start, with 8 dp
        // spacing between items.
        val flexboxLayoutManager = FlexboxLayoutManager(context)
        flexboxLayoutManager.setAlignItems(AlignItems.FLEX_START)
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START)
        rvHistory.setLayoutManager(flexboxLayoutManager)
        // Nested scrolling is turned off for the list.
        rvHistory.isNestedScrollingEnabled = false
        rvHistory.addItemDecoration(SpaceItemDecoration2(ResourceUtils.dpToPx(8)))
        // The delete icon opens the confirm-clear dialog.
        ivDelete.setOnClickListener { onStopCapture() }
    }

    override fun showSearchHistory(data: List<SearchHistoryBean>) {
        requestedFromCache = false
        // Empty data hides the section but keeps any existing adapter for later data.
        if (data.isEmpty()) {
            lytHistory.visibility = View.GONE
        } else {
            logHistoryShown()
            lytHistory.visibility = View.VISIBLE
            if (historyAdapter == null) {
                historyAdapter = SearchHistoryAdapter(data, object : SearchHistoryAdapter.HistoryItemClickListener {
                    // Every tap is logged with its name, but only type 1 entries start a search.
                    override fun OnClick(item: SearchHistoryBean) {
                        com.lorrenia.quasato.analytics.EventLogger.getInstance(QuasaToApplication.getAppContext()).logEvent("search", "click_history", item.name)
                        if (item.type == 1) {
                            logHistorySearch(item.name)
                            searchListener?.performSearch(item.name, 3)
                        }
                    }
                })
                rvHistory.setAdapter(historyAdapter)
            } else {
                historyAdapter?.setData(data)
            }
        }
    }

    private fun logHistorySearch(keyword: String) {
        val logParams = HashMap<String, Any>()
        logParams["keyword"] = keyword
        EventLogger.getInstance().logEvent("moments_search", "moments_history_search", logSource, logParams)
    }

    private fun logHistoryShown() {
        // The shown event is logged immediately, and only while the fragment is marked visible to
        // the user.
        if (!userVisibleHint) {
            return
        }
        EventLogger.getInstance().logImmediately("moments_search", "moments_history_search", logSource, null)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads on both hiding and showing, so each show or hide the activity commits triggers a
        // presenter load.
        presenter.loadSearchHistory()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisibleHint = isVisibleToUser
    }

    private fun onStopCapture() {
        // Without an attached activity no dialog is shown.
        val activity = activity ?: return
        val dialog = AlertDialog.Builder(activity)
        dialog.setMessage(R.string.search_history_delete_dlg_message)
            .setPositiveButton(R.string.OK, DialogInterface.OnClickListener { _, _ ->
                presenter.clearSearchHistory()
                // The success toast appears right after the clear request, without waiting for a
                // result. Cancel only closes the dialog.
                CommonUtils.showToast(context, R.string.delete_all_history_success)
            })
            .setNegativeButton(R.string.Cancel, DialogInterface.OnClickListener { _, _ -> })
        dialog.show()
    }

    /**
     * Called by the activity's performSearch for non-null keys only.
     */
    fun searchHistoryItem(keyword: String) {
        // Passes the keyword to the presenter to add to history.
        presenter.addSearchHistory(keyword)
    }
}
