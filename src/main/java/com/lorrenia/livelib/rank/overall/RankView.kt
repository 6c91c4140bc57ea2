/*
 * Marks the overall ranking view and adds nothing to the shared rank view.
 */
package com.lorrenia.livelib.rank.overall

interface RankView : com.lorrenia.livelib.rank.RankView
