/*
 * TextView for comment text that, when collapsed, cuts the text to trimLines lines and appends "
 * .." with a bold, optionally clickable expand label, and when expanded may append a shrink label.
 * setText keeps the untrimmed text, and each setText, width change seen in onMeasure or
 * onSizeChanged, or label click rebuilds the shown text through getTrimmedText, which lays the
 * original text out in a DynamicLayout to count lines. For the collapsed form, computeCollapseEnd
 * and getDesireLength move the cut back on the last kept line until " .." and the label fit, using
 * EmojiRanges so multi-char emoji stay whole.
 */
package com.lorrenia.quasato.general.comment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorrenia.framework.utils.ScreenUtils;
import com.lorrenia.quasato.general.R;
import com.lorrenia.quasato.general.view.hashtag.BaseHashtagSpan;
import com.lorrenia.quasato.general.view.hashtag.HashTagMovement;
import com.lorrenia.quasato.general.view.hashtag.HashTagView;

public class ReadMoreTextView extends HashTagView {
    /**
     * When false the expanded state shows the plain original text with no shrink label.
     */
    private boolean showTrimExpandedText;
    /**
     * Decides whether the click span is attached to both labels; the bold style is applied either
     * way.
     */
    private boolean trimExpandedClickable;

    public interface AfterReadMoreClickListener {
        void readMoreClicked(boolean isExpanded);
    }

    public interface BeforeReadMoreClickListener {
        boolean onBeforeReadMoreClick(boolean isExpanded);
    }

    private TextPaint paint;

    public class ToggleClickSpan extends BaseHashtagSpan {

        @Override
        public void onClick(View widget) {
            // A before listener returning true cancels the toggle entirely: expanded and the text
            // stay unchanged and the after listener is not called.
            if (beforeClickListener != null) {
                if (beforeClickListener.onBeforeReadMoreClick(expanded)) return;
            }

            expanded = !expanded;

            if (afterClickListener != null) {
                // Receives the new state, after the flip.
                afterClickListener.readMoreClicked(expanded);
            }

            applyTrimmedText();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(colorClickable);
        }
    }

    /**
     * Starts at -1 so the first measured width always differs and triggers a rebuild; holds the
     * full view width including padding.
     */
    private int lastWidth = -1;
    private CharSequence originalText;
    private CharSequence trimCollapsedText;
    private CharSequence trimExpandedText;
    /**
     * Kept so every rebuild passes the buffer type of the last setText.
     */
    private BufferType bufferType;
    private boolean expanded = false;
    private int trimLines;
    private int textWidth;
    /**
     * Offset where the collapsed text is cut, or -1 for no cut; set only by computeCollapseEnd.
     */
    private int collapseEnd;
    private int lineCount;
    private int colorClickable;
    private AfterReadMoreClickListener afterClickListener;
    private BeforeReadMoreClickListener beforeClickListener;
    /**
     * Separate from the TextView's own layout; getValidLayout prefers this one.
     */
    private Layout layout;

