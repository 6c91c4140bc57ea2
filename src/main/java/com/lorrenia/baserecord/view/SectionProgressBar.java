/*
 * A custom Android view that draws recorded progress as a flat bar, a ring or a rounded bar,
 * chosen by the shapeType attribute read once in initAttributes. Callers move progress through
 * setProgress or updateProgress, which can also append the current value to the sections list as a
 * boundary; undoLastSection and reset roll that list back. Every drawing call scales values by
 * max, so width * progress / max gives the fill edge in pixels. setLastSectionTwinkle runs a
 * ValueAnimator that rewrites alpha and invalidates, and onDraw uses alpha only for the newest
 * section of the flat bar.
 */
package com.lorrenia.baserecord.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lorrenia.baserecord.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress, max, minProgress and section boundaries all share one integer unit, and each is
 * converted to pixels or degrees only at draw time.
 */
public class SectionProgressBar extends View {
    private final int defaultWidth = 450;
    private final int  defaultHeight = 40;
    private final long defaultMax = 100;
    private final long defaultMinProgress = 0;
    private final int defaultProgressColor = Color.parseColor("#76B034");
    private final int defaultBackColor = Color.parseColor("#EFEFEF");
    /**
     * 默认圆半径为50
     */
    private final int defaultCircleRadius = 50;
    private final int defaultCircleOffset = 20;
    private final int defaultTextSize = 30;
    private final int defaultSegmentWidth = 4;

    private final float defaultTwinkleAlpha = 0.4f;
    private final float defaultMaxAlpha = 1f;

    private long progress = 0;
    private long max = 100;
    private long minProgress = 0;
    /**
     * Layout size in pixels, replaced by onSizeChanged; until the first layout these defaults are
     * what onDraw uses.
     */
    private float width = 450;
    private float height = 40;
    /**
     * 0 draws a flat rectangle, 1 a ring of arcs and 2 a rounded rectangle; any other value draws
     * nothing.
     */
    private int shapeType = 0;
    private int progressColor = defaultProgressColor;//进度条颜色
    private int progressBackColor = defaultBackColor;//进度条背景
    private int textLowColor = Color.BLACK;
    private int textMiddleColor = Color.BLUE;
    private int textHighColor = Color.RED;
    private int progressSegmentColor = defaultProgressColor;//进度条分割线颜色
    private int doubleSegColor = Color.GRAY;
    /**
     * Opacity from 0 to 1 for the newest section in shape 0, driven by the twinkle animator and
     * reset to 1 when twinkling stops.
     */
    private float alpha = 1;
    private float segmentWidth = 4;
    /**
     * A marker line at the current progress is drawn in shape 0 only when this width is above
     * zero.
     */
    private float doubleSegWidth = 0;
    private float squareRadius = 20;
    private float textSize = 30;
    /**
     * Used as the top-left offset of the ring's bounding box, not its center: with 70 and radius
     * 50 the arc box spans 70 to 170 on both axes.
     */
    private float circleCenter = defaultCircleOffset + defaultCircleRadius;
    private float circleRadius = defaultCircleRadius;
    private float startAngle = -90;
    /**
     * Cumulative boundaries in ascending progress order, each added by updateProgress when
     * addSection is true, so the value 60 after 30 means the second section covers 30 to 60.
     */
    private List<Long> sections;
    private Paint paint;
    RectF arcRect;
    RectF rect;
    private float originX;
    private float originY;
    private boolean showText;
    private ValueAnimator twinkleAnimator;
    private boolean clampToLast = false;

    public SectionProgressBar(Context context) {
        this(context, null);
    }

