/*
 * Shows family members as rows with a round image and an info line. Any row click calls onCopy on
 * the ChatActionCallback without passing row data, so the callback cannot tell which row was
 * tapped from that call alone. createHolder inflates the row, and bindItem fills it from a
 * MemberModel.
 */
package com.lorrenia.chatlib.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.quavarex.lego.d_2
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.message.ChatActionCallback
import com.lorrenia.framework.utils.binding.bindView
import com.lorrenia.glidesdk.ImageLoader2

class MemberAdapter(private val interaction: ChatActionCallback) : d_2<MemberAdapter.MemberViewHolder, MemberAdapter.MemberModel>() {

    override fun a(viewGroup: ViewGroup): MemberViewHolder {
        return createHolder(viewGroup)
    }

    override fun a(holder: MemberViewHolder, model: MemberModel) {
        bindItem(holder, model)
    }

    private fun bindItem(holder: MemberViewHolder, model: MemberModel) {

        // A null info leaves the TextView showing empty text.
        holder.tvInfo.text = model.info

        val ctx = holder.itemView.context
        // Loads through the row's context; CircleCrop makes the image round.
        ImageLoader2.with(ctx).load(model.imageUrl).transform(CircleCrop()).into(holder.imgCover)

        // Set again on each bind; every row triggers the same onCopy call.
        holder.itemView.setOnClickListener {
            interaction.onCopy()
        }
    }


    private fun createHolder(viewGroup: ViewGroup): MemberViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val itemView = inflater.inflate(R.layout.item_family_info_member_item, viewGroup, false)
        return MemberViewHolder(itemView)
    }

    class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView by bindView(R.id.img_cover)
        val tvInfo: TextView by bindView(R.id.txt_info)
    }

    class MemberModel(
        @JvmField var title: String? = null,
        @JvmField var imageUrl: String? = null,
        @JvmField var info: String? = null
    )
}
