/*
 * Hosts one trend tab in a fragment that takes its TabCategory from its arguments and uses the
 * default tab presenter.
 */
package com.lorrenia.quasato.trend.subpage

import android.os.Bundle
import com.lorrenia.quasato.trend.adapter2.TrendContract
import com.lorrenia.quasato.trend.tabchannel.TabCategory

class TrendTabFragment : TrendTabBaseFragment() {

    companion object {
        /**
         * A null tab is stored too, so the fragment's presenter then falls back to the "main"
         * keys.
         */
        fun newInstance(tab: TabCategory?): TrendTabFragment {
            return TrendTabFragment().apply {
                arguments = Bundle().also {
                    it.putParcelable("trend_tabs", tab)
                }
            }
        }
    }

    /**
     * The presenter must stay a TrendTabBasePresenter for the cast in the base onCreate to
     * succeed.
     */
    override fun createPresenter(): TrendContract.TrendListPresenter {
        return DefaultTrendTabPresenter()
    }
}
