/*
 * Hosts a RankFragment built from intent extras for session, type and time, shown in a window with
 * a translucent status bar.
 */
package com.lorrenia.voicex

import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.fragment.RankFragment

class VoicexRankActivity : BaseActivity() {
    private var rankFragment: RankFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voicex_rank)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Each missing extra falls back to a default: "cur_session", "rooms" or "week".
        val session = intent.getStringExtra("rank_session") ?: "cur_session"
        val type = intent.getStringExtra("rank_type") ?: "rooms"
        val time = intent.getStringExtra("rank_time") ?: "week"
        rankFragment = RankFragment.newInstance(session, type, time)
        // replace puts the fragment in content_fragment in place of anything already there.
        supportFragmentManager.beginTransaction().replace(R.id.content_fragment, rankFragment!!).commit()
    }
}
