/*
 * Binds filter entries as circular thumbnails with a name label, and passes taps to an optional
 * listener. The overridden `a` pair inflates capturelib_view_filter_item into a FilterViewHolder,
 * then fills that holder from one Model. Selection is shown only through the isSelected state of
 * the image and the label.
 */
package com.quasato.lorrenia.capturelib.capture.ui.adapter2

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.quavarex.lego.d_2
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2

// 滤镜
class FilterAdapter : d_2<FilterAdapter.FilterViewHolder, FilterAdapter.Model>() {

    interface FilterClickListener {
        fun onItemClick(id: Int, position: Int, name: String?)
    }

    /**
     * Null means taps do nothing. The click lambda reads this field at tap time, so a listener set
     * after binding still receives taps.
     */
    var listener: FilterClickListener? = null

    class FilterViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
        val ivImage: ImageView by bindView(R.id.iv_image_capturelib_view_filter_item)
        val tvName: TextView by bindView(R.id.tv_name_capturelib_view_filter_item)
    }

    class Model {
        @JvmField var id: Int = 0
        @JvmField var resId: Int = 0
        @JvmField var name: String? = null
        @JvmField var isSelected: Boolean = false // 是否被选中

        /**
         * Folds all four fields with the multiplier 31 to stay consistent with equals. The fields
         * are vars, so the hash changes when they change: toggling isSelected moves the result by
         * exactly 1.
         */
        override fun hashCode(): Int {
            var prime = 31
            var result = 0
            result = prime * result + id
            result = prime * result + resId
            result = prime * result + (if (name == null) 0 else name!!.hashCode())
            result = prime * result + if (isSelected) 1 else 0
            return result
        }

        /**
         * Two Models are equal when all four fields match, and two null names count as equal.
         * Anything that is not a Model is never equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other)
                return true
            if (other is Model) {
                if (id != other.id)
                    return false
                if (resId != other.resId)
                    return false
                if (name == null) {
                    if (other.name != null)
                        return false
                } else if (name != other.name)
                    return false
                return if (isSelected != other.isSelected) false else true
            }
            return false
        }

        override fun toString(): String {
            return "Model(id=$id, resId=$resId, name=$name, isSelected=$isSelected)"
        }
    }

    override fun a(parent: android.view.ViewGroup): FilterViewHolder {
        return createViewHolder(parent)
    }

    fun createViewHolder(parent: android.view.ViewGroup): FilterAdapter.FilterViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.capturelib_view_filter_item, parent, false)
        return FilterViewHolder(rootView)
    }

    /**
     * Loads the image from the resource id with a circle crop, copies isSelected to both views,
     * and shows an empty label when the name is null.
     */
    override fun a(holder: FilterViewHolder, model: Model) {
        ImageLoader2.with(holder.itemView.context).load(model.resId).transform(CircleCrop()).into(holder.ivImage)
        holder.ivImage.isSelected = model.isSelected
        holder.tvName.text = model.name ?: ""
        holder.tvName.isSelected = model.isSelected

        // Each bind replaces the previous click listener. adapterPosition is read when the tap
        // happens, so it reflects any moves since binding and can be RecyclerView.NO_POSITION
        // while the item is being removed.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(model.id, holder.adapterPosition, model.name)
        }
    }

}
