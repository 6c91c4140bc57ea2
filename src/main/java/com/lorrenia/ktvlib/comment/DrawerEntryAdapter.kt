/*
 * Binds drawer entries. Each row shows an icon, a name and a red-dot flag. Category 1 entries play
 * a music animation on their icon while MusicPlayer is playing, and every other case clears any
 * animation. A tap hides the flag on that row and passes the entity to the DrawerInteraction. Each
 * bind also logs a show event keyed by the entity's key. Model copies its display fields from a
 * DrawerInfoEntity and uses the entity's hashCode as its id.
 */
package com.lorrenia.ktvlib.comment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.live.module.drawer.bean.DrawerInfoEntity
import com.lorrenia.voicex.music.MusicPlayer

class DrawerEntryAdapter(private val interaction: DrawerEntryAdapter.DrawerInteraction) : d_2<DrawerEntryAdapter.DrawerViewHolder, DrawerEntryAdapter.Model>() {

    override fun a(parent: ViewGroup): DrawerViewHolder {
        return DrawerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ktv_drawer_entry, parent, false))
    }

    override fun a(holder: DrawerViewHolder, model: Model) {
        // iconUrl is preferred; iconRes is used only when iconUrl is null.
        ImageLoader2.with(holder.imgIcon)
                .load(model.iconUrl ?: model.iconRes)
                .into(holder.imgIcon)
        // entries of category 1 animate their icon while music is playing
        if(model.category == 1){
            // The playing state is read at bind time, so the animation changes only when the row
            // is bound again.
            if (MusicPlayer.isPlaying()) {
                val animation = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.voicex_music_play_anim)
                holder.imgIcon.startAnimation(animation)
            } else {
                // Clearing matters because recycled holders may still carry an animation from an
                // earlier category 1 entry.
                holder.imgIcon.clearAnimation()
            }
        }else{
            holder.imgIcon.clearAnimation()
        }

        holder.txtName.text = model.name
        holder.txtFlag.visibility = if (model.entity.isShowRedDot) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // This only hides the view. isShowRedDot is not changed here, so a later rebind shows
            // the flag again unless the entity changes.
            holder.txtFlag.visibility = View.GONE
            interaction.onEntityClicked(model.entity)
        }
        // Runs on every bind, so a row that scrolls back into view logs again.
        EventLogger.getInstance().logShow("party_room", "drawer_item", null, mapOf("key" to model.entity.key))
    }

    class DrawerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgIcon: ImageView by bindView(R.id.img_icon)
        val txtName: TextView by bindView(R.id.txt_name)
        val txtFlag: TextView by bindView(R.id.txt_flag)
    }

    data class Model(@JvmField val id: Int, @JvmField val iconUrl: String?, @JvmField val iconRes: Int?, @JvmField val name: String, @JvmField val category: Int, val entity: DrawerInfoEntity) {
        /**
         * id comes from entity.hashCode(), so entities with equal hashes share an id.
         */
        constructor(entity: DrawerInfoEntity) : this(entity.hashCode(), entity.image, entity.resId, entity.name, entity.category, entity)
    }

    interface DrawerInteraction {
        fun onEntityClicked(entity: DrawerInfoEntity)
    }
}
