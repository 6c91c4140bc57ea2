/*
 * Inflates and binds the avatar row of a RecyclerView list. The override taking a ViewGroup builds
 * an AvatarViewHolder through createAvatarHolder, and the override taking a holder and a model
 * hands both to bindAvatar. bindAvatar draws the avatar from the model and sends taps on the image
 * and on the change button to the one shared listener.
 */
package com.lorrenia.quasato.user.profile

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.model.VerifiedInfoModel

/**
 * Avatar Item 的 Delegate
 */
class AvatarItemDelegate : com.quavarex.lego.d_2<RecyclerView.ViewHolder, AvatarItemDelegate.AvatarItemModel>() {
    var listener: AvatarClickListener? = null

    override fun a(group: ViewGroup): RecyclerView.ViewHolder {
        return createAvatarHolder(group)
    }

    /**
     * The cast only works for holders built by the override above, so any other holder type throws
     * ClassCastException.
     */
    override fun a(holder: RecyclerView.ViewHolder, item: AvatarItemModel) {
        bindAvatar(holder as AvatarViewHolder, item as AvatarItemModel)
    }

    fun createAvatarHolder(parent: ViewGroup): AvatarViewHolder {
        return AvatarViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.user_item_edit_avatar, parent, false))
    }

    fun bindAvatar(holder: AvatarViewHolder, model: AvatarItemModel) {
        holder.imgAvatar.setVerifiedType(model.verifiedInfo?.verifiedType)
        val text = model.text
        // Text wins over the bitmap, and the bitmap is used only when text is null or empty. When
        // both are missing, nothing is loaded into the view.
        if (!text.isNullOrEmpty()) {
            holder.imgAvatar.setAvatar(text)
        } else {
            model.avatarBitmap?.let {
                holder.imgAvatar.loadImage(BitmapUtils.toDrawable(it))
            }
        }
        holder.btnChangeAvatar.isAllCaps = false
        // The listener is read when the tap happens, so a listener assigned after binding still
        // gets the click.
        holder.imgAvatar.setOnClickListener {
            listener?.onAvatarClick()
        }
        holder.btnChangeAvatar.listener = object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                listener?.onAvatarClick()
            }
        }
        // Only an explicit true hides the button, so a null hideButton leaves it visible.
        if (model.hideButton == true) {
            holder.btnChangeAvatar.visibility = View.GONE
        } else {
            holder.btnChangeAvatar.visibility = View.VISIBLE
        }
    }

    class AvatarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgAvatar: AvatarView by bindView(R.id.img_avatar)
        val btnChangeAvatar: QuasaToButton by bindView(R.id.btn_replace_avatar)
    }

    class AvatarItemModel {
        @JvmField
        var text: String? = null
        @JvmField
        var verifiedInfo: VerifiedInfoModel? = null
        @JvmField
        var avatarBitmap: Bitmap? = null
        @JvmField
        var hideButton: Boolean? = false
    }

    interface AvatarClickListener {
        fun onAvatarClick()
    }

}
