/*
 * Binds a clickable suggested-name row and passes the tapped name to SuggestNameListener. The bind
 * override sets the text and click action, and the create override inflates the row.
 */
package com.lorrenia.quasato.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

class SuggestNameBinder : d_2<SuggestNameBinder.SuggestNameHolder, SuggestNameBinder.SuggestNameModel>() {
    @JvmField
    var listener: SuggestNameListener? = null

    override fun a(holder: SuggestNameHolder, model: SuggestNameModel) {
        holder.tvSuggestName.text = model.name
        // The listener is read at tap time, so setting it after binding still works, and a null
        // name is sent as an empty string.
        holder.tvSuggestName.setOnClickListener {
            listener?.onSuggestNameClick(
                model.name.orEmpty()
            )
        }
    }

    override fun a(viewGroup: ViewGroup): SuggestNameHolder {
        val itemView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.user_item_suggest_name, viewGroup, false)
        return SuggestNameHolder(itemView)
    }

    class SuggestNameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSuggestName: TextView by bindView(R.id.tv_suggest)
    }

    class SuggestNameModel(@JvmField var name: String? = null) {
        /**
         * Two models are equal when their names match, including when both names are null, and a
         * null name hashes as 0.
         */
        override fun equals(other: Any?): Boolean = if (this === other) {
            true
        } else {
            other is SuggestNameModel && name == other.name
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            return result
        }

        override fun toString(): String {
            return "Model(name=$name)"
        }
    }

    interface SuggestNameListener {
        fun onSuggestNameClick(name: String)
    }
}
