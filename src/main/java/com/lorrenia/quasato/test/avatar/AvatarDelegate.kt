/*
 * Inflates one test row per item and fills its AvatarView and info text from a Model holding a
 * size, an optional decoration id and optional verified info. Both overrides of a only forward to
 * the private createHolder and bind. The holder looks up its views lazily, on first access.
 */
package com.lorrenia.quasato.test.avatar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.common.view.avatar.decoration.AvatarDecoration
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.model.VerifiedInfoModel

class AvatarDelegate : d_2<AvatarDelegate.AvatarViewHolder, AvatarDelegate.Model>() {
    override fun a(parent: ViewGroup): AvatarViewHolder {
        return createHolder(parent)
    }

    override fun a(holder: AvatarViewHolder, model: Model) {
        bind(holder, model)
    }

    private fun createHolder(parent: ViewGroup): AvatarViewHolder {
        // Passing false leaves attaching the view to the RecyclerView itself, since the returned
        // view must not already have a parent.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_test_avatar, parent,
                false)
        return AvatarViewHolder(view)
    }

    private fun bind(holder: AvatarViewHolder, model: Model) {
        holder.avatarView.setSize(model.widthInPx, model.heightInPx)
        // A null verifiedInfoModel passes null as the verified type.
        holder.avatarView.setVerifiedType(model.verifiedInfoModel?.verifiedType)
        holder.avatarView.setImage(R.drawable.singer_place_holder)

        // decorationId can be null here, because the test activity sends null when its input is
        // not a number.
        holder.avatarView.setDecoration(AvatarDecoration.fromId(model.decorationId))
        // For a 48px model this shows "avatar width : 48px" and "avatar height : 48px" on separate
        // lines.
        holder.tvInfo.text = "avatar width : ${model.widthInPx}px \navatar height : ${model.heightInPx}px \n"
    }

    class AvatarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById runs once, on the first access in bind, and the result is reused whenever
         * the holder is rebound.
         */
        val avatarView by lazy {
            itemView.findViewById<AvatarView>(R.id.avatar_view)
        }

        val tvInfo by lazy {
            itemView.findViewById<TextView>(R.id.tv_info)
        }
    }

    data class Model(
            @JvmField val widthInPx: Int,
            @JvmField val heightInPx: Int,
            @JvmField val decorationId: Int?,
            @JvmField val verifiedInfoModel: VerifiedInfoModel?
    )
}
