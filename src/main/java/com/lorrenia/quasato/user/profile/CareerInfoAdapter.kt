/*
 * Binds CareerInfoItem entries into rows inflated from user_item_career_info, showing title and
 * subtitle and forwarding taps to an optional OnItemActionListener. Both click handlers report the
 * item's infoId rather than its position, so the listener must map IDs back to its own data.
 */
package com.lorrenia.quasato.user.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

class CareerInfoAdapter : d_2<CareerInfoAdapter.ViewHolder, CareerInfoAdapter.CareerInfoItem>() {

    var listener: OnItemActionListener? = null

    override fun a(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.user_item_career_info, parent, false)
        return ViewHolder(view)
    }

    override fun a(holder: ViewHolder, model: CareerInfoItem) {
        holder.tvPrimary.text = model.title
        holder.tvSecondary.text = model.subtitle
        // Listeners are set again on every bind, so a reused holder reports the model it now
        // shows.
        holder.layout.setOnClickListener {
            listener?.onItemClick(model.infoId)
        }
        holder.layout.setOnLongClickListener {
            listener?.onItemLongClick(model.infoId)
            // Returning true consumes the long press, so a plain click is not also fired.
            true
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPrimary: TextView by bindView(R.id.info_primary)
        val tvSecondary: TextView by bindView(R.id.info_secondary)

        val layout: RelativeLayout by bindView(R.id.container)
    }


    class CareerInfoItem {
        /**
         * Stays -1 until a caller assigns an ID, and -1 is then what the listener receives.
         */
        var infoId = -1
        var title: String? = null
        var subtitle: String? = null
    }


    interface OnItemActionListener {
        fun onItemClick(itemId: Int)
        fun onItemLongClick(itemId: Int)
    }
}
