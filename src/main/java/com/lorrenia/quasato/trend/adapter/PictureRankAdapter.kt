/*
 * Shows a ranked list of PictureItemBean cells. Items and context come from the AdapterCallbacks
 * base class. Each cell gets a fixed width when it is created. On bind it gets the cover image, a
 * 1-based rank label with a background that depends on the rank, and the user's stage name as its
 * title.
 */
package com.lorrenia.quasato.trend.adapter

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
import com.lorrenia.quasato.R
import com.lorrenia.quasato.adapter.AdapterCallbacks
import com.lorrenia.quasato.discover.bean.PictureItemBean
import java.util.Locale

class PictureRankAdapter(context: Context, listener: AdapterCallbacks.AdapterItemClickListener, private val itemWidth: Int) : AdapterCallbacks<PictureItemBean, PictureRankAdapter.PictureRankViewHolder>(context, listener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureRankViewHolder {
        val mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_discover_pic_subitem, parent, false)
        val lp = mItemView.layoutParams as RecyclerView.LayoutParams
        // A non-positive itemWidth falls back to a third of the screen width. On a 1080 px screen
        // that is 360 px per cell.
        if (itemWidth <= 0) {
            lp.width = ScreenUtils2.screenWidth() / 3
        } else {
            lp.width = itemWidth
        }
        return PictureRankViewHolder(mItemView)
    }

    override fun onBindViewHolder(holder: PictureRankViewHolder, position: Int) {
        val item = mItems[position]
        // A missing image or picture URL is loaded as an empty string.
        val url = item.image?.pictureUrl ?: ""
        ImageLoader2.with(mContext).load(url).into(holder.cover)
        // The rank is the adapter position plus one, so position 0 shows "1".
        val rank = holder.adapterPosition + 1
        holder.rank.text = String.format(Locale.getDefault(), "%1\$d", rank)
        holder.rank.setBackgroundResource(
                if (rank < 10) {
                    R.drawable.bg_chart_work_rank_tops
                } else {
                    R.drawable.bg_chart_work_rank
                }
        )

        // INVISIBLE keeps the tag's space in the layout. The stage-name field is emptied because
        // the name is shown in the title instead.
        holder.videotag.visibility = View.INVISIBLE
        holder.title.text = item.user?.stageName
        holder.stagename.text = ""
    }

    class PictureRankViewHolder(mItemView: View) : RecyclerView.ViewHolder(mItemView) {
        val cover by bindView<ImageView>(R.id.img_cover)
        val rank by bindView<TextView>(R.id.txt_rank)
        val videotag by bindView<ImageView>(R.id.img_videotag)

        val title by bindView<TextView>(R.id.txt_title)
        val stagename by bindView<TextView>(R.id.txt_stagename)
    }


}
