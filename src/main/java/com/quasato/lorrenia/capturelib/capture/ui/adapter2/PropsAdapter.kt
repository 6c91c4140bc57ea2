/*
 * Shows props as circular icons with a name and a download-status overlay, and reports taps to an
 * optional listener. The overridden `a` pair inflates capturelib_view_props_item into a
 * PropsViewHolder, then fills that holder from one PropsModel. Binding loads the icon, picks a
 * background from the id, copies selection to the icon frame and the label, and finally passes the
 * download state to updateDownloadState, which toggles the overlay, its idle icon and its spinner.
 * A missing icon URL falls back to a bundled drawable.
 */
package com.quasato.lorrenia.capturelib.capture.ui.adapter2

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.quavarex.lego.d_2
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2

// 道具
class PropsAdapter : d_2<PropsAdapter.PropsViewHolder, PropsAdapter.PropsModel>() {

    interface PropsClickListener {
        fun onItemClick(id: Int, position: Int, name: String?)
    }

    /**
     * Null means taps do nothing. The field is read at tap time, so a listener set later still
     * applies.
     */
    var listener: PropsClickListener? = null

    /**
     * flDownloadState is toggled together with ivDownloadState and pbDownloadState, so that at
     * most one of those two is visible.
     */
    class PropsViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
        val flIcon: FrameLayout by bindView(R.id.fl_image_capturelib_view_props_item)
        val ivImage: ImageView by bindView(R.id.iv_image_capturelib_view_props_item)
        val flDownloadState: FrameLayout by bindView(R.id.fl_download_state_capturelib_view_props_item)
        val ivDownloadState: ImageView by bindView(R.id.iv_download_state_capturelib_view_props_item)
        val pbDownloadState: ProgressBar by bindView(R.id.pb_download_state_capturelib_view_props_item)
        val tvName: TextView by bindView(R.id.tv_name_capturelib_view_props_item)
    }

    /**
     * downloadState should hold one of the DOWNLOAD_STATE_* constants. Any other value is drawn
     * the same way as the waiting state.
     */
    class PropsModel(@JvmField var id: Int, @JvmField var iconUrl: String?, @JvmField var name: String?, @JvmField var downloadState: Int, @JvmField var isSelected: Boolean) {
        /**
         * Folds all five fields with the multiplier 31 to stay consistent with equals. The fields
         * are vars, so the hash follows later edits such as a change to downloadState.
         */
        override fun hashCode(): Int {
            var prime = 31
            var result = 0
            result = prime * result + id
            result = prime * result + if (iconUrl == null) 0 else iconUrl!!.hashCode()
            result = prime * result + if (name == null) 0 else name!!.hashCode()
            result = prime * result + downloadState
            result = prime * result + if (isSelected) 1 else 0
            return result
        }

        /**
         * Compares every field, treating two null iconUrl or two null name values as equal.
         * Anything that is not a PropsModel is never equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other)
                return true
            if (other is PropsModel) {
                if (id != other.id)
                    return false
                if (iconUrl == null) {
                    if (other.iconUrl != null)
                        return false
                } else if (iconUrl != other.iconUrl)
                    return false
                if (name == null) {
                    if (other.name != null)
                        return false
                } else if (name != other.name)
                    return false
                if (downloadState != other.downloadState)
                    return false
                return if (isSelected != other.isSelected) false else true
            }
            return false
        }

        override fun toString(): String {
            return "Model(id=$id, iconUrl=$iconUrl, name=$name, downloadState=$downloadState, isSelected=$isSelected)"
        }
    }

    override fun a(parent: android.view.ViewGroup): PropsViewHolder {
        return createViewHolder(parent)
    }

    fun createViewHolder(parent: android.view.ViewGroup): PropsAdapter.PropsViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.capturelib_view_props_item, parent, false)
        return PropsViewHolder(rootView)
    }

    override fun a(holder: PropsViewHolder, model: PropsModel) {
        // A null URL and an empty URL both show the bundled default props icon instead of a
        // network load.
        if (model.iconUrl.isNullOrEmpty()) {
            ImageLoader2.with(holder.itemView.context).load(R.drawable.capturelib_icon_props_normal).transform(CircleCrop()).into(holder.ivImage)
        } else {
            ImageLoader2.with(holder.itemView.context).load(model.iconUrl).transform(CircleCrop()).into(holder.ivImage)
        }
        holder.flIcon.isSelected = model.isSelected
        // Positive ids get the regular background. Id 0, which PropMapper gives to its leading
        // default entry, and any negative id get the none background.
        holder.ivImage.setBackgroundResource(if (model.id > 0) R.drawable.capturelib_bg_props_other else R.drawable.capturelib_bg_props_none)
        holder.tvName.text = model.name ?: ""
        holder.tvName.isSelected = model.isSelected
        // Called on every bind, so a recycled holder never keeps the overlay state of its previous
        // model.
        updateDownloadState(holder, model.downloadState)

        // adapterPosition is read when the tap happens, not when the item is bound.
        holder.itemView.setOnClickListener { listener?.onItemClick(model.id, holder.adapterPosition, model.name) }
    }

    /**
     * Every branch sets all three overlay views, so nothing is left over from a recycled holder.
     * DOWNLOADING (1) shows the frame and the spinner; FINISH (2) hides everything; WAITIN (0), or
     * any unknown value, shows the frame and the idle icon.
     */
    private fun updateDownloadState(holder: PropsViewHolder, downloadState: Int) {
        when (downloadState) {
            DOWNLOAD_STATE_DOWNLOADING -> {
                holder.flDownloadState.visibility = android.view.View.VISIBLE
                holder.ivDownloadState.visibility = android.view.View.GONE
                holder.pbDownloadState.visibility = android.view.View.VISIBLE

                // Tints the spinner's indeterminate drawable white with SRC_ATOP each time this
                // state is bound.
                holder.pbDownloadState.indeterminateDrawable.setColorFilter(ResourceUtils.getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP)
            }
            DOWNLOAD_STATE_FINISH -> {
                holder.flDownloadState.visibility = android.view.View.GONE
                holder.ivDownloadState.visibility = android.view.View.GONE
                holder.pbDownloadState.visibility = android.view.View.GONE
            }
            else -> {
                holder.flDownloadState.visibility = android.view.View.VISIBLE
                holder.ivDownloadState.visibility = android.view.View.VISIBLE
                holder.pbDownloadState.visibility = android.view.View.GONE
            }
        }
    }

    companion object {
        /**
         * These are the values stored in PropsModel.downloadState. Only 1 and 2 are matched
         * explicitly, so 0 falls through to the else branch.
         */
        const val DOWNLOAD_STATE_WAITIN = 0 //未下载
        const val DOWNLOAD_STATE_DOWNLOADING = 1 //正在下载
        const val DOWNLOAD_STATE_FINISH = 2 //下载完成
    }
}
