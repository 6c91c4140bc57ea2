/*
 * Builds and binds the danmu view for a type and keeps only the latest one. setClickListener
 * targets that view and does nothing before the first createView.
 */
package com.lorrenia.quasato.online.view.anim.danmu.animview

import android.content.Context
import android.view.View
import com.lorrenia.quasato.online.bean.danmu.DanMuAnimBean

class DanMuViewCreator(private val context: Context, private val mDanMuSource: BaseDanMuAnimView.DanMuSource) {

    var view: BaseDanMuAnimView? = null
        private set

    fun createView(type: Int, bean: DanMuAnimBean?) {
        view = when (type) {
            1 -> NormalDanMuView(context)
            2 -> TypeTwoDanMuView(context)
            3 -> TypeThreeDanMuView(context)
            // Type 5 uses the gift notice view only when noticeType is 1. A null bean gets the
            // plain notice view.
            5 -> if (bean?.roomSystemDanMuBean?.noticeType != 1) NoticeDanMuView(context) else GiftNoticeDanMuView(context)
            7 -> TypeSevenDanMuView(context)
            else -> DefaultDanMuView(context)
        }
        view?.mDanMuSource = mDanMuSource
        view?.bind(bean)
    }

    fun setClickListener(listener: View.OnClickListener?) {
        view?.setOnClickListener(listener)
    }
}
