package com.lorrenia.recorder.recorderlib.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.recorder.recorderlib.R

/**
 * Pages that the record page lays over itself: fragments shown in its root container.
 */
object FragmentStackUtils {

    @JvmStatic
    fun hasOverlayFragment(fm: FragmentManager): Boolean = overlayFragments(fm).isNotEmpty()

    /**
     * Removes the overlay pages; one that came with a back stack entry is popped with it.
     */
    @JvmStatic
    fun closeOverlayFragments(fm: FragmentManager) {
        val overlays = overlayFragments(fm)
        if (overlays.isEmpty()) {
            return
        }
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
            return
        }
        val transaction = fm.beginTransaction()
        overlays.forEach { transaction.remove(it) }
        transaction.commitAllowingStateLoss()
    }

    private fun overlayFragments(fm: FragmentManager): List<Fragment> =
            fm.fragments.filter { it.isVisible && it.id == R.id.rl_root_recorder_song_fragment_song_record }
}
