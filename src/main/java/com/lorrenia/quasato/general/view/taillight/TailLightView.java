/*
 * A flow layout that places tail light views left to right and wraps them onto a new line when the
 * next child would pass the width inside the padding. setTailLights rebuilds the children: it
 * drops excluded types, sorts by priority, creates one view per item and calls each item's
 * callback. onMeasure sizes the view with the same wrap rule. onLayout rebuilds the per-line
 * lists, hides the child that would start a line past maxLines, and positions the rest by gravity
 * and itemAlign. Under right-to-left layout the gravity is mirrored and each line's order is
 * reversed.
 */
package com.lorrenia.quasato.general.view.taillight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrenia.quasato.general.R;
import com.lorrenia.quasato.general.view.taillight.item.TailLightItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TailLightView extends ViewGroup {

    /**
     * Rebuilt on every onLayout; entry i here matches entry i of lineHeights and lineWidths, and
     * the widths include horizontal margins.
     */
    protected List<List<View>> lines = new ArrayList<>();
    protected List<Integer> lineHeights = new ArrayList<>();
    protected List<Integer> lineWidths = new ArrayList<>();
    private List<View> currentLine = new ArrayList<>();
    private int itemAlign = 0;//0 center 1 bottom 2 top
    /**
     * Stored already mirrored for right-to-left layout by flipGravityForRtl, including values
     * passed to setGravity.
     */
    private int gravity = -1;//-1 left 0 center 1 right
    /**
     * 0 or a negative value removes the line limit, since both passes only check maxLines > 0.
     */
    private int maxLines = 1;
    /**
     * Sets the starting height of the first line only; after a wrap, a line starts from its first
     * child's height.
     */
    private int minLineHeight = 0;
    private LayoutInflater inflater;
    private int[] excludedTypes;

    public TailLightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TailLightView(Context context) {
        this(context, null);
    }

    public TailLightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TailLightView);
        gravity = a.getInt(R.styleable.TailLightView_gravity, -1);
        itemAlign = a.getInt(R.styleable.TailLightView_item_align, 0);
        maxLines = a.getInt(R.styleable.TailLightView_max_lines, 1);
        minLineHeight = (int) a.getDimension(R.styleable.TailLightView_min_line_height, 0);
        a.recycle();
        flipGravityForRtl();
    }

    /**
     * Under right-to-left layout, -1 becomes 1 and any other non-zero value becomes -1; 0 stays
     * centred.
     */
    private void flipGravityForRtl() {
        if (gravity == 0) return;
        if (isRtl()) {
            if (gravity == -1) {
                gravity = 1;
            } else {
                gravity = -1;
            }
        }
    }

    private boolean isRtl() {
        return getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        flipGravityForRtl();
        requestLayout();
    }

    public void setItemAlign(int itemAlign) {
        this.itemAlign = itemAlign;
        requestLayout();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int height = 0;
        int width = 0;
        int lineHeight = minLineHeight;

        int childCount = getChildCount();
        int lineWidth = 0;
        int lines = 0;
        // Example: with 100 px free and children 40, 40 and 30 wide with no margins, the first
        // line reaches 80 and the third child wraps. With maxLines 1 the loop stops there, giving
        // width 80 and the first line's height.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // A GONE child still closes the open line when it is the last child, so the final
            // line's size is counted.
            if (child.getVisibility() == View.GONE) {
                if (i == childCount - 1) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }
            // measureChild does not count margins, so they are added to the child's size below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child wider than the free space wraps even when it is the first child, first
            // closing an empty line of minLineHeight height.
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {//换行
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
                lines++;
                if (maxLines > 0 && lines >= maxLines) {//达到最大展示行数
                    break;
                }
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            if (i == childCount - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }
        if (modeWidth != MeasureSpec.EXACTLY)
            width += getPaddingLeft() + getPaddingRight();
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width,
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height + getPaddingTop() + getPaddingBottom());
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        lines.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();

        // Uses the actual width, so wrapping follows the size the parent assigned rather than the
        // measure spec.
        int width = getWidth();
        int lineHeight = minLineHeight;
        int lineWidth = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childw = child.getMeasuredWidth();
            int childh = child.getMeasuredHeight();
            boolean isNewLine =
                    childw + lineWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft() - getPaddingRight();
            if (isNewLine) {
                lineHeights.add(lineHeight);
                lines.add(currentLine);
                lineWidths.add(lineWidth);

                lineHeight = childh + lp.topMargin + lp.bottomMargin;
                lineWidth = 0;
                currentLine = new ArrayList<>();
            }
            //                 超过最大行数
            if (isNewLine && maxLines > 0 && lineHeights.size() >= maxLines) {
                // The child that would open a line past maxLines is hidden, and the children after
                // it are neither laid out nor changed.
                child.setVisibility(INVISIBLE);
                break;
            }
            // Children hidden by an earlier pass are shown again, for example after the view gets
            // wider.
            child.setVisibility(VISIBLE);
            lineWidth += childw + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childh + lp.topMargin + lp.bottomMargin);
            currentLine.add(child);
        }
        // The open line is always appended, so the lists hold at least one entry even when there
        // are no children.
        lineHeights.add(lineHeight);
        lineWidths.add(lineWidth);
        lines.add(currentLine);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineNum = lines.size();
        boolean iseRtl = isRtl();
        for (int i = 0; i < lineNum; i++) {
            currentLine = lines.get(i);
            lineHeight = lineHeights.get(i);
            if (iseRtl) {
                // Reversing is safe to repeat because the line lists are rebuilt on each pass.
                Collections.reverse(currentLine);
            }
            int currentWidth = lineWidths.get(i);
            // Center example: with width 200, line width 120 and left padding 10, left = 40 + 10 =
            // 50.
            if (gravity == -1) {//left
                left = getPaddingLeft();
            } else if (gravity == 0) {//center
                left = (width - currentWidth) / 2 + getPaddingLeft();
            } else if (gravity == 1) {//right
                left = width - currentWidth - getPaddingRight();
            }
            for (int j = 0; j < currentLine.size(); j++) {
                View child = currentLine.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cWidth = child.getMeasuredWidth();
                int cHeight = child.getMeasuredHeight();
                int cLineHeight = lp.topMargin + cHeight + lp.bottomMargin;
                int cLeft = left + lp.leftMargin;
                int cTop = top;
                // Example with line height 30 and a child 20 tall including margins: center places
                // it 5 px down, bottom places it 10 px down, and top places it at the top, each
                // plus the child's top margin.
                if (itemAlign == 0) {//center
                    cTop = top + (lineHeight - cLineHeight) / 2 + lp.topMargin;
                } else if (itemAlign == 1) {//bottom
                    cTop = cTop + (lineHeight - cLineHeight) + lp.topMargin;
                } else {
                    cTop += lp.topMargin;
                }
                int cRight = cLeft + cWidth;
                int cBottom = cTop + cHeight;
                child.layout(cLeft, cTop, cRight, cBottom);
                left += cWidth + lp.leftMargin + lp.rightMargin;
            }
            top += lineHeight;
        }
    }

    /**
     * onMeasure and onLayout cast every child's params to MarginLayoutParams, so these factories
     * give children from XML, and children added without params, that type.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
    }

    @Override protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    public void setTailLights(List<TailLightItem> tailLights) {
        // Children are removed first, so null or an empty list clears the view.
        removeAllViews();
        if (tailLights == null || tailLights.isEmpty()) {
            return;
        }
        // Filtering and sorting change the caller's list in place.
        TailLightManager.removeExcludedTypes(tailLights, excludedTypes);
        TailLightManager.sortByValue(tailLights);
        for (int i = 0; i < tailLights.size(); ++i) {
            TailLightItem li = tailLights.get(i);
            View view = li.createView(getInflater(), this);
            addView(view);
            // The callback runs after addView, so the view already has this layout as its parent.
            if (li.getCallback() != null) {
                li.getCallback().onBound(view);
            }
        }
    }

    /**
     * Current children are not refiltered; null means no filtering, and the types take effect on
     * the next setTailLights call.
     */
    public void setExcludeTailLightTypes(int... excludedTypes) {
        this.excludedTypes = excludedTypes;
    }

    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        return inflater;
    }


}
