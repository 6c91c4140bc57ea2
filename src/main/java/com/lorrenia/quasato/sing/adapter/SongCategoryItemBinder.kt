/*
 * Binds one square category tile. createViewHolder fixes the row width and both image sides to
 * itemSize. bind loads the Model's image center-cropped with 6dp rounded corners, shows the name
 * and sends type, name and targetId to the listener on a tap. SongCategoriesItemBinder builds
 * these Models and spaces the tiles with the same itemSize.
 */
package com.lorrenia.quasato.sing.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.setWidth
import com.lorrenia.framework.utils.ext.setWidthHeight
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R

class SongCategoryItemBinder(var listener: CategoryClickListener? = null) : d_2<SongCategoryItemBinder.CategoryViewHolder, SongCategoryItemBinder.Model>() {

    /**
     * type records which source filled the Model and is passed unchanged to onCategoryClick.
     * SongCategoriesItemBinder sets 1 for artists and 2 for infos.
     */
    data class Model(@JvmField var type: Int, @JvmField var name: String?, @JvmField var targetId: String?, @JvmField var image: String?)

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.iv_avatar)
        val nameView: TextView = view.findViewById(R.id.tv_name)
    }

    interface CategoryClickListener {
        fun onCategoryClick(type: Int, name: String?, targetId: String?)
    }

    override fun a(parent: ViewGroup): CategoryViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: CategoryViewHolder, data: Model) {
        return bind(holder, data)
    }

    fun createViewHolder(parent: ViewGroup): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_song_category, parent, false)
        val viewHolder = CategoryViewHolder(view)
        // The size is fixed once per holder here rather than in bind, since every tile has the
        // same edge.
        viewHolder.itemView.setWidth(itemSize)
        viewHolder.imageView.setWidthHeight(itemSize, itemSize)
        return viewHolder
    }

    fun bind(viewHolder: CategoryViewHolder, model: Model) {
        viewHolder.itemView.apply {
            // centerCrop runs before RoundedCorners, so the corners are cut from the already
            // filled square.
            ImageLoader2.with(context)
                .load(model.image)
                .placeholder(R.drawable.song_place_holder)
                .error(R.drawable.song_place_holder)
                .dontAnimate()
                .centerCrop()
                .transform(RoundedCorners(DensityUtils.dpToPx(6.0f)))
                .into(viewHolder.imageView)
        }
        viewHolder.nameView.text = model.name
        viewHolder.itemView.setOnClickListener {
            listener?.onCategoryClick(model.type, model.name, model.targetId)
        }
    }

    /**
     * itemSize is computed once, when the companion is first used, and is not recomputed
     * afterwards. For example, a 1080px width gives 317.52, which truncates to 317px.
     */
    companion object {
        // Item edge length as a share of the screen width
        val itemSize = (ScreenUtils.getScreenWidth() * 0.294).toInt()
    }
}
