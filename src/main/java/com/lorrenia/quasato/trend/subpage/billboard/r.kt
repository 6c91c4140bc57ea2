/*
 * Holds the views of one billboard list row, each looked up through the bindView delegate by its
 * layout id on itemView, so binders can fill the cover, title, score, name, play count and rank
 * badge.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

/**
 * 热榜榜单列表ViewHolder
 */
class BillboardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val ivImg: ImageView by bindView(R.id.iv_img)//热榜的封面
    val tvTitle: TextView by bindView(R.id.tv_title)//热榜的标题
    val tvScore: TextView by bindView(R.id.tv_score)//热榜的分数
    val tvName: TextView by bindView(R.id.tv_name)
    val tvPlayTimes: TextView by bindView(R.id.tv_play_times)//歌曲的播放次数
    val ivNO: ImageView by bindView(R.id.trend_hot_iv_no)//序号图片
    val tvNO: TextView by bindView(R.id.trend_hot_tv_no)//序号文字
}
