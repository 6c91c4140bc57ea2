/*
 * Grid of share buttons that inflates one item view for each ShareItemModel and places them in
 * row-major order. Each item view is tagged with its typeId, which setVideoUnableShare uses to
 * find and dim the video-related entries. Clicks go to mShareItemListener. Text colour is applied
 * as views are built.
 */
package com.lorrenia.quasato.share.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.gridlayout.widget.GridLayout

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.share.model.ShareType

import org.jetbrains.anko.textColor

class ShareRecordGridLayout : GridLayout {
    /**
     * Applied only while item views are created, so it must be set before setShareItems to take
     * effect.
     */
    var textColor: Int? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    var mShareItemListener: ShareItemListener? = null

    /**
     * Clears old views first, so repeated calls replace the grid instead of appending to it. A
     * null or empty list leaves the grid empty.
     */
    fun setShareItems(shareList: List<ShareItemModel>?) {
        removeAllViews()
        if (shareList.isNullOrEmpty()) {
            return
        }
        for (i in 0 until shareList.size) {
            val view = createItemView(shareList[i])
            addView(view, createLayoutParams(i))
        }
    }

    private fun createItemView(shareTypeModel: ShareItemModel): View {
        val itemView = View.inflate(context, R.layout.component_play_detail_share, null)
        val itemImageView = itemView.findViewById<View>(R.id.item_icon) as ImageView
        val itemTextTv = itemView.findViewById<View>(R.id.item_name) as TextView
        val itemRl = itemView.findViewById<View>(R.id.item_rl) as View
        textColor?.let {
            itemTextTv.textColor = it
        }
        // The in-app share type shows the app name string instead of its raw type name.
        if (shareTypeModel.shareTypeName == ShareType.TYPE_IN_APP.type) {

            itemTextTv.text = ResourceUtils.getString(R.string.app_name)
        } else {
            itemTextTv.text = shareTypeModel.shareTypeName
        }
        itemImageView.setImageResource(shareTypeModel.icon)
        // The click listener sits on the item_rl child rather than the inflated root view.
        itemRl.setOnClickListener { mShareItemListener?.onShareItemClicked(shareTypeModel) }
        // This tag lets findViewWithTag in setVideoUnableShare locate the item by typeId.
        itemView.tag = shareTypeModel.typeId
        return itemView
    }

    /**
     * Zero width with weight 1 makes the columns share the width equally. For example, with
     * columnCount 4, position 5 gives row 5/4 = 1 and column 5%4 = 1. A columnCount of 0 would
     * make the division throw.
     */
    private fun createLayoutParams(position: Int): LayoutParams {
        val layoutParams = LayoutParams(ViewGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT))
        val rowSpec = spec(position / columnCount, 1f)
        val columnSpec = spec(position % columnCount, 1f)
        layoutParams.topMargin = ResourceUtils.dpToPx(24)
        layoutParams.rowSpec = rowSpec
        layoutParams.columnSpec = columnSpec
        return layoutParams
    }

    /**
     * Sets alpha to 0.5 when unable and back to 1 otherwise, for the Instagram, YouTube and
     * Facebook video items. Only alpha changes, and types with no item in the grid are skipped.
     */
    fun setVideoUnableShare(unable: Boolean) {
        findViewWithTag<View?>(ShareType.TYPE_INSTAGRAM.typeId)?.let {
            it.alpha = if (unable) 0.5f else 1f
        }
        findViewWithTag<View?>(ShareType.TYPE_YOUTUBE.typeId)?.let {
            it.alpha = if (unable) 0.5f else 1f
        }
        findViewWithTag<View?>(ShareType.TYPE_FACEBOOK_VIDEO.typeId)?.let {
            it.alpha = if (unable) 0.5f else 1f
        }
    }

    interface ShareItemListener {
        fun onShareItemClicked(shareItemModel: ShareItemModel)
    }

}
