/*
 * Shows a recording score as a progress bar with five grade badges (C, B, A, AA, AAA), plus a
 * score label and an avatar; the badges are centred on the 30, 60, 70, 85 and 95 percent marks of
 * the bar. A caller sets a positive maximum with setMaxProgress and then pushes scores through
 * setProgress. That method updates the bar and label, lets updateLevel work out the grade band and
 * clear the stage flags above it, then asks animateShader for the band's stage. Each stage grows a
 * shader strip across the bar with a particle burst, then enlarges the grade's badge and flies it
 * onto tvScoreD; the finish callback swaps tvScoreD's drawable and raises displayedLevel. When the
 * score falls below a grade already shown, updateLevel runs short animations that put the lost
 * badges back. The pixels-per-percent scale and the badge positions come from the measured bar
 * width in onSizeChanged, and every width derived from the scale is 0 until that has run.
 */
package com.lorrenia.recorder.recorderlib.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.recorder.recorderlib.R;
import com.lorrenia.recorder.recorderlib.ui.particle.ParticleEmitter;
import com.lorrenia.recorder.recorderlib.ui.particle.interpolation.FloatRangeInterpolator;
import com.lorrenia.recorder.recorderlib.ui.particle.interpolation.IntRangeInterpolator;

public class RecordScoreView extends FrameLayout {
    /**
     * Every bound field below is filled by ButterKnife.bind in initView from the inflated layout,
     * so each one is set once the constructor has returned.
     */
    @BindView(R.id.pb_progress_view_record_score)
    ProgressBar pbProgressViewRecordScore;
    @BindView(R.id.iv_avatar_view_record_score)
    CircleImageView ivAvatarViewRecordScore;
    @BindView(R.id.tv_score_view_record_score)
    TextView tvScoreViewRecordScore;
    /**
     * Current-grade badge: each finishScore callback swaps its drawable to the grade just reached,
     * each showScore callback steps it back down, and every fly-out animation aims at its
     * on-screen rectangle.
     */
    @BindView(R.id.tv_score_d_view_record_score)
    AppCompatImageView tvScoreD;
    @BindView(R.id.tv_score_c_view_record_score)
    AppCompatImageView tvScoreC;
    @BindView(R.id.tv_score_b_view_record_score)
    AppCompatImageView tvScoreB;
    @BindView(R.id.tv_score_a_view_record_score)
    AppCompatImageView tvScoreA;
    @BindView(R.id.tv_score_aa_view_record_score)
    AppCompatImageView tvScoreAa;
    @BindView(R.id.tv_score_aaa_view_record_score)
    AppCompatImageView tvScoreAaa;
    /**
     * Companion views, one per grade: a showScore callback makes its view visible and a resetScore
     * callback hides it with GONE when that grade's shader strip finishes.
     */
    @BindView(R.id.view_score_c_view_record_score)
    View viewScoreC;
    @BindView(R.id.view_score_b_view_record_score)
    View viewScoreB;
    @BindView(R.id.view_score_a_view_record_score)
    View viewScoreA;
    @BindView(R.id.view_score_aa_view_record_score)
    View viewScoreAa;
    @BindView(R.id.view_score_aaa_view_record_score)
    View viewScoreAaa;
    /**
     * Strip that animateShader grows inside rlShaderContainer; its width and translation are
     * driven frame by frame from the shaderUpdate methods.
     */
    @BindView(R.id.rl_shader_view_record_score)
    RelativeLayout tvShader;
    /**
     * Holds the strip and is the parent the particle emitters draw over; each stage sets its width
     * to that stage's share of the bar and its height to the bar's height.
     */
    @BindView(R.id.rl_shader_container_view_record_score)
    RelativeLayout rlShaderContainer;

    /**
     * Grade band 0–5 worked out from the latest progress by updateLevel; 0 means below the C
     * cut-off.
     */
    private int level;
    /**
     * Highest grade whose fly-out has finished. Only a finishScore callback raises it, while
     * updateLevel lowers it at once when the score drops.
     */
    private int displayedLevel;

    /**
     * Both the progress bar's max and the base for every grade cut-off; zero or less makes
     * setProgress and updateLevel do nothing.
     */
    private int maxProgress;

    /**
     * All three constructors keep the context and run initView, so the bound views exist before
     * any public method can be called.
     */
    public RecordScoreView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public RecordScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public RecordScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Stage index read by animateShader: 0–4 pick a stage, and any other value, such as the
     * initial Integer.MAX_VALUE, falls to the default case and does nothing.
     */
    void setTargetAnim(int targetAnim) {
        this.targetAnim = targetAnim;
    }

    int getTargetAnim() {
        return targetAnim;
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's views directly under this
        // FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.recorderlib_view_record_score, this);
        // Binding has to follow the inflate, because the bound ids exist only in the layout just
        // inflated.
        ButterKnife.bind(this);
        // Resolved to pixels once here; positionScore adds this offset to every badge's left
        // margin, and animateShader reads the same dimension again as animMargin for the emitters.
        scoreMargin = (int) getResources().getDimension(R.dimen.margin_normal_28);
        // Label starts at a score of "0", so it has text before the first setProgress call.
        tvScoreViewRecordScore.setText(mContext.getString(R.string.recorderlib_recording_score, "0"));
    }

    /**
     * Until this is called with a value above zero, setProgress returns at once and the view never
     * changes.
     */
    public void setMaxProgress(int progress) {
        maxProgress = progress;
        pbProgressViewRecordScore.setMax(maxProgress);
    }

    /**
     * Cached rectangles. progressRect is shifted to start at 0,0, while the badge rectangles hold
     * screen coordinates. Each badge rectangle is taken again right before an animation reads it,
     * so badges moved since the first layout are still measured correctly.
     */
    private Rect progressRect = new Rect();
    private Rect scoreDRect = new Rect();
    private Rect scoreCRect = new Rect();
    private Rect scoreBRect = new Rect();
    private Rect scoreARect = new Rect();
    private Rect scoreAaRect = new Rect();
    private Rect scoreAaaRect = new Rect();

