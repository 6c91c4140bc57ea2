package com.lorrenia.quasato.player.event;

/**
 * Sticky: whether the floating player may show (false while the main page covers it).
 */
public class FloatingStateEvent {
    public final boolean visible;

    public FloatingStateEvent(boolean visible) {
        this.visible = visible;
    }
}
