/*
 * Binds picture items into rows of a ranked recycler list. The holder is inflated once with a
 * click handler. On each bind the row gets the user's stage name, fixed text sizes, a rank number
 * taken from the adapter position, the cover loaded through ImageLoader2, and a logged show event.
 * The holder keeps the bound item, so the click handler that was set once at creation always
 * reports whatever item the row shows now. CoverBitmapTarget is a Glide target that puts a
 * finished bitmap into a holder's cover view.
 */
package com.lorrenia.quasato.discover.binder

import android.content.Context
import android.graphics.Bitmap
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.EnhancedRelativeLayout
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.discover.bean.PictureItemBean
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import java.util.HashMap

/**
 * work detail item binder.
 */
class WorkDetailBinder(private val mContext: Context, private val listener: OnWorkClickListener?) : ItemViewBinder<PictureItemBean, WorkDetailBinder.WorkDetailHolder>() {


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): WorkDetailHolder {
        return createHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: WorkDetailHolder, item: PictureItemBean) {
        bindHolder(holder, item)
    }


    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): WorkDetailHolder {
        val view = inflater.inflate(R.layout.item_discover_work_detail, parent, false)
        val holder = WorkDetailHolder(view)
        holder.itemView.setOnClickListener {
            // The item is read when the click happens, not when the holder is created. The
            // reported position is one less than the adapter position, so the row at position 3
            // reports 2. A detached holder has adapterPosition NO_POSITION (-1), which gives -2.
            listener?.onItemClick(holder.item, holder.adapterPosition - 1)
        }
        return holder
    }

    protected fun bindHolder(holder: WorkDetailHolder, item: PictureItemBean) {
        // Storing the item here is what lets the click handler reach it.
        holder.item = item
        holder.rank.visibility = View.VISIBLE
        holder.videotag.visibility = View.INVISIBLE

        holder.title.text = item.user?.stageName
        // Cleared on every bind so that a recycled row never shows text left over from an earlier
        // item.
        holder.stagename.text = ""

        var titleSize = mContext.resources.getDimension(R.dimen.text_size_12)
        val scoreSize = mContext.resources.getDimension(R.dimen.text_size_10)
        val labelSize = mContext.resources.getDimension(R.dimen.text_size_12)

        // The title ends up at text_size_14 and the stage name at text_size_12. getDimension
        // returns pixels, which is why the sizes below are set with COMPLEX_UNIT_PX.
        titleSize = mContext.resources.getDimension(R.dimen.text_size_14)
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
        holder.stagename.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize)

        holder.root.setRatio(1.0f)

        // The rank shows the raw adapter position, unlike the click handler's minus one. Position
        // 1 displays "1".
        val rankStr = String.format(java.util.Locale.getDefault(), "%1\$d", holder.adapterPosition)
        holder.rank.setText(rankStr)

        holder.rank.setBackgroundResource(R.drawable.bg_chart_work_rank_tops)

        val url = item.image?.pictureUrl ?: ""

        ImageLoader2.with(mContext).load(url).into(holder.cover)

        //track
        val map = HashMap<String, Any?>()
        // The logged index is the same raw position that the rank shows.
        map["index"] = holder.adapterPosition
        map["image_id"] = item.image?.id
        // A show event is logged on every bind, so a row that is re-bound while scrolling is
        // logged again.
        EventLogger.getInstance().logShow(StateManager.getInstance().currentPageName, "", StateManager.getInstance().source, map)
    }

    class WorkDetailHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Stays null until the first bind, which is why the click listener takes a nullable item.
         */
        var item: PictureItemBean? = null
        val root : EnhancedRelativeLayout by bindView(R.id.lyt_root)
        val cover by bindView<ImageView>(R.id.img_cover)
        val rank by bindView<TextView>(R.id.txt_rank)
        val videotag by bindView<ImageView>(R.id.img_videotag)
        val title by bindView<TextView>(R.id.txt_title)
        val stagename by bindView<TextView>(R.id.txt_stagename)

    }

    /**
     * Sets the bitmap straight on the cover view once Glide delivers it.
     */
    class CoverBitmapTarget(private val holder: WorkDetailHolder) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            holder.cover.setImageBitmap(resource)
        }
    }

    interface OnWorkClickListener {
        fun onItemClick(item: PictureItemBean?, position: Int)
    }
}
