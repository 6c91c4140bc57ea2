package com.lorrenia.framework.fragment;

/**
 * An activity whose fragments may take the back press: each BackHandlingFragment registers itself
 * when it is attached, and the activity offers them the press before handling it.
 */
public interface FragmentHost {

    void registerFragment(BackHandlingFragment fragment);
}
