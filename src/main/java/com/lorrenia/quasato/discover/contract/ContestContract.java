package com.lorrenia.quasato.discover.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;
import com.lorrenia.quasato.general.bean.BannerBean;

import java.util.List;

/** The contests page: the contests' banners, paged. */
public interface ContestContract {

    interface ContestView extends BaseView<Object> {
        /** Where the page was opened from: "discover", or another source that picks the contests' channel. */
        String getSource();

        void showLoadMoreEnd();

        void stopRefreshing(boolean canLoadMore);

        void showBanners(List<BannerBean> banners);

        void showError();
    }

    interface ContestPresenter extends BasePresenter {
        void refresh();

        void loadMore();
    }
}
