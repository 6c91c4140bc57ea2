/*
 * Declares the two sides of the discover page. The View shows loading, content, error and the
 * section list as ListEntity items, and the Presenter, handed to the view through setPresenter,
 * offers start, refresh, retry and paging calls.
 */
package com.lorrenia.quasato.discover.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.quasato.general.entity.ListEntity;

import java.util.List;

/** The discover page: its sections, loaded for a country. */
public interface DiscoverContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showLoading();

        void showContent();

        void onLoadComplete(boolean noMore);

        void showError();

        void showDiscoverList(List<ListEntity> entityList);
    }

    interface Presenter extends BasePresenter {
        void onStart();

        void onDestroy();

        /** Forgets the loaded sections. */
        void reset();

        void refresh(String from);

        void onRetry();

        void loadMore(String from);
    }
}
