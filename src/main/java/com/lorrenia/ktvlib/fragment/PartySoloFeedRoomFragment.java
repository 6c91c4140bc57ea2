package com.lorrenia.ktvlib.fragment;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.ktvlib.presenter.PartyFeedPresenter;
import com.lorrenia.ktvlib.presenter.PartySoloFeedPresenter;

public class PartySoloFeedRoomFragment extends BasePartyFeedRoomFragment {
    @Override
    public BasePresenter createPresenter() {
        // Goes through getPresenter so both entry points share one lazily created
        // PartySoloFeedPresenter.
        return getPresenter();
    }

    @Override
    public PartyFeedPresenter getPresenter() {
        if (this.presenter == null) {
            this.presenter = new PartySoloFeedPresenter(this);
        }
        return this.presenter;
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (this.searchBarLayout != null) {
            // Solo rooms show no search bar; GONE also frees its space.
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
