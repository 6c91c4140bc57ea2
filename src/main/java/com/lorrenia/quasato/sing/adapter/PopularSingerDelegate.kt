/*
 * Binds one Artist to a cell with a circle-cropped avatar and the artist name, and passes taps to
 * SingerClickListener. SingerListDelegate places it inside its nested grid and hands it that
 * delegate's listener, so grid taps reach the same listener.
 */
package com.lorrenia.quasato.sing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.Artist

/**
 * 歌手信息
 */
class PopularSingerDelegate(val listener: SingerClickListener? = null) : d_2<RecyclerView.ViewHolder, PopularSingerDelegate.Model>() {

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, model: Model) {
        bind(holder as SingerViewHolder, model)
    }

    /**
     * ImageLoader2 loads profileImage into avatarView with circleCrop, and singer_place_holder is
     * shown both while loading and when loading fails.
     */
    fun bind(holder: SingerViewHolder, model: Model) {

        //头像
        ImageLoader2.with(holder.itemView.context)
                .load(model.artist.profileImage)
                .circleCrop()
                .placeholder(R.drawable.singer_place_holder)
                .error(R.drawable.singer_place_holder)
                .into(holder.avatarView)

        //歌手名字
        holder.nameView.text = model.artist.name
        // The artist is captured at bind time, and with no listener the tap does nothing.
        holder.itemView.setOnClickListener {
            listener?.onSingerClick(model.artist)
        }

    }

    /**
     * id holds the artist's index in the list built by SingerListDelegate.bind, so the third
     * artist gets 2; bind here never reads it.
     */
    data class Model(@JvmField var id: Int, @JvmField var artist: Artist)

    inner class SingerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView = view.findViewById<ImageView>(R.id.iv_avatar)
        val nameView = view.findViewById<TextView>(R.id.tv_name)
    }

    fun createViewHolder(parent: ViewGroup): SingerViewHolder {
        return SingerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_singers_popular, parent, false))
    }

    /**
     * Also the listener type of SingerListDelegate, which passes it to each PopularSingerDelegate
     * it creates.
     */
    interface SingerClickListener {
        /**
         * 歌手点击事件
         */
        fun onSingerClick(artist: Artist)

    }
}
