package com.lorrenia.framework.fragment;

/**
 * The presenter side of a screen's contract; each contract's presenter interface extends it with
 * the calls its view makes.
 */
public interface BasePresenter {
}
