/*
 * Screen that shows the hashtag summary layout, reports the page name "hashtag_square" and
 * installs its toolbar as the action bar.
 */
package com.lorrenia.quasato.hastagvideo

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class HashtagSummaryActivity : BaseActivity() {

    private val mToolbar by bindView<Toolbar>(R.id.toolbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hashtagsummary_list)
        initToolbar()
    }

    override fun getPageName(): String {
        return "hashtag_square"
    }


    private fun initToolbar() {
        setSupportActionBar(mToolbar)
        // The toolbar's navigation button closes this screen.
        mToolbar.setNavigationOnClickListener { finish() }
    }
}
