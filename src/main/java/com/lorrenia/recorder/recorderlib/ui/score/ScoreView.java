/*
 * Shows a floating "+score" label for each score and, for high scores, a badge row with the
 * running streak count; each label and badge pair rises, fades out and is then removed from this
 * layout. Two counters track consecutive perfect (90 to 100) and great (80 to 89) scores. A score
 * in one band clears the other band's counter, a lower valid score clears both, and reset clears
 * both.
 */
package com.lorrenia.recorder.recorderlib.ui.score;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.FontUtils;
import com.lorrenia.recorder.recorderlib.R;

import java.util.Locale;

public class ScoreView extends FrameLayout {
    private static final String TAG = ScoreView.class.getSimpleName();

    /**
     * Consecutive scores of 90 to 100 so far.
     */
    private int perfectStreak = 0;
    /**
     * Consecutive scores of 80 to 89 so far.
     */
    private int greatStreak = 0;

    public ScoreView(Context context) {
        this(context, null);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void reset() {
        perfectStreak = 0;
        greatStreak = 0;
    }

    public void showScore(int score) {
        // Scores outside 1..100 are only logged, leaving both streaks and the display unchanged.
        if (score > 0 && score <= 100) {
            View scoreView;
            if (score >= 90) {
                perfectStreak++;
                greatStreak = 0;
                scoreView = createScoreView(true, perfectStreak);
            } else if (score >= 80) {
                perfectStreak = 0;
                greatStreak++;
                scoreView = createScoreView(false, greatStreak);
            } else {
                perfectStreak = 0;
                greatStreak = 0;
                // Below 80 an empty placeholder View stands in for the badge, so animateAndRemove
                // handles every score the same way.
                scoreView = new View(getContext());
            }
            View scoreText = createScoreText(score);
            animateAndRemove(scoreText, scoreView);
        } else {
            Log.e(TAG, "set invalid score: " + score);
        }
    }

    /**
     * Adds both views at the bottom centre. The label moves up to 40dp and the badge moves from
     * 20dp to 60dp up, then both fade to transparent in a 200ms step. Each call adds a new pair,
     * so overlapping scores animate side by side in the same spot.
     */
    private void animateAndRemove(View scoreText, View scoreView) {
        addView(scoreText, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        addView(scoreView, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        ViewAnimator.animate(scoreText)
                .dp().translationY(0.0f, -40.0f).interpolator(new AccelerateDecelerateInterpolator())
                .andAnimate(scoreView)
                .dp().translationY(-20.0f, -60.0f).duration(1000L).interpolator(new AccelerateDecelerateInterpolator())
                .thenAnimate(scoreText, scoreView)
                .duration(200L)
                .alpha(0.0f)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // Removal is posted to a later pass of the message loop, so the hierarchy
                        // is not changed while the animation's stop callback is still running.
                        ScoreView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                ScoreView.this.removeView(scoreText);
                                ScoreView.this.removeView(scoreView);
                            }
                        });
                    }
                })
                .start();
        // The counters already include this score. For example, the second 90+ score in a row
        // makes perfectStreak 2 and pulses the badge to 1.5x and back. The placeholder never
        // pulses, because a low score has just zeroed both counters.
        if (perfectStreak > 1 || greatStreak > 1) {
            ViewAnimator.animate(scoreView).scale(1.0f, 1.5f, 1.0f).duration(300L).decelerate().start();
        }
    }

    private View createScoreText(int score) {
        TextView text = new TextView(getContext());
        // Prefixes a plus sign, e.g. a score of 85 shows as "+85".
        text.setText(String.format(Locale.getDefault(), "+%d", score));
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text follows the user's font-size setting.
        text.setTextSize(2, 18.0f);
        text.setTextColor(ResourceUtils.getColor(R.color.st_pink));
        FontUtils.setTypeface(text, "Oswald-Medium", getContext());
        return text;
    }

    /**
     * Builds a horizontal row with the perfect or great badge image, then the x image, then one
     * image per decimal digit of the streak, e.g. a streak of 12 adds the images for '1' and '2'.
     */
    private View createScoreView(boolean isPerfect, int streak) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView v1 = new ImageView(getContext());
        v1.setImageResource(isPerfect ? R.drawable.recorderlib_sm_record_score_perfect : R.drawable.recorderlib_sm_record_score_great);
        linearLayout.addView(v1);
        ImageView v2 = new ImageView(getContext());
        v2.setImageResource(R.drawable.recorderlib_sm_record_score_x);
        linearLayout.addView(v2);
        char[] chars = String.valueOf(streak).toCharArray();
        for (char aChar : chars) {
            ImageView v3 = new ImageView(getContext());
            v3.setImageResource(getDigitResource(aChar));
            linearLayout.addView(v3);
        }
        return linearLayout;
    }

    /**
     * Maps a digit character to its drawable; other characters give -1, but digits from
     * String.valueOf of a streak counted up from 1 are always 0 to 9.
     */
    private int getDigitResource(char digit) {
        switch (digit) {
            case '0':
                return R.drawable.recorderlib_sm_record_score_0;
            case '1':
                return R.drawable.recorderlib_sm_record_score_1;
            case '2':
                return R.drawable.recorderlib_sm_record_score_2;
            case '3':
                return R.drawable.recorderlib_sm_record_score_3;
            case '4':
                return R.drawable.recorderlib_sm_record_score_4;
            case '5':
                return R.drawable.recorderlib_sm_record_score_5;
            case '6':
                return R.drawable.recorderlib_sm_record_score_6;
            case '7':
                return R.drawable.recorderlib_sm_record_score_7;
            case '8':
                return R.drawable.recorderlib_sm_record_score_8;
            case '9':
                return R.drawable.recorderlib_sm_record_score_9;
            default:
                return -1;
        }
    }
}
