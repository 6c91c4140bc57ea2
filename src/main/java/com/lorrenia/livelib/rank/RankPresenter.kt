/*
 * Ranking presenter for RankView2 views that must also supply rule text.
 */
package com.lorrenia.livelib.rank

abstract class RankPresenter : BaseRankPresenter<RankView2>() {
    abstract val ruleText: String
}
