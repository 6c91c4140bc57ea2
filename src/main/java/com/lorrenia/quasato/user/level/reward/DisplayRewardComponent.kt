/*
 * Creates and binds read-only RecyclerView rows for display rewards, showing an image, title and
 * description with no user interaction.
 */
package com.lorrenia.quasato.user.level.reward

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R

class DisplayRewardComponent: d_2<DisplayRewardComponent.DisplayViewHolder, DisplayRewardComponent.Model>() {

    /**
     * Inflates user_item_display_reward without attaching it to parent.
     */
    override fun a(parent: ViewGroup): DisplayViewHolder {
        return DisplayViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_item_display_reward, null, false))
    }

    /**
     * Fills the row from the model and loads the image through ImageLoader2, with
     * singer_place_holder as its placeholder.
     */
    override fun a(holder: DisplayViewHolder, model: Model) {
        holder.run {
            tvTitle.text = model.title
            tvDescription.text = model.description
            itemView.context.let {
                ImageLoader2.with(it).load(model.image).placeholder(R.drawable.singer_place_holder).into(ivImage)
            }
        }
    }
    
    class DisplayViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val ivImage: CircleImageView by bindView(R.id.iv_avatar)
        val tvTitle: TextView by bindView(R.id.tv_title)
        val tvDescription: TextView by bindView(R.id.tv_description)
    }
    
    /**
     * RewardPresenter builds this only when image, title and description are all non-null, so
     * every field here is non-null.
     */
    data class Model(
        val image: String,
        val title: String,
        val description: String
    )
}
