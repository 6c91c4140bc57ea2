/*
 * Binds one punishment sticker into a list row. A created row is a single ImageView inflated from
 * live_item_pk_punish_props. Binding loads the sticker's icon circle-cropped and sets a click that
 * reports its id and icon address. The listener is a function called at each tap, so a tap reaches
 * the callback current at that moment.
 */
package com.lorrenia.livelib.room.pk.component

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.quavarex.lego.LegoComponent

/**
 * A sticker of the PK's punishment panel: its icon (the built-in entry, id 0, the plain props
 * icon); a tap hands the sticker to the panel.
 */
class PunishPropsComponent(private val listener: () -> PunishPropsView?) :
    LegoComponent<PunishPropsComponent.Holder, PunishPropsComponent.LivePkInfo>() {

    class LivePkInfo(val propsId: Int, val iconUrl: String?)

    interface PunishPropsView {
        fun onPropsSelected(propsId: Int, iconUrl: String?)
    }

    class Holder(val icon: ImageView) : RecyclerView.ViewHolder(icon)

    /**
     * The layout's root must be an ImageView, or this cast throws.
     */
    override fun a(parent: ViewGroup): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.live_item_pk_punish_props, parent, false) as ImageView)

    override fun a(holder: Holder, model: LivePkInfo) {
        val request = ImageLoader2.with(holder.icon)
        /**
         * Only a null iconUrl falls back to the bundled drawable; an empty string still goes to
         * load.
         */
        if (model.iconUrl == null) {
            request.load(R.drawable.live_icon_props_normal).transform(CircleCrop()).into(holder.icon)
        } else {
            request.load(model.iconUrl).transform(CircleCrop()).into(holder.icon)
        }
        holder.icon.setOnClickListener { listener()?.onPropsSelected(model.propsId, model.iconUrl) }
    }
}
