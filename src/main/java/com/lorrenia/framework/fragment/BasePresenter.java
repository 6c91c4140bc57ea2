package com.lorrenia.framework.fragment;

/**
 * The presenter side of a screen's contract; each contract's presenter interface extends it with
 * the calls its view makes. The view starts it when it comes up and stops it when it goes away;
 * a presenter with nothing to do then keeps these empty.
 */
public interface BasePresenter {

    default void start() {
    }

    default void stop() {
    }
}
