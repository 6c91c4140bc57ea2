package com.lorrenia.quasato.detail.bean

import com.lorrenia.quasato.general.bean.tweet.TweetBean

/** One recommended tweet in the list below a content detail page; [isShowed] once it was logged. */
class ContentRecommendModel(val bean: TweetBean?) {
    var isShowed = false
}
