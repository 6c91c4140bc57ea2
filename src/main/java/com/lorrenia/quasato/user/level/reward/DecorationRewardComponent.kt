/*
 * Creates and binds RecyclerView rows for decoration rewards, each with an image, title,
 * description and an activation checkbox whose user toggles are passed to the listener. The
 * checkbox tag tells user changes from changes made in code: it holds the row's Model only while a
 * user toggle should be reported.
 */
package com.lorrenia.quasato.user.level.reward

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R

class DecorationRewardComponent(private var listener: DecorationActiveListener?) : d_2<DecorationRewardComponent.DecorationRewardViewHolder, DecorationRewardComponent.Model>() {

    override fun a(parent: ViewGroup): DecorationRewardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.user_item_decoration_reward, null, false)
        return DecorationRewardViewHolder(view).apply {
            // Reports a change only when the tag is a Model. The tag is then cleared, so later
            // toggles on this row go unreported until the row is bound again.
            cbActive.setOnCheckedChangeListener { buttonView, isChecked ->  
                buttonView.tag?.let {
                    if(it is Model) {
                        listener?.onActiveChanged(isChecked, it)
                        buttonView.tag = null
                    }
                }
            }
        }
    }

    override fun a(holder: DecorationRewardViewHolder, model: Model) {
        holder.run {
            tvTitle.text = model.title
            tvDescription.text = model.description
            // Clearing the tag first makes the listener ignore the change made by isChecked. For
            // example, rebinding an unchecked box with isActive true fires the listener with a
            // null tag, so nothing is reported.
            cbActive.tag = null
            cbActive.isChecked = model.isActive
            cbActive.tag = model
            itemView.context.let {
                ImageLoader2.with(it).load(model.image).placeholder(R.drawable.singer_place_holder).into(ivImage)
            }
        }
    }

    class DecorationRewardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImage: CircleImageView by bindView(R.id.iv_avatar)
        val tvTitle: TextView by bindView(R.id.tv_title)
        val tvDescription: TextView by bindView(R.id.tv_description)
        val cbActive: CheckBox by bindView(R.id.cb_active)
    }

    data class Model(
        val image: String,
        var isActive: Boolean,
        val title: String,
        val description: String
    )

    interface DecorationActiveListener {
        fun onActiveChanged(isActive: Boolean, model: Model)
    }
}
