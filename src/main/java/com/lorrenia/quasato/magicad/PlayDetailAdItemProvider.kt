/*
 * Supplies list rows for the ad on the play detail page. The two overrides of a delegate to
 * createViewHolder, which inflates item_magic_ad_playdetail, and to bindViewHolder. The holder
 * exposes a root LinearLayout and a FrameLayout container. The model holds an untyped payload and
 * an optional title, both null until set.
 */
package com.lorrenia.quasato.magicad

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

/**
 * 播放详情页广告的itemProvider
 */
class PlayDetailAdItemProvider : d_2<PlayDetailAdItemProvider.PlayDetailAdViewHolder, PlayDetailAdItemProvider.PlayDetailAdModel>() {
    override fun a(viewGroup: ViewGroup): PlayDetailAdViewHolder {
        return createViewHolder(viewGroup)
    }

    override fun a(holder: PlayDetailAdViewHolder, item: PlayDetailAdModel) {
        bindViewHolder(holder, item)
    }

    fun createViewHolder(viewGroup: ViewGroup): PlayDetailAdViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
        // passed so the layout root's params are built for it.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_magic_ad_playdetail, viewGroup, false)
        return PlayDetailAdViewHolder(view)
    }

    fun bindViewHolder(viewHolder: PlayDetailAdViewHolder, model: PlayDetailAdModel) {

    }

    class PlayDetailAdModel {
        @JvmField var payload: Any? = null
        @JvmField var title: String? = null

    }

    class PlayDetailAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llRoot: LinearLayout by bindView(R.id.ll_root_item_magic_ad_playdetail)
        val flContainer: FrameLayout by bindView(R.id.fl_container_item_magic_ad_playdetail)
    }

}
