/*
 * Shows comment notifications: it titles the toolbar, builds the comment fragment with this page
 * name and source name, hands it the inherited play list source and adds it to the container.
 */
package com.lorrenia.quasato.message.activity

import android.os.Bundle
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.fragment.CommentNotificationFragment
import com.lorrenia.quasato.message.fragment.BaseMessageFragment

class MessageCommentActivity : MessageActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mToolbar.setTitle(getString(R.string.notification_subtype_comment))
        val trans = supportFragmentManager.beginTransaction()
        val fragment = CommentNotificationFragment.newInstance(getCurrentPageName(), getSourceName()) as BaseMessageFragment
        // Set before commit, so the value is already in place when the fragment attaches.
        fragment.playDataSource = sourcePlayList
        trans.add(R.id.fl_fragment_container, fragment)
        trans.commit()
    }

    override fun getCurrentPageName(): String = "notification_comment"
}
