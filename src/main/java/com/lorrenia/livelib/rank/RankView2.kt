/*
 * View contract for ranking screens, adding nothing to RankView itself.
 */
package com.lorrenia.livelib.rank

interface RankView2 : RankView
