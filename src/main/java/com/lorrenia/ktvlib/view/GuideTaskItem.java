/*
 * A row for a guide task. It inflates its layout, reads custom XML attributes for the content
 * text, action text, action color and clickability, and then binds the child views and applies
 * those values. setTaskState switches between a completion icon and the action text. Subclasses
 * can override getLayoutResId and bindViews, but the layout must still contain the three bound
 * ids.
 */
package com.lorrenia.ktvlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;

public class GuideTaskItem extends RelativeLayout {
    private String content;
    private String executeText;
    private int executeTextColor;
    private boolean executeClickable;

    @BindView(R2.id.igv_guide_task_complete)
    ImageView mIgvComplete;
    @BindView(R2.id.txv_guide_task_content)
    TextView mTxvContent;
    @BindView(R2.id.txv_guide_task_execute)
    TextView mTxvExecute;

    public GuideTaskItem(Context context) {
        this(context, null);
    }

    public GuideTaskItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideTaskItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both full constructors run initialize; the shorter ones chain to the three-argument
        // form.
        initialize(attrs);
    }

    public GuideTaskItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {
        // Order matters: the layout must exist before binding, and attributes must be read before
        // bindViews applies them. getLayoutResId is called during construction, before a
        // subclass's own fields are initialized.
        inflateLayout();
        readAttributes(attrs);
        bindViews();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = null;
        try {
            // attrs is null for items created in code. The defaults then apply: null texts, color
            // 0 and clickable true.
            a = getContext().obtainStyledAttributes(attrs, R.styleable.GuideTaskItem);
            content = a.getString(R.styleable.GuideTaskItem_gti_content);
            executeText = a.getString(R.styleable.GuideTaskItem_gti_execute_text);
            // 0 doubles as "not set", so a fully transparent color given in XML is ignored and the
            // layout's color stays.
            executeTextColor = a.getColor(R.styleable.GuideTaskItem_gti_execute_text_color, 0);
            executeClickable = a.getBoolean(R.styleable.GuideTaskItem_gti_execute_clickable, true);
        } finally {
            if (a != null) {
                // Recycling in finally returns the array even if one of the reads throws.
                a.recycle();
            }
        }
    }

    private void inflateLayout() {
        View.inflate(getContext(), getLayoutResId(), this);
    }

    protected int getLayoutResId() {
        return R.layout.item_room_level_guide_task;
    }

    protected void bindViews() {
        ButterKnife.bind(this, this);
        mTxvContent.setText(content);
        mTxvExecute.setText(executeText);
        // A non-clickable action only loses its background; a listener set later through
        // setExecuteClickListener still receives clicks.
        if (!executeClickable) {
            mTxvExecute.setBackground(null);
        }
        if (executeTextColor != 0) {
            mTxvExecute.setTextColor(executeTextColor);
        }
    }

    public void setTaskState(boolean isComplete) {
        // The two views are mutually exclusive. GONE releases the hidden view's space in the row.
        mIgvComplete.setVisibility(isComplete ? VISIBLE : GONE);
        mTxvExecute.setVisibility(isComplete ? GONE : VISIBLE);
    }

    public void setExecuteClickListener(OnClickListener listener) {
        mTxvExecute.setOnClickListener(listener);
    }
}
