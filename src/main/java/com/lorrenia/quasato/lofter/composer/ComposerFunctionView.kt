/*
 * Draws the composer's bottom bar by inflating its own layout into itself. The image, at, topic
 * and location views get listeners from the caller. The bar also keeps the current and maximum
 * text lengths, so a change to either redraws the counter from both.
 */
package com.lorrenia.quasato.lofter.composer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.quasato.R

/**
 * The composer's bottom bar: the buttons that add an image, mention a user, add a topic or pick a
 * place, the place picked, and the text count against its limit.
 */
class ComposerFunctionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val ivImage: View
    private val tvLocation: TextView
    private val tvCount: TextView
    /**
     * Both lengths start at 0, and each setter redraws with the other's last value, so setting
     * only the limit shows e.g. "0/2000".
     */
    private var maxTextLength = 0
    private var currentTextLength = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_composer_function_view, this, true)
        ivImage = findViewById(R.id.iv_image)
        tvLocation = findViewById(R.id.tv_location)
        tvCount = findViewById(R.id.tv_text_count)
    }

    fun setImageButtonClickListener(listener: OnClickListener?) = ivImage.setOnClickListener(listener)

    /**
     * The at and topic buttons are looked up on each call instead of being kept in fields.
     */
    fun setAtButtonClickListener(listener: OnClickListener?) = findViewById<View>(R.id.iv_at).setOnClickListener(listener)

    fun setTopicButtonClickListener(listener: OnClickListener?) = findViewById<View>(R.id.iv_topic).setOnClickListener(listener)

    fun setLocationClickListener(listener: OnClickListener?) = tvLocation.setOnClickListener(listener)

    /** Shows the place picked; null shows the button's own text. */
    fun setCurrentLocation(name: String?) {
        tvLocation.text = name ?: context.getString(R.string.picasso_add_location)
    }

    fun setImageFunctionEnable(enabled: Boolean) {
        ivImage.isEnabled = enabled
        // A disabled image button stays visible but is drawn at 40% opacity.
        ivImage.alpha = if (enabled) 1f else 0.4f
    }

    fun setImageFunctionVisible(visibility: Int) {
        ivImage.visibility = visibility
    }

    fun setMaxTextLength(length: Int) {
        maxTextLength = length
        showCount()
    }

    fun setCurrentTextLength(length: Int) {
        currentTextLength = length
        showCount()
    }

    private fun showCount() {
        tvCount.text = "$currentTextLength/$maxTextLength"
        // Activated marks a count over the limit, e.g. 2001/2000; at exactly 2000/2000 it is not
        // activated.
        tvCount.isActivated = currentTextLength > maxTextLength
    }
}
