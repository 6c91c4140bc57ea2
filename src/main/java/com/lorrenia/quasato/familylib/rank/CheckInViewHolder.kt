/*
 * Inflates the check-in item layout for a RecyclerView row without attaching it to the parent. It
 * then exposes the title, VIP tip, arrow, clickable card area and card container so an adapter can
 * fill and wire them.
 */
package com.lorrenia.quasato.familylib.rank

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familylib.R

/**
 * 签到区域
 */
class CheckInViewHolder(parentView: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parentView.context).inflate(R.layout.item_family_task_checkin, parentView, false)) {
    val tvTitle: TextView by bindView(R.id.tv_title)
    val tvVipTip: TextView by bindView(R.id.tv_vip_tip)
    val ivArrow: ImageView by bindView(R.id.iv_arrow)
    val llCardClick: LinearLayout by bindView(R.id.ll_card_click)
    val llCheckInCardContainer: ViewGroup by bindView(R.id.ll_check_in_card_container)
}
