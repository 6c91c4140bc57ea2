/*
 * Bus payload: page, clicked split-line model and its adapter position.
 */
package com.lorrenia.quasato.trend.tweetaction

import com.lorrenia.quasato.trend.bean.TrendClickSplitLineViewModel

class TrendSplitLineEvent(val page: String, val model: TrendClickSplitLineViewModel, val position: Int)
