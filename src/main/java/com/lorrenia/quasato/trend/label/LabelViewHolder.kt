/*
 * Exposes the views of a label item layout as properties looked up by id for LabelPresenter, with
 * the root view serving as the item view. Both the KTV and the live label layouts are inflated
 * into it.
 */
package com.lorrenia.quasato.trend.label

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.view.BaseAnimationFrameLayout
import com.lorrenia.quasato.view.HaloFrameView
import com.lorrenia.quasato.view.LinearAvatarView
import com.lorrenia.quasato.view.presenter.HasItemView
import com.lorrenia.quasato.view.presenter.binding.bindView

class LabelViewHolder(view: View) : HasItemView {

    override fun getItemView(): View = rootView

    val rootView = view

    val avatarViewGroup: LinearAvatarView by bindView(R.id.avatar_container)
    val animationBackground: BaseAnimationFrameLayout by bindView(R.id.bg_animation)

    val ivIcon: ImageView by bindView(R.id.icon)
    val singBtn: TextView by bindView(R.id.btn_sing)
    val info: TextView by bindView(R.id.text_info)
    val title: TextView by bindView(R.id.title)

    /**
     * Only a HaloFrameView background gets its animation gravity set to END; any other
     * BaseAnimationFrameLayout is left as it is.
     */
    init {
        (animationBackground as? HaloFrameView)?.setAnimationGravity(Gravity.END)
    }
}
