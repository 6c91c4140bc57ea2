/*
 * Extends the shared rank view with a description callback for single-live rankings.
 */
package com.lorrenia.livelib.rank.singlelive

interface SingleLiveView :  com.lorrenia.livelib.rank.RankView {

    fun setDescription(description: String?)
}
