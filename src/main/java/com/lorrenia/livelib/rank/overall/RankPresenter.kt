/*
 * Binds the overall ranking presenter type to RankView through BaseRankPresenter.
 */
package com.lorrenia.livelib.rank.overall

import com.lorrenia.livelib.rank.BaseRankPresenter

abstract class RankPresenter : BaseRankPresenter<RankView>()
