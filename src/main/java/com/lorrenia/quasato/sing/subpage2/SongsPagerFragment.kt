/*
 * Splits a flat list of songs and ads into pages of pageSize items and shows them as
 * SubSongListFragment pages in a ViewPager whose neighbouring pages peek in. setSongs only stores
 * the data, and the pages are built once in onViewCreated, so setSongs must be called before the
 * view is created. The container height is fixed to pageSize rows of 76dp, plus 14dp when the list
 * holds an ad.
 */
package com.lorrenia.quasato.sing.subpage2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setHeight
import com.lorrenia.quasato.R
import com.lorrenia.quasato.nativead.bean.NativeAdBean
import com.lorrenia.quasato.sing.labels.SingPagerAdapter

class SongsPagerFragment : BaseFragment2() {

    private val viewPager: ViewPager by bindView(R.id.vp_songs_list)
    private val flContainer: FrameLayout by bindView(R.id.fl_vp)

    private var songs = mutableListOf<Any>()
    /**
     * Rows per page, which also sets the container height: 5 rows give 380dp. It must be above
     * zero because updatePages divides by it.
     */
    private var pageSize: Int = 5

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_sing_songs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        flContainer.setHeight(ResourceUtils.dpToPx(pageSize * 76))
        // Six matches maxSize in updatePages, so every page stays attached while swiping.
        viewPager.offscreenPageLimit = 6
        viewPager.setPageTransformer(true, SlideOffsetTransformer)
        updatePages()
    }

    fun setSongs(songs: List<Any>, pageSize: Int) {
        this.pageSize = pageSize
        this.songs.clear()
        this.songs.addAll(songs)
    }

    private fun updatePages() {
        songs.forEach {
            //包含广告的时候 要加上整数的margin
            if (it is NativeAdBean) {
                flContainer.setHeight(ResourceUtils.dpToPx(pageSize * 76 + 14))
            }
        }

        val fragments = mutableListOf<SubSongListFragment>()
        //循环次数
        val fragmentSize: Int
        //最大数量
        val maxSize = 6

        // At most six pages are built; with pageSize 5, anything past the first 30 items is
        // dropped.
        if (songs.size > maxSize * pageSize) {
            songs = songs.subList(0, maxSize * pageSize)
        }
        //页码数
        val pages = if (songs.size % pageSize == 0) songs.size / pageSize else songs.size / pageSize + 1
        //数据总数
        val dataSize = songs.size
        fragmentSize = pages
        for (pageIndex in 0 until fragmentSize) {
            val page = mutableListOf<Any>()
            val pageLength: Int
            // Only a partial last page is shorter: 13 items at pageSize 5 give pages of 5, 5 and
            // 3.
            if (dataSize % pageSize > 0 && pageIndex == pages - 1) {
                pageLength = dataSize % pageSize
            } else {
                pageLength = pageSize
            }
            for (songIndex in 0 until pageLength) {
                if (dataSize > pageIndex * pageSize + songIndex) {
                    page.add(songs[pageIndex * pageSize + songIndex])
                }
            }

            val fragment = SubSongListFragment.create()
            // The third argument is true only for the last page, which SubSongListFragment uses to
            // drop its end margin.
            fragment.setData(page, pageSize, pageIndex == pages - 1)
            fragment.setPage(pageIndex + 1)
            fragments.add(fragment)
        }

        viewPager.adapter = SingPagerAdapter(childFragmentManager, fragments)
        // In right-to-left layouts the pager opens on the last page.
        viewPager.setCurrentItem(if (ResourceUtils.isRtl()) pages - 1 else 0, false)
    }

    private object SlideOffsetTransformer : ViewPager.PageTransformer {

        override fun transformPage(page: View, position: Float) {
            // Only pages on the far side of the current one move: in LTR a page at position 1
            // shifts 22dp left toward the current page, and in RTL a page at -1 shifts 22dp right,
            // so part of the next page shows.
            if (ResourceUtils.isRtl()) {
                if (position < 0) page.translationX = -position * ResourceUtils.dpToPx(22)
            } else {
                if (position > 0) page.translationX = -position * ResourceUtils.dpToPx(22)
            }
        }
    }
}
