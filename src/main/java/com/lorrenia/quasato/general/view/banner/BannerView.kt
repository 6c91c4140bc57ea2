/*
 * Shows a list of BannerBean images as an endlessly swipeable, auto-advancing carousel with a dot
 * indicator. setBanner copies the list, picks a start page near the middle of a 1000-page virtual
 * range, and hands the banners to BannerPagerAdapter, which maps each virtual position onto a
 * small pool of reused ImageViews by modulo. AutoPlayHandler advances one page per tick unless a
 * touch is in progress, and window visibility starts and stops the ticks. ViewPager's scroller is
 * swapped by reflection for one with a fixed duration and an ease-out curve. Page selection keeps
 * the CircleIndicator and BannerListener in step with the current banner.
 */
package com.lorrenia.quasato.general.view.banner

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Scroller
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.bean.BannerBean
import java.lang.ref.WeakReference
import java.lang.reflect.Field

class BannerView : CardView {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    companion object {
        /**
         * Message code for the auto-play tick; every tick is posted, removed and matched by this
         * value.
         */
        private const val WHAT = 12321

        /**
         * Delay between auto-advances, in milliseconds as taken by sendEmptyMessageDelayed.
         */
        private const val INTERVAL = 4000L
    }

    lateinit var mIndicator: CircleIndicator
    lateinit var mContainer: FrameLayout
    private var scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_XY
    var listener: BannerListener? = null

    /**
     * True from a touch down until up, cancel or the pager going idle; while set, ticks skip the
     * page change but keep rescheduling.
     */
    private var touching = false
    private lateinit var mViewPager: ViewPager
    private lateinit var mPagerAdapter: BannerPagerAdapter
    private val handler = AutoPlayHandler(this)
    private val mBanners by lazy { arrayListOf<BannerBean>() }
    private val interpolator = EaseOutQuintInterpolator

