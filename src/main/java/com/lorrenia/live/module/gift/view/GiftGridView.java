package com.lorrenia.live.module.gift.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorrenia.live.module.gift.adapter.GiftBaseAdapter;

/**
 * One page of a panel: its adapter's cells laid out in rows and columns of equal size. The cells
 * are made when the page is first shown ({@link #initialize()}); a tap on a cell goes to the item
 * click listener with its item, every touch on it to the item touch listener.
 */
public class GiftGridView extends ViewGroup {

    public interface OnItemClickListener<T> {
        void onItemClick(T item, View view, int position);
    }

    public interface OnItemTouchListener<T> {
        boolean onItemTouch(T item, View view, MotionEvent motionEvent);
    }

    private int columnCount = 4;
    private int rowCount = 2;
    private GiftBaseAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private OnItemTouchListener onItemTouchListener;
    private boolean initialized;

    public GiftGridView(Context context) {
        super(context);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
    }

    public void setRowCount(int rowCount) {
        this.rowCount = Math.max(1, rowCount);
    }

    public void setAdapter(GiftBaseAdapter adapter) {
        this.adapter = adapter;
        initialized = false;
        removeAllViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemTouchListener(OnItemTouchListener listener) {
        this.onItemTouchListener = listener;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Makes the cells from the adapter. */
    @SuppressWarnings("unchecked")
    public void initialize() {
        removeAllViews();
        initialized = true;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final Object item = adapter.getItem(i);
            final View cell = adapter.getView(i, this);
            cell.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item, v, position);
                }
            });
            cell.setOnTouchListener((v, event) -> onItemTouchListener != null && onItemTouchListener.onItemTouch(item, v, event));
            addView(cell);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cellWidth = width / columnCount;
        int cellHeight = height / rowCount;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / columnCount;
        int cellHeight = (b - t) / rowCount;
        for (int i = 0; i < getChildCount(); i++) {
            int column = i % columnCount;
            int row = i / columnCount;
            int left = column * cellWidth;
            int top = row * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
