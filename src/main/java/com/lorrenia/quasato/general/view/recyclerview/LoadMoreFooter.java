/*
 * Shows the end row of a list in one of four states: setState sets the row's visibility, the
 * spinner's visibility and the message text for loading, error and no-more, and it hides the whole
 * row for complete or any other value. The constructor builds a centred horizontal row of a small
 * spinner followed by a text, and it starts hidden in the complete state. setShowBottom and
 * setNoMore both go through setState. The setVisibility override hides the spinner whenever the
 * row is hidden.
 */
package com.lorrenia.quasato.general.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrenia.quasato.general.R;

/**
 * The row at the end of a list: a spinner while more items load, a retry hint after an error, an
 * end line when there is no more, nothing once loading is done.
 */
public class LoadMoreFooter extends LinearLayout {

    /**
     * These are the values that setState switches on; any value other than the first three is
     * handled like STATE_COMPLETE.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_NO_MORE = 2;
    public static final int STATE_COMPLETE = 3;

    private final ProgressBar progressBar;
    private final TextView textView;
    private int state = STATE_COMPLETE;
    /**
     * This is read only in the no-more state, where false hides the whole row instead of showing
     * the end line.
     */
    private boolean showBottom = true;
    private int progressStyle;

    public LoadMoreFooter(Context context) {
        this(context, null);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.general_list_footer_padding);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        addView(progressBar);
        addView(textView);
        // This runs the default branch, so a new footer takes no space until a state is set.
        setState(STATE_COMPLETE);
    }

    /** The spinner's look; kept for the callers that set it. */
    public void setProgressStyle(int style) {
        progressStyle = style;
    }

    public void setNoMore(boolean noMore) {
        setState(noMore ? STATE_NO_MORE : STATE_COMPLETE);
    }

    /** Whether the end line shows when there is no more. */
    public void setShowBottom(boolean show) {
        showBottom = show;
        // The current state is applied again so the change shows at once; without this the old
        // visibility would stay until the next setState.
        setState(state);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                textView.setText(R.string.general_list_loading);
                break;
            case STATE_ERROR:
                setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                textView.setText(R.string.general_list_load_failed);
                break;
            case STATE_NO_MORE:
                setVisibility(showBottom ? VISIBLE : GONE);
                progressBar.setVisibility(GONE);
                textView.setText(R.string.general_list_no_more);
                break;
            default:
                // The spinner and the text keep their current settings, but the setVisibility
                // override below still hides the spinner.
                setVisibility(GONE);
                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the row from any caller also hides the spinner, so the spinner shows again only
        // when the loading state sets it visible.
        if (visibility == View.GONE) {
            progressBar.setVisibility(GONE);
        }
    }
}
