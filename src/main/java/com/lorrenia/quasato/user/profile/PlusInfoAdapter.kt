/*
 * Binds rows that each carry only a type string. It inflates the row layout into a
 * PlusInfoViewHolder, and on bind it makes the row's container report that row's Model type to the
 * optional listener when clicked.
 */
package com.lorrenia.quasato.user.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

// 扩充用户信息的 adapter

class PlusInfoAdapter : d_2<PlusInfoAdapter.PlusInfoViewHolder, PlusInfoAdapter.Model>() {

    var listener: PlusInfoListener? = null

    override fun a(parent: ViewGroup): PlusInfoViewHolder {
        val context = parent.context
        // attachToRoot is false because a RecyclerView adds item views itself; the parent only
        // supplies layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.user_item_plus_info, parent, false)
        return PlusInfoViewHolder(view)
    }

    override fun a(vh: PlusInfoViewHolder, data: Model) {
        // A fresh click listener is set on every bind and replaces the previous one, so a reused
        // holder reports the type of the data it currently shows.
        vh.layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener?.onTypeClick(data.type)
            }

        })
    }

    class PlusInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layout: LinearLayout by bindView(R.id.container)
    }

    interface PlusInfoListener {
        fun onTypeClick(type: String)
    }

    data class Model(@JvmField var type: String)
}
