package com.lorrenia.quasato.familylib.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorrenia.quasato.familylib.ui.FamilyRankListFragment

/** The rank tab's pages: a family's contributors, stars and gifters, each a ranking of its own. */
class FamilyRankPagerAdapter(fm: FragmentManager, private val familyId: String?) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val pageNames = arrayOf("family_ranking_contributor", "family_ranking_star", "family_ranking_gifter")
    private var titles: Array<String> = arrayOf()
    private val fragments = SparseArray<Fragment>()

    fun setTitles(titles: Array<String>) {
        this.titles = titles
        notifyDataSetChanged()
    }

    /** The ranking's name in the logs and to the server; the contributors' past the known pages. */
    fun getPageName(position: Int): String = pageNames.getOrElse(position) { pageNames[0] }

    fun getFragment(position: Int): Fragment? = fragments[position]

    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): Fragment = FamilyRankListFragment.newInstance(getPageName(position), familyId)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        fragments.put(position, fragment as Fragment)
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
