/*
 * A TextView that shows one lyric sentence and keeps a time for it. Of the SentenceView styling
 * calls it applies the selected size, color and style, plus gravity, shadow and max lines. The
 * normal size and color calls are only logged as unsupported.
 */
package com.lorrenia.quasato.general.recorder.ui.lyric.shortvideo

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.general.recorder.performance.LyricInfo

class LyricTextView : TextView, SentenceView {

    private var time: Long = 0

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    /**
     * A null sentence text shows as empty, and the time starts at the sentence's start until
     * setTime overrides it.
     */
    override fun setLyricSentence(sentence: LyricInfo.Sentence) {
        this.text = sentence.text ?: ""
        this.time = sentence.startTime
    }

    override fun setTime(time: Long) {
        this.time = time
    }

    override fun setNormalTextSize(size: Int) {
        Logger.e("This Style nonsupport setNormalTextSize")
    }

    override fun setSelectTextSize(size: Int) {
        // The size arrives in pixels, so COMPLEX_UNIT_PX keeps it from being scaled again as sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
    }

    override fun setNormalTextColor(color: Int) {
        Logger.e("This Style nonsupport setNormalTextColor")
    }

    override fun setSelectTextColor(color: Int) {
        setTextColor(color)
    }

    override fun setSelectTextStyle(style: Int) {
        // Passing the current typeface keeps its family and changes only the style, such as
        // Typeface.BOLD.
        setTypeface(getTypeface(), style)

    }

    override fun setTextGravity(gravity: Int) {
        setGravity(gravity)
    }

    override fun setTextShadow(radius: Float, dx: Float, dy: Float, color: Int) {
        setShadowLayer(radius, dx, dy, color)
    }

    override fun setLyricMaxLines(maxLines: Int) {
        setMaxLines(maxLines)
    }

    override fun reset() {
        // Clears both the shown text and the stored time, leaving styling untouched.
        text = ""
        time = 0
    }


}
