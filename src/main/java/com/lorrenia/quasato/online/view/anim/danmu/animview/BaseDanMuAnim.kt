/*
 * Base for danmu animations; it reads the source from the root view's tag, which bind sets,
 * defaulting to KTV.
 */
package com.lorrenia.quasato.online.view.anim.danmu.animview

import android.view.View
import com.lorrenia.quasato.online.bean.danmu.DanMuAnimBean

abstract class BaseDanMuAnim(bean: DanMuAnimBean?, rootView: View) {
    val danMuSource = (rootView.tag as? BaseDanMuAnimView.DanMuSource) ?: BaseDanMuAnimView.DanMuSource.KTV
}
