package com.lorrenia.quasato.trend.page

/**
 * What a feed page asks of the mapping of its posts: [needStay] keeps pinned (top) posts first,
 * [showSymbols] keeps the marks (such as "pinned") on the posts.
 */
class TrendPageOptions(val needStay: Boolean, val showSymbols: Boolean = true)
