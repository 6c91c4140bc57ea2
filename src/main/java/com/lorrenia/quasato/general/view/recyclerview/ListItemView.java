/*
 * A horizontal header with a spinner and a label, whose height follows the user's pull. onMove
 * grows or shrinks it and switches between the pulling and release states at the threshold. On
 * release, the caller asks canRefresh, which either holds the header open while refreshing or
 * collapses it. stopRefreshing later collapses it back to pulling.
 */
package com.lorrenia.quasato.general.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrenia.quasato.general.R;

/**
 * The pull-to-refresh header of a list. It grows as the user pulls ({@link #onMove}); past its
 * threshold a release refreshes. States: 0 pulling, 1 release to refresh, 2 refreshing, 3 done.
 */
public class ListItemView extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    private final ProgressBar progressBar;
    private final TextView textView;
    private final int threshold;
    private int state = STATE_NORMAL;
    private int visibleHeight;
    private int progressStyle;

    public ListItemView(Context context) {
        this(context, null);
    }

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The pull height, in pixels, that separates pulling from release.
        threshold = getResources().getDimensionPixelSize(R.dimen.general_list_refresh_threshold);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        textView = new TextView(context);
        addView(progressBar);
        addView(textView);
        // Starts collapsed; after this, the height changes through these layout params.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    /** The spinner's look; kept for the callers that set it. */
    public void setProgressStyle(int style) {
        progressStyle = style;
    }

    public int getState() {
        return state;
    }

    private void setState(int state) {
        this.state = state;
        // The spinner shows only while refreshing; the done and pulling states both show the pull
        // label.
        progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        if (state == STATE_RELEASE_TO_REFRESH) {
            textView.setText(R.string.general_list_release_to_refresh);
        } else if (state == STATE_REFRESHING) {
            textView.setText(R.string.general_list_refreshing);
        } else {
            textView.setText(R.string.general_list_pull_to_refresh);
        }
    }

    private void setVisibleHeight(int height) {
        // Clamped at 0, so pushing back further keeps the header collapsed.
        visibleHeight = Math.max(0, height);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without layout params nothing is resized, though visibleHeight still changes.
        if (params != null) {
            params.height = visibleHeight;
            setLayoutParams(params);
        }
    }

    /**
     * Follows a pull of delta pixels (negative to push back).
     */
    public void onMove(float delta) {
        // While refreshing or done, pulls neither resize the header nor change its state.
        if (state == STATE_REFRESHING || state == STATE_DONE) {
            return;
        }
        setVisibleHeight(visibleHeight + (int) delta);
        // With a threshold of 120, a height of 100 pulled by 30 reaches 130 and shows release;
        // pushed back by 20, it drops to 110 and shows pulling again.
        setState(visibleHeight >= threshold ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
    }

    /**
     * On release: true when pulled far enough, and then it shows refreshing.
     */
    public boolean canRefresh() {
        if (state == STATE_RELEASE_TO_REFRESH) {
            startRefreshing();
            return true;
        }
        // Not pulled far enough: the header snaps shut and goes back to pulling.
        setVisibleHeight(0);
        setState(STATE_NORMAL);
        return false;
    }

    public void startRefreshing() {
        // Held open at exactly the threshold height while refreshing.
        setVisibleHeight(threshold);
        setState(STATE_REFRESHING);
    }

    public void stopRefreshing() {
        // The done state lasts only within this call; the header ends collapsed and pulling, ready
        // for another pull.
        setState(STATE_DONE);
        setVisibleHeight(0);
        setState(STATE_NORMAL);
    }
}
