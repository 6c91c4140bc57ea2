/*
 * Shows one large text editor that can be rendered to a JPEG file once it has a nine-patch or
 * color background. Applying a background makes the view visible and restores cached text, while
 * hideBackground hides it and moves the text into the cache. exportImage produces a file only
 * while a background is set. The 30-line filter and the minimum height are installed only by
 * clear.
 */
package com.lorrenia.quasato.lofter.composer.picasso

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.NinePatchDrawable
import android.net.Uri
import android.text.DynamicLayout
import android.text.Editable
import android.text.InputFilter
import android.text.Layout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.collection.ArrayMap
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.publish.view.cropimage.CropImageUtils
import com.lorrenia.quasato.lofter.composer.base.ComposerItemView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class PicassoView @JvmOverloads constructor(context: Context,
                                            attrs: AttributeSet? = null,
                                            defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ComposerItemView<PicassoData> {

    private val edTxtBig by bindView<EditText>(R.id.writing_edit_txt_view)
    /**
     * Editor width minus start and end padding, -1 until measured; a value of zero or less makes
     * the filter measure again.
     */
    private var textWidth = -1
    /**
     * Holds the editor's text while hideBackground keeps the view hidden, so a later background
     * call can put it back.
     */
    private var cachedText: Editable? = null

    /**
     * Gates exportImage: set by either background setter and cleared by hideBackground.
     */
    private var hasBackground = false

    // 超过 30 行的输入会被拒绝
    private val lineLimitFilter = InputFilter { source, start, end, dest, dstart, dend ->
        val newText = dest.replaceRange(dstart, dend, source.subSequence(start, end))
        if (textWidth <= 0) updateTextWidth()
        // Returning an empty string drops the whole insertion and null keeps it; for example,
        // pasting text that would wrap to 31 lines is discarded entirely.
        return@InputFilter if (DynamicLayout(newText, edTxtBig.paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).lineCount > 30) {
            ""
        } else {
            null
        }
    }

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.layout_picasso_element_view, this, true)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        updateTextWidth()
    }

    private fun updateTextWidth() {
        textWidth = edTxtBig.width - edTxtBig.paddingStart - edTxtBig.paddingEnd
    }

    /**
     * Resets the view to hidden and replaces any existing editor filters with the line-limit
     * filter alone.
     */
    override fun clear() {
        visibility = View.GONE
        edTxtBig.minHeight = ScreenUtils2.getScreenWidth()
        edTxtBig.filters = arrayOf(lineLimitFilter)
    }

    override fun setData(model : PicassoData?) {
        // Visible exactly when a model is given; the model's contents are not read.
        visibility = model.takeIf { it != null }?.let { View.VISIBLE } ?: View.GONE
    }

    fun setPicassoBackground(ninePatchDrawable: NinePatchDrawable) {
        // Text is restored only on the change from hidden to visible, so switching between
        // backgrounds keeps the current text.
        if (visibility == View.GONE) {
            visibility = View.VISIBLE
            restoreText()
        }
        hasBackground = true
        edTxtBig.background = ninePatchDrawable
        requestFocusDelayed()
    }

    fun setPicassoBackgroundColor(@ColorInt color: Int) {
        if (visibility == View.GONE) {
            visibility = View.VISIBLE
            restoreText()
        }
        hasBackground = true
        edTxtBig.setBackgroundColor(color)
        requestFocusDelayed()
    }

    private fun requestFocusDelayed() {
        edTxtBig.postDelayed({ KeyboardUtils.showKeyboard(edTxtBig) }, 200)
    }

    fun hideBackground() {
        if (visibility == View.VISIBLE) {
            visibility = View.GONE
            saveText()
        }
        hasBackground = false
        edTxtBig.background = null
    }

    private fun saveText() {
        // Empty text is not cached, which leaves any earlier cache in place.
        if (edTxtBig.editableText?.isNotEmpty() == true) {
            cachedText = edTxtBig.editableText
            edTxtBig.setText("")
        }
    }

    private fun restoreText() {
        if (cachedText?.isNotEmpty() == true) {
            edTxtBig.setText(cachedText)
            edTxtBig.setSelection(edTxtBig.text.length)
        }
    }

    fun exportImage(): Observable<String>? {
        val map = ArrayMap<String, Any>()
        // The "sticker_use" event is logged with an empty map on every call, even when no image is
        // produced.
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPageName(), "sticker_use",
                StateManager.getInstance().getSourceName(), map)
        return if (hasBackground) {
            // Capture is subscribed on the io scheduler; the map step then writes a quality-100
            // JPEG to a new temp file in the app cache directory and emits that file's path.
            Observable.fromCallable { BitmapUtils.createBitmapFromView(edTxtBig) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .map {
                        val tmp = File.createTempFile("cropped", ".jpg", App.INSTANCE.cacheDir)
                        val tmpUri = Uri.fromFile(tmp)
                        CropImageUtils.saveBitmap(context, it, tmpUri, Bitmap.CompressFormat.JPEG, 100)
                        return@map tmp.path
                    }
        } else {
            // Without a background there is nothing to export, and PicassoAdapter.createModel then
            // returns null.
            null
        }
    }

    fun getType(): Int {
        return 3
    }
}
