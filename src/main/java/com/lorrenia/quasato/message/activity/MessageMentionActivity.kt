/*
 * Shows mention notifications: it titles the toolbar and adds the mention fragment. The fragment
 * is built with this page name and source name and gets the inherited play list source before the
 * transaction is committed.
 */
package com.lorrenia.quasato.message.activity

import android.os.Bundle
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.fragment.MentionNotificationFragment
import com.lorrenia.quasato.message.fragment.BaseMessageFragment

class MessageMentionActivity : MessageActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mToolbar.setTitle(getString(R.string.notification_subtype_mention))
        val trans = supportFragmentManager.beginTransaction()
        val fragment = MentionNotificationFragment.newInstance(getCurrentPageName(), getSourceName()) as BaseMessageFragment
        fragment.playDataSource = sourcePlayList
        trans.add(R.id.fl_fragment_container, fragment)
        trans.commit()
    }

    /**
     * Page name handed to the fragment when it is created.
     */
    override fun getCurrentPageName(): String = "notification_mention"
}
