/*
 * Holds the photo list, start index and config as fields that setPhotos can fill before or after
 * the view exists. showPhotos then builds a new pager adapter over them and jumps to the start
 * photo. The pager's page-change listener, added once in onViewCreated, keeps the indicator text
 * in step with swipes.
 */
package com.lorrenia.quasato.general.album.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.album.AlbumBrowserConfig
import com.lorrenia.quasato.general.bean.UserAlbum
import java.util.Locale

/**
 * An album's photos, one a page, opened at the photo picked, with "n/total" over them; a photo
 * shows from its cloud address, or from its file while it is not uploaded yet.
 */
class AlbumBrowserFragment : BaseFragment2() {

    private var photos: List<UserAlbum.UserAlbumPhoto> = emptyList()
    private var current = 0
    /**
     * Mode 1 (view only, choose button hidden) until setPhotos brings another config.
     */
    private var config: AlbumBrowserConfig = AlbumBrowserConfig.create(1)

    /** The photos to browse and the one to open at; may come before the page's view exists. */
    fun setPhotos(photos: List<UserAlbum.UserAlbumPhoto>?, photo: UserAlbum.UserAlbumPhoto?, config: AlbumBrowserConfig) {
        this.photos = photos.orEmpty()
        // indexOf gives -1 for a null photo or one not in the list, so the browser then opens at
        // the first photo.
        this.current = this.photos.indexOf(photo).coerceAtLeast(0)
        this.config = config
        // Without a view the stored fields wait for onViewCreated, which calls showPhotos itself.
        if (view != null) showPhotos()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_album_browser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ViewPager>(R.id.album_browser_view_pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateIndicator(position)
        })
        showPhotos()
    }

    private fun showPhotos() {
        val root = view ?: return
        root.findViewById<View>(R.id.album_browser_choose_tv).visibility = if (config.canChoose) View.VISIBLE else View.GONE
        val pager = root.findViewById<ViewPager>(R.id.album_browser_view_pager)
        // A fresh adapter makes the pager read the new count and build every page again from the
        // current list.
        pager.adapter = PhotoPagerAdapter()
        // The false jumps straight to the page without a scroll animation.
        pager.setCurrentItem(current, false)
        updateIndicator(current)
    }

    private fun updateIndicator(position: Int) {
        // Position is zero-based, so the second of five photos reads "2/5"; the ENGLISH locale
        // keeps the digits ASCII.
        view?.findViewById<TextView>(R.id.album_browser_indicator_tv)?.text =
                String.format(Locale.ENGLISH, "%1\$d/%2\$d", position + 1, photos.size)
    }

    private inner class PhotoPagerAdapter : PagerAdapter() {
        override fun getCount() = photos.size

        /**
         * Each page is just the ImageView added here, so destroyItem removes that same object and
         * isViewFromObject compares by identity.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(container.context)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            val photo = photos[position]
            container.addView(image)
            ImageLoader2.with(container.context).load(if (photo.uploaded) photo.cloudUrl else photo.localPath).into(image)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }

        override fun isViewFromObject(view: View, any: Any) = view === any
    }
}
