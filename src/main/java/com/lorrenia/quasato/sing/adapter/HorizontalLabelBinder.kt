/*
 * Binds a LabelBean into a horizontally laid out label card. The create override inflates the item
 * layout and caches its views in the holder. The bind override loads the rounded background and
 * the icon, sets the text, sizes the card from the shared screen-width ratio and wires the click
 * to the optional listener. Widths are set on each bind, not at creation, because the "daily_task"
 * label is sized differently from the others.
 */
package com.lorrenia.quasato.sing.adapter

import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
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

class HorizontalLabelBinder(var listener: LabelListComponent.LabelSelectListener? = null) :
    d_2<HorizontalLabelBinder.HorizontalLabelViewHolder, HorizontalLabelBinder.Model>() {

    /**
     * 绑定数据
     */
    override fun a(viewHolder: HorizontalLabelViewHolder, model: Model) {
        // The corner radius is converted from 10dp to pixels on every bind; the icon load below
        // uses no rounding.
        ImageLoader2.with(viewHolder.itemView.context)
            .load(model.label.backImage)
            .centerCrop()
            .transform(RoundedCorners(DensityUtils.dp2px(10f)))
            .into(viewHolder.backgroundView)
        ImageLoader2.with(viewHolder.itemView.context)
            .load(model.label.icon)
            .centerCrop()
            .into(viewHolder.iconView)
        viewHolder.nameView.text = model.label.text
        // Only the label whose value equals "daily_task" takes this branch; it also sets the root
        // FrameLayout width and makes the card 2dp narrower than the root. Example: a 1080px
        // screen gives 371.52, truncated to 371; if dp2px(2f) returns 6, the root is 371 and the
        // card is 365.
        if (model.label.value == "daily_task") {
            val size = DensityUtils.dp2px(2f)
            // Below API 21 corner overlap prevention is turned off and the inner layout loses a
            // further 5dp, so with dp2px(5f) returning 15 it is 371 - 15 - 6 = 350.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.cardView.preventCornerOverlap = false
                val normalSize = DensityUtils.dp2px(5f)
                viewHolder.rootView.setWidth(widthRatio.toInt())
                viewHolder.cardView.setWidth(widthRatio.toInt() - size)
                viewHolder.labelLayout.setWidth(widthRatio.toInt() - normalSize - size)
            } else {
                viewHolder.rootView.setWidth(widthRatio.toInt())
                viewHolder.cardView.setWidth(widthRatio.toInt() - size)
                viewHolder.labelLayout.setWidth(widthRatio.toInt() - size)
            }
        } else {
            // Other labels leave the root width untouched and give the card the full ratio width;
            // below API 21 the inner layout is 5dp narrower than the card.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.cardView.preventCornerOverlap = false
                val size = DensityUtils.dp2px(5f)
                viewHolder.cardView.setWidth(widthRatio.toInt())
                viewHolder.labelLayout.setWidth(widthRatio.toInt() - size)
            } else {
                viewHolder.cardView.setWidth(widthRatio.toInt())
                viewHolder.labelLayout.setWidth(widthRatio.toInt())
            }
        }
        // Replaced on each bind so the click reports the current model's label; a null listener
        // makes the click do nothing.
        viewHolder.itemView.setOnClickListener {
            listener?.onLabelSelected(model.label)
        }
    }

    /**
     * 创建 ViewHolder
     */
    override fun a(viewGroup: ViewGroup): HorizontalLabelViewHolder {
        val viewHolder = HorizontalLabelViewHolder(LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_sing_label_horizontal, viewGroup, false))
        return viewHolder
    }

    /**
     * RecyclerView 的 ViewHolder
     */
    inner class HorizontalLabelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: FrameLayout = view.findViewById(R.id.root_view)
        val cardView: CardView = view.findViewById(R.id.cv_sing_label_layout)
        val labelLayout: RelativeLayout = view.findViewById(R.id.erl_sing_label_layout)
        val backgroundView: ImageView = view.findViewById(R.id.iv_sing_label_background)
        val iconView: ImageView = view.findViewById(R.id.iv_sing_label_icon)
        val nameView: TextView = view.findViewById(R.id.tv_sing_label_name)
        val markerView: ImageView = view.findViewById(R.id.iv_card_marker)
    }

    data class Model(
        @JvmField val label: LabelBean

    )

    /**
     * widthRatio is a Double evaluated once, when the companion is first used, so all holders
     * share one pixel basis; each use truncates it with toInt.
     */
    companion object {
        /**
         * 每个标签的宽度，为屏幕宽度的 34.4%
         */
        val widthRatio = ScreenUtils.getScreenWidth() * 0.344

        private val handler: Handler = Handler()
    }
}