    /**
     * Makes onLayout record the rectangles only on its first call; nothing in this class clears
     * it.
     */
    private boolean layoutDone;
    /**
     * Set once onSizeChanged has computed pixelsPerPercent and placed the badges; updateLevel
     * clears it when progress returns to 0, so the next size change places them again.
     */
    private boolean sizeInitialized;

    /**
     * One flag per stage of animateShader, set as the stage starts and cleared by updateLevel when
     * the score falls below that stage's band, so each stage plays once per climb.
     */
    private boolean stage0Done;
    private boolean stage1Done;
    private boolean stage2Done;
    private boolean stage3Done;
    private boolean stage4Done;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Later layout passes, including those caused by moving badges, skip the measuring below.
        if (layoutDone) {
            return;
        }

        // Reads the bar's screen position into the shared location array.
        pbProgressViewRecordScore.getLocationOnScreen(location);
        progressRect.set(location[0], location[1], location[0] + pbProgressViewRecordScore.getWidth(), location[1] + pbProgressViewRecordScore.getHeight());
        // Offsetting by its own origin turns the rectangle into one starting at 0,0 with the bar's
        // width and height.
        progressRect.offset(-location[0], -location[1]);

        // Badge rectangles stay in screen coordinates so that differences between them, as used
        // for fly-out translations, give pixel offsets.
        tvScoreD.getLocationOnScreen(location);
        scoreDRect.set(location[0], location[1], location[0] + tvScoreD.getWidth(), location[1] + tvScoreD
                .getHeight());
        tvScoreC.getLocationOnScreen(location);
        scoreCRect.set(location[0], location[1], location[0] + tvScoreC.getWidth(), location[1] + tvScoreC
                .getHeight());
        tvScoreB.getLocationOnScreen(location);
        scoreBRect.set(location[0], location[1], location[0] + tvScoreB.getWidth(), location[1] + tvScoreB
                .getHeight());
        tvScoreA.getLocationOnScreen(location);
        scoreARect.set(location[0], location[1], location[0] + tvScoreA.getWidth(), location[1] + tvScoreA
                .getHeight());
        tvScoreAa.getLocationOnScreen(location);
        scoreAaRect.set(location[0], location[1], location[0] + tvScoreAa.getWidth(), location[1] + tvScoreAa
                .getHeight());
        tvScoreAaa.getLocationOnScreen(location);
        scoreAaaRect.set(location[0], location[1], location[0] + tvScoreAaa.getWidth(), location[1] + tvScoreAaa
                .getHeight());
        layoutDone = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs the setup below once per arming of sizeInitialized; size changes after that leave
        // the badges where they are.
        if (sizeInitialized) {
            return;
        }
        // Scale for every percentage in this view: a bar measured at 500 px gives 5 px per
        // percent. If the bar has not been measured yet, it is 0.
        pixelsPerPercent = pbProgressViewRecordScore.getMeasuredWidth() / 100f;

        // Each badge is placed at its percentage mark; the marks match the ratio fields used for
        // the grade cut-offs.
        positionScoreC();
        positionScoreB();
        positionScoreA();
        positionScoreAa();
        positionScoreAaa();

