/*
 * Shows one tab of the family square as a paged list, with the tab and the ranking rules passed in
 * through arguments. The presenter receives the tab and a mapper that wraps each FamilyInfoBean as
 * a recommend model on the recommend tab and as a rank model on any other tab. The adapter
 * registers rule, recommend and rank items. On the experience tab, showItems puts a rule header
 * first, and that header's onMore shows the rules in an alert dialog. Family clicks open the
 * family home page, and join clicks go to the presenter.
 */
package com.lorrenia.quasato.familylib.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import com.quavarex.lego.c_2
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.familylib.FamilyHomeActivity
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.FamilyRecommendItem
import com.lorrenia.quasato.familylib.adapter2.FamilyRuleItem
import com.lorrenia.quasato.familylib.adapter2.FamilySquareRankAdapter
import com.lorrenia.quasato.familylib.base.FamilyJoinView
import com.lorrenia.quasato.familylib.presenter.FamilyJoinPresenter
import com.lorrenia.quasato.general.bean.TabBean
import com.lorrenia.quasato.general.bean.TabType
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.list.BaseListFragment

class FamilyRankFragment : BaseListFragment<FamilyInfoBean, FamilyJoinView, FamilyJoinPresenter>(), LogSource, FamilySquareRankAdapter.OnRankActionListener,
        FamilyRecommendItem.RecommendInteraction, FamilyRuleItem.RuleInteraction, FamilyJoinView {

    companion object {
        fun newInstance(tab: TabBean, list: ArrayList<String>?): FamilyRankFragment {
            val fragment = FamilyRankFragment()
            val bundle = Bundle()
            bundle.putParcelable("extra_tab", tab)
            bundle.putStringArrayList("extra_rules", list)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Read lazily from arguments on first use. createPresenter and getPageName both use it, so
     * arguments must already be set when they run, as newInstance ensures.
     */
    private val tab by lazy { arguments?.getParcelable<TabBean>("extra_tab") }
    private val rules by lazy { arguments?.getStringArrayList("extra_rules") }

    override fun createPresenter(): FamilyJoinPresenter {
        // The mapper lambda chooses the model type per item from the tab key, so one presenter can
        // feed both tab styles.
        return FamilyJoinPresenter(tab) {
            when (tab?.key) {
                TabType.RECOMMEND -> FamilyRecommendItem.RecommendModel(it)
                else -> FamilySquareRankAdapter.FamilyRankModel(it)
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.layout_sub_rank_fragment_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logs a page view once per fragment creation, using the tab-specific page name.
        EventLogger.getInstance().logEvent(getPageName(), null, getSourceName(), null)
    }

    override fun getPageName(): String {
        var prefix: String = ""
        var suffix: String = ""
        prefix = (activity as? BaseActivity)?.getPageName() ?: ""
        suffix = when (tab?.key) {
            TabType.RECOMMEND -> "recommend"
            TabType.EXPERIENCE -> "ranking"
            else -> ""
        }
        // For example, host page "square" on the recommend tab gives "square:recommend". A host
        // that is not a BaseActivity on another tab gives just ":".
        return "$prefix:$suffix"

    }

    override fun getSourceName(): String {
        return ((activity as? BaseActivity)?.getSourceName() ?: "")
    }

    override fun createAdapter(): c_2 {
        val adapter = c_2()
        adapter.a(FamilyRuleItem(this))
        adapter.a(FamilyRecommendItem(this,this))
        adapter.a(FamilySquareRankAdapter(this,this))
        return adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.family_square_rank_empty_tip))
    }

    override fun showItems(items: List<Any>, hasMore: Boolean) {
        var newItems = items
        // On the experience tab only, a RuleModel is put first on every call.
        if (tab?.key == TabType.EXPERIENCE) {
            // The copy leaves the caller's list unchanged; other tabs pass items through as given.
            newItems = kotlin.collections.ArrayList()
            newItems.add(FamilyRuleItem.RuleModel())
            newItems.addAll(items)
        }
        super.showItems(newItems, hasMore)
    }

    override fun showToast(message: String) {
        message.showToast()
    }

    override fun onMore() {
        val title = ResourceUtils.getString(R.string.family_ranking_rules)
        // Rules are joined with CRLF, so ["A", "B"] becomes "A\r\nB"; when no rules were passed,
        // the message is null.
        val message = rules?.joinToString(separator = "\r\n")
        val confirm = ResourceUtils.getString(R.string.trend_rising_got_it)
        // The confirm listener does nothing extra, and show() is skipped if no dialog is returned.
        DialogUtils.createAlertDialog(activity, title, message, confirm, DialogInterface.OnClickListener { _, _ -> })?.show()
    }

    override fun onFamilyClick(familyId: String?) {
        // Skipped when the fragment has no context, such as after it is detached.
        context?.let { FamilyHomeActivity.launch(it, familyId) }
    }

    override fun onJoinClick(familyId: String?) {
        // Hands the id, possibly null, to the presenter together with a fixed true flag.
        presenter.joinFamily(familyId, true)
    }
}
