/*
 * Pager adapter that shows one zoomable ImageViewTouch page per image path or URL string. Each
 * page's tap and swipe gestures go to listeners held by the adapter, and those are read when the
 * gesture happens, so a listener set later still applies to existing pages. Each page first loads
 * its image through ImageLoader2 with a width option worked out from the context and page count.
 * Non-GIF paths then load a second time as a bitmap at the real display size, and ImageTarget
 * hands that bitmap to the touch view.
 */
package com.lorrenia.photoalbum.internal.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.glidesdk.options.UrlWidthOptions
import com.lorrenia.photoalbum.internal.view.ImageViewDisplayTypes
import com.lorrenia.photoalbum.internal.view.ImageViewTouch

class PreviewPagerAdapter : PagerAdapter() {

    private val mModels by lazy { mutableListOf<String>() }
    private var singleTapListener: ImageViewTouch.OnSingleTapListener? = null
    private var swipeListener: ImageViewTouch.OnSwipeListener? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The page view itself serves as the key object, which is why isViewFromObject compares by
        // identity.
        return createItemView(container, position)
    }

    override fun getCount(): Int {
        return mModels.size
    }

    fun createItemView(container: ViewGroup, position: Int): View {
        val imageView = ImageViewTouch(container.context).apply {
            this.setDisplayType(ImageViewDisplayTypes.DisplayType.FIT_TO_SCREEN)
            // Wrapper listeners forward to the current adapter-level listener, or do nothing while
            // it is null.
            this.setSingleTapListener(object : ImageViewTouch.OnSingleTapListener {
                override fun onSingleTap() {
                    singleTapListener?.onSingleTap()
                }
            })
            this.setSwipeListener(object : ImageViewTouch.OnSwipeListener {
                override fun onSwipe(forward: Boolean) {
                    swipeListener?.onSwipe(forward)
                }
            })
        }
        // The width option is calculated from the context and the number of pages.
        ImageLoader2.with(container.context)
            .load(mModels[position])
            .set(UrlWidthOptions.urlWidthOption,
                UrlWidthOptions.calculateWidth(container.context, mModels.size))
            .into(imageView)
        if (!isGif(mModels[position])) {
            // 非 GIF 图片再按屏幕尺寸加载成 bitmap 交给 ImageViewTouch
            val manager = container.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
            val display = DisplayMetrics()
            // getRealMetrics includes system-bar areas, so the bitmap is sized to the whole
            // physical screen.
            manager?.defaultDisplay?.getRealMetrics(display)
            ImageLoader2.with(container.context)
                .asBitmap()
                .load(mModels[position])
                .override(display.widthPixels, display.heightPixels)
                .into(ImageTarget(imageView))
        }

        // The page must be added to the container before it is returned, as PagerAdapter expects.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The key object is the view returned by instantiateItem, so the cast always matches.
        container.removeView(obj as View)
    }

    fun setSingleTapListener(listener: ImageViewTouch.OnSingleTapListener?) {
        singleTapListener = listener
    }

    fun setModels(models: List<String>?) {
        this.mModels.clear()
        // A null list clears the pages, but notifyDataSetChanged runs only when a list is given.
        models?.let {
            this.mModels.addAll(it)
            notifyDataSetChanged()
        }
    }

    private fun isGif(path: String): Boolean {
        // A case-insensitive extension check, so "a.GIF" counts as a GIF and is left to the first
        // load.
        return path.lowercase().endsWith(".gif")
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    class ImageTarget(private val touch: ImageViewTouch) : SimpleTarget<Bitmap>() {
        /**
         * Any transition is ignored, and the bitmap is set directly so ImageViewTouch can measure
         * it for zoom and fit.
         */
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            touch.setImageBitmap(resource)
        }
    }

}
