/*
 * Lets the user swipe between recording filters on a looping pager and briefly shows the selected
 * filter's name. setFilters installs the list and an adapter. setFilterSelectListener maps each
 * selected page back to a filter and reports it. showName fades the name in, holds it, then fades
 * it out. setCurrentItem selects a page either by index or by matching filter type.
 */
package com.lorrenia.baserecord.view

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorrenia.baserecord.R
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.general.filter.utils.FilterUtils
import com.lorrenia.quasato.general.view.loopviewpager.LoopViewPager
import com.lorrenia.quasato.video.model.RecordFilterBean

class FilterScrollView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var adapter: FilterPagerAdapter? = null
    private val vpFilters: LoopViewPager by bindView(R.id.vp_filters_baserecord_view_filter_scroll)
    private val tvName: TextView by bindView(R.id.tv_name_baserecord_view_filter_scroll)
    private var filters: List<RecordFilterBean>? = null
    private var currentName: String? = null
    private val hideNameRunnable = object : Runnable {
        @SuppressLint("WrongConstant")
        override fun run() {
            tvName.visibility = View.INVISIBLE
        }
    }
    /**
     * Bound to the looper of the thread that creates the view; it times the pause before the name
     * fades out.
     */
    private val handler: Handler = Handler()

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.baserecord_view_filter_scroll, this, true)
    }


    fun setFilters(filters: List<RecordFilterBean>) {
        this.filters = filters
        // Keeps every filter page alive, so swiping between filters never recreates pages.
        vpFilters.setOffscreenPageLimit(filters.size)
        adapter = FilterPagerAdapter(context, filters)
        vpFilters.adapter = adapter
    }

    /**
     * Call after setFilters so real filters are reported. The list is read at selection time, so a
     * later setFilters is still honored. Each call adds another page listener instead of replacing
     * the previous one.
     */
    @SuppressLint("WrongConstant")
    fun setFilterSelectListener(filterSelectListener: FilterSelectListener) {
        vpFilters.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                if (filters.isNullOrEmpty()) {
                    return
                }
                // The position is reduced modulo the list size, so position 7 with 5 filters maps
                // to filter 2. A missing bean falls back to a fixed default filter type.
                val filterType = filters?.get(position % (filters?.size ?: 1))?.filterType
                        ?: 30020
                currentName = FilterUtils.getFilterName(filterType)
                filterSelectListener.onFilterSelected(position, currentName, filters?.getOrNull(position % (filters?.size ?: 1)))
                showName(currentName)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    @SuppressLint("WrongConstant")
    private fun showName(name: String?) {
        tvName.clearAnimation()
        handler.removeMessages(0)
        tvName.text = name
        tvName.visibility = View.VISIBLE
        tvName.animate()
                .alpha(1f)
                .setDuration(300)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                tvName.animate()
                                        .alpha(0F)
                                        .setDuration(300)
                                        .setListener(object : Animator.AnimatorListener {
                                            override fun onAnimationStart(animation: Animator?) {}
                                            override fun onAnimationEnd(animation: Animator?) {
                                                tvName.visibility = View.INVISIBLE
                                            }

                                            // Runs when another fade on the same view replaces
                                            // this one. If the selected filter changed meanwhile,
                                            // the current filter's name is shown again from the
                                            // start.
                                            override fun onAnimationCancel(animation: Animator?) {
                                                Logger.log("onAnimationCancel(to0f):${tvName.text}")
                                                if (currentName != name) {
                                                    // 动画执行过程中切换了滤镜，有可能上一个滤镜的名字没显示完成,继续把名字显示完
                                                    showName(currentName)
                                                }
                                            }

                                            override fun onAnimationRepeat(animation: Animator?) {}
                                        })
                                        .start()
                            }
                        }, 700)
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        Logger.log("onAnimationCancel(to1.0f):${tvName.text}")
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }
                })
                .start()
    }

    override fun onDetachedFromWindow() {
        handler.removeMessages(0)
        tvName.clearAnimation()
        super.onDetachedFromWindow()
    }

    fun setCurrentItem(i: Int) {
        vpFilters.currentItem = i
    }

    fun getCurrentItem(): Int = vpFilters.currentItem

    fun setCurrentItem(filterBean: RecordFilterBean) {
        // Scans the whole list, so the last filter with a matching type wins. With no match or no
        // list, it falls back to page 0.
        var index = 0
        filters?.let {
            for (i in 0 until it.size) {
                if (filters?.get(i)?.filterType == filterBean.filterType) {
                    index = i
                }
            }
        }
        setCurrentItem(index)
    }

    interface FilterSelectListener {
        fun onFilterSelected(position: Int, name: String?, bean: RecordFilterBean?)
    }
}
