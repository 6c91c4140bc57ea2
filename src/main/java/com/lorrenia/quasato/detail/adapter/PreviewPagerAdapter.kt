/*
 * Shows one zoomable image page per ImageRespBean, using an internal list that setModels replaces.
 * Each page is inflated and wired so that taps and swipes on its touch view go to whichever outer
 * listeners are set when the gesture happens. Each page's image is then loaded through Glide, with
 * a thumbnail request shown first. A PreviewTarget switches the spinner and retry row as the load
 * runs, and tapping the retry row reruns the same load for that position.
 */
package com.lorrenia.quasato.detail.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.glidesdk.options.UrlWidthOptions
import com.lorrenia.photoalbum.internal.view.ImageViewDisplayTypes
import com.lorrenia.photoalbum.internal.view.ImageViewTouch
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.tweet.ImageRespBean

class PreviewPagerAdapter : PagerAdapter() {

    /**
     * Read when each gesture fires, so setting it after pages exist still takes effect; null
     * silently drops the event.
     */
    private var singleTapListener: ImageViewTouch.OnSingleTapListener? = null
    private var swipeListener: ImageViewTouch.OnSwipeListener? = null
    /**
     * Filled only by setModels; the position given to each page indexes into this list.
     */
    private val mModels: MutableList<ImageRespBean> by lazy { ArrayList<ImageRespBean>() }

    // Creates and attaches the page view for the given position
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return createItemView(container, position)
    }

    // A page object is its own view
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }

    // Number of pages
    override fun getCount(): Int {
        return mModels.size
    }

    /**
     * The inflated root is added to the container and returned as the page object, which is why
     * isViewFromObject can compare by identity. A position outside the list makes loadImage throw.
     */
    fun createItemView(container: ViewGroup, position: Int): View {
        val view = View.inflate(container.context, R.layout.item_preview, null)
        val touch = view.findViewById<ImageViewTouch>(R.id.imt_preview)
        val loading = view.findViewById<STLoadingView>(R.id.loading)
        val layout = view.findViewById<LinearLayout>(R.id.ll_retry)
        touch.displayType = ImageViewDisplayTypes.DisplayType.FIT_TO_SCREEN
        touch.setSingleTapListener(object : ImageViewTouch.OnSingleTapListener {
            override fun onSingleTap() {
                singleTapListener?.onSingleTap()
            }
        })
        touch.setSwipeListener(object : ImageViewTouch.OnSwipeListener {
            override fun onSwipe(canSwipeExit: Boolean) {
                swipeListener?.onSwipe(canSwipeExit)
            }
        })
        loadImage(container.context, position, touch, layout, loading)
        // Retry repeats the load for the same position and views; loadImage builds a fresh
        // PreviewTarget each time.
        layout.setOnClickListener {
            loadImage(container.context, position, touch, layout, loading)
        }
        container.addView(view)
        return view
    }

    private fun loadImage(context: Context, position: Int, touch: ImageViewTouch, layout: LinearLayout, loading: STLoadingView) {
        // touch goes in twice: as the view whose state the target tracks and as the ImageView
        // Glide draws into.
        val target = PreviewTarget(layout, loading, touch, touch)
        val bean = mModels[position]
        // Thumbnail request shown while the full image loads
        val thumb = ImageLoader2.with(context).asDrawable().set(UrlWidthOptions.urlWidthOption, UrlWidthOptions.calculateWidth(context, mModels.size)).load(bean.getUrl())
        overrideSize(
                ImageLoader2.with(context)
                        .load(bean.getUrl())
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .thumbnail(thumb), bean)
                .into(target)
    }

    /**
     * Static images are capped at screen width by real screen height; GIFs pass through unchanged,
     * so they load at their own size.
     */
    private fun overrideSize(glideRequest: RequestBuilder<Drawable>, bean: ImageRespBean): RequestBuilder<Drawable> {
        return if (!bean.isGif)
            glideRequest.override(ScreenUtils.getScreenWidth(), ScreenUtils.getRealScreenHeight())
        else
            glideRequest
    }

    // Removes the page view when the pager discards it
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    fun setSingleTapListener(singleTapListener: ImageViewTouch.OnSingleTapListener?) {
        this.singleTapListener = singleTapListener
    }

    fun setSwipeListener(swipeListener: ImageViewTouch.OnSwipeListener?) {
        this.swipeListener = swipeListener
    }

    /**
     * A null list clears everything and leaves the pager with zero pages.
     */
    fun setModels(models: List<ImageRespBean>?) {
        mModels.clear()
        models?.let {
            mModels.addAll(it)
        }
        // Tell the pager its data changed
        notifyDataSetChanged()
    }
}
