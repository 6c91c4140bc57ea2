/*
 * Shows a list of photo paths, passed in as fragment arguments, as swipeable full-size pages with
 * a position counter. newInstance packs the paths and the start index into a Bundle, and onCreate
 * reads them back through a cached arguments lookup. onViewCreated builds the adapter, attaches
 * it, jumps to the start index and writes the first counter text. From then on, each page
 * selection rewrites the counter as "n/total", while the adapter makes one plain ImageView per
 * page and hands its path to the image loader.
 */
package com.lorrenia.quasato.reported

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
import java.util.Locale

class AlbumBrowserFragment2 : BaseFragment2() {

    private var photos: ArrayList<String>? = null

    /**
     * Reads the arguments Bundle once on first use, so both lookups in onCreate see the same
     * instance.
     */
    private val argumentsLazy = lazy { arguments }

    /**
     * Becomes null when the fragment has no arguments, and onViewCreated then starts at page 0.
     */
    private var currentIndex: Int? = 0

    /**
     * These getters search the view tree on every access and rely on requireView, so they only
     * work while the fragment has a view.
     */
    private val pager: ViewPager
        get() = requireView().findViewById(R.id.album_browser_view_pager)
    private val indicator: TextView
        get() = requireView().findViewById(R.id.album_browser_indicator_tv)
    private val chooseView: TextView
        get() = requireView().findViewById(R.id.album_browser_choose_tv)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photos = readArguments()?.getStringArrayList("photos")
        currentIndex = readArguments()?.getInt("current")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_album_browser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPager()

        pager.adapter = pagerAdapter
        pager.setCurrentItem(currentIndex ?: 0, false)
        // The counter is written directly here rather than waiting for a page-selected event, and
        // only when there is at least one photo, so an empty list leaves it untouched.
        if ((pagerAdapter?.count ?: 0) > 0) updateIndicator(pager.currentItem)
    }

    private fun readArguments() = argumentsLazy.value

    private var pagerAdapter: PagerAdapter? = null

    private fun initPager() {
        // Hides the choose action; nothing in this class shows it again.
        chooseView.visibility = View.GONE

        pagerAdapter = PhotoPagerAdapter()

        // Keeps three pages on each side of the current one alive, so nearby photos are not
        // reloaded on short swipes.
        pager.offscreenPageLimit = 3
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                updateIndicator(position)
            }
        })
    }

    /**
     * Shows a 1-based counter: for example, position 2 of 5 photos reads "3/5". Locale.ENGLISH
     * keeps the digits the same in every device language. pagerAdapter must already be set by
     * initPager.
     */
    private fun updateIndicator(position: Int) {
        indicator.text = String.format(Locale.ENGLISH, "%1\$d/%2\$d", position + 1, pagerAdapter!!.count)
    }

    /**
     * The count is 0 when no list was passed, so no page is ever requested and the non-null
     * assertion on photos is not reached.
     */
    private inner class PhotoPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return photos?.size ?: 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(container.context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            val path = photos!![position]
            container.addView(image)
            ImageLoader2.with(container.context).load(path).into(image)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }

        /**
         * The identity check holds because instantiateItem returns the view itself as the page
         * key.
         */
        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view === any
        }

    }

    companion object {

        /**
         * index is the page shown first and is stored under the key "current".
         */
        fun newInstance(mPhotos: ArrayList<String>, index: Int): AlbumBrowserFragment2 {
            val fragment = AlbumBrowserFragment2()
            val bundle = Bundle()
            bundle.putStringArrayList("photos", mPhotos)
            bundle.putInt("current", index)
            fragment.arguments = bundle
            return fragment
        }
    }
}
