package com.lorrenia.quasato.newdetail

import android.os.Bundle
import android.widget.FrameLayout
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.quasato.newdetail.fragment.CommentListFragment

/**
 * A small host of [CommentListFragment], which no page of the app hosts: the comments of the post
 * that the extra "sm_id" names, whose poster is "user_id" ("is_public" false shows them to the poster
 * alone).
 */
class CommentListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = android.R.id.custom }
        setContentView(container)
        if (savedInstanceState == null) {
            val fragment = CommentListFragment.newInstance(
                intent.getStringExtra("sm_id") ?: "", null, intent.getStringExtra("media_type"),
                intent.getStringExtra("SOURCE") ?: "", 0, intent.getBooleanExtra("is_public", true)
            )
            fragment.setUserId(intent.getStringExtra("user_id"))
            supportFragmentManager.beginTransaction().replace(android.R.id.custom, fragment).commit()
        }
    }
}
