/*
 * Holds the views of one hot billboard card, each looked up by its id in the item view through
 * bindView, for HotBillboardDelegate to fill on every bind.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class HotItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val ivImg: ImageView by bindView(R.id.iv_img)
    val ivPlay: ImageView by bindView(R.id.iv_play)
    val tvTitle: TextView by bindView(R.id.tv_title)
    val ivAvatar: ImageView by bindView(R.id.iv_avatar)
    /**
     * The medal image and the "NO." text share the rank slot; the delegate hides both and then
     * shows one.
     */
    val ivNO: ImageView by bindView(R.id.trend_hot_iv_no)
    val tvNO: TextView by bindView(R.id.trend_hot_tv_no)
    val txtUserName: TextView by bindView(R.id.txt_user_name)
    val heartView: ImageView by bindView(R.id.heart_view)
    val txtLikeNum: TextView by bindView(R.id.tv_like_num)
}
