package com.lorrenia.recorder.recorderlib.contract;

import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.fragment.BaseView;

/**
 * The base of the recorder's page contracts: a page (View) driven by its presenter.
 */
public interface ActivityContract {

    interface Presenter extends BasePresenter {
    }

    interface View extends BaseView<Presenter> {
    }
}
