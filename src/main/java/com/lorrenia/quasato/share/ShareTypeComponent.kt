/*
 * Draws one share type row and reports taps to a listener, much like ShareIconComponent and using
 * the same layout. The difference is that a model whose type equals the in-app type id shows the
 * app name rather than its own name. The a(ViewGroup) override creates the holder, and the
 * a(ViewHolder, Model) override binds the model.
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
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.share.model.ShareType

class ShareTypeComponent : d_2<ShareTypeComponent.ViewHolder, ShareTypeComponent.Model>() {

    /**
     * Null until setListener is called. Taps are ignored until then.
     */
    private var listener: Listener? = null

    override fun a(parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.component_play_detail_share, parent, false))
    }

    override fun a(viewHolder: ViewHolder, model: Model) {
        viewHolder.also { holder ->
            if (model.type == ShareType.TYPE_IN_APP.typeId) {
                holder.nameText.text = ResourceUtils.getString(R.string.app_name)
            } else {
                holder.nameText.text = model.name
            }
            holder.iconImg.setImageResource(model.icon)
            // Passes the whole model, so the receiver can branch on type.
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
     * type must hold a ShareType typeId for the in-app check in binding to work.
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
