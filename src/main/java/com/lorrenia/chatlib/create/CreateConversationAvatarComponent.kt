/*
 * Binds a round avatar for a conversation participant and reports taps on it to the
 * CreateConversationView listener with that participant's id. The id goes from bind to click
 * through a view tag keyed by R.id.chatlib_tag_avatar_id, so a click reports the id of the most
 * recently bound Model.
 */
package com.lorrenia.chatlib.create

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.chatlib.R
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.glidesdk.ImageLoader2

class CreateConversationAvatarComponent : d_2<CreateConversationAvatarComponent.ViewHolder, CreateConversationComponent.Model>() {

    var listener: CreateConversationView? = null

    override fun a(parent: ViewGroup): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.chatlib_item_create_conversation_avatar,
            parent,
            false
        )
        return ViewHolder(v).apply {
            avatar.setOnClickListener {
                // Nothing happens when no String id was tagged, for example when the bound Model's
                // id is null.
                val id = it.getTag(R.id.chatlib_tag_avatar_id) as? String ?: return@setOnClickListener
                listener?.onAvatarClick(id)
            }
        }
    }

    override fun a(vh: ViewHolder, model: CreateConversationComponent.Model) {
        vh.avatar.setTag(R.id.chatlib_tag_avatar_id, model.id)
        val context = vh.itemView.context
        // Image loading is skipped for an Activity that is finishing or destroyed, while any other
        // kind of context loads without this check.
        if (context is Activity) {
            if (!ActivityUtils.isActivityFinishedOrDestroyed(context)) {
                loadAvatar(context, model.profileImage, vh.avatar)
            }
        } else {
            loadAvatar(context, model.profileImage, vh.avatar)
        }
    }

    // ### avatar helper

    private fun loadAvatar(context: Context, url: String?, imageView: ImageView) {
        ImageLoader2.with(context)
            .load(url)
            .placeholder(R.drawable.singer_place_holder)
            .dontAnimate()
            .into(imageView)
    }

    // ### ViewHolder

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: CircleImageView by bindView(R.id.user_avatar)
    }
}
