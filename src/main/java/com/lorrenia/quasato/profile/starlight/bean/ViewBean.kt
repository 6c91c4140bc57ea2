package com.lorrenia.quasato.profile.starlight.bean

import com.lorrenia.live.model.StarModel

/**
 * One page of a gift rank as the rank page shows it: the rule's title and text, the ranked users
 * and the cursor of the next page (null or empty when there is none).
 */
class ViewBean {
    var title: String? = null
    var content: String? = null
    var data: MutableList<StarModel>? = null
    var callback: String? = null
}
