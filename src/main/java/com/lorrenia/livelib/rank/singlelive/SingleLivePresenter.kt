/*
 * Binds the single-live ranking presenter type to SingleLiveView through BaseRankPresenter.
 */
package com.lorrenia.livelib.rank.singlelive

import com.lorrenia.livelib.rank.BaseRankPresenter

abstract class SingleLivePresenter : BaseRankPresenter<SingleLiveView>()
