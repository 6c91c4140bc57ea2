/*
 * Shows a tabbed collab page whose tabs come from the presenter. When the view is created, the
 * fragment asks its presenter (a CollabTabPresenter) to load data. The presenter answers through
 * the CollabView callbacks. showTabs builds one CollabSubpageFragment per tab and binds the titles
 * and pages to the SlidingTabLayout and ViewPager through the child fragment manager. The
 * ContentContainer switches between the loading, warning, error and content states.
 */
package com.lorrenia.quasato.sing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.sing.bean.CollabTabBean
import com.lorrenia.quasato.sing.contract.CollabPresenter
import com.lorrenia.quasato.sing.contract.CollabView
import com.lorrenia.quasato.sing.discover.CollabTabPresenter

class CollabFragment : MvpPageFragment<CollabPresenter, CollabView>(), CollabView {
    companion object {
        fun newInstance() = CollabFragment()

    }

    private val vtbPager: SlidingTabLayout by bindView(R.id.vtb_pager)
    private val vpgPager: ViewPager by bindView(R.id.vpg_pager)
    private val contentContainer: ContentContainer by bindView(R.id.content_container)

    private val tabKey: String by lazy { activity?.intent?.getStringExtra("sub_page") ?: "" }

    private var playDatasource = ""
    private var tabIndex: Int = -1

    override fun createPresenter(): CollabPresenter = CollabTabPresenter()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sing_collab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading is requested each time the view is created, and a click on the warning state
        // repeats the same request.
        presenter.loadData()
        contentContainer.setWarningClickListener { presenter.loadData() }
    }
    fun setPlayDatasource(playDatasource: String) {
        this.playDatasource = playDatasource
    }

    override fun showTabs(model: CollabTabBean) {
        // The first tab is selected when the layout is left-to-right or when tabs is null or
        // empty.
        var index = 0
        model.tabs?.let {
            if (it.isNotEmpty()) {
                if (ResourceUtils.isRtl()) {
                    // right-to-left layouts show the tabs reversed and start on the last one
                    model.tabs = it.reversed()
                    // For example, tabs [A, B, C] become [C, B, A] and index is 2, so tab A, the
                    // original first tab, stays selected.
                    index = model.tabs!!.size - 1
                }
            }
        }
        model.tabs?.let {
            // Titles and fragments are built from the same list in the same order, so position i
            // has both the title and the page of tab i.
            val titles = it.map { it.name }.toTypedArray()
            val fragments = ArrayList<Fragment>()
            it.map { tab ->
                fragments.add(CollabSubpageFragment.newInstance(tab))
            }
            vtbPager.setViewPager(vpgPager, titles, childFragmentManager, fragments)
            vtbPager.setCurrentTab(index)
        }
        // Content is shown even when tabs is null, in which case no pager is set up.
        contentContainer.showContent()

    }

    override fun showLoading() {
        contentContainer.showLoading()
    }

    override fun showContent() {
        contentContainer.showEmpty()
    }

    override fun showWarning(msg: String) {
        contentContainer.setWarningMessage(msg)
        contentContainer.showWarning()
    }

    override fun showError(msg: String) {
        contentContainer.showError(msg)
    }
}
