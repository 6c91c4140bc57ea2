/*
 * Builds the guide's image list and title list in page order, as new lists on every call. The
 * pager takes its page count from the titles and GuideFragment indexes the images by the same
 * position, so both lists must keep the same length and order.
 */
package com.lorrenia.quasato.guide

import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import java.util.ArrayList

class GuidePages {
    companion object {
        fun getImageResIds() : ArrayList<Int> {
            val imageResList = ArrayList<Int>()
            imageResList.add(R.drawable.guide_page_one)
            imageResList.add(R.drawable.guide_page_two)
            imageResList.add(R.drawable.guide_page_repost)
            return imageResList
        }

        fun getTitles(): ArrayList<String> {
            val titleList = ArrayList<String>()
            // The first title has the app name formatted into it.
            titleList.add(ResourceUtils.getString(R.string.guide_page_one, ResourceUtils.getString(R.string.app_name)))
            titleList.add(ResourceUtils.getString(R.string.guide_page_two))
            titleList.add(ResourceUtils.getString(R.string.guide_page_repost))
            return titleList
        }

        fun getPageCount(): Int {
            return getTitles().size
        }
    }
}
