/*
 * Hosts a ScoreView in a full-width, 90dp-tall PopupWindow that takes neither touch nor focus.
 * Score and streak-reset calls are passed on to the view only while the popup is showing.
 */
package com.lorrenia.recorder.recorderlib.ui.score;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.lorrenia.framework.utils.DensityUtils;

public class ScorePopup {

    private Context context;
    private PopupWindow popupWindow;
    private ScoreView scoreView;

    public ScorePopup(Context context) {
        this.context = context;
        scoreView = new ScoreView(context);
        popupWindow = new PopupWindow(scoreView, -1 /* match_parent */, DensityUtils.dpToPx(90.0F));
        popupWindow.setTouchable(false);
        popupWindow.setFocusable(false);
    }

    public void showBelow(View anchor) {
        // The -90dp offset equals the popup height, lifting it so its bottom edge sits level with
        // the anchor's bottom rather than below it.
        popupWindow.showAsDropDown(anchor, 0, DensityUtils.dpToPx(-90.0F));
    }

    public void hide() {
        popupWindow.dismiss();
    }

    public void showScore(int score) {
        // Scores sent while the popup is hidden are dropped, so the streaks do not change then.
        if (popupWindow.isShowing()) {
            scoreView.showScore(score);
        }
    }

    public void resetStreaks() {
        if (popupWindow.isShowing()) {
            scoreView.reset();
        }
    }

}
