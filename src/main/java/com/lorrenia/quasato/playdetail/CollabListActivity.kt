/*
 * Hosts a screen whose content comes entirely from the activity_playdetail_collab_list layout. It
 * is entered through the companion start helper, which stores the given Recordings under
 * "extra_post". Back presses are offered to DatePickerDialog2 fragments first.
 */
package com.lorrenia.quasato.playdetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.DatePickerDialog2

class CollabListActivity : BaseActivity() {
    companion object {
        fun start(mContext: Context, post: Recordings) {
            val intent = Intent(mContext, CollabListActivity::class.java)
            // An Activity context keeps the new screen in its own task, while any other context,
            // such as an application or service context, needs FLAG_ACTIVITY_NEW_TASK to start an
            // activity at all.
            if (mContext !is Activity) {
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra("extra_post", post)
            mContext.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playdetail_collab_list)
    }

    /**
     * Lets the topmost fragment that handles the back key consume it before the activity does.
     */
    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        val fragments = fragmentManager.fragments
        // Only DatePickerDialog2 instances are asked, from the last in the manager's list back to
        // the first. Other fragment types are skipped, and the first true result ends the method
        // without the default back behaviour.
        for (i in fragments.indices.reversed()) {
            val fragment = fragments[i]
            if (fragment is DatePickerDialog2) {
                if (fragment.handleBackPressed()) {
                    return
                }
            }
        }

        super.onBackPressed()
    }
}
