package com.lorrenia.framework.view

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The base of the app's fragment pagers: one fragment per page, kept by the fragment manager;
 * behavior is FragmentPagerAdapter's (0: pages hear setUserVisibleHint, 1: only the current page
 * is resumed).
 */
abstract class BaseFragmentPagerAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior)
