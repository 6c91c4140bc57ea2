package com.lorrenia.quasato.pay.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.pay.bean.VipLevelInfoBean

/**
 * One cell of the VIP privilege grid: the privilege's icon, title and label. A privilege that the
 * tab's level does not reach yet (itemIsNeedLight false) is shown dimmed; a tap opens its card url.
 */
class VipPrivilegeDelegate : ItemDelegate<VipLevelInfoBean.VipPrivilege, VipPrivilegeDelegate.Holder>() {

    override fun a(parent: ViewGroup): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_vip_privilege, parent, false))
    }

    override fun a(holder: Holder, model: VipLevelInfoBean.VipPrivilege) {
        holder.title.text = model.title
        holder.label.text = model.label
        holder.label.visibility = if (model.label.isNullOrEmpty()) View.GONE else View.VISIBLE
        ImageLoader2.with(holder.icon).load(model.imageUrl).into(holder.icon)
        holder.itemView.alpha = if (model.itemIsNeedLight) 1f else 0.4f
        holder.itemView.setOnClickListener { v ->
            if (!model.cardClickUrl.isNullOrEmpty()) {
                UrlRouter.openUrl(v.context, model.cardClickUrl)
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView by bindView(R.id.iv_privilege_icon)
        val title: TextView by bindView(R.id.tv_privilege_title)
        val label: TextView by bindView(R.id.tv_privilege_label)
    }
}
