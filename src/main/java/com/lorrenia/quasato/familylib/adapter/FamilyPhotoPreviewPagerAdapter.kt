/*
 * Keeps the pager's photos in a list. setPhotos replaces the list, addPhotos extends it and
 * removePhoto shrinks it, and each one then notifies the pager. instantiateItem builds a zoomable
 * image view for the page. It gives the view the tap and swipe listeners held at that moment, so a
 * page built earlier keeps the listeners it was given. It then loads the photo's url, or its cover
 * url when url is null. destroyItem removes that same view from the container.
 */
package com.lorrenia.quasato.familylib.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.photoalbum.internal.view.ImageViewTouch
import com.lorrenia.quasato.familylib.adapter2.FamilyAlbumPhotoAdapter.FamilyPhotoModel

/** The photo viewer's pages: one zoomable photo each; a tap and a swipe are handed to the listeners. */
class FamilyPhotoPreviewPagerAdapter : PagerAdapter() {

    private val photos = mutableListOf<FamilyPhotoModel>()
    private var singleTapListener: ImageViewTouch.OnSingleTapListener? = null
    private var swipeListener: ImageViewTouch.OnSwipeListener? = null

    fun setPhotos(list: List<FamilyPhotoModel>?) {
        photos.clear()
        // A null list leaves the pager empty instead of failing.
        list?.let { photos.addAll(it) }
        notifyDataSetChanged()
    }

    fun addPhotos(list: List<FamilyPhotoModel>?) {
        list?.let { photos.addAll(it) }
        notifyDataSetChanged()
    }

    fun removePhoto(photo: FamilyPhotoModel) {
        // This removes the first equal photo. If the photo is absent the list stays as it is, but
        // the pager is still notified.
        photos.remove(photo)
        notifyDataSetChanged()
    }

    fun getPhoto(position: Int): FamilyPhotoModel? = photos.getOrNull(position)

    fun indexOf(photo: FamilyPhotoModel) = photos.indexOf(photo)

    fun setOnSingleTapListener(listener: ImageViewTouch.OnSingleTapListener?) {
        singleTapListener = listener
    }

    fun setOnSwipeListener(listener: ImageViewTouch.OnSwipeListener?) {
        swipeListener = listener
    }

    override fun getCount() = photos.size

    /**
     * Each page's key object is its view, which is why destroyItem can cast the object back to
     * View.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    /** Pages are made again after a change, so that a removed photo leaves the pager. */
    override fun getItemPosition(`object`: Any) = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = ImageViewTouch(container.context)
        view.setSingleTapListener(singleTapListener)
        view.setSwipeListener(swipeListener)
        // The cover url is used only when url is null, so an empty url is still loaded.
        ImageLoader2.with(view).load(photos[position].url ?: photos[position].coverUrl).into(view)
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
