/*
 * Declares two empty nested interfaces with no type arguments: Presenter extends BaseView, and
 * View2 extends BasePresenter.
 */
package com.lorrenia.ktvlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

public interface BaseContract {
    public interface Presenter extends BaseView {
    }

    public interface View2 extends BasePresenter {
    }
}
