/*
 * Binds a LabelBean into a vertically arranged label card, inflating the item layout and caching
 * its views in the holder. Every item here has the same size, so card widths are set once when the
 * holder is created. Bind only loads the rounded background and the icon, sets the text and
 * attaches the click handler.
 */
package com.lorrenia.quasato.sing.adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.setWidth
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.LabelBean
import com.lorrenia.quasato.sing.labels.LabelListComponent
import com.quavarex.lego.d_2

class VerticalLabelBinder(var listener: LabelListComponent.LabelSelectListener? = null) :
    d_2<VerticalLabelBinder.VerticalLabelViewHolder, VerticalLabelBinder.Model>() {

    /**
     * 绑定数据
     */
    override fun a(viewHolder: VerticalLabelViewHolder, model: Model) {
        ImageLoader2.with(viewHolder.itemView.context).load(model.label.backImage).centerCrop().transform(RoundedCorners(DensityUtils.dp2px(10f))).into(viewHolder.backgroundView)
        ImageLoader2.with(viewHolder.itemView.context).load(model.label.icon).centerCrop().into(viewHolder.iconView)
        viewHolder.nameView.text = model.label.text
        // Set on every bind so a recycled holder reports the label it currently shows; a null
        // listener makes the click a no-op.
        viewHolder.itemView.setOnClickListener {
            listener?.onLabelSelected(model.label)
        }
    }

    /**
     * 创建 ViewHolder
     */
    override fun a(viewGroup: ViewGroup): VerticalLabelViewHolder {
        val viewHolder = VerticalLabelViewHolder(LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_sing_label_vertical, viewGroup, false))
        // The width is 27.8% of the screen, truncated to whole pixels: a 1080px screen gives
        // 300.24, so 300. Below API 21 corner overlap prevention is off and the inner layout is
        // 5dp narrower than the card; otherwise both get the same width.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.cardView.preventCornerOverlap = false
            val size = DensityUtils.dp2px(5f)
            viewHolder.cardView.setWidth(widthRatio.toInt())
            viewHolder.labelLayout.setWidth(widthRatio.toInt() - size)
        } else {
            viewHolder.cardView.setWidth(widthRatio.toInt())
            viewHolder.labelLayout.setWidth(widthRatio.toInt())
        }
        return viewHolder
    }

    /**
     * RecyclerView 的 ViewHolder
     */
    inner class VerticalLabelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = view.findViewById(R.id.cv_sing_label_layout)
        val labelLayout: RelativeLayout = view.findViewById(R.id.erl_sing_label_layout)
        val backgroundView: ImageView = view.findViewById(R.id.iv_sing_label_background)
        val iconView: ImageView = view.findViewById(R.id.iv_sing_label_icon)
        val nameView: TextView = view.findViewById(R.id.tv_sing_label_name)
    }

    data class Model(
        @JvmField val label: LabelBean
    )

    /**
     * widthRatio is evaluated once, on first use of the companion, so all holders share one width.
     */
    companion object {
        /**
         * 每个标签的宽度，为屏幕宽度的 27.8%
         */
        val widthRatio = ScreenUtils.getScreenWidth() * 0.278
    }
}