        sizeInitialized = true;
    }

    private int scoreMargin;

    /**
     * Centres the badge on the 30 percent mark and adds scoreMargin. With 5 px per percent, a 40
     * px badge and scoreMargin 56 px, the margin is 150 − 20 + 56 = 186 px.
     */
    private void positionScoreC() {
        float size = (float) tvScoreC.getMeasuredWidth() / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvScoreC.getLayoutParams();
        params.leftMargin = (int) (pixelsPerPercent * 30 - size + scoreMargin);
        // Both the left margin and the start margin get the same value, so the offset applies
        // whether RelativeLayout resolves start or left.
        params.setMarginStart((int) (pixelsPerPercent * 30 - size + scoreMargin));
        // setLayoutParams requests a new layout, so the badge moves on the next pass rather than
        // at once.
        tvScoreC.setLayoutParams(params);
    }

    /**
     * Same placement as positionScoreC, at 60 percent.
     */
    private void positionScoreB() {
        float size = (float) tvScoreB.getMeasuredWidth() / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvScoreB.getLayoutParams();
        params.leftMargin = (int) (pixelsPerPercent * 60 - size + scoreMargin);
        params.setMarginStart((int) (pixelsPerPercent * 60 - size + scoreMargin));
        tvScoreB.setLayoutParams(params);
    }

    private void positionScoreA() {
        float size = (float) tvScoreA.getMeasuredWidth() / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvScoreA.getLayoutParams();
        params.leftMargin = (int) (pixelsPerPercent * 70 - size + scoreMargin);
        params.setMarginStart((int) (pixelsPerPercent * 70 - size + scoreMargin));
        tvScoreA.setLayoutParams(params);
    }

    /**
     * Same placement, at 85 percent; AAA below uses 95.
     */
    private void positionScoreAa() {
        float size = (float) tvScoreAa.getMeasuredWidth() / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvScoreAa.getLayoutParams();
        params.leftMargin = (int) (pixelsPerPercent * 85 - size + scoreMargin);
        params.setMarginStart((int) (pixelsPerPercent * 85 - size + scoreMargin));
        tvScoreAa.setLayoutParams(params);
    }

    private void positionScoreAaa() {
        float size = (float) tvScoreAaa.getMeasuredWidth() / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvScoreAaa.getLayoutParams();
        params.leftMargin = (int) (pixelsPerPercent * 95 - size + scoreMargin);
        params.setMarginStart((int) (pixelsPerPercent * 95 - size + scoreMargin));
        tvScoreAaa.setLayoutParams(params);
    }

    /**
     * Written only by onSizeChanged; every shader, container and emitter width is a multiple of
     * it.
     */
    private float pixelsPerPercent = 0;

    /**
     * Grade cut-offs as fractions of maxProgress; with maxProgress 100 the truncated cut-offs are
     * 30, 60, 70, 85 and 95.
     */
    private final float ratio30 = 0.3f;
    private final float ratio60 = 0.6f;
    private final float ratio70 = 0.7f;
    private final float ratio85 = 0.85f;
    private final float ratio95 = 0.95f;

    /**
     * Context from the constructor, used for string formatting and image loading.
     */
    private Context mContext;

    /**
     * Restores the C badge after the score drops below C. The 10 ms animation takes scale from 1.5
     * to 1.0 and translation back to 0, undoing the end state of its fly-out (scale 1.5, moved
     * onto tvScoreD).
     */
    private void animateScoreC() {
        tvScoreC.getLocationOnScreen(location);
        scoreCRect.set(location[0], location[1], location[0] + tvScoreC.getWidth(), location[1] + tvScoreC
                .getHeight());
        ViewAnimator.animate(tvScoreC).scale(1.5f, 1.0f).translationX(0f, 0f).translationY(0f, 0f)
                .duration(10L).onStop((AnimationListener.Stop) this::showScoreC).start();
    }

    /**
     * Dropping below C leaves no grade to show, so tvScoreD is hidden until finishScoreC shows it
     * again.
     */
    private void showScoreC() {
        tvScoreD.setVisibility(View.INVISIBLE);
        tvScoreC.setVisibility(View.VISIBLE);
        tvScoreC.setBackgroundResource(R.drawable.recorderlib_icon_score_c_normal);
        viewScoreC.setVisibility(View.VISIBLE);
    }

    private void animateScoreB() {
        tvScoreB.getLocationOnScreen(location);
        scoreBRect.set(location[0], location[1], location[0] + tvScoreB.getWidth(), location[1] + tvScoreB
                .getHeight());
        ViewAnimator.animate(tvScoreB).scale(1.5f, 1.0f).translationX(0f, 0f).translationY(0f, 0f)
                .duration(10L).onStop((AnimationListener.Stop) this::showScoreB).start();
    }

    /**
     * Each showScore callback from here on puts its badge back with the _normal drawable and its
     * companion view, and steps tvScoreD down to the icon of the next grade below; showScoreB, for
     * example, gives it the C icon.
     */
    private void showScoreB() {
        tvScoreB.setVisibility(View.VISIBLE);
        tvScoreB.setBackgroundResource(R.drawable.recorderlib_icon_score_b_normal);
        tvScoreD.setBackgroundResource(R.drawable.recorderlib_icon_score_c);
        viewScoreB.setVisibility(View.VISIBLE);
    }

    /**
     * Same restore step for the A badge.
     */
    private void animateScoreA() {
        tvScoreA.getLocationOnScreen(location);
        scoreARect.set(location[0], location[1], location[0] + tvScoreA.getWidth(), location[1] + tvScoreA.getHeight());
        ViewAnimator.animate(tvScoreA).scale(1.5f, 1.0f).translationX(0f, 0f).translationY(0f, 0f)
                .duration(10L).onStop((AnimationListener.Stop) this::showScoreA).start();
    }

    private void showScoreA() {
        tvScoreA.setVisibility(View.VISIBLE);
        tvScoreA.setBackgroundResource(R.drawable.recorderlib_icon_score_a_normal);
        viewScoreA.setVisibility(View.VISIBLE);
        tvScoreD.setBackgroundResource(R.drawable.recorderlib_icon_score_b);
    }

    private void animateScoreAa() {
        tvScoreAa.getLocationOnScreen(location);
        scoreAaRect.set(location[0], location[1], location[0] + tvScoreAaa.getWidth(), location[1] + tvScoreAaa
                .getHeight());
        ViewAnimator.animate(tvScoreAa).scale(1.5f, 1.0f).translationX(0f, 0f).translationY(0f, 0f)
                .duration(10L).onStop((AnimationListener.Stop) this::showScoreAa).start();
    }

    private void showScoreAa() {
        tvScoreAa.setVisibility(View.VISIBLE);
        tvScoreAa.setBackgroundResource(R.drawable.recorderlib_icon_score_aa_normal);
        viewScoreAa.setVisibility(View.VISIBLE);
        tvScoreD.setBackgroundResource(R.drawable.recorderlib_icon_score_a);
    }

    /**
     * Same restore step for AAA; its fly-out also ends at scale 1.5, so the 1.5 to 1.0 start
     * matches where it left off.
     */
    private void animateScoreAaa() {
        tvScoreAaa.getLocationOnScreen(location);
        scoreAaaRect.set(location[0], location[1], location[0] + tvScoreAaa.getWidth(), location[1] + tvScoreAaa
                .getHeight());
        ViewAnimator.animate(tvScoreAaa).scale(1.5f, 1.0f).translationX(0f, 0f).translationY(0f, 0f)
                .duration(10L).onStop((AnimationListener.Stop) this::showScoreAaa).start();
    }

    private void showScoreAaa() {
        tvScoreAaa.setVisibility(View.VISIBLE);
        tvScoreAaa.setBackgroundResource(R.drawable.recorderlib_icon_score_aaa_normal);
        viewScoreAaa.setVisibility(View.VISIBLE);
        tvScoreD.setBackgroundResource(R.drawable.recorderlib_icon_score_aa);
    }

    /**
     * Entry point for new scores. It updates the bar and label, recomputes the level, then starts
     * at most one grade stage, the one for the band the score now falls in.
     */
    public void setProgress(int progress) {
        if (maxProgress <= 0) {
            return;
        }

        // A repeated positive score is ignored. Progress 0 always passes, so a repeated 0 still
        // runs the reset in updateLevel.
        if (progress > 0 && progress == pbProgressViewRecordScore.getProgress()) {
            return;
        }

        pbProgressViewRecordScore.setProgress(progress);
        tvScoreViewRecordScore.setText(mContext.getString(R.string.recorderlib_recording_score, String.valueOf(progress)));

        // Uses its own array rather than the shared location field. The tvScoreD rectangle taken
        // here is the target that animateShader reads when it computes the fly-out translation.
        int[] scoreDLocation = new int[2];
        tvScoreD.getLocationOnScreen(scoreDLocation);
        scoreDRect.set(scoreDLocation[0], scoreDLocation[1], scoreDLocation[0] + tvScoreD.getWidth(), scoreDLocation[1] + tvScoreD
                .getHeight());

        // updateLevel runs first so that, after a drop, the flags above the new band are cleared
        // and the lost badges are restored before a stage is chosen. The current band's own flag
        // is left as it was, so a stage that already played is not replayed.
        updateLevel(progress);

        // Picks the stage for the band only. With maxProgress 100, a score of 65 selects stage 1,
        // and a jump from 10 straight to 97 plays stage 4 alone. Scores under 30 select nothing.
        if (progress >= (int) (maxProgress * ratio30) && progress < (int) (maxProgress * ratio60)) {
            setTargetAnim(0);
            animateShader();
        } else if (progress >= (int) (maxProgress * ratio60) && progress < (int) (maxProgress * ratio70)) {
            setTargetAnim(1);
            animateShader();
        } else if (progress >= (int) (maxProgress * ratio70) && progress < (int) (maxProgress * ratio85)) {
            setTargetAnim(2);
            animateShader();
        } else if (progress >= (int) (maxProgress * ratio85) && progress < (int) (maxProgress * ratio95)) {
            setTargetAnim(3);
            animateShader();
        } else if (progress >= (int) (maxProgress * ratio95)) {
            setTargetAnim(4);
            animateShader();
        }
    }

    /**
     * Package-visible stage index; Integer.MAX_VALUE means no stage and is restored by updateLevel
     * on progress 0.
     */
    int targetAnim = Integer.MAX_VALUE;

    // Fills the shader up to the target grade, then flies that grade's badge onto tvScoreD
    public void animateShader() {
        // The local copy shadows the field for the rest of the method.
        int targetAnim = getTargetAnim();
        // Same dimension as scoreMargin, passed through to each emitter's emit call.
        int animMargin = (int) getResources().getDimension(R.dimen.margin_normal_28);
        switch (targetAnim) {
            case 0:
                // Guards against a second start while the score stays in this band; updateLevel
                // clears the flag when the score falls below 30 percent.
                if (stage0Done) {
                    break;
                }
                // The container spans 30 percent of the bar; at 5 px per percent that is 150 px,
                // as tall as the bar.
                shaderContainerParams = (RelativeLayout.LayoutParams) rlShaderContainer.getLayoutParams();
                shaderContainerParams.width = (int) (pixelsPerPercent * 30);
                shaderContainerParams.height = pbProgressViewRecordScore.getMeasuredHeight();
                rlShaderContainer.setLayoutParams(shaderContainerParams);
                rlShaderContainer.invalidate();
                shaderParams = (RelativeLayout.LayoutParams) tvShader.getLayoutParams();
                // The strip starts one percent wide; shaderUpdate30 widens it as the animation
                // runs.
                shaderParams.width = (int) (pixelsPerPercent * 1);
                tvShader.setLayoutParams(shaderParams);
                tvShader.invalidate();
                // Refreshed right before use, because the fly-out below needs the badge's current
                // screen position.
                tvScoreC.getLocationOnScreen(location);
                scoreCRect.set(location[0], location[1], location[0] + tvScoreC.getWidth(), location[1] + tvScoreC
                        .getHeight());

                // The strip fades in and out for 500 ms while a custom value runs from 0 to 30
                // into shaderUpdate30, and resetScoreC runs when it stops. Next the badge grows to
                // 4× in 200 ms, holds for 200 ms, then shrinks to 1.5× in 200 ms while moving onto
                // tvScoreD; its left edges are aligned and its vertical centres matched. The
                // translation is fixed when the chain is built: scoreD left 40 and scoreC left 190
                // give −150 px.
                ViewAnimator.animate(tvShader)
                        .alpha(0f, 1f, 0f)
                        .custom((AnimationListener.Update<View>) (view, value) -> shaderUpdate30(360, 0.5f, animMargin, view, value), 0f, 30.0f)
                        .interpolator(new AccelerateInterpolator())
                        .duration(500L)
                        .onStop((AnimationListener.Stop) this::resetScoreC)
                        .start()
                        .thenAnimate(tvScoreC)
                        .scale(1.0f, 4.0f)
                        .interpolator(new AccelerateInterpolator())
                        .duration(200L)
                        .start()
                        .thenAnimate(tvScoreC)
                        .scale(4.0f, 4.0f)
                        .duration(200L)
                        .start()
                        .thenAnimate(tvScoreC)
                        .scale(4.0f, 1.5f)
                        .duration(200L)
                        .translationX(0, scoreDRect.left - scoreCRect.left)
                        .translationY(0, scoreDRect.centerY() - scoreCRect.centerY())
                        .interpolator(new AccelerateInterpolator())
                        .onStop((AnimationListener.Stop) this::finishScoreC)
                        .start();
                // Set right after the chain starts, so a call arriving mid-animation is skipped.
                stage0Done = true;
                break;
            // Stage for B, built like stage 0 but filling 60 percent, with an 800 ms strip and a
            // 300 ms last leg.
            case 1:
                if (stage1Done) {
                    break;
                }
                shaderContainerParams = (RelativeLayout.LayoutParams) rlShaderContainer.getLayoutParams();
                shaderContainerParams.width = (int) (pixelsPerPercent * 60);
                shaderContainerParams.height = pbProgressViewRecordScore.getMeasuredHeight();
                rlShaderContainer.setLayoutParams(shaderContainerParams);
                rlShaderContainer.invalidate();
                shaderParams = (RelativeLayout.LayoutParams) tvShader.getLayoutParams();
                shaderParams.width = (int) (pixelsPerPercent * 1);
                // Only this stage gives the strip a 1 px top and bottom margin. The params object
                // belongs to the view and no later stage resets those margins, so they stay
                // afterwards.
                shaderParams.setMargins(0, 1, 0, 1);
                tvShader.setLayoutParams(shaderParams);
                tvShader.invalidate();
                tvScoreB.getLocationOnScreen(location);
                scoreBRect.set(location[0], location[1], location[0] + tvScoreB.getWidth(), location[1] + tvScoreB
                        .getHeight());

                ViewAnimator.animate(tvShader)
                        .alpha(0f, 1f, 0f)
                        .custom((AnimationListener.Update<View>) (view, value) -> shaderUpdate60(360, 0.5f, animMargin, view, value), 0f, 60.0f)
                        .interpolator(new AccelerateInterpolator())
                        .duration(800L)
                        .onStop((AnimationListener.Stop) this::resetScoreB)
                        .start()
                        .thenAnimate(tvScoreB)
                        .scale(1.0f, 4.0f)
                        .duration(200L)
                        .start()
                        .thenAnimate(tvScoreB)
                        .scale(4.0f, 4.0f)
                        .duration(200L)
                        .start()
                        .thenAnimate(tvScoreB)
                        .scale(4.0f, 1.5f)
                        .duration(300L)
                        .translationX(0, scoreDRect.left - scoreBRect.left)
                        .translationY(0, scoreDRect.centerY() - scoreBRect.centerY())
                        .interpolator(new AccelerateInterpolator())
                        .onStop((AnimationListener.Stop) this::finishScoreB)
                        .start();
                stage1Done = true;
                break;
            // Stage for A, filling 70 percent with a 1000 ms strip.
            case 2:
                if (stage2Done) {
                    break;
                }
                shaderContainerParams = (RelativeLayout.LayoutParams) rlShaderContainer.getLayoutParams();
                shaderContainerParams.width = (int) (pixelsPerPercent * 70);
                shaderContainerParams.height = pbProgressViewRecordScore.getMeasuredHeight();
                rlShaderContainer.setLayoutParams(shaderContainerParams);
                rlShaderContainer.invalidate();
                shaderParams = (RelativeLayout.LayoutParams) tvShader.getLayoutParams();
                shaderParams.width = (int) (pixelsPerPercent * 1);
                tvShader.setLayoutParams(shaderParams);
                tvShader.invalidate();
                tvScoreA.getLocationOnScreen(location);
                scoreARect.set(location[0], location[1], location[0] + tvScoreA.getWidth(), location[1] + tvScoreA
                        .getHeight());

                ViewAnimator.animate(tvShader)
                        .alpha(0f, 1f, 0f)
                        .custom((AnimationListener.Update<View>) (view, value) -> shaderUpdate70(360, 0.5f, animMargin, view, value), 0f, 70.0f)
                        .interpolator(new AccelerateInterpolator())
                        .duration(1000L)
                        .onStop((AnimationListener.Stop) this::resetScoreA)
                        .start()
                        .thenAnimate(tvScoreA)
                        .scale(1.0f, 4.0f)
                        .duration(200L)
                        .start()
                        .thenAnimate(tvScoreA)
                        .scale(4.0f, 4.0f)
                        .duration(200L)
                        .start()
                        .thenAnimate(tvScoreA)
                        .scale(4.0f, 1.5f)
                        .duration(300L)
                        .translationX(0, scoreDRect.left - scoreARect.left)
                        .translationY(0, scoreDRect.centerY() - scoreARect.centerY())
                        .interpolator(new AccelerateInterpolator())
                        .onStop((AnimationListener.Stop) this::finishScoreA)
                        .start();
                stage2Done = true;
                break;
            // Stage for AA, filling 85 percent with a 1200 ms strip.
            case 3:
                if (stage3Done) {
                    break;
                }
                shaderContainerParams = (RelativeLayout.LayoutParams) rlShaderContainer.getLayoutParams();
                shaderContainerParams.width = (int) (pixelsPerPercent * 85);
                shaderContainerParams.height = pbProgressViewRecordScore.getMeasuredHeight();
                rlShaderContainer.setLayoutParams(shaderContainerParams);
                rlShaderContainer.invalidate();
                shaderParams = (RelativeLayout.LayoutParams) tvShader.getLayoutParams();
                shaderParams.width = (int) (pixelsPerPercent * 1);
                tvShader.setLayoutParams(shaderParams);
                tvShader.invalidate();
                tvScoreAa.getLocationOnScreen(location);
                scoreAaRect.set(location[0], location[1], location[0] + tvScoreAa.getWidth(), location[1] + tvScoreAa
                        .getHeight());

                ViewAnimator.animate(tvShader)
                        .alpha(0f, 1f, 0f)
                        .custom((AnimationListener.Update<View>) (view, value) -> shaderUpdate85(360, 0.5f, animMargin, view, value), 0f, 85.0f)
                        .interpolator(new AccelerateInterpolator())
                        .duration(1200L)
                        .onStop((AnimationListener.Stop) this::resetScoreAa)
                        .start()
                        .thenAnimate(tvScoreAa)
                        .scale(1.0f, 4.0f)
                        .duration(200L)
                        .start()
                        .thenAnimate(tvScoreAa)
                        .scale(4.0f, 4.0f)
                        .duration(200L)
                        .start()
                        .thenAnimate(tvScoreAa)
                        .scale(4.0f, 1.5f)
                        .duration(300L)
                        .translationX(0, scoreDRect.left - scoreAaRect.left)
                        .translationY(0, scoreDRect.centerY() - scoreAaRect.centerY())
                        .interpolator(new AccelerateInterpolator())
                        .onStop((AnimationListener.Stop) this::finishScoreAa)
                        .start();
                stage3Done = true;
                break;
            // Stage for AAA, filling 95 percent with a 1200 ms strip.
            case 4:
                if (stage4Done) {
                    break;
                }
                shaderContainerParams = (RelativeLayout.LayoutParams) rlShaderContainer.getLayoutParams();
                shaderContainerParams.width = (int) (pixelsPerPercent * 95);
                shaderContainerParams.height = pbProgressViewRecordScore.getMeasuredHeight();
                rlShaderContainer.setLayoutParams(shaderContainerParams);
                rlShaderContainer.invalidate();
                shaderParams = (RelativeLayout.LayoutParams) tvShader.getLayoutParams();
                shaderParams.width = (int) (pixelsPerPercent * 1);
                tvShader.setLayoutParams(shaderParams);
                tvShader.invalidate();
                tvScoreAaa.getLocationOnScreen(location);
                scoreAaaRect.set(location[0], location[1], location[0] + tvScoreAaa.getWidth(), location[1] + tvScoreAaa
                        .getHeight());

                // Unlike the other stages, the AAA badge grows only to 3.5× and uses a
                // decelerating growth; it still ends at 1.5× like the rest.
                ViewAnimator.animate(tvShader)
                        .alpha(0f, 1f, 0f)
                        .custom((AnimationListener.Update<View>) (view, value) -> shaderUpdate95(360, 0.5f, animMargin, view, value), 0f, 95.0f)
                        .interpolator(new AccelerateInterpolator())
                        .duration(1200L)
                        .onStop((AnimationListener.Stop) this::resetScoreAaa)
                        .start()
                        .thenAnimate(tvScoreAaa)
                        .scale(1.0f, 3.5f)
                        .interpolator(new DecelerateInterpolator())
                        .duration(200L)
                        .start()
                        .thenAnimate(tvScoreAaa)
                        .scale(3.5f, 3.5f)
                        .duration(200L)
                        .start()
                        .thenAnimate(tvScoreAaa)
                        .scale(3.5f, 1.5f)
                        .duration(300L)
                        .translationX(0, scoreDRect.left - scoreAaaRect.left)
                        .translationY(0, scoreDRect.centerY() - scoreAaaRect.centerY())
                        .interpolator(new AccelerateInterpolator())
                        .onStop((AnimationListener.Stop) this::finishScoreAaa)
                        .start();
                stage4Done = true;
                break;
            // Any index outside 0–4, including the initial Integer.MAX_VALUE, leaves the view
            // untouched.
            default:
                break;
        }
    }

    /**
     * Shared by every stage and reassigned from the views each time, so no stage depends on
     * another having run.
     */
    RelativeLayout.LayoutParams shaderContainerParams = null;
    RelativeLayout.LayoutParams shaderParams = null;

    /**
     * Scratch array reused by every getLocationOnScreen call except the one in setProgress; each
     * caller reads it straight after filling it.
     */
    int[] location = new int[2];

    /**
     * One flag per stage so that its particle burst starts only once; updateLevel clears these
     * together with the matching stage flags.
     */
    private boolean particle30Started;
    private boolean particle60Started;
    private boolean particle70Started;
    private boolean particle85Started;
    private boolean particle95Started;

    /**
     * Per-frame update for stage 0: value runs 0→30. The strip width is that many percent, and it
     * is shifted right by a quarter of its width; at value 20 and 5 px per percent that gives
     * width 100 px and translationX 25 px.
     */
    private void shaderUpdate30(int angle, float radisScale, int animMargin, View view, float value) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvShader.getLayoutParams();
        params.width = (int) (pixelsPerPercent * value);
        tvShader.setLayoutParams(params);
        tvShader.setTranslationX(pixelsPerPercent * value / 4);
        // The first frame can carry value 0, so the burst waits for a positive value; the flag
        // keeps later frames from creating more emitters.
        if (!particle30Started && value > 0) {
            // The 400 ms passed here is 80 percent of the strip's 500 ms; the later stages follow
            // the same 0.8 rule (640, 800, 960, 960).
            ParticleEmitter emitter = new ParticleEmitter(this, angle, getResources().getDrawable(R.drawable
                    .recorderlib_icon_particle), 400L);
            emitter.setScaleRange(0.7f, 1.3f);
            emitter.setSpeedModuleAndAngleRange(0f, 0.2f, 0, 0);
            emitter.addModifier(new IntRangeInterpolator(0xff, 0x00, 0, 350));
            emitter.addModifier(new FloatRangeInterpolator(0.5f, 0.5f, 0, 350));
            // Emitted over the shader container with (long)(500 × 0.5) = 250 ms; every later stage
            // passes 800 × 0.5 = 400 ms.
            emitter.emit(rlShaderContainer, angle, (long) (500 * radisScale), pixelsPerPercent, 30.0f, animMargin);
            particle30Started = true;
        }
    }

    /**
     * Runs when the strip finishes and before the badge grows: hides the companion view and
     * switches the badge to its plain drawable for the fly-out.
     */
    private void resetScoreC() {
        viewScoreC.setVisibility(View.GONE);
        tvScoreC.setBackgroundResource(R.drawable.recorderlib_icon_score_c);
    }

    /**
     * The fly-out has landed, so the badge hides, tvScoreD takes the C icon and is shown again,
     * since showScoreC hides it.
     */
    private void finishScoreC() {
        displayedLevel = 1;
        tvScoreC.setVisibility(View.GONE);
        tvScoreD.setBackgroundResource(R.drawable.recorderlib_icon_score_c);
        tvScoreD.setVisibility(View.VISIBLE);
    }

    /**
     * Stage 1 update: the same strip maths over 0→60, with an emitter sized for the 800 ms strip.
     */
    private void shaderUpdate60(int angle, float radisScale, int animMargin, View view, float value) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvShader.getLayoutParams();
        params.width = (int) (pixelsPerPercent * value);
        tvShader.setLayoutParams(params);
        tvShader.setTranslationX(pixelsPerPercent * value / 4);
        if (!particle60Started && value > 0) {
            ParticleEmitter emitter = new ParticleEmitter(this, angle, getResources().getDrawable(R.drawable
                    .recorderlib_icon_particle), 640L);
            emitter.setScaleRange(0.7f, 1.3f);
            emitter.setSpeedModuleAndAngleRange(0f, 0.2f, 0, 0);
            emitter.addModifier(new IntRangeInterpolator(0xff, 0x00, 0, 800));
            emitter.addModifier(new FloatRangeInterpolator(0.5f, 0.5f, 0, 800));
            emitter.emit(rlShaderContainer, angle, (long) (800 * radisScale), pixelsPerPercent, 60.0f, animMargin);
            particle60Started = true;
        }
    }

    /**
     * Same as resetScoreC, for B.
     */
    private void resetScoreB() {
        viewScoreB.setVisibility(View.GONE);
        tvScoreB.setBackgroundResource(R.drawable.recorderlib_icon_score_b);
    }

    /**
     * Raises displayedLevel to 2; tvScoreD stays visible from the C stage.
     */
    private void finishScoreB() {
        tvScoreB.setVisibility(View.GONE);
        displayedLevel = 2;
        tvScoreD.setBackgroundResource(R.drawable.recorderlib_icon_score_b);
    }

    /**
     * Stage 2 update over 0→70, with emitter timings set for the 1000 ms strip.
     */
    private void shaderUpdate70(int angle, float radisScale, int animMargin, View view, float value) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvShader.getLayoutParams();
        params.width = (int) (pixelsPerPercent * value);
        tvShader.setLayoutParams(params);
        tvShader.setTranslationX(pixelsPerPercent * value / 4);
        if (!particle70Started && value > 0) {
            ParticleEmitter emitter = new ParticleEmitter(this, angle, getResources().getDrawable
                    (R.drawable.recorderlib_icon_particle), 800L);
            emitter.setScaleRange(0.7f, 1.3f);
            emitter.setSpeedModuleAndAngleRange(0f, 0.2f, 0, 0);
            emitter.addModifier(new IntRangeInterpolator(0xff, 0x00, 0, 1000));
            emitter.addModifier(new FloatRangeInterpolator(0.5f, 0.5f, 0, 1000));
            emitter.emit(rlShaderContainer, angle, (long) (800 * radisScale), pixelsPerPercent, 70.0f, animMargin);
            particle70Started = true;
        }
    }

    /**
     * Same as resetScoreC, for A.
     */
    private void resetScoreA() {
        viewScoreA.setVisibility(View.GONE);
        tvScoreA.setBackgroundResource(R.drawable.recorderlib_icon_score_a);
    }

    /**
     * Raises displayedLevel to 3 and shows the A icon on tvScoreD.
     */
    private void finishScoreA() {
        tvScoreA.setVisibility(View.GONE);
        displayedLevel = 3;
        tvScoreD.setBackgroundResource(R.drawable.recorderlib_icon_score_a);
    }

    /**
     * Stage 3 update over 0→85. No scale range is set on this emitter, unlike the emitters for
     * stages 0–2.
     */
    private void shaderUpdate85(int angle, float radisScale, int animMargin, View view, float value) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvShader.getLayoutParams();
        params.width = (int) (pixelsPerPercent * value);
        tvShader.setLayoutParams(params);
        tvShader.setTranslationX(pixelsPerPercent * value / 4);
        if (!particle85Started && value > 0) {
            ParticleEmitter emitter = new ParticleEmitter(this, angle, getResources().getDrawable(R.drawable
                    .recorderlib_icon_particle), 960L);
            emitter.setSpeedModuleAndAngleRange(0f, 0.2f, 0, 0);
            emitter.addModifier(new IntRangeInterpolator(0xff, 0x00, 0, 1200));
            emitter.addModifier(new FloatRangeInterpolator(0.5f, 0.5f, 0, 1200));
            emitter.emit(rlShaderContainer, angle, (long) (800 * radisScale), pixelsPerPercent, 85.0f, animMargin);
            particle85Started = true;
        }
    }

    /**
     * Same as resetScoreC, for AA.
     */
    private void resetScoreAa() {
        viewScoreAa.setVisibility(View.GONE);
        tvScoreAa.setBackgroundResource(R.drawable.recorderlib_icon_score_aa);
    }

    /**
     * Raises displayedLevel to 4. It also sets tvScoreD's left margin to its width minus the AA
     * badge's width: 60 px and 48 px give a 12 px margin.
     */
    private void finishScoreAa() {
        tvScoreAa.setVisibility(View.GONE);
        displayedLevel = 4;
        tvScoreD.setBackgroundResource(R.drawable.recorderlib_icon_score_aa);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvScoreD.getLayoutParams();
        params.leftMargin = (int) (tvScoreD.getMeasuredWidth() - tvScoreAa.getMeasuredWidth());
        tvScoreD.setLayoutParams(params);
    }

    /**
     * Stage 4 update over 0→95; as in stage 3, no scale range is set on the emitter.
     */
    private void shaderUpdate95(int angle, float radisScale, int animMargin, View view, float value) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvShader.getLayoutParams();
        params.width = (int) (pixelsPerPercent * value);
        tvShader.setLayoutParams(params);
        tvShader.setTranslationX(pixelsPerPercent * value / 4);
        if (!particle95Started && value > 0) {
            ParticleEmitter emitter = new ParticleEmitter(this, angle, getResources().getDrawable(R.drawable
                    .recorderlib_icon_particle), 960L);
            emitter.setSpeedModuleAndAngleRange(0f, 0.2f, 0, 0);
            emitter.addModifier(new IntRangeInterpolator(0xff, 0x00, 0, 1200));
            emitter.addModifier(new FloatRangeInterpolator(0.5f, 0.5f, 0, 1200));
            emitter.emit(rlShaderContainer, angle, (long) (800 * radisScale), pixelsPerPercent, 95.0f, animMargin);
            particle95Started = true;
        }
    }

    /**
     * Same as resetScoreC, for AAA.
     */
    private void resetScoreAaa() {
        viewScoreAaa.setVisibility(View.GONE);
        tvScoreAaa.setBackgroundResource(R.drawable.recorderlib_icon_score_aaa);
    }

    /**
     * Raises displayedLevel to 5 and sets the same width-difference margin on tvScoreD, using the
     * AAA badge's width.
     */
    private void finishScoreAaa() {
        tvScoreAaa.setVisibility(View.GONE);
        displayedLevel = 5;
        tvScoreD.setBackgroundResource(R.drawable.recorderlib_icon_score_aaa);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvScoreD.getLayoutParams();
        params.leftMargin = (int) (tvScoreD.getMeasuredWidth() - tvScoreAaa.getMeasuredWidth());
        tvScoreD.setLayoutParams(params);
    }

    // Recomputes the grade level and, if the score dropped, replays the badges that were lost
    private void updateLevel(int progress) {
        // Mirrors the guard in setProgress, so the cut-off maths below never runs with an unset
        // maximum.
        if (maxProgress <= 0) {
            return;
        }

        // A score of 0 resets everything: level 0, all particle and stage flags, sizeInitialized
        // so the next size change places the badges again, and the stage index back to none.
        if (progress == 0) {
            level = 0;

            particle30Started = false;
            particle60Started = false;
            particle70Started = false;
            particle85Started = false;
            particle95Started = false;

            stage0Done = false;
            stage1Done = false;
            stage2Done = false;
            stage3Done = false;
            stage4Done = false;

            sizeInitialized = false;
            setTargetAnim(Integer.MAX_VALUE);

        } else if (progress < (int) (maxProgress * ratio30)) {
            level = 0;

            particle30Started = false;
            particle60Started = false;
            particle70Started = false;
            particle85Started = false;
            particle95Started = false;

            stage0Done = false;
            stage1Done = false;
            stage2Done = false;
            stage3Done = false;
            stage4Done = false;

        } else if (progress >= (int) (maxProgress * ratio30) && progress < (int) (maxProgress * ratio60)) {
            level = 1;

            particle60Started = false;
            particle70Started = false;
            particle85Started = false;
            particle95Started = false;

            stage1Done = false;
            stage2Done = false;
            stage3Done = false;
            stage4Done = false;

        } else if (progress >= (int) (maxProgress * ratio60) && progress < (int) (maxProgress * ratio70)) {
            level = 2;

            particle70Started = false;
            particle85Started = false;
            particle95Started = false;

            stage2Done = false;
            stage3Done = false;
            stage4Done = false;

        } else if (progress >= (int) (maxProgress * ratio70) && progress < (int) (maxProgress * ratio85)) {
            level = 3;

            particle85Started = false;
            particle95Started = false;

            stage3Done = false;
            stage4Done = false;

        } else if (progress >= (int) (maxProgress * ratio85) && progress < (int) (maxProgress * ratio95)) {
            level = 4;

            particle95Started = false;

            stage4Done = false;

        } else if (progress >= (int) (maxProgress * ratio95)) {
            level = 5;
        }

        // Only a drop below a finished grade needs work. Each lost badge is restored from the
        // highest down; for displayedLevel 4 and level 1, AA, A and B are restored. If their stop
        // callbacks run in start order, showScoreB is last and leaves tvScoreD on the C icon.
        if (level < displayedLevel) {
            if (displayedLevel == 1) {
                animateScoreC();
            } else if (displayedLevel == 2) {
                if (level == 0) {
                    animateScoreB();
                    animateScoreC();
                } else if (level == 1) {
                    animateScoreB();
                }
            } else if (displayedLevel == 3) {
                if (level == 0) {
                    animateScoreA();
                    animateScoreB();
                    animateScoreC();
                } else if (level == 1) {
                    animateScoreA();
                    animateScoreB();
                } else if (level == 2) {
                    animateScoreA();
                }
            } else if (displayedLevel == 4) {
                if (level == 0) {
                    animateScoreAa();
                    animateScoreA();
                    animateScoreB();
                    animateScoreC();
                } else if (level == 1) {
                    animateScoreAa();
                    animateScoreA();
                    animateScoreB();
                } else if (level == 2) {
                    animateScoreAa();
                    animateScoreA();
                } else if (level == 3) {
                    animateScoreAa();
                }
            } else if (displayedLevel == 5) {
                if (level == 0) {
                    animateScoreAaa();
                    animateScoreAa();
                    animateScoreA();
                    animateScoreB();
                    animateScoreC();
                } else if (level == 1) {
                    animateScoreAaa();
                    animateScoreAa();
                    animateScoreA();
                    animateScoreB();
                } else if (level == 2) {
                    animateScoreAaa();
                    animateScoreAa();
                    animateScoreA();
                } else if (level == 3) {
                    animateScoreAaa();
                    animateScoreAa();
                } else if (level == 4) {
                    animateScoreAaa();
                }
            }
            // The drop is recorded at once, whereas a rise is recorded only when a fly-out
            // finishes.
            displayedLevel = level;
        }
    }

    /**
     * Loads the avatar from the given string into the round image view; the small default avatar
     * shows while loading and on error, and dontAnimate skips the load transition.
     */
    public void setAvatar(String avatar) {
        ImageLoader2.with(mContext)
                .load(avatar)
                .placeholder(R.drawable.recorderlib_icon_default_avatar_small)
                .error(R.drawable.recorderlib_icon_default_avatar_small).dontAnimate()
                .into(ivAvatarViewRecordScore);
    }
}
