/*
 * Keeps its own list of Recordings, replaced whole by setData, and binds each item into the chart
 * row layout. It takes the cover from the nested recording, whereas CollabChartAdapter takes it
 * from the item itself. A tap on a row reports the item and its current adapter position to the
 * optional listener.
 */
package com.lorrenia.quasato.discover.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.Recordings

/**
 * The collaborations of the collab chart screen, one row each (cover, rank, song, the singer who
 * started it); a tapped row goes to the listener.
 */
class CollabChartListAdapter(private val context: Context, private val listener: ItemClickListener?) :
    RecyclerView.Adapter<CollabChartListAdapter.ChartItemViewHolder>() {

    /**
     * Refilled by setData, so later changes to the caller's list do not show until setData is
     * called again.
     */
    private val items = ArrayList<Recordings>()

    fun setData(data: List<Recordings>?) {
        items.clear()
        // A null list leaves the adapter empty.
        data?.let { items.addAll(it) }
        // The whole list is redrawn, since any row may have changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_discover_chart_subitem, parent, false)
        return ChartItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChartItemViewHolder, position: Int) {
        val item = items[position]
        // Null when the item has no nested recording, and in that case the cover is hidden.
        val image = item.recording?.cover_image
        if (image.isNullOrEmpty()) {
            holder.cover.visibility = View.GONE
        } else {
            holder.cover.visibility = View.VISIBLE
            ImageLoader2.with(context).load(image).into(holder.cover)
        }
        // Rank comes from the bind position; for example, position 0 shows 1 with the top
        // background.
        val rank = position + 1
        holder.rank.text = rank.toString()
        holder.rank.setBackgroundResource(if (rank <= 3) R.drawable.bg_chart_work_rank_tops else R.drawable.bg_chart_work_rank)
        holder.title.text = item.song?.title
        holder.stageName.text = item.user?.stageName ?: ""
        // adapterPosition is read at tap time, so it reflects moves made since the bind; with a
        // null listener, taps do nothing.
        holder.itemView.setOnClickListener { listener?.onItemClick(item, holder.adapterPosition) }
    }

    class ChartItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.img_cover)
        val rank: TextView = itemView.findViewById(R.id.txt_rank)
        val title: TextView = itemView.findViewById(R.id.txt_title)
        val stageName: TextView = itemView.findViewById(R.id.txt_stagename)
    }

    interface ItemClickListener {
        fun onItemClick(recordings: Recordings, position: Int)
    }
}
