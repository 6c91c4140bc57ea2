/*
 * Shows RoomLabelBean names as clickable TextViews that wrap into rows, with at most one selected.
 * updateLabels copies the labels, rebuilds every child and stores each child's list index as its
 * tag. The shared click listener reads that tag to move or clear the selection and reports the
 * chosen bean, or null, to ItemClickListener. onMeasure counts rows to size the height, and
 * onLayout places children left to right, or right to left under RTL, wrapping when the next child
 * does not fit.
 */
package com.lorrenia.voicex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.ktvlib.R;
import com.lorrenia.voicex.bean.RoomLabelBean;

import java.util.ArrayList;
import java.util.List;

public class RoomLabelLayout extends ViewGroup {

    private String tag = "FlexBoxLayout";
    private int horizontalSpace;//左右间距 外间距
    private int verticalSpace;//上下间距 外间距
    private ItemClickListener itemClickListener;
    private List<RoomLabelBean> labels;
    private List<RoomLabelBean> selectedLabels = new ArrayList<>();
    /**
     * -1 means nothing is selected; any other value indexes both labels and the children, which
     * updateLabels keeps in the same order.
     */
    private int selectedIndex = -1;

    public RoomLabelLayout(Context context) {
        this(context, null);
    }

    public RoomLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomLabelLayout(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);

