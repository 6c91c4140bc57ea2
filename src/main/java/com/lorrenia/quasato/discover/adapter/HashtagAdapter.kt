/*
 * Binds each HashItemBean from the AdapterCallbacks list into the chart row, with the tag name as
 * the title and its count as the second line. No image is ever loaded, because the cover url is
 * fixed to null. HashTagListAdapter also uses its ChartItemViewHolder.
 */
package com.lorrenia.quasato.discover.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.adapter.AdapterCallbacks
import com.lorrenia.quasato.discover.bean.HashItemBean

/** The row list of the hashtags of the hashtag chart: rank, tag and how many posts use it. Ranks start at 1; the first three are marked. */
class HashtagAdapter(context: Context, listener: AdapterCallbacks.AdapterItemClickListener) :
        AdapterCallbacks<HashItemBean, HashtagAdapter.ChartItemViewHolder>(context, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartItemViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_discover_chart_subitem, parent, false)
        return ChartItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChartItemViewHolder, position: Int) {
        val item = mItems[position]
        // Always null, so the branch below always hides the cover.
        val image: String? = null
        if (image.isNullOrEmpty()) {
            holder.cover.visibility = View.GONE
        } else {
            holder.cover.visibility = View.VISIBLE
            ImageLoader2.with(mContext).load(image).into(holder.cover)
        }
        // For example, adapter position 3 gives rank 4 and the plain background.
        val rank = holder.adapterPosition + 1
        holder.rank.text = rank.toString()
        holder.rank.setBackgroundResource(if (rank <= 3) R.drawable.bg_chart_work_rank_tops else R.drawable.bg_chart_work_rank)
        // Kept INVISIBLE, so its space stays in the row.
        holder.videotag.visibility = View.INVISIBLE
        holder.title.text = item.name
        // Shows the raw count as a number, without the plural text that HashTagListAdapter uses.
        holder.stagename.text = item.count.toString() ?: ""
    }

    /**
     * HashTagListAdapter binds these same views, so any change here affects both lists.
     */
    class ChartItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover by bindView<ImageView>(R.id.img_cover)
        val rank by bindView<TextView>(R.id.txt_rank)
        val videotag by bindView<ImageView>(R.id.img_videotag)
        val title by bindView<TextView>(R.id.txt_title)
        val stagename by bindView<TextView>(R.id.txt_stagename)
    }
}
