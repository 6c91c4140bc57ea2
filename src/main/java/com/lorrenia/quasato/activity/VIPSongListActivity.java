/*
 * Shows the VIP song list in a SingFreeVIPFragment built with argument 2, titles the page from a
 * string resource, and opens search with source type 0.
 */
package com.lorrenia.quasato.activity;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.fragment.SingFreeVIPFragment;

public class VIPSongListActivity extends BaseSingActivity {
    @Override
    protected void initView() {
        setTitle(getResources().getString(R.string.sing_title_vip));
        addFragment(SingFreeVIPFragment.newInstance(2));
    }

    @Override
    protected void doSearch() {
        SearchActivity.launchFromType(this, 0);
    }

}
