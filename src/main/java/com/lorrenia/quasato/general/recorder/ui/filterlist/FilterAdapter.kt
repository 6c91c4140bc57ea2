/*
 * Binds FilterItem models into rows with a circle-cropped icon and a name, and reports taps by
 * filter id through filterListener. The two overrides of a send view creation to inflateViewHolder
 * and binding to bindFilterItem. Both cast, so every model handed in must be a FilterItem, or a
 * ClassCastException is thrown. Selection is shown only by toggling isSelected on the icon and the
 * name.
 */
package com.lorrenia.quasato.general.recorder.ui.filterlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.general.R

class FilterAdapter : d_2<RecyclerView.ViewHolder, Any>() {

    /** 数据类 */
    class FilterItem(@JvmField var id: String,
                     @JvmField var iconUrl: String?,
                     @JvmField var name: String?,
                     @JvmField var selected: Boolean){
        /**
         * Value equality over all four fields, so an item whose selected flag flips no longer
         * equals its earlier copy.
         */
        override fun equals(other: Any?): Boolean {
            if(other === this){
                return true
            }
            if(other !is FilterItem){
                return false
            }
            return id == other.id && iconUrl == other.iconUrl && name == other.name && selected == other.selected
        }

        /**
         * Uses a 31-multiplier scheme with 0 for null fields. For example, id hash h, both strings
         * null and selected true gives ((h·31)·31)·31+1 = 29791h+1.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + (iconUrl?.hashCode() ?: 0)
            result = 31 * result + (name?.hashCode() ?: 0)
            result = 31 * result + (if (selected) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "Model(id=$id, iconUrl=$iconUrl, name=$name, isSelected=$selected)"
        }


    }

    /**
     * 滤镜选择的监听
     */
    interface OnFilterSelectListener{
        fun onFilterSelected(id: String)
    }

    /**
     * ViewHoled 的复用
     */
    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImage: ImageView by bindView(R.id.iv_image_recorderlib_view_filter_item)
        val tvName: TextView by bindView(R.id.tv_name_recorderlib_view_filter_item)
    }

    /**
     * Read when a row is tapped, not when it is bound, so it can be assigned after binding; while
     * null, taps are dropped.
     */
    var filterListener: OnFilterSelectListener? = null

    override fun a(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        return inflateViewHolder(viewGroup)
    }

    override fun a(holder: RecyclerView.ViewHolder?, model: Any?) {
        bindFilterItem(holder as FilterViewHolder, model as FilterItem)
    }

    /**
     * 生成ViewHolder
     */
    fun inflateViewHolder(viewGroup: ViewGroup): FilterViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_microphone_horizontal_item, viewGroup, false)
        return FilterViewHolder(view)
    }

    /**
     * bindData
     */
    fun bindFilterItem(viewHolder: FilterViewHolder, model: FilterItem) {
        // 加载图片
        ImageLoader2.with(viewHolder.itemView.context).load(model.iconUrl)
                .transform(CircleCrop())
                .into(viewHolder.ivImage)
        // 根据selected 改变样式
        viewHolder.ivImage.isSelected = model.selected
        // 显示名字
        viewHolder.tvName.text = model.name ?: ""
        // 根据selected 改变样式
        viewHolder.tvName.isSelected = model.selected

        // 点击操作
        viewHolder.itemView.setOnClickListener {
            // The captured model is the one from this bind, and rebinding replaces the listener,
            // so a recycled row reports its current item's id.
            filterListener?.onFilterSelected(model.id)
        }
    }
}
