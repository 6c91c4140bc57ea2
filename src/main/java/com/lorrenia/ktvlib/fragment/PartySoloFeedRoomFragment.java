/*
 * Configures BasePartyFeedRoomFragment with room type 0, page tag "solo" and a
 * PartyFeedPresenter2, and hides its search bar.
 */
package com.lorrenia.ktvlib.fragment;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.ktvlib.presenter.PartyFeedPresenter;
import com.lorrenia.ktvlib.presenter.PartyFeedPresenter2;

public class PartySoloFeedRoomFragment extends BasePartyFeedRoomFragment {
    @Override
    public BasePresenter getBasePresenter() {
        // Goes through getPresenter so both entry points share one lazily created
        // PartyFeedPresenter2 (the solo feed: its rooms alone).
        return getPresenter();
    }

    @Override
    public PartyFeedPresenter getPresenter() {
        // Returned as PartyFeedPresenter, so callers see the base type while the instance is a
        // PartyFeedPresenter2.
        if (this.presenter == null) {
            this.presenter = new PartyFeedPresenter2(this);
        }
        return this.presenter;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The null check covers a layout without the bar; 8 is View.GONE, which also frees the
        // bar's space.
        if (this.searchBarLayout != null) {
            this.searchBarLayout.setVisibility(8);
        }
    }

    @Override
    int getRoomType() {
        return 0;
    }

    @Override
    String getPageTag() {
        return "solo";
    }
}
