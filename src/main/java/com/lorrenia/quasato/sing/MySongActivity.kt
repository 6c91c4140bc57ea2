/*
 * Shows the user's own songs inside the shared sing screen: it sets the page title, pairs a
 * MySongsFragment with a SongListPresenter, and sends search to SearchActivity with type 12.
 */
package com.lorrenia.quasato.sing

import com.lorrenia.quasato.R
import com.lorrenia.quasato.activity.BaseSingActivity
import com.lorrenia.quasato.activity.SearchActivity
import com.lorrenia.quasato.fragment.MySongsFragment
import com.lorrenia.quasato.general.bean.SongList
import com.lorrenia.quasato.general.collab.ListContract
import com.lorrenia.quasato.presenter.SongListPresenter

class MySongActivity : BaseSingActivity() {

    override fun initView() {
        setTitle(resources.getString(R.string.my_songs2))
        val fragment = MySongsFragment.newInstance()
        // The presenter is created and attached before the fragment is added, and it receives the
        // fragment itself as its list view.
        @Suppress("UNCHECKED_CAST")
        fragment.attachPresenter(SongListPresenter(fragment as ListContract.ListView<SongList.Song>))
        addFragment(fragment)
    }

    override fun getCurrentPageName(): String {
        return "my_songs"
    }

    override fun doSearch() {
        SearchActivity.launchFromType(this, 12)
    }

}
