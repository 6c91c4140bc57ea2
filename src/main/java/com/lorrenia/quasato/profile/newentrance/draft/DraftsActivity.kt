/*
 * Opens the drafts page as a screen with a toolbar whose navigation button closes it. The page
 * itself is a DraftsDetailFragment, given this screen's source name and its page name.
 */
package com.lorrenia.quasato.profile.newentrance.draft

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.quasato.R

/**
 * Hosts the drafts page ([DraftsDetailFragment]): the recordings, compositions and posts not
 * published yet, failed uploads among them with their retry.
 */
class DraftsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drafts)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already added, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_drafts_container, DraftsDetailFragment.newInstance(sourceName, PAGE))
                .commit()
        }
    }

    override fun getPageName(): String = PAGE

    companion object {
        private const val PAGE = "drafts"

        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, DraftsActivity::class.java)
            // A context that is not an activity, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
