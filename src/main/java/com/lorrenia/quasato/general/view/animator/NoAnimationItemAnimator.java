package com.lorrenia.quasato.general.view.animator;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Changes rows at once, without fades or moves (so rows that update often don't flicker).
 */
public class NoAnimationItemAnimator extends DefaultItemAnimator {

    public NoAnimationItemAnimator() {
        setSupportsChangeAnimations(false);
        setAddDuration(0);
        setChangeDuration(0);
        setMoveDuration(0);
        setRemoveDuration(0);
    }
}
