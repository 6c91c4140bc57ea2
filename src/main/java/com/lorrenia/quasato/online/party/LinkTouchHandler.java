/*
 * Routes touches on a TextView's text to the UserSpan under the finger: a quick tap calls the
 * span's onClick, while a press held for 500 ms calls onLongClick instead. Touches that miss a
 * span go to the base movement helper. ACTION_DOWN posts a delayed long-press task on the Handler,
 * and ACTION_UP cancels it, calling onClick only if that task has not already run. The
 * longPressTriggered flag carries that outcome between the two events. One lazily created instance
 * is returned by getInstance, so every caller shares this state.
 */
package com.lorrenia.quasato.online.party;

import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lorrenia.framework.utils.TextMovementHelper;
import com.lorrenia.quasato.general.span.UserSpan;

public class LinkTouchHandler extends TextMovementHelper {
    private static LinkTouchHandler instance;
    /**
     * Built with no Looper argument, so it uses the looper of the thread that creates the
     * instance, and the long-press task runs there. removeCallbacksAndMessages(null) clears every
     * pending task.
     */
    private Handler handler = new Handler();
    private boolean longPressTriggered = false;
    private Long downTime = 0L;
    private int lastX = 0;
    private int lastY = 0;


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();
        try {
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                lastX = x;
                lastY = y;

                // Maps view coordinates to layout coordinates by subtracting padding and adding
                // scroll, e.g. touch y 120, padding top 20, scrollY 300 gives layout y 400.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = 0;
                // If the offset lookup throws, off stays 0 and the span check falls back to the
                // start of the text.
                try {
                    off = layout.getOffsetForHorizontal(line, x);
                } catch (IndexOutOfBoundsException e) {
                }

                // A zero-length range returns the spans covering that offset, and only the first
                // one found is acted on.
                final UserSpan[] spans = buffer.getSpans(off, off, UserSpan.class);
                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // Cancels the pending long-press task so a quick release does not also
                        // fire onLongClick.
                        handler.removeCallbacksAndMessages(null);
                        if (!longPressTriggered) {
                            spans[0].onClick(widget);
                        }
                        // Reset so the next gesture starts from a plain tap.
                        longPressTriggered = false;
                    } else {
                        downTime = System.currentTimeMillis();
                        // Treat a press held for 500 ms as a long press
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                longPressTriggered = true;
                                spans[0].onLongClick(widget);
                            }
                        }, 500L);
                    }
                    // Both down and up on a span are consumed, so the base helper never sees them.
                    return true;
                }
            }
            // Covers releases and cancels away from any span, so a pending long press cannot fire
            // after the finger has left the text.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacksAndMessages(null);
                longPressTriggered = false;
            }
            return super.onTouchEvent(widget, buffer, event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public static LinkTouchHandler getInstance() {
        if (instance == null) {
            instance = new LinkTouchHandler();
        }
        return instance;
    }


}
