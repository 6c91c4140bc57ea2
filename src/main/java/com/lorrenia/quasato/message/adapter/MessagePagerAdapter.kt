package com.lorrenia.quasato.message.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.fragment.ContactFragment
import com.lorrenia.quasato.message.fragment.ConversationFragment
import com.lorrenia.quasato.message.fragment.MessageFollowingFragment

/**
 * The friends page's tabs, in this order: 0 what followed users did, 1 new fans, 2 likes.
 */
class MessagePagerAdapter(fm: FragmentManager, behavior: Int, private val source: String?) :
    FragmentPagerAdapter(fm, behavior) {

    override fun getCount(): Int = 3

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> MessageFollowingFragment.newInstance(source.orEmpty())
        1 -> ConversationFragment.newInstance("notification_fans", source)
        else -> ContactFragment.newInstance("notification_likes", source)
    }

    override fun getPageTitle(position: Int): CharSequence =
        ResourceUtils.getStringArray(R.array.message_friend_titles)[position]
}
