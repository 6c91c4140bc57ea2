package com.lorrenia.quasato.playdetail.adapter

import androidx.fragment.app.Fragment

/**
 * 对应每一个Tab下面的信息，包括Fragment 以及Tab的Title
 */
class TabInfo(
        var title: String,
        val fragment: Fragment
)
