/*
 * The Builder reads the size and margin as pixel dimensions and the colour from resources, and
 * build copies them into the decoration. For each row, hasDivider decides whether it gets a line.
 * getItemOffsets then reserves that many pixels below the row, and onDraw paints the line inside
 * that gap, so both rely on the same test. A value never set on the builder stays 0, so without
 * sizeResId no gap is made and no line shows.
 */
package com.lorrenia.quasato.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line under each row of a vertical list (the last one too with showLastDivider), of the
 * builder's size and colour, inset by its margin on both sides.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;
    private final int margin;
    private final boolean lastDivider;

    private HorizontalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        size = builder.size;
        margin = builder.margin;
        lastDivider = builder.lastDivider;
    }

    /**
     * A row without an adapter position, such as one being removed, gets none. With 5 items only
     * positions 0 to 3 get a line unless showLastDivider is set, and with no adapter every row
     * gets one.
     */
    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        return position != RecyclerView.NO_POSITION
                && (lastDivider || parent.getAdapter() == null || position < parent.getAdapter().getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? size : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // The line spans the list's inner width less the margin on each side, from the
                // row's bottom edge down by size pixels.
                canvas.drawRect(parent.getPaddingLeft() + margin, child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight() - margin, child.getBottom() + size, paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int size;
        private int margin;
        private int color;
        private boolean lastDivider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder sizeResId(int id) {
            size = context.getResources().getDimensionPixelSize(id);
            return this;
        }

        public Builder marginResId(int id) {
            margin = context.getResources().getDimensionPixelSize(id);
            return this;
        }

        public Builder colorResId(int id) {
            color = context.getResources().getColor(id, null);
            return this;
        }

        public Builder showLastDivider() {
            lastDivider = true;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
