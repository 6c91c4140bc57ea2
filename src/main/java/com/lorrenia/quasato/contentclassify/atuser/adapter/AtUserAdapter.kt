/*
 * Shows each AtUserRecordModel as a row with a circular avatar and a highlighted stage name, and
 * reports row clicks to an optional listener. The two a overrides delegate to inflateViewHolder
 * and bindItem; the bind override casts the holder to AtUserViewHolder, so it relies on holders
 * created by inflateViewHolder.
 */
package com.lorrenia.quasato.contentclassify.atuser.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.quavarex.lego.d_2
import com.lorrenia.baserecord.model.AtUserRecordModel
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R

class AtUserAdapter : d_2<RecyclerView.ViewHolder, AtUserRecordModel>() {

    /**
     * Null means clicks are ignored; it is read when a click happens, so setting it after binding
     * still takes effect.
     */
    var listener: OnUserClickListener? = null

    override fun a(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(viewGroup)
    }

    override fun a(holder: RecyclerView.ViewHolder, data: AtUserRecordModel) {
        bindItem(holder as AtUserViewHolder, data as AtUserRecordModel)
    }

    fun bindItem(viewHolder: AtUserViewHolder, model: AtUserRecordModel) {
        // The same placeholder is shown while loading and when loading fails, and CircleCrop makes
        // the avatar round.
        ImageLoader2.with(viewHolder.itemView.context)
                .load(model.url)
                .placeholder(R.drawable.singer_place_holder)
                .error(R.drawable.singer_place_holder)
                .transform(CircleCrop())
                .into(viewHolder.ivAvatar)
        // A null lightContent is passed as an empty keyword string.
        viewHolder.tvStageName.text = StringUtils.highlightKeyword(model.stageName, model.lightContent
                ?: "", R.color.control_tray_control, false)
        // The click handler is replaced on every bind, so a recycled row reports the id of the
        // model it currently shows.
        viewHolder.itemView.setOnClickListener {
            listener?.onUserClick(model.id)
        }
    }

    fun inflateViewHolder(viewGroup: ViewGroup): AtUserViewHolder {
        // attachToRoot is false because RecyclerView attaches item views itself.
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_at_user_item, viewGroup, false)
        return AtUserViewHolder(itemView)
    }

    interface OnUserClickListener {
        fun onUserClick(id: String?)
    }

    class AtUserViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView by bindView(R.id.iv_avatar_view_at_user_item)
        val tvStageName: TextView by bindView(R.id.tv_stagename_view_at_user_item)
    }
}
