package com.lorrenia.framework.fragment;

/**
 * The view side of a screen's contract, bound to the presenter type T that drives it; the
 * presenter is handed over through setPresenter.
 */
public interface BaseView<T> {

    void setPresenter(T presenter);
}