    private val mBannerCount get() = mBanners.size

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.general_layout_banner, this, true)
        mViewPager = findViewById<View>(R.id.pager) as ViewPager
        mIndicator = findViewById<View>(R.id.indicator) as CircleIndicator
        mContainer = findViewById<View>(R.id.container) as FrameLayout
        setViewPagerScrollTime(mViewPager)
        mPagerAdapter = BannerPagerAdapter()
        mViewPager.adapter = mPagerAdapter
    }

    fun setScaleType(scaleType: ImageView.ScaleType) {
        this.scaleType = scaleType
    }

    fun getBanner(): List<BannerBean> = mBanners

    fun setBanner(list:List<BannerBean>?) {
        // Drops any pending tick first so an old schedule cannot advance the new list.
        handler.removeMessages(WHAT)
        mBanners.clear()
        if (list != null) {
            mBanners.addAll(list)

            if (mBanners.isNotEmpty()) {
                // A single banner gets no dots.
                if (mBanners.size <= 1) {
                    mIndicator.visibility = View.GONE
                } else {
                    mIndicator.visibility = View.VISIBLE

                    mIndicator!!.setCircleCount(
                            mBannerCount)
                }

                // Only a pager still at position 0 is moved; with 3 banners the start is 500 - 500
                // % 3 = 498, and 498 % 3 = 0, so the first banner shows with about 500 pages to
                // swipe in either direction.
                if (mViewPager.currentItem == 0) {
                    // 总数的整倍数
                    mViewPager.currentItem = 500 - 500 % mBannerCount
                }
                updateIndicator()

                mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            touching = false
                        }
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    // Maps the virtual position back to a real banner: with 3 banners, position
                    // 500 gives 500 % 3 = 2, the third banner.
                    override fun onPageSelected(position: Int) {
                        updateIndicator()
                        val currentItem = mViewPager.currentItem
                        val index = currentItem % mBannerCount
                        val bannerCopy = mBanners[index]

                        listener?.onBannerSelected(bannerCopy)
                    }

                })
                mPagerAdapter.setBanners(mBanners
                        )

                // Only more than one banner starts the timer here; setBanners also calls
                // startAutoScroll, and the handler clears extra pending ticks when one fires.
                if (mBanners.size > 1) {
                    scheduleAutoScroll()
                }
            }
        }
        // No banners: the old pages and their indicator go too, so no swipe reaches a page left
        // without its banner.
        if (mBanners.isEmpty()) {
            mIndicator.visibility = View.GONE
            mPagerAdapter.setBanners(mBanners)
        }
    }

    /**
     * Steps one page forward, stopping at the last virtual page (999 of 1000); with a single
     * banner the count is 1, so nothing moves.
     */
    fun nextPage() {
        val currentItem = mViewPager.currentItem
        if (currentItem < mPagerAdapter.count - 1) {
            mViewPager.currentItem = currentItem + 1
        }
    }

    /**
     * Relies on mBanners being non-empty, since the modulo by mBannerCount would divide by zero
     * otherwise.
     */
    private fun updateIndicator() {
        val currentItem = mViewPager.currentItem
        mIndicator?.setActivePos(
                currentItem % mBannerCount)
    }

    /**
     * Watches touches without consuming them: the flag is recorded and the default intercept
     * decision is returned unchanged.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
            }
        }

        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Overwrites ViewPager's private mScroller field through reflection; if the field is missing
     * or inaccessible, the stack trace is printed and the pager keeps its own scroller.
     */
    fun setViewPagerScrollTime(pager: ViewPager) {
        try {
            val mScroller: Field = ViewPager::class.java.getDeclaredField("mScroller");
            mScroller.isAccessible = true;
            val bannerScroller = FixedDurationScroller(context, interpolator)
            mScroller.set(pager, bannerScroller);
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    private fun scheduleAutoScroll() {
        handler.sendEmptyMessageDelayed(WHAT, INTERVAL)
    }

    fun stopAutoScroll() {
        handler.removeMessages(WHAT)
    }

    /**
     * Schedules a tick for any non-empty list, including a single banner; it does not clear ticks
     * already pending.
     */
    fun startAutoScroll() {
        if (mBanners.isNotEmpty()) {
            scheduleAutoScroll()
        }
    }

    /**
     * Pauses auto-play whenever the window is hidden and resumes it when shown.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == VISIBLE) {
            startAutoScroll()
        } else {
            stopAutoScroll()
        }
    }

    /**
     * Holds one ImageView per page slot and reuses them across the 1000 virtual positions by
     * modulo.
     */
    inner class BannerPagerAdapter : PagerAdapter() {

        private val imageViews = ArrayList<ImageView>()

        /**
         * Rebuilds the pages from a copy of the list: views are detached from the pager, the pool
         * is resized, each view is bound to its banner, and notifyDataSetChanged with
         * POSITION_NONE makes every page instantiate again.
         */
        fun setBanners(banners: ArrayList<BannerBean>) {
            mViewPager!!.removeAllViews()
            val copy = ArrayList<BannerBean>()
            copy.addAll(banners)

            val size = copy.size
            // Two banners become A, B, A, B so the current page and both neighbours ViewPager
            // keeps around are distinct views; with only two views the left and right neighbour
            // would be the same ImageView. The indicator still uses modulo 2, which agrees because
            // 4 is a multiple of 2.
            if (size == 2) {
                copy.add(copy[0])
                copy.add(copy[1])
            }

            resizeImageViews(copy.size)

            copy.forEachIndexed { index, element ->
                bindItem(imageViews.getOrNullAt(index), element)
            }
            notifyDataSetChanged()

            startAutoScroll()
        }


        /**
         * Grows the pool by adding ImageViews at the end, or shrinks it by removing from the
         * front, until it holds exactly count views.
         */
        private fun resizeImageViews(count: Int) {
            val size = imageViews.size
            if (count > size) {
                val missing = count - size
                for (i in 0 until missing) {
                    imageViews.add(ImageView(context))
                }

            } else if (count < size) {
                for (i in count until size) {
                    if (imageViews.isNotEmpty()) {
                        imageViews.removeAt(0)
                    }
                }
            }
        }

        /**
         * A pool of two or more views is presented as 1000 virtual pages; zero or one view gives
         * that many pages, so a single banner cannot be swiped.
         */
        override fun getCount() = if (imageViews.size > 1) 1000 else imageViews.size

        /**
         * position % size picks the pooled view; because the same view can be requested again, it
         * is detached from the container before being re-added at full size.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val index = position % imageViews.size
            val view = imageViews[index]
            if (container == view.parent) {
                container.removeView(view)
            }
            container.addView(view, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return view
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged re-instantiate all pages, which
         * setBanners needs after rebinding the pool.
         */
        override fun getItemPosition(`object`: Any) = PagerAdapter.POSITION_NONE

        /**
         * Views stay in the container; instantiateItem moves them and setBanners removes them all.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }

        override fun isViewFromObject(view: View, `object`: Any) = view === `object`

        /**
         * Loading is posted to the view's queue and skipped if its context is no longer active
         * when it runs; the click listener captures this banner.
         */
        private fun bindItem(imageView: ImageView?, banner: BannerBean) {
            imageView?.let {
                it.scaleType = scaleType
                it.post {
                    if (ActivityUtils.isContextActive(it.context)) {
                        loadImage(banner.bannerImage, it)
                    }
                }

                it.setOnClickListener {
                    listener?.onBannerClick(banner)
                }
            }
        }

        /**
         * A null URL leaves the view without a new image; the request is made with the application
         * instance, not the view's context.
         */
        private fun loadImage(url: String?, view: ImageView) {
            if (url != null) {
                ImageLoader2.with(App.INSTANCE)
                        .load(url)
                        .centerCrop()
                        .into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                view.setImageDrawable(resource)
                            }
                        })
            }
        }
    }

    /**
     * Reaches the banner through a WeakReference, and each tick first removes other pending ticks,
     * so duplicate schedules collapse into one.
     */
    class AutoPlayHandler(private var view: BannerView) : Handler() {
        private val viewRef = WeakReference(view)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val view = viewRef.get()
            if (view != null) {
                view.handler.removeMessages(BannerView.WHAT)
                if (msg.what == BannerView.WHAT) {
                    if (!view.touching) {
                        view.nextPage()
                    }

                    view.scheduleAutoScroll()
                }
            }
        }
    }

    /**
     * Ease-out curve f(t) = (t - 1)^5 + 1: f(0) = 0, f(1) = 1 and f(0.5) = 0.96875, so most of the
     * movement happens early.
     */
    private object EaseOutQuintInterpolator : Interpolator {
        override fun getInterpolation(t: Float): Float {
            var t = t
            t -= 1.0f
            return t * t * t * t * t + 1.0f
        }
    }

    /**
     * Forces every scroll, whichever overload is called, to last 400 ms, ignoring the duration
     * ViewPager requests.
     */
    private inner class FixedDurationScroller
    constructor(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {

        private val duration = 400
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            super.startScroll(startX, startY, dx, dy, duration)
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, this.duration)
        }
    }

    /**
     * onBannerSelected fires on page changes with the real banner behind the virtual position;
     * onBannerClick fires on a tap on its image.
     */
    interface BannerListener {
        fun onBannerClick(bannerBean:BannerBean)

        fun onBannerSelected(bannerBean:BannerBean)
    }
}
