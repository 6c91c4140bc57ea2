package com.lorrenia.framework.fragment;

/**
 * A page fragment whose contract's presenter (handed over through the view's setPresenter) is
 * reachable through the base type.
 */
public abstract class BaseMvpFragment extends BaseFragment3 {

    @Override
    public abstract BasePresenter getBasePresenter();
}
