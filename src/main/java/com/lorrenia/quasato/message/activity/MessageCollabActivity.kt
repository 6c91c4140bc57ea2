/*
 * Shows collaboration notifications: after the base activity sets up, it titles the toolbar and
 * adds a summary fragment built with this page name and the source name.
 */
package com.lorrenia.quasato.message.activity

import android.os.Bundle
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.fragment.MessageSummaryFragment

class MessageCollabActivity : MessageActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mToolbar.setTitle(getString(R.string.notification_subtype_collab))
        val trans = supportFragmentManager.beginTransaction()
        trans.add(R.id.fl_fragment_container, MessageSummaryFragment.newInstance(getCurrentPageName(), getSourceName()))
        trans.commit()
    }

    /**
     * Page name handed to the fragment when it is created.
     */
    override fun getCurrentPageName(): String = "notification_collab"
}
