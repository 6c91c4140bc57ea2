/*
 * Builds a collapsible horizontal sticker strip: a RecyclerView fed by PostAdapter, placed beside
 * an expand button, a collapse button and a show-all button. Clicking expand or collapse runs a
 * 250 ms ValueAnimator. The animation cross-fades the two buttons and slides the on-screen item
 * views and the show-all button left by translationFactor of their left offset. The isAnimating
 * flag blocks a second animation until the first ends or is cancelled. A single animator field is
 * cancelled on detach and jumped to its end on size changes. Hosts pass data through setData,
 * which pads non-empty lists with a spacer at each end, and attach listeners through the two
 * setters.
 */
package com.lorrenia.quasato.lofter.post.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.lofter.post.adapter.PostAdapter
import com.lorrenia.quasato.lofter.post.adapter2.SpaceAdapter
import com.lorrenia.quasato.lofter.post.adapter2.StickerAdapter

class CreationSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val ivExpand: ImageView by bindView(R.id.iv_expand)
    private val ivCollapse: ImageView by bindView(R.id.iv_collapse)
    private val choseRecycler: RecyclerView by bindView(R.id.chose_recycler)
    private val btnAllSticker: ImageView by bindView(R.id.bt_show_all_sticker)

    private val layoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }
    private val mAdapter: PostAdapter by lazy {
        PostAdapter(1)
    }

    private var isExpanded = false

    // 是否在过渡过程中
    private var isAnimating = false

    init {
        // Inflated into this layout before initListeners runs, so the children looked up by the
        // bindView ids exist when the listeners are attached.
        LayoutInflater.from(context).inflate(R.layout.layout_creation_choose_view, this, true)
        initListeners()
    }

    private fun initListeners() {
        choseRecycler.adapter = mAdapter
        choseRecycler.layoutManager = layoutManager
        ivExpand.setOnClickListener {
            // isExpanded is assigned after the call returns, whether or not the call started an
            // animation.
            expandAnimated()
            isExpanded = true
        }
        ivCollapse.setOnClickListener {
            collapseAnimated()
            isExpanded = false
        }
    }

    private fun collapseAnimated() {
        // Drops the click while any expand or collapse is running, so two animators never drive
        // the same views.
        if (isAnimating) return
        isAnimating = true
        // Captured once at the start, so the same views are moved on every frame and restored in
        // onAnimationEnd.
        val views = getRecyclerViewVisibleChildViews()
        // The value runs from 0 to 1, and at value f each view is shifted by -0.75 × f × left; a
        // view with left 200 ends at -150 px and is fully transparent.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    ivExpand.alpha = 0f
                    ivExpand.visibility = View.VISIBLE
                }

                // Hides the strip and resets the items to translation 0 and alpha 1, so they sit
                // at rest when expand shows them again; the show-all button is parked at its
                // off-screen start.
                override fun onAnimationEnd(animation: Animator) {
                    btnAllSticker.alpha = 0f
                    btnAllSticker.visibility = View.GONE
                    btnAllSticker.translationX = -translationFactor * btnAllSticker.left
                    ivCollapse.visibility = View.GONE
                    choseRecycler.visibility = View.INVISIBLE
                    isAnimating = false
                    views.forEach {
                        it.translationX = 0f
                        it.alpha = 1f
                    }
                }

                // Cancellation only clears the flag, so the views keep whatever offsets and alphas
                // the last frame gave them.
                override fun onAnimationCancel(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            addUpdateListener {
                val factor = it.animatedValue as Float
                val reverseFactor = 1f - factor
                val mappedTranslationFactor = -translationFactor * factor
                ivExpand.alpha = factor
                ivCollapse.alpha = reverseFactor
                views.forEach { view ->
                    view.translationX = view.left * mappedTranslationFactor
                    view.alpha = reverseFactor
                }
                btnAllSticker.alpha = reverseFactor
                btnAllSticker.translationX = btnAllSticker.left * mappedTranslationFactor
            }
            duration = 250
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    private fun expandAnimated() {
        if (isAnimating) return
        isAnimating = true
        val views = getRecyclerViewVisibleChildViews()
        // The value runs from 1 to 0, mirroring collapse: at value 1 the items sit at -0.75 ×
        // left, fully transparent, and they slide back to 0 while fading in.
        animator = ValueAnimator.ofFloat(1f, 0f).apply {
            addListener(object : Animator.AnimatorListener {
                // Start offsets and zero alphas are set before the recycler becomes visible, so
                // the first drawn frame already matches the animation's value of 1.
                override fun onAnimationStart(animation: Animator) {
                    btnAllSticker.alpha = 0f
                    btnAllSticker.visibility = View.VISIBLE
                    btnAllSticker.translationX = -translationFactor * btnAllSticker.left
                    ivCollapse.visibility = View.VISIBLE
                    ivCollapse.alpha = 0f
                    views.forEach { view ->
                        view.translationX = -translationFactor * view.left
                        view.alpha = 0f
                    }
                    choseRecycler.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    ivExpand.visibility = View.GONE
                    isAnimating = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            addUpdateListener {
                val factor = it.animatedValue as Float
                val reverseFactor = 1f - factor
                val mappedTranslationFactor = -translationFactor * factor
                ivExpand.alpha = factor
                ivCollapse.alpha = reverseFactor
                views.forEach { view ->
                    view.translationX = view.left * mappedTranslationFactor
                    view.alpha = reverseFactor
                }
                btnAllSticker.alpha = reverseFactor
                btnAllSticker.translationX = btnAllSticker.left * mappedTranslationFactor
            }
            duration = 250
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    private fun getRecyclerViewVisibleChildViews(): List<View> {
        // Adapter positions first..last are mapped to child indices 0..(last − first); a null
        // child is skipped.
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        val list = mutableListOf<View>()
        for (i in first..last) {
            choseRecycler.getChildAt(i - first)?.let { list.add(it) }
        }
        return list
    }

    fun setShowAllClickListener(listener: OnClickListener?) {
        btnAllSticker.setOnClickListener(listener)
    }

    fun setItemListener(listener: PostAdapter.OnItemClickListener?) {
        mAdapter.listener = listener
    }

    fun setData(list: List<StickerAdapter.StickerModel2>?) {
        list?.let {
            // A null list leaves the adapter untouched, while an empty list passes an empty list
            // to mAdapter.b with no spacers; three stickers become five items.
            mAdapter.b(mutableListOf<Any>().apply {
                if (it.isNotEmpty()) {
                    add(SpaceAdapter.SpaceModel())
                    addAll(it)
                    add(SpaceAdapter.SpaceModel())
                }
            })
        }
    }

    fun refresh() {
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Holds only the most recently started animation, which detach and size changes act on.
     */
    private var animator: ValueAnimator? = null

    override fun onDetachedFromWindow() {
        // Cancelling fires onAnimationCancel, which clears isAnimating, so a reattached view can
        // animate again.
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // end() jumps to the final value and fires onAnimationEnd, so the end state is applied
        // before the layout takes its new size.
        if (animator?.isRunning == true) animator?.end()
        super.onSizeChanged(w, h, oldw, oldh)
    }

    companion object {
        /**
         * Shared by every instance, so changing it alters how far each strip slides its items and
         * show-all button, as a fraction of their left offset.
         */
        var translationFactor = 0.75f
    }
}
