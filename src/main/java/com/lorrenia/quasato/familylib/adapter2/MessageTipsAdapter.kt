/*
 * Shows a fixed row that explains long-pressing a family member, inflated from
 * item_family_members_long_click_tips_item. TipsModel carries no data and binding sets nothing on
 * the view, so each row appears exactly as the layout defines it.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.quasato.familylib.R

/**
 * 家族成员的长按说明
 */
class MessageTipsAdapter : d_2<MessageTipsAdapter.TipsViewHolder, MessageTipsAdapter.TipsModel>() {

    override fun a(parent: ViewGroup): TipsViewHolder {
        return createTipsHolder(parent)
    }

    override fun a(holder: TipsViewHolder, model: TipsModel) {
        bindTips(holder, model)
    }

    private fun bindTips(holder: TipsViewHolder, model: TipsModel) {

    }


    private fun createTipsHolder(parent: ViewGroup): TipsViewHolder {
        return TipsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_family_members_long_click_tips_item, parent, false))
    }

    /**
     * Has no fields, so instances differ only by identity.
     */
    class TipsModel


    class TipsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }


}