    private ToggleClickSpan clickSpan;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ReadMoreTextView);

        int trimColId = styledAttributes.getResourceId(R.styleable.ReadMoreTextView_trimCollapsedText,
                R.string.expand);
        int trimExpId = styledAttributes.getResourceId(R.styleable.ReadMoreTextView_trimExpandedText,
                R.string.shrink);

        trimCollapsedText = getResources().getString(trimColId);
        trimExpandedText = getResources().getString(trimExpId);

        trimLines = styledAttributes.getInt(R.styleable.ReadMoreTextView_trimLines, 3);
        colorClickable = styledAttributes.getColor(R.styleable.ReadMoreTextView_colorClickableText, ContextCompat.getColor(context, R.color.comment_more));

        showTrimExpandedText = styledAttributes.getBoolean(R.styleable.ReadMoreTextView_showTrimExpandedText, true);
        trimExpandedClickable = styledAttributes.getBoolean(R.styleable.ReadMoreTextView_isTrimExpandedClick, true);
        styledAttributes.recycle();

        clickSpan = new ToggleClickSpan();
        setMovementMethod(HashTagMovement.getInstance());
        setFocusable(false);
        setClickable(false);
        setLongClickable(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Called on every measure pass; onWidthChanged rebuilds only when the width differs from
        // lastWidth.
        onWidthChanged(getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        onWidthChanged(w);
    }

    private void onWidthChanged(int width) {
        if (lastWidth != width) {
            lastWidth = width;
            applyTrimmedText();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        bufferType = type;
        // Before any measure, the screen width stands in so the first trim has a width to lay out
        // against; padding is subtracted in getTrimmedText.
        if (lastWidth <= 0) lastWidth = ScreenUtils.getScreenWidth();
        applyTrimmedText();
    }

    private void applyTrimmedText() {
        // super.setText bypasses the override, so originalText keeps the untrimmed text rather
        // than being replaced by the trimmed result.
        super.setText(getTrimmedText(), bufferType);
    }

    private CharSequence getTrimmedText() {
        // clickSpan is still null while the super constructor runs, before the attributes are read.
        if (TextUtils.isEmpty(originalText) || clickSpan == null) return originalText;
        // Width priority: the current layout's width, then lastWidth minus padding when not yet
        // measured, then the measured width minus padding; a lastWidth of 0 leaves the text
        // untrimmed.
        Layout layout = getLayout();
        if (layout != null && layout.getWidth() > 0) {
            textWidth = layout.getWidth();
        } else if (getMeasuredWidth() == 0) {
            if (lastWidth == 0) {
                return originalText;
            } else {
                textWidth = lastWidth - getPaddingLeft() - getPaddingRight();
            }
        } else {
            textWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        }
        paint = getPaint();
        lineCount = -1;
        if (expanded) {
            if (!showTrimExpandedText) return originalText;
            this.layout = new DynamicLayout(originalText, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            lineCount = this.layout.getLineCount();
            if (lineCount <= trimLines) {
                return originalText;
            } else {
                return buildExpandedText();
            }
        } else {
            // Laid out at textWidth with no extra spacing only to count how many lines the full
            // text wraps into.
            this.layout = new DynamicLayout(originalText, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            lineCount = this.layout.getLineCount();
            if (lineCount <= trimLines) {
                return originalText;
            } else {
                // Must run first, since buildCollapsedText reads collapseEnd.
                computeCollapseEnd();
                return buildCollapsedText();
            }
        }

    }

    private CharSequence buildCollapsedText() {
        // For example collapseEnd 57 and a 6-char label give 57 + 3 + 6 chars; -1 keeps the whole
        // text.
        int end = collapseEnd < 0 ? originalText.length() : collapseEnd;
        SpannableStringBuilder s = new SpannableStringBuilder(originalText, 0, end).append(" ..").append(trimCollapsedText);
        return appendTrimSpan(s, trimCollapsedText);
    }

    private CharSequence buildExpandedText() {
        if (showTrimExpandedText) {
            SpannableStringBuilder s = new SpannableStringBuilder(originalText, 0, originalText.length()).append(trimExpandedText);
            return appendTrimSpan(s, trimExpandedText);
        } else {
            return originalText;
        }
    }

    private CharSequence appendTrimSpan(SpannableStringBuilder s, CharSequence trimText) {
        // Both spans cover the last trimText.length() chars, exactly the appended label, so " .."
        // itself is neither clickable nor bold.
        if (trimExpandedClickable) {
            s.setSpan(clickSpan, s.length() - trimText.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        s.setSpan(new StyleSpan(Typeface.BOLD), s.length() - trimText.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * These setters only store values; the shown text changes at the next setText, width change or
     * toggle.
     */
    public void setColorClickableText(int color) {
        colorClickable = color;
    }

    public void setTrimCollapsedText(CharSequence trimCollapsedText) {
        this.trimCollapsedText = trimCollapsedText;
    }

    public void setTrimExpandedText(CharSequence trimExpandedText) {
        this.trimExpandedText = trimExpandedText;
    }

    public void setTrimLines(int trimLines) {
        this.trimLines = trimLines;
    }

    /**
     * Also stored only; the new state shows on the next rebuild.
     */
    public void setIsExpanded(boolean isExpanded) {
        this.expanded = isExpanded;
    }

    public boolean getIsExpanded() {
        return expanded;
    }

    public void setBeforeReadMoreClickListener(BeforeReadMoreClickListener l) {
        beforeClickListener = l;
    }

    public void setAfterReadMoreClickListener(AfterReadMoreClickListener l) {
        afterClickListener = l;
    }

    private void computeCollapseEnd() {
        Layout layout = getValidLayout();
        if (layout == null) return;
        // With trimLines 0 the cut is at the end of the first line, with no step back for the
        // label.
        if (trimLines == 0) {
            collapseEnd = layout.getLineEnd(0);
        } else if (trimLines > 0 && layout.getLineCount() > trimLines) {
            // Example: trimLines 3 and 5 lines cut at the end of line index 2; collapseEnd is
            // assigned first because getDesireLength reads it.
            int lineEndIndex = trimLines - 1;
            collapseEnd = layout.getLineEnd(lineEndIndex);
            collapseEnd = collapseEnd - getDesireLength();// step back so " .." and the collapsed label fit on the last line
        } else {
            // -1 tells buildCollapsedText to keep the whole text.
            collapseEnd = -1;
        }
    }

    /**
     * Walks backwards from collapseEnd on the last kept line, summing the measured width of
     * removed chars until it reaches the width of " .." plus the label or the line start, and
     * returns how many chars to remove.
     */
    private int getDesireLength() {
        TextPaint paint = getPaint();
        float trimTextLength = paint.measureText(" .." + trimCollapsedText);
        int switchLineTrimEnd = trimLines - 1;
        int switchLineStart = getValidLayout().getLineStart(switchLineTrimEnd);
        // Only the last kept line is scanned, but the map keys are absolute offsets in
        // originalText.
        SparseIntArray sparseIntArray = EmojiRanges.getEmojiRanges(originalText, switchLineStart, collapseEnd - switchLineStart);
        int currentOffset = 0;
        float currentTrimLength = 0;
        while (currentTrimLength < trimTextLength && (currentOffset < collapseEnd - switchLineStart)) {
            int from = collapseEnd - currentOffset;
            int to = collapseEnd - currentOffset - 1; // 默认取一个字符
            //特殊emoji多个代码字符
            int emojPosition = sparseIntArray.get(from, -1);
            // When from lies in or just past an emoji, the step jumps to its start, so an emoji at
            // 40..41 with from 42 gives to 40 and removes 2 chars at once.
            if (emojPosition != -1) {
                to = sparseIntArray.get(from, 0);// 处理字符组合
                // from is itself the start of an emoji, so the offset moves back one char without
                // adding width.
                if (to >= from) {
                    currentOffset++;
                    continue;
                }
            }
            currentOffset = currentOffset + (from - to);
            currentTrimLength = currentTrimLength + paint.measureText(originalText.subSequence(to, from).toString());
        }
        return currentOffset;
    }

    /**
     * Prefers the DynamicLayout from getTrimmedText, falling back to the TextView's own layout,
     * which may be null.
     */
    private Layout getValidLayout() {
        return this.layout != null ? this.layout : getLayout();
    }
}
