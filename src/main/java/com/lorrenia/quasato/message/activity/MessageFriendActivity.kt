/*
 * Shows friend notifications as three swipeable tabs, follow, fans and likes, served by a pager
 * adapter. On creation it reads the play list source from the intent and builds the pager. It puts
 * unread badges on the fans and likes tabs from the shared unread counter, then picks the starting
 * tab. Moving to a tab hides its badge; for fans or likes it also clears that unread count and
 * posts an event on the bus.
 */
package com.lorrenia.quasato.message.activity

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.UnReadNumManager
import com.lorrenia.quasato.message.adapter.MessagePagerAdapter
import com.lorrenia.quasato.message.feed.FansTabSelectedEvent
import com.lorrenia.quasato.message.feed.LikesTabSelectedEvent

class MessageFriendActivity : BaseActivity() {
    val toolbar: androidx.appcompat.widget.Toolbar by bindView(R.id.toolbar)
    val tabLayout: SlidingTabLayout by bindView(R.id.tab_layout)
    val viewpager: androidx.viewpager.widget.ViewPager by bindView(R.id.view_pager)

    private lateinit var mPagerAdapter: MessagePagerAdapter
    /**
     * Null when the intent lacks the extra, because onCreate overwrites this empty default with
     * getStringExtra before the adapter is built.
     */
    private var sourcePlayList: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_friend)
        sourcePlayList = intent?.getStringExtra("source_play_list")

        toolbar.setTitle(getString(R.string.notification_subtype_friend))
        toolbar.setNavigationOnClickListener { onBackPressed() }
        initViewPager()
        // Deferred to a later turn of the main thread instead of running inside onCreate.
        toolbar.post { selectInitialTab() }
    }

    private fun selectInitialTab() {
        // A missing or unknown tab extra falls back to the first tab; for example, tab=likes
        // selects index 2 without a scroll animation.
        when (intent.getStringExtra("tab")) {
            "follow" -> tabLayout.setCurrentTab(0, false)
            "fans" -> tabLayout.setCurrentTab(1, false)
            "likes" -> tabLayout.setCurrentTab(2, false)
            else -> tabLayout.setCurrentTab(0, false)
        }
    }

    private fun initViewPager() {
        mPagerAdapter = MessagePagerAdapter(supportFragmentManager, 0, sourcePlayList)
        viewpager.adapter = mPagerAdapter
        tabLayout.setViewPager(viewpager)
        // Badges appear only for positive counts: a fan count of 3 shows 3 on tab 1, while 0
        // leaves that tab bare.
        UnReadNumManager.getInstance().fanUnreadNum.takeIf { it > 0 }?.let {
            tabLayout.showMsg(1, it, ResourceUtils.getColor(R.color.common_base_color))
        }
        UnReadNumManager.getInstance().likeUnreadNum.takeIf { it > 0 }?.let {
            tabLayout.showMsg(2, it, ResourceUtils.getColor(R.color.common_base_color))
        }
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                tabLayout.hideMsg(position)
                if (position == 1) {
                    UnReadNumManager.getInstance().clearFanUnread()
                    RxBus.getInstance().post(FansTabSelectedEvent())
                } else if (position == 2) {
                    UnReadNumManager.getInstance().clearLikeUnread()
                    RxBus.getInstance().post(LikesTabSelectedEvent())
                }
            }
        })
    }

}
