/*
 * Shows a sorted artist list in a fragment built from the actionUrl extra, uses the actionTitle
 * extra as the page title, and opens search with source type 10.
 */
package com.lorrenia.quasato.activity;

import android.content.Intent;

import com.lorrenia.quasato.fragment.SortArtistFragment;

@Deprecated
public class SortArtistActivity extends BaseSingActivity {


    @Override
    protected void initView() {
        Intent intent = getIntent();
        // With no intent, no title is set and no fragment is added.
        if (intent != null) {
            String title = intent.getStringExtra("actionTitle");
            String url = intent.getStringExtra("actionUrl");
            setTitle(title);
            addFragment(SortArtistFragment.newInstance(url));
        }
    }


    @Override
    protected void doSearch() {
        SearchActivity.launchFromType(this, 10);
    }

}
