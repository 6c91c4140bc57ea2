/*
 * Hosts the topic rank list screen: start builds the launching intent with a from code, onCreate
 * inflates the layout, and initView titles the toolbar and attaches one TopicRankFragment, passing
 * it this screen's page and source names.
 */
package com.lorrenia.quasato.contentclassify.topic.rank

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class TopicRankActivity : BaseActivity() {

    val mToolbar: Toolbar by bindView(R.id.toolbar)
    private var fragment: TopicRankFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_rank)
        initView()
    }

    private fun initView() {
        // A missing extra reads as 2, so only a from value of 1 gives the hot search title; any
        // other value gives the hot topic title.
        val from = intent?.getIntExtra("from", 2)
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        if (mToolbar != null) {
            if (from == 1) {
                mToolbar.title = ResourceUtils.getString(R.string.topic_hot_search)
            } else {
                mToolbar.title = ResourceUtils.getString(R.string.hot_topic)
            }
        }

        // The fragment is created only while the field is null, so a single instance replaces the
        // container's content.
        if (fragment == null) {
            fragment = TopicRankFragment.newInstance(pageName, sourceName)
            fragment?.run {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.fl_fragment_container, this)
                        .commit()
            }
        }

    }

    override fun getPageName(): String {
        return "hot_topic"
    }

    companion object {

        fun start(conText: Context, from: Int) {
            val intent = Intent(conText, TopicRankActivity::class.java)
            intent.putExtra("from", from)
            conText.startActivity(intent)
        }
    }
}
