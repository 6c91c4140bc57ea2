/*
 * Posts each split-line click to the RxBus instance as a TrendSplitLineEvent carrying the
 * constructor's page string, the clicked model and its adhesion position.
 */
package com.lorrenia.quasato.trend.tweetaction

import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.trend.adapter3.TrendClickSplitLineDelegate
import com.lorrenia.quasato.trend.bean.TrendClickSplitLineViewModel

class SplitLineClickHandler(private val page: String) : TrendClickSplitLineDelegate.ClickSplitLineListener {
    override fun onSplitLineClicked(model: TrendClickSplitLineViewModel, adhesionPosition: Int) {
        RxBus.getInstance().post(TrendSplitLineEvent(page, model, adhesionPosition))
    }
}
