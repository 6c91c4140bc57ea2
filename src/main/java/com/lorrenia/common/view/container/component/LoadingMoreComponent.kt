/*
 * Renders the load-more footer row: it inflates item_loading into a holder and binds the model's
 * text into the tv_content view. Each holder starts out GONE, so the row stays hidden until a
 * caller such as setPageState makes it visible. Binding only sets the text and never changes the
 * row's visibility.
 */
package com.lorrenia.common.view.container.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.common.R

class LoadingMoreComponent : d_2<LoadingMoreComponent.LoadingViewHolder, LoadingMoreComponent.Model>() {
    override fun a(viewGroup: ViewGroup): LoadingViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_loading, viewGroup, false)
        return LoadingViewHolder(view)
    }

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.visibility=View.GONE
        }
        /**
         * Looked up once per holder, on first bind.
         */
        val content : TextView by lazy {
            (itemView.findViewById<View>(R.id.tv_content) as TextView)
        }
    }

    override fun a(holder: LoadingViewHolder, model: Model) {
        holder.content.text=model.content
    }

    class Model(@JvmField var content: String)

}
