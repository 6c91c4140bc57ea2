package com.lorrenia.quasato.general.span;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A user's name in a room's text: a tap and a long press on it (told by the link touch handler) each
 * do the room's own thing with that user.
 */
public abstract class UserSpan extends ClickableSpan {

    public abstract void onLongClick(View widget);
}
