/*
 * Shows the current user's id and level from UserManager in the shared test info layout. The start
 * helper opens this page from a given context.
 */
package com.lorrenia.quasato.test

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.UserManager

/**
 * Developer page: the title badge (pendant) of the logged-in user.
 */
class TestBadgeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_test_info)
        // With no current user, both values print as the word null, since the safe calls give null
        // and string templates write it out.
        val user = UserManager.getCurrentUser()
        findViewById<TextView>(R.id.tv_test_info).text =
                "User: ${user?.userID}\nLevel: ${user?.userLevel}"
    }

    companion object {
        /**
         * Passes no extras; the page reads all it shows itself in onCreate.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, TestBadgeActivity::class.java))
        }
    }
}