    public SectionProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * The circle values are read only for shape 1, the corner radius only for shape 2 and the text
     * size only when text is shown, so otherwise the field defaults stay in force. The paint,
     * rects and sections list are created here, and onDraw and every progress method depend on
     * them.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SectionProgressBar, defStyleAttr, 0);
        shapeType = array.getInteger(R.styleable.SectionProgressBar_capturelib_p_shapeType, 0);
        showText = array.getBoolean(R.styleable.SectionProgressBar_capturelib_p_showText,false);
        if (shapeType == 1) {
            circleRadius = array.getDimension(R.styleable.SectionProgressBar_capturelib_p_circle_radius, defaultCircleRadius);
            circleCenter = array.getDimension(R.styleable.SectionProgressBar_capturelib_p_circle_X_Y, defaultCircleOffset + circleRadius);
        }
        if (shapeType == 2) {
            squareRadius = array.getDimension(R.styleable.SectionProgressBar_capturelib_p_square_radius, defaultCircleOffset);
        }
        if (showText) {
            textSize = array.getDimensionPixelSize(R.styleable.SectionProgressBar_capturelib_p_textSize, defaultTextSize);
        }

        max = array.getInteger(R.styleable.SectionProgressBar_capturelib_p_maxValue, (int) defaultMax);
        progress = array.getInteger(R.styleable.SectionProgressBar_capturelib_p_progressValue, 0);
        progressColor = array.getColor(R.styleable.SectionProgressBar_capturelib_p_progressColor,
                defaultProgressColor
        );
        progressBackColor = array.getColor(R.styleable.SectionProgressBar_capturelib_p_progressBackColor,
                defaultBackColor
        );
        textLowColor = array.getColor(R.styleable.SectionProgressBar_capturelib_p_textLowColor,
                Color.BLACK
        );
        textMiddleColor = array.getColor(R.styleable.SectionProgressBar_capturelib_p_textMiddleColor,
                Color.BLUE
        );
        textHighColor = array.getColor(R.styleable.SectionProgressBar_capturelib_p_textHighColor,
                Color.RED
        );
        progressSegmentColor = array.getColor(R.styleable.SectionProgressBar_capturelib_p_progressSegmentColor,
                defaultProgressColor
        );
        segmentWidth = array.getDimension(R.styleable.SectionProgressBar_capturelib_p_progressSegmentWidth, defaultSegmentWidth);
        doubleSegColor = array.getColor(R.styleable.SectionProgressBar_capturelib_p_progressDoubleSegColor,
                Color.GRAY
        );
        doubleSegWidth = array.getDimension(R.styleable.SectionProgressBar_capturelib_p_progressDoubleSegWidth, 0);
        Log.i("slack", width + "," + height + "," + shapeType + "," + max + "," + progress + "," + showText + "," + squareRadius + "," + textSize);
        paint = new Paint();
        arcRect = new RectF();
        rect = new RectF();
        sections = new ArrayList<>();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#EFEFEF"));
        paint.setStyle(Paint.Style.FILL);
        // The TypedArray must be recycled after the last read; every attribute above is read
        // before this call.
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(progressBackColor);
        paint.setStrokeWidth(10);
        paint.setTextSize(textSize);
        originX = 0;
        originY = 0;
        // Each draw starts from the background color, so shape 2's first round rect is the track
        // in progressBackColor.
        switch (shapeType) {
            case 0://长方形进度条
                canvas.drawRect(originX, originY, width, height, paint);
                // The minimum-progress line appears only strictly inside the bar; 0 or a value at
                // or past max draws no line.
                if (minProgress > 0 && minProgress < max) {
                    paint.setColor(progressSegmentColor);
                    paint.setStrokeWidth(segmentWidth);
                    canvas.drawLine(minProgress * width / max, originY, minProgress * width / max, height, paint);
                }

                paint.setColor(progressColor);
                paint.setStrokeWidth(10);
                // With two or more sections, everything up to the second-to-last boundary is drawn
                // at full opacity, and the rest up to progress is drawn with the twinkle alpha.
                // With one section that faded part starts at 0.
                if (sections != null && !sections.isEmpty()) {
                    float wrap = 0f;
                    if (sections.size() > 1) {
                        wrap = originX;
                        float temp = originY;
                        float proportion1 = sections.get(sections.size() - 2) * 1.0f / max;
                        canvas.drawRect(wrap, temp, width * proportion1, height, paint);
                        float proportion2 = sections.get(sections.size() - 2) * 1.0f / max;
                        wrap = width * proportion2;
                    }
                    paint.setAlpha((int) (alpha * 255));
                    canvas.drawRect(wrap, originY, (progress / ((float) max)) * width, height, paint);
                } else {
                    canvas.drawRect(originX, originY, (progress / ((float) max)) * width, height, paint);
                }
                paint.setColor(progressSegmentColor);
                paint.setStrokeWidth(segmentWidth);
                // Alpha is restored so the section dividers stay opaque while the fill twinkles.
                paint.setAlpha(255);
                if (sections.size() > 0) {
                    for (int i = 0; i < sections.size(); i++) {
                        canvas.drawLine(width * (sections.get(i) / ((float) max)), originY, width * (sections.get(i) / ((float) max)), height - originY + originY, paint);
                    }
                }
                if (doubleSegWidth > 0) {
                    paint.setColor(doubleSegColor);
                    paint.setStrokeWidth(doubleSegWidth);
                    // The marker is drawn last so it lies over the fill and the dividers at the
                    // progress edge.
                    canvas.drawLine(width * (progress / ((float) max)), originY, width * (progress / ((float) max)), originY + (height - originY), paint);
                }
                if (showText) {
                    // Thresholds use integer division: with max 100, progress below 33 takes the
                    // low color, 33 to 65 the middle one, and 66 or more the high one.
                    if (progress < max / 3) {
                        paint.setColor(textLowColor);
                    } else if (progress < max / 3 * 2 && progress >= max / 3) {
                        paint.setColor(textMiddleColor);
                    } else {
                        paint.setColor(textHighColor);
                    }
                    // For progress 50 of max 200 the label is "25%", drawn one textSize left of
                    // the fill edge and one textSize below the bar; at zero progress it starts at
                    // the left edge.
                    canvas.drawText(
                            ((int) (progress / ((float) max) * 100f)) + "%",
                            width * (progress / ((float) max)) - (progress != 0 ? textSize : 0),
                            (height + textSize),
                            paint
                    );
                }
                break;
            case 1: // "圆形进度条"

                // The ring is drawn as stroked arcs of width 10, starting at -90 degrees, which is
                // the top of the circle.
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(progressColor);
                arcRect.set(circleCenter, circleCenter, circleCenter + circleRadius * 2, circleCenter + circleRadius * 2);
                if (sections.size() > 0) {
                    startAngle = -90;
                    long last = 0;
                    boolean flag = true;
                    // Each section gets an arc from the previous boundary, and colors alternate
                    // between progressColor and progressSegmentColor. With sections 30 and 60, max
                    // 100 and progress 80, the arcs start at -90, 18 and 126 and sweep 108, 108
                    // and 72 degrees.
                    for (long section : sections) {

                        canvas.drawArc(arcRect, startAngle, (section - last) / ((float) max) * 360, false, paint);
                        startAngle = startAngle + (section - last) / ((float) max) * 360;
                        last = section;
                        if (flag) {
                            paint.setColor(progressSegmentColor);
                        } else {
                            paint.setColor(progressColor);
                        }
                        flag = !flag;
                    }
                    // This closing arc, from the last boundary to progress, takes whichever color
                    // the alternation left set.
                    canvas.drawArc(arcRect, startAngle, (progress - last) / ((float) max) * 360, false, paint);
                } else {
                    canvas.drawArc(arcRect, startAngle, progress / ((float) max) * 360, false, paint);
                }

                if (showText) {
                    // The paint is cleared so the text is drawn as fill rather than with the arc
                    // stroke; the next draw sets the style again.
                    paint.reset();
                    paint.setStrokeWidth(1);
                    paint.setTextSize(textSize);
                    if (progress < max / 3) {
                        paint.setColor(textLowColor);
                    } else if (progress < max / 3 * 2 && progress >= max / 3) {
                        paint.setColor(textMiddleColor);
                    } else {
                        paint.setColor(textHighColor);
                    }
                    // Exactly reaching max shows "Complete" instead of "100%".
                    if (progress == max) {
                        canvas.drawText("Complete", circleCenter + textSize / 2, circleCenter + textSize * 2, paint);
                    } else {
                        canvas.drawText(
                                ((int) (progress / ((float) max) * 100f)) + "%",
                                circleCenter + textSize / 2,
                                circleCenter + textSize * 2,
                                paint
                        );
                    }

                }
                break;
            case 2:
                rect.set(originX, originY, width, height);
                canvas.drawRoundRect(rect, squareRadius, squareRadius, paint);
                paint.setColor(progressColor);
                // The filled part uses the same corner radius as the track, so a short fill still
                // shows rounded ends.
                rect.set(originX, originY, (progress / ((float) max)) * width, height);
                canvas.drawRoundRect(rect, squareRadius, squareRadius, paint);
                paint.setColor(doubleSegColor);
                paint.setStrokeWidth(1);
                // In this shape the section dividers are thin lines in doubleSegColor, unlike
                // shape 0, where they use progressSegmentColor.
                if (sections.size() > 0) {
                    for (int i = 0; i < sections.size(); i++) {
                        canvas.drawLine(width * (sections.get(i) / ((float) max)), originY, width * (sections.get(i) / ((float) max)), height - originY + originY, paint);
                    }
                }
                paint.setColor(progressSegmentColor);
                paint.setStrokeWidth(4);
                // In this shape the progress marker is always drawn, with a fixed width of 4.
                canvas.drawLine(width * (progress / ((float) max)), originY, width * (progress / ((float) max)), originY + (height - originY), paint);
                if (showText) {
                    if (progress < max / 3) {
                        paint.setColor(textLowColor);
                    } else if (progress < max / 3 * 2 && progress >= max / 3) {
                        paint.setColor(textMiddleColor);
                    } else {
                        paint.setColor(textHighColor);
                    }
                    canvas.drawText(
                            ((int) (progress / ((float) max) * 100f)) + "%",
                            width * (progress / ((float) max)) - (progress != 0 ? textSize : 0),
                            (height + textSize),
                            paint
                    );
                }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Later draws scale every value to these pixel sizes.
        width = w;
        height = h;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator is stopped but kept, so setLastSectionTwinkle(true) can start it again
        // after the view is reattached.
        if (twinkleAnimator != null) {
            twinkleAnimator.cancel();
        }
    }

    /**
     * No redraw happens here; the new max takes effect on the next invalidate. Values set earlier,
     * above the new max, are kept as they are.
     */
    public void setMax(long max) {
        this.max = max;
    }

    public void setMinProgress(long min) {
        minProgress = min;
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        updateProgress(progress, false);
    }

    /**
     * Values above max are ignored entirely, with no state change and no redraw. With addSection
     * true, the accepted value is appended as a boundary, and the same value added twice gives two
     * dividers at one spot.
     */
    public void updateProgress(long progress, boolean addSection) {
        if (progress <= max) {
            this.progress = progress;
            if (addSection) {
                sections.add(progress);
            }
            invalidate();
        }
    }

    /**
     * The percent is taken of the space left after the last boundary: last 40, max 100 and 0.5
     * give progress 70. Values at or outside 0 and 1 do nothing.
     */
    public void setResidualProgressPercent(float percent) {
        if (percent <= 0 || percent >= 1.f) {
            return;
        }
        long last = 0;
        if (sections != null && !sections.isEmpty()) {
            last = sections.get(sections.size() - 1);
        }
        setProgress((long) (last + percent * (max - last)));
    }

    /**
     * Only the sections and progress are cleared; the minimum-progress line, max and twinkle state
     * stay as they were.
     */
    public void reset() {
        sections.clear();
        progress = 0;
        invalidate();
    }

    /**
     * With sections 30 and 60 and progress 80, clampToLast true drops progress back to 60 and
     * keeps both sections. Otherwise 60 is removed and progress becomes 30, the new last boundary,
     * or 0 once the list is empty.
     */
    public void undoLastSection() {
        if (sections.size() > 0) {
            long last = sections.get(sections.size() - 1);
            if (progress > last && clampToLast) {
                progress = last;
            } else {
                sections.remove(sections.size() - 1);
                if (sections.size() == 0) {
                    progress = 0;
                } else {
                    progress = sections.get(sections.size() - 1);
                }
            }
        } else {
            progress = 0;
        }
        invalidate();
    }

    /**
     * The animator is built once and reused. It swings alpha from 1 to 0.4 over 500 ms and back
     * without end, and the isStarted check keeps repeated calls from restarting it. Turning it off
     * releases it and restores full opacity.
     */
    public void setLastSectionTwinkle(boolean yesOrNo) {
        if (yesOrNo) {
            if (twinkleAnimator == null) {
                twinkleAnimator = ValueAnimator.ofFloat(defaultMaxAlpha, defaultTwinkleAlpha);
                twinkleAnimator.setDuration(500);
                twinkleAnimator.setRepeatCount(ValueAnimator.INFINITE);
                twinkleAnimator.setRepeatMode(ValueAnimator.REVERSE);
                twinkleAnimator.addUpdateListener(animation -> {
                    onTwinkle(animation);
                });
            }
            if (!twinkleAnimator.isStarted()) {
                twinkleAnimator.start();
            }
        } else {
            if (twinkleAnimator != null) {
                twinkleAnimator.cancel();
                twinkleAnimator = null;
            }
            alpha = 1;
            invalidate();
        }
    }

    private void onTwinkle(ValueAnimator valueAnimator) {
        // Each animation frame stores the new opacity and schedules a redraw, which applies it to
        // the newest section.
        alpha = (float) valueAnimator.getAnimatedValue();
        invalidate();
    }
}
