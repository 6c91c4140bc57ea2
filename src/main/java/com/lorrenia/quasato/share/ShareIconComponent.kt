/*
 * Draws one share icon row (name and icon) and reports taps on it to a single listener. The
 * a(ViewGroup) override inflates and wraps the row view, and the a(ViewHolder, Model) override
 * fills it from the Model.
 */
package com.lorrenia.quasato.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class ShareIconComponent : d_2<ShareIconComponent.ViewHolder, ShareIconComponent.Model>() {

    /**
     * Null until setListener is called. Taps before then are dropped.
     */
    private var listener: Listener? = null

    override fun a(parent: ViewGroup): ViewHolder {
        // attachToRoot is false because the list attaches the row itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.component_play_detail_share, parent, false))
    }

    override fun a(viewHolder: ViewHolder, model: Model) {
        viewHolder.also { holder ->
            holder.nameText.text = model.name
            // icon is a drawable resource id.
            holder.iconImg.setImageResource(model.icon)
            // The listener is read when the tap happens, so a listener set after binding still
            // receives it.
            holder.layout.setOnClickListener {
                listener?.onItemClick(model)
            }
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconImg: ImageView by bindView(R.id.item_icon)
        val nameText: TextView by bindView(R.id.item_name)
        val layout: RelativeLayout by bindView(R.id.item_rl)
    }

    /**
     * type is not read here. It only travels back to the listener inside the tapped model.
     */
    data class Model(
            @JvmField val type: Int,
            @JvmField val name: String,
            @JvmField val icon: Int
    )

    interface Listener {
        fun onItemClick(model: Model)
    }
}
