package com.quavarex.lego.util;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The lists' item animator: the default one, without the cross-fade on changed items (a row that
 * is rebound in place does not flicker).
 */
public class SingerItemAnimator extends DefaultItemAnimator {

    public SingerItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