        // Both spacings default to 10 pixels when the attributes are absent, and the TypedArray is
        // recycled once they are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoomLabelLayout);
        horizontalSpace = typedArray.getDimensionPixelSize(R.styleable.RoomLabelLayout_leftAndRightSpace, 10);
        verticalSpace = typedArray.getDimensionPixelSize(R.styleable.RoomLabelLayout_rowSpace, 10);
        typedArray.recycle();

    }

    /**
     * Keeps the current selection index, which may then point at a different label or past the end
     * of the new list.
     */
    public void setLables(List<RoomLabelBean> labels) {
        updateLabels(labels, selectedIndex);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The caller's list is copied, so later changes to it do not show until the next update. An
     * out-of-range selectIndex selects no child, and getCategoryText then returns an empty string.
     */
    public void updateLabels(List<RoomLabelBean> labels, int selectIndex) {
        if (this.labels == null) {
            this.labels = new ArrayList<>();
        }
        removeAllViews();

        this.selectedIndex = selectIndex;
        this.labels.clear();
        if (labels != null) {
            this.labels.addAll(labels);
        }

        if (this.labels != null && this.labels.size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < this.labels.size(); i++) {
                String name = this.labels.get(i).name;
                TextView layout = (TextView) inflater.inflate(R.layout.layout_room_tag_item, null);
                layout.setText(name);
                // The click listener reads this index back to find the label.
                layout.setTag(i);
                if (this.selectedIndex == i) {
                    layout.setSelected(true);
                } else {
                    layout.setSelected(false);
                }
                layout.setOnClickListener(labelClickListener);
                addView(layout);
            }
        }

    }

    public List<RoomLabelBean> getSelectedLables() {
        return selectedLabels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int mode = MeasureSpec.getMode(heightMeasureSpec); //高度测量类型
        int height = MeasureSpec.getSize(heightMeasureSpec); //高度大小
        int width = MeasureSpec.getSize(widthMeasureSpec); //宽度大小;

        int row = 1; //设置默认行数为1
        // Rows are counted only when the height is not exact. For example, with width 300,
        // horizontalSpace 10 and three children 100 wide, the remaining width goes 300, 190, 80.
        // The third child does not fit, so it starts row 2 with 190 left. Height is the row count
        // times the first child's height plus verticalSpace between rows, and zero children give
        // 0.
        if (mode != MeasureSpec.EXACTLY) {
            int count = getChildCount(); //获取子View个数
            if (count > 0) {
                int paddingRight = width; //设置最右边的padding为FlexBoxLayout的宽度
                for (int i = 0; i < count; i++) {
                    int childWidth = getChildAt(i).getMeasuredWidth();
                    if (paddingRight >= childWidth) { //如果最右边的padding>=子View宽度，则在当前行添加子View
                        paddingRight = paddingRight - childWidth;
                    } else { //如果最右边padding不够了，则换下一行开始添加子View
                        paddingRight = width - childWidth;
                        row++;
                    }
                    paddingRight = paddingRight - horizontalSpace;
                }
                //高度 = 行数 * 高度(获取第一个View的高度) + (行数 - 1)行间距
                height = row * getChildAt(0).getMeasuredHeight() + (row - 1) * verticalSpace;
            } else {
                height = 0;
            }
        }
        // Width is the width spec's size whatever its mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child's top comes from its own height times the row number, so row positions assume
        // labels of equal height.
        int row = 0;
        int childLeft = 0;
        if (ResourceUtils.isRtl()) {
            childLeft = getMeasuredWidth(); //设置View开始在父布局的右边位置
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                int childRight = childLeft;
                int childBottom = (childHeight + verticalSpace) * row + childHeight;
                int childTop = childBottom - childHeight;

                // Wraps when less than horizontalSpace plus the child's width remains to the left,
                // starting the new row flush with the right edge.
                if (childLeft < horizontalSpace + childWidth) { //换行
                    childLeft = getMeasuredWidth();
                    childRight = childLeft;
                    row = row + 1;
                    childBottom = (childHeight + verticalSpace) * row + childHeight;
                    childTop = childBottom - childHeight;
                }

                child.layout(childLeft - childWidth, childTop, childRight, childBottom);

                childLeft = childLeft - (childWidth + horizontalSpace);
            }
        } else {
            childLeft = 0; //设置View开始在父布局的左边位置
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                // With width 300 and horizontalSpace 10, children 100 wide land at 0 to 100 and
                // 110 to 210. The third would end at 320, past 290, so it moves to row 1 at 0 to
                // 100.
                int childRight = childLeft + childWidth;
                int childTop = (childHeight + verticalSpace) * row;
                int childBottom = childTop + childHeight;
                // Wraps when the child's right edge would pass the layout width minus horizontalSpace.
                if (childRight > (r - l) - horizontalSpace) { //换行
                    childLeft = 0;
                    row = row + 1;
                    childTop = (childHeight + verticalSpace) * row;
                    childBottom = childTop + childHeight;
                    childRight = childLeft + childWidth;
                }

                child.layout(childLeft, childTop, childRight, childBottom);

                childLeft = childRight + horizontalSpace;
            }
        }


    }

    /**
     * Taps are ignored while the layout is disabled. Tapping another label selects only that
     * label, and tapping the selected one clears the selection. The listener then gets the
     * selected bean, or null after clearing, and any exception in this handler is caught and
     * printed.
     */
    private View.OnClickListener labelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!RoomLabelLayout.this.isEnabled()) {
                return;
            }
            try {
                RoomLabelBean bean = null;
                int index = (int) v.getTag();
                if (index != selectedIndex) {
                    selectedIndex = index;
                    for (int i = 0; i < labels.size(); i++) {
                        TextView childView = ((TextView) RoomLabelLayout.this.getChildAt(i));
                        if (i == index) {//选中 变背景变色
                            childView.setSelected(true);
                        } else {
                            childView.setSelected(false);
                        }
                    }
                } else {//取消选中
                    ((TextView) RoomLabelLayout.this.getChildAt(selectedIndex)).setSelected(false);
                    selectedIndex = -1;
                }
                if (itemClickListener != null) {
                    // A bean is passed only when selectedIndex is a valid index into labels.
                    boolean isSelect = selectedIndex != -1 && labels.size() > selectedIndex;
                    if (isSelect) {
                        bean = labels.get(selectedIndex);
                    }
                    itemClickListener.onItemClickListener(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the selected label's name, or an empty string when there are no labels or no valid
     * selection.
     */
    public String getCategoryText() {
        String name = "";
        if (labels == null || labels.isEmpty()) {
            return name;
        }
        if (selectedIndex < 0 || selectedIndex >= labels.size()) {
            return name;
        }
        name = labels.get(selectedIndex).name;
        return name;
    }

    public int getIndex() {
        return selectedIndex;
    }

    /**
     * Receives the newly selected label, or null when a tap cleared the selection.
     */
    public interface ItemClickListener {
        void onItemClickListener(RoomLabelBean roomLabelBean);
    }

}
