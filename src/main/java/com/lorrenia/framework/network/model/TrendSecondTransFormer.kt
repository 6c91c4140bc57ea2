package com.lorrenia.framework.network.model

/**
 * What a feed page tells besides its rows (the second part of the pair that a feed page is turned
 * into): the URL of the next page, the number of posts and the tip shown above the feed.
 */
class TrendSecondTransFormer {
    var callback: String? = null
    var postNum: Int? = null
    var tips: String? = null
}
