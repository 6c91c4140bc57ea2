/*
 * Mirrors each position argument as count - position - 1 before forwarding it to RtlPagerAdapter,
 * so the base ViewPager's positions reach the delegate in reverse order. ResourceUtils.isRtl() is
 * asked on each call, so positions pass through unchanged when it reports left-to-right. The count
 * used for mirroring is the delegate's current count.
 */
package com.lorrenia.common.view.rtlviewpager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.lorrenia.framework.utils.ResourceUtils

class ReversedPagerAdapter(adapter: PagerAdapter): RtlPagerAdapter(adapter) {

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, if(ResourceUtils.isRtl()) count - position - 1 else position, obj)
    }

    override fun destroyItem(container: View, position: Int, obj: Any) {
        super.destroyItem(container, if(ResourceUtils.isRtl()) count - position - 1 else position, obj)
    }

    override fun getItemPosition(obj: Any): Int {
        var position = super.getItemPosition(obj)
        // A delegate item left in place still moves to a new mirrored index when the count
        // changes: delegate 0 is base 3 with 4 pages and base 4 with 5. So UNCHANGED becomes NONE
        // and ViewPager rebuilds the item, while other results are mirrored.
        if(ResourceUtils.isRtl()) {
            position = if(position == POSITION_UNCHANGED || position == POSITION_NONE) {
                POSITION_NONE
            }else {
                (count - position - 1)
            }
        }
        return position
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return super.getPageTitle(if(ResourceUtils.isRtl()) count - position - 1 else position)
    }

    override fun getPageWidth(position: Int): Float {
        return super.getPageWidth(if(ResourceUtils.isRtl()) count - position - 1 else position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, if(ResourceUtils.isRtl()) count - position - 1 else position)
    }

    override fun instantiateItem(container: View, position: Int): Any {
        return super.instantiateItem(container, if(ResourceUtils.isRtl()) count - position - 1 else position)
    }

    override fun setPrimaryItem(container: View, position: Int, obj: Any) {
        super.setPrimaryItem(container, if(ResourceUtils.isRtl()) count - position - 1 else position, obj)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, if(ResourceUtils.isRtl()) count - position - 1 else position, obj)
    }
}
