package com.lorrenia.quasato.trend.page

/**
 * What a feed page asks of the mapping of its posts: [needStay] keeps pinned (top) posts first;
 * [needTopicImpr] and [exposure] say whether the page reports topic impressions and post exposure.
 */
class TrendPageOptions(val needStay: Boolean, val needTopicImpr: Boolean = true, val exposure: Boolean = false)
