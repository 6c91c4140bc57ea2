/*
 * Shows a song-list fragment under a toolbar whose navigation icon goes back, and posts
 * SingTabEvent(true) on the bus while opening.
 */
package com.lorrenia.quasato.trend.subpage

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.lorrenia.common.event.SingTabEvent
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class FamilySongListActivity : BaseActivity() {

    val mToolbar by bindView<Toolbar>(R.id.toolbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_song_list)
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        mToolbar.title = getString(R.string.sing_tab_collab_charts)
        RxBus.getDefault().post(SingTabEvent(true))
        // The "family_id" extra is passed as it is, so it is null when the intent lacks it.
        val fragment = FamilySongListFragment.newInstance(intent.getStringExtra("family_id"))
        supportFragmentManager.beginTransaction().add(R.id.content_container, fragment).commit()
    }

}
