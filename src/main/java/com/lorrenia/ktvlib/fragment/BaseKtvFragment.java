/*
 * Abstract base fragment holding a mode value and requiring getSpanCount().
 */
package com.lorrenia.ktvlib.fragment;

import com.lorrenia.framework.fragment.BaseFragment3;

public abstract class BaseKtvFragment extends BaseFragment3 {
    protected int mode;

    abstract void getSpanCount();
}
