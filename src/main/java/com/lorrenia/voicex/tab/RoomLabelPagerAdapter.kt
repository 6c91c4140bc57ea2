/*
 * Builds one feed page per room label, RankRoomFeedFragment for label type 1 and
 * CommonRoomFeedFragment otherwise, passing the label as "key_room_label". setLabels replaces the
 * list, bumps a version and notifies the pager. Since every page reports POSITION_NONE and its id
 * includes the version, each replacement makes FragmentPagerAdapter create new fragments rather
 * than reuse old ones. The latest fragment per position sits in a weak cache for callers.
 */
package com.lorrenia.voicex.tab

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorrenia.voicex.bean.RoomLabelBean
import com.lorrenia.voicex.fragment.CommonRoomFeedFragment
import com.lorrenia.voicex.fragment.RankRoomFeedFragment
import java.util.WeakHashMap

/**
 * 派对房间FeedsAdapter
 */
class RoomLabelPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    private val roomLabels = mutableListOf<RoomLabelBean>()
    private var labelsVersion = 0L
    private val fragmentCache = WeakHashMap<Int, Fragment>()

    fun setLabels(labels: List<RoomLabelBean>?) {
        roomLabels.clear()
        labels?.let { roomLabels.addAll(it) }
        labelsVersion++
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        val label = roomLabels[position]
        val fragment = if (label.type == 1) {
            RankRoomFeedFragment()
        } else {
            CommonRoomFeedFragment()
        }
        val bundle = Bundle()
        bundle.putParcelable("key_room_label", label)
        fragment.arguments = bundle
        fragmentCache[position] = fragment
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence {
        return roomLabels[position].name ?: ""
    }

    override fun getCount(): Int {
        return roomLabels.size
    }

    /**
     * A position at or past the page count falls back to the fragment at position 0.
     */
    fun getCachedFragment(position: Int): Fragment? {
        return if (position >= count) {
            fragmentCache[0]
        } else {
            fragmentCache[position]
        }
    }

    fun getLabel(position: Int): RoomLabelBean? {
        if (position >= roomLabels.size) {
            return null
        }
        return roomLabels[position]
    }

    /**
     * Returns the last matching index, or 0 when nothing matches.
     */
    fun findPositionById(id: Int): Int {
        var position = 0
        roomLabels.forEachIndexed { index, voiceRoomLabelBean ->
            if (voiceRoomLabelBean.id == id) {
                position = index
            }
        }
        return position
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun getItemId(position: Int): Long {
        // Version in the upper 32 bits, position in the lower: version 2 and position 3 give
        // 8589934595, so every setLabels yields new ids.
        return (labelsVersion shl 32) or position.toLong()
    }
}
