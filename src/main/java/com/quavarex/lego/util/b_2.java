package com.quavarex.lego.util;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The lists' item animator: the default one, without the cross-fade on changed items (a row that
 * is rebound in place does not flicker).
 */
public class b_2 extends DefaultItemAnimator {

    public b_2() {
        setSupportsChangeAnimations(false);
    }
}
