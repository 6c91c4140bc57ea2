/*
 * Builds each holder from a layout whose root is the avatar ImageView. Binding a model loads the
 * user's profile image, labels it with the nickname and wires its tap to the listener.
 */
package com.lorrenia.livelib.room.component

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.live.image.ImageLoader
import com.lorrenia.livelib.R
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.quavarex.lego.LegoComponent

/**
 * A member's picture in the live room's strip of online users; a tap hands the member to the
 * listener.
 */
class OnlineUserComponent(private val listener: Listener?) :
    LegoComponent<OnlineUserComponent.Holder, OnlineUserComponent.Model>() {

    fun interface Listener {
        fun onUserClick(user: UserInfo)
    }

    class Model {
        var userInfo: UserInfo? = null
    }

    class Holder(val avatar: ImageView) : RecyclerView.ViewHolder(avatar)

    /**
     * The cast requires the layout's root to be an ImageView, which is also the holder's item
     * view.
     */
    override fun a(parent: ViewGroup): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.live_item_online_avatar, parent, false) as ImageView)

    override fun a(holder: Holder, model: Model) {
        /**
         * A model without a user is not bound.
         */
        val user = model.userInfo ?: return
        ImageLoader.load(holder.avatar, user.profile_image)
        /**
         * The nickname is what accessibility services read out for the picture.
         */
        holder.avatar.contentDescription = user.nickName
        holder.avatar.setOnClickListener { listener?.onUserClick(user) }
    }
}
