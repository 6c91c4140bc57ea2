/*
 * Shows the songs for one tag. initView sets the page title from the name extra when it is
 * non-empty, builds a TagSongListFragment from the from and tagId extras, attaches a presenter for
 * the same tag id and adds the fragment.
 */
package com.lorrenia.quasato.activity;

import android.text.TextUtils;

import com.lorrenia.quasato.fragment.TagSongListFragment;
import com.lorrenia.quasato.presenter.ArtistSongsPresenter3;

public class TagSongListActivity extends BaseSingActivity {

    @Override
    protected void initView() {
        if (getIntent() == null) {
            return;
        }
        String tagName = getIntent().getStringExtra("name");
        String tagId = getIntent().getStringExtra("tagId");
        if (!TextUtils.isEmpty(tagName)) {
            setTitle(tagName);
        }
        // Unlike SingerSongListActivity, from is read here as an int extra and defaults to 0 when
        // absent.
        TagSongListFragment fragment = TagSongListFragment.newInstance(getIntent().getIntExtra("from", 0), tagId);
        fragment.attachPresenter(new ArtistSongsPresenter3(tagId, fragment));
        addFragment(fragment);
    }

    @Override
    public String getPageName() {
        return "tag_song";
    }

    @Override
    protected void doSearch() {
        SearchActivity.launchFromType(this, 9);
    }

    /**
     * True when the lowest bit is set: flags 3 gives true, flags 2 gives false.
     */
    public static boolean isFlag1(int flags) {
        return (flags & 1) == 1;
    }

}
