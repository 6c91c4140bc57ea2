/*
 * Shows one row with a count text and a follow-all button, and passes button taps to an optional
 * listener. The base class drives it through the two `a` overrides: the first inflates
 * `item_follow_all` into a `ViewHolder`, and the second binds a `Model`'s `numTxt` into that
 * holder.
 */
package com.lorrenia.quasato.user.connect.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

class FollowAllAdapter : d_2<RecyclerView.ViewHolder, FollowAllAdapter.Model>() {

    // click listener
    var listener: OnFollowAllListener? = null

    // override
    override fun a(group: ViewGroup): RecyclerView.ViewHolder = createViewHolder(group)

    /**
     * The cast works only for holders made by `createViewHolder`. Any other holder type throws a
     * ClassCastException.
     */
    override fun a(holder: RecyclerView.ViewHolder, item: Model) = bindViewHolder(holder as ViewHolder, item)

    fun bindViewHolder(holder: ViewHolder, model: Model) {
        holder.numTxt.text = model.numTxt
        // The listener is read at tap time, so it can be set or changed after binding. While it is
        // null, a tap does nothing.
        holder.followAll.setOnClickListener { listener?.onFollowAllClick() }
    }

    fun createViewHolder(viewGroup: ViewGroup): ViewHolder = ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_follow_all, viewGroup, false))

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val numTxt: TextView by bindView(R.id.third_party_num_txt)
        val followAll: TextView by bindView(R.id.third_party_follow_all)
    }

    data class Model(@JvmField var id: Int?, @JvmField var numTxt: String?)

    interface OnFollowAllListener {
        fun onFollowAllClick()
    }
}
