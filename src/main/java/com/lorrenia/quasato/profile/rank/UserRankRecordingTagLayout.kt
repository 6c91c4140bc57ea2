/*
 * Vertical layout holding a TagGroup of recording tags and an arrow that switches between a
 * limited and an unlimited row count. Tag data goes through setModels into a lazily created
 * RecordingRankTagViewFactory, which serves as the group's adapter. On each measure pass the arrow
 * is shown when the group overflows or is expanded. A tap toggles expansion only while the arrow
 * is visible, rotates the arrow and notifies the ExpandListener.
 */
package com.lorrenia.quasato.profile.rank

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.flow.TagGroup
import com.lorrenia.quasato.R

/**
 * 个人主页中的排行榜歌曲 TagView。
 */
class UserRankRecordingTagLayout : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_user_rank_recording_tag, this, true)
        orientation = VERTICAL
        // Under right-to-left layout the container gets gravity 2; otherwise it gets 1.
        if (ResourceUtils.isRtl()) {
            mTagContainer.setGravity(2)
        } else {
            mTagContainer.setGravity(1)
        }
        mTagContainer.setAdapter(adapterLazy.value)
        setOnClickListener {
            // Taps are ignored while the arrow is hidden, which happens when the tags fit and the
            // layout is collapsed.
            if (mIvArrow.visibility == View.VISIBLE) {
                setExpanded(!expanded)
                // Requests a new layout so the changed row limit takes effect and onMeasure
                // re-evaluates the arrow.
                mTagContainer.requestLayout()
            }
        }
    }

    val mTagContainer: TagGroup by bindView(R.id.container)
    val mIvArrow: ImageView by bindView(R.id.iv_arrow)

    private var expanded = false
    private var expandListener: ExpandListener? = null
    /**
     * Row limit restored on collapse; it stays unlimited until setMaxRow is called.
     */
    private var maxRow = Int.MAX_VALUE
    private val adapterLazy = lazy { RecordingRankTagViewFactory() }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The container is measured first so isOverflow reflects the current width. The arrow's
        // visibility is then settled before super.onMeasure, so its VISIBLE or GONE state counts
        // in this same pass.
        measureChild(mTagContainer, widthMeasureSpec, heightMeasureSpec)
        if (mTagContainer.isOverflow()) {
            mIvArrow.visibility = View.VISIBLE
        } else if (expanded) {
            mIvArrow.visibility = View.VISIBLE
        } else {
            mIvArrow.visibility = View.GONE
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setModels(models: List<Any>) {
        adapterLazy.value.apply {
            setData(models)
        }
    }

    /**
     * The value is remembered so collapsing can restore it.
     */
    fun setMaxRow(row: Int) {
        maxRow = row
        mTagContainer.setMaxRow(row)
    }

    /**
     * Expanding lifts the row limit and turns the arrow to -90 degrees; collapsing restores maxRow
     * and turns it to 90, each over 300 ms. The listener is notified on every call, even when the
     * state does not change.
     */
    fun setExpanded(isExpanded: Boolean) {
        this.expanded = isExpanded
        if (expanded) {
            mTagContainer.setMaxRow(Int.MAX_VALUE)
            mIvArrow.animate().rotation(-90f).setInterpolator(AccelerateDecelerateInterpolator()).setDuration(300).start()
        } else {
            mTagContainer.setMaxRow(maxRow)
            mIvArrow.animate().rotation(90f).setInterpolator(AccelerateDecelerateInterpolator()).setDuration(300).start()
        }
        expandListener?.onExpandChanged(expanded)
    }

    fun setExpandListener(l: ExpandListener?) {
        expandListener = l
    }

    interface ExpandListener {
        fun onExpandChanged(isExpanded: Boolean)
    }
}
