/*
 * Shows lyrics by flipping between the ViewSwitcher's two sentence views. updateTime drives a
 * LyricWrapper, whose onSentenceChanged callback loads the new sentence into the hidden view and
 * calls showNext. XML attributes are copied onto a SentenceViewFactory before setFactory creates
 * the children. updateTime does nothing until setLyric creates the wrapper.
 */
package com.lorrenia.quasato.general.recorder.ui.lyric.shortvideo

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ViewSwitcher
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.recorder.performance.LyricInfo

class SwitcherLyricView : ViewSwitcher, LyricWrapper.OnSentenceChangeListener {

    var lyricWraper: LyricWrapper? = null

    var sentenceViewFactroy: SentenceViewFactory? = null

    /**
     * 歌词View样式
     */
    var style: Int = 0
        set(value) {
            // Each assignment replaces the factory with one holding its own defaults, so values
            // set on the previous factory are lost.
            sentenceViewFactroy = SentenceViewFactory(context, value)
            field = value

        }

    /**
     * 歌词显示的模式
     * 默认 非跳过模式
     * 跳过模式：已超过最后一句歌词的结束时间时，停留在最后一句
     */
    var skipMode = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setAnimateFirstView(false)
        val array = context.obtainStyledAttributes(attrs, R.styleable.SwitcherLyricView)
        // Assigned before the reads below so they land on the factory this assignment creates.
        style = array.getInt(R.styleable.SwitcherLyricView_slv_lyric_style, 0)

        if (!supportsLayerType()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        // These attribute defaults, 22dp and 24dp, replace the factory's own 20dp and 22dp
        // defaults.
        sentenceViewFactroy?.normalTextSize = array.getDimensionPixelSize(R.styleable.SwitcherLyricView_slv_normal_text_size,
                DensityUtils.dpToPx(22f).toInt())
        sentenceViewFactroy?.selectTextSize = array.getDimensionPixelSize(R.styleable.SwitcherLyricView_slv_select_text_size,
                DensityUtils.dpToPx(24f).toInt())
        sentenceViewFactroy?.normalTextColor = array.getColor(R.styleable.SwitcherLyricView_slv_normal_text_color, ResourceUtils.getColor(R.color.white_fa))
        sentenceViewFactroy?.selectTextColor = array.getColor(R.styleable.SwitcherLyricView_slv_select_text_color, Color.WHITE)
        sentenceViewFactroy?.selectTextStyle = array.getInt(R.styleable.SwitcherLyricView_slv_select_text_style, Typeface.BOLD)
        sentenceViewFactroy?.textGravity = array.getInt(R.styleable.SwitcherLyricView_slv_sentence_view_gravity, Gravity.START or Gravity.TOP)
        sentenceViewFactroy?.textShadowRadius = array.getFloat(R.styleable.SwitcherLyricView_slv_text_shadow_radius, 0f)
        sentenceViewFactroy?.textShadowDx = array.getFloat(R.styleable.SwitcherLyricView_slv_text_shadow_dx, 0f)
        sentenceViewFactroy?.textShadowDy = array.getFloat(R.styleable.SwitcherLyricView_slv_text_shadow_dy, 0f)
        sentenceViewFactroy?.textShadowColor = array.getColor(R.styleable.SwitcherLyricView_slv_text_shadow_color, Color.BLACK)
        sentenceViewFactroy?.maxLines = array.getInteger(R.styleable.SwitcherLyricView_slv_lyric_max_lines, 4)

        skipMode = array.getBoolean(R.styleable.SwitcherLyricView_slv_is_skip_mode, false)

        // Recycled only after the last read, since a TypedArray can't be read once recycled.
        array.recycle()


        inAnimation?.interpolator = LyricInterpolator()
        outAnimation?.interpolator = LyricInterpolator()

        // setFactory makes both child views through makeView at once, so all styling must already
        // be on the factory.
        setFactory(sentenceViewFactroy)
    }

    fun setLyric(lyricInfo: LyricInfo) {
        // A fresh wrapper per lyric starts at index -1 and takes skipMode as it is now; later
        // changes to skipMode don't reach it.
        lyricWraper = LyricWrapper()
        lyricWraper?.lyricInfo = lyricInfo
        lyricWraper?.listener = this
        lyricWraper?.skipMode = skipMode
    }

    fun updateTime(time: Long) {

        // Runs first because it may trigger showNext, so the view that receives the time is the
        // newly shown one.
        lyricWraper?.updatePosition(time)
        if (this.getCurrentView() is SentenceView) {
            (getCurrentView() as SentenceView).setTime(time)
        }
    }

    override fun onSentenceChanged(index: Int, sentence: LyricInfo.Sentence) {

        if (getNextView() is SentenceView) {
            (getNextView() as SentenceView).setLyricSentence(sentence)

        }
        // Filling the hidden view before showNext keeps the old sentence visible while the new one
        // animates in.
        this.showNext() //切换当前View为Next View
    }

    /**
     * 暂不支持此功能
     */
    override fun onSentenceProgress(index: Int, sentence: LyricInfo.Sentence, progress: Float) {
        Logger.e("This version nonsupport this feature!!!")
    }


    /**
     * Overrides ViewSwitcher.reset without calling super, so instead of hiding the children it
     * clears the text and time in both.
     */
    override fun reset() {

        if (this.getCurrentView() is SentenceView) {
            (getCurrentView() as SentenceView).reset()

        }

        if (this.getNextView() is SentenceView) {
            (getNextView() as SentenceView).reset()
        }
    }


    private fun supportsLayerType(): Boolean {
        return true

    }


}
