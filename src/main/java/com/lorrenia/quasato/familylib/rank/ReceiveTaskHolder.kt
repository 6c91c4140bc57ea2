/*
 * Builds a task row whose rewards are shown as swipeable pages with a dot indicator, and answers
 * true to needsConfirm. The init block inflates the pager page layout into the reward container
 * once. Callers fill the list returned by getViewList, for example with views from
 * createPageLayout, and then call setupPager. setupPager installs an adapter that serves those
 * views and keeps the indicator's dot count and active dot in step with the pager.
 */
package com.lorrenia.quasato.familylib.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.general.view.banner.CircleIndicator

class ReceiveTaskHolder(page: String, parentView: ViewGroup) : FamilyTaskBaseHolder(page,
                                                                                    LayoutInflater.from(parentView.context).inflate(R.layout.item_family_task_receive, parentView, false)){
    override fun needsConfirm(): Boolean {
        return true
    }

    val pager: ViewPager by lazy {
        itemView.findViewById<ViewPager>(R.id.pager)
    }
    val indicator: CircleIndicator by lazy {
        itemView.findViewById<CircleIndicator>(R.id.indicator)
    }
    /**
     * Backing list for the pager's pages, handed out by reference through getViewList, so a
     * caller's edits change what the adapter serves.
     */
    private val viewList = ArrayList<LinearLayout>()

    /**
     * findViewById on itemView also searches this added page layout, so the lazy pager and
     * indicator lookups can reach views inside it.
     */
    init {
        val llContainer = itemView.findViewById<LinearLayout>(R.id.ll_reward_container)
        val pageLayout = LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_family_task_recive, llContainer, false)
        llContainer.addView(pageLayout)
    }

    fun setupPager() {
        // Each call creates a new adapter, and that adapter reads viewList live, so pages added
        // later show up only after notifyDataSetChanged is called on it.
        pager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }

            override fun getCount(): Int {
                return viewList.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            // The stored view itself is added, so it must not already have another parent; its
            // width is then forced to fill the pager and its height to wrap its content.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(viewList[position])
                viewList[position].layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                viewList[position].layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                return viewList[position]
            }

            // Keeps the indicator in step when the page count changes; for example, going from 2
            // to 3 pages sets the dot count to 3, and the active dot follows the pager's current
            // item.
            override fun notifyDataSetChanged() {
                super.notifyDataSetChanged()
                indicator.activePos = pager.currentItem
                indicator.setCircleCount(viewList.size)
            }
        }

        indicator.mCurrentCircle = R.drawable.shape_viewpaper_black_point2
        indicator.mOtherCircle = R.drawable.shape_viewpaper_black_point1
        indicator.setCircleCount(viewList.size)
        // Only page selection moves the active dot; the scroll callbacks are left empty.
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                indicator.activePos = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }


    fun getViewList(): ArrayList<LinearLayout> {
        return viewList
    }

    /**
     * Returns a vertical LinearLayout on the item's context with no children, whose size
     * instantiateItem sets once it is added to the pager.
     */
    fun createPageLayout(): LinearLayout {
        return LinearLayout(itemView.getContext()).apply {
            orientation = LinearLayout.VERTICAL
        }
    }
}
