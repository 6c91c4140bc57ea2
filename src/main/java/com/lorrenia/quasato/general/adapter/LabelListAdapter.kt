/*
 * Shows a row of labels, each with an icon, title and badge, sized so that up to four fit across
 * the screen width. The labels setter copies new content into the single CopyOnWriteArrayList the
 * adapter holds, so `labels` always points to that one instance. The view type depends only on the
 * total count, so every row in a list uses the same layout. Click handling is attached once per
 * holder when it is created, and it reports the label at the holder's current position to the
 * optional listener.
 */
package com.lorrenia.quasato.general.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.bean.LabelBean
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.min

class LabelListAdapter(private val context: Context, private val itemClickListener: OnItemClickListener?) : RecyclerView.Adapter<LabelListAdapter.LabelViewHolder>() {

    var labels: List<LabelBean> = CopyOnWriteArrayList()
        set(value) {
            // 保持同一个列表实例，只替换其中的内容
            (field as CopyOnWriteArrayList<LabelBean>).apply {
                clear()
                addAll(value)
            }
        }

    override fun getItemCount(): Int {
        return labels.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every position gets the same type. For example, 2 items give type 0 (horizontal layout)
        // and 3 items give type 1 (vertical layout).
        return if (itemCount <= 2) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val inflater = LayoutInflater.from(context)
        val resId = when (viewType) {
            1 -> R.layout.item_feed_label_vertical
            else -> R.layout.item_feed_label_horizontal
        }
        return LabelViewHolder(inflater.inflate(resId, parent, false)).also { holder ->
            holder.itemView.setOnClickListener {
                // adapterPosition is -1 while the holder has no valid position, for example after
                // its item was removed, so the range check drops such clicks instead of indexing
                // out of bounds.
                if (holder.adapterPosition in 0..(itemCount - 1)) {
                    itemClickListener?.onItemClick(it, labels[holder.adapterPosition], labels, holder.adapterPosition)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        labels[position].let {
            holder.label = it
            // Width is the screen width divided by the count, capped at 4. On a 1080px screen, 3
            // items get 360px each and 6 items get 270px each, so rows past the fourth scroll off
            // screen.
            holder.itemView.layoutParams.width = ScreenUtils2.getScreenWidth() / min(itemCount, 4)
            // A null or empty icon URL falls back to a bundled drawable chosen by value, and any
            // unlisted value gets the launcher icon.
            if (it.icon.isNullOrEmpty()) {
                val image = when (it.value) {
                    "myroom" -> R.drawable.icon_ktv_myroom
                    "history" -> R.drawable.icon_ktv_history
                    "ranking" -> R.drawable.icon_ktv_ranking
                    "artist" -> R.drawable.icon_artists
                    "tophits" -> R.drawable.icon_tophits
                    "playlist" -> R.drawable.icon_category
                    "mysongs" -> R.drawable.icon_mysongs
                    else -> R.mipmap.ic_launcher
                }

                ImageLoader2.with(context).load(image).into(holder.iconView)
            } else {
                ImageLoader2.with(context).load(it.icon).into(holder.iconView)
            }
            holder.titleView.text = it.text
            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without a badge
            // lay out alike.
            holder.badgeView.visibility = if (it.showBadge) View.VISIBLE else View.INVISIBLE
        }
    }

    class LabelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set in onBindViewHolder; reading it before the first bind throws.
         */
        lateinit var label: LabelBean

        val iconView: ImageView by bindView(R.id.img_icon)

        val titleView: TextView by bindView(R.id.txt_title)

        val badgeView: View by bindView(R.id.vew_badge)
    }

    companion object
}
