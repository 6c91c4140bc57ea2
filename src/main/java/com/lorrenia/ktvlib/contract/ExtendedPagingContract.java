/*
 * Extends PagingContract. Its Presenter adds loadAll and cancelLoad to the inherited paging calls,
 * and its View2 adds nothing.
 */
package com.lorrenia.ktvlib.contract;

public interface ExtendedPagingContract extends PagingContract {
    interface Presenter extends PagingContract.Presenter {
        void loadAll();

        void cancelLoad();
    }

    interface View2 extends PagingContract.View2 {

    }
}
