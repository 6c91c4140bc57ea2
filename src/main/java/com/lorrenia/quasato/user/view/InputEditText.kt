/*
 * Builds its children in code: a row holding the text field, with the check mark and spinner at
 * its end, and a message line below. setInputMode sets the keyboard type and, for email only,
 * attaches a domain adapter. The watcher added in init runs on each edit. It hides the message
 * unless it was made sticky, then passes the new text to the listener. setWarning,
 * setWarningWithLink and setTip all go through showLine into the same TextView, so the last call
 * decides what is shown.
 */
package com.lorrenia.quasato.user.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorrenia.quasato.user.login.EmailSuggestionAdapter

/**
 * A labelled input of the login and onboarding screens: the text field, a check mark and a progress
 * spinner at its end, and a line below for a tip (grey) or a warning (red). In email mode it offers
 * the common mail domains as the user types.
 */
class InputEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    /** What the field takes. */
    class InputMode private constructor(val inputType: Int, val suggestsEmail: Boolean) {
        /**
         * The constructor is private, so these three factories are the only modes, and only email
         * turns on suggestions.
         */
        companion object {
            @JvmStatic
            fun stageName() = InputMode(InputType.TYPE_CLASS_TEXT, false)

            @JvmStatic
            fun email() = InputMode(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true)

            /**
             * TYPE_TEXT_VARIATION_PASSWORD needs TYPE_CLASS_TEXT alongside it to mask the
             * characters.
             */
            @JvmStatic
            fun password() = InputMode(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, false)
        }
    }

    /**
     * Called from afterTextChanged with the whole text, not the changed range.
     */
    interface TextChangeListener {
        fun onTextChanged(s: String?)
    }

    val inputEditText: AutoCompleteTextView = AutoCompleteTextView(context)
    val checkView: ImageView = ImageView(context)
    /**
     * Shared by warnings and tips; only the colour tells them apart.
     */
    val warningView: TextView = TextView(context)
    private val progressView = ProgressBar(context)

    private var textChangeListener: TextChangeListener? = null
    /**
     * Read only by the text watcher; it never shows or hides the line by itself.
     */
    private var warningSticky = false
    /**
     * Set only by setInputMode and read through isDropdownDisabled.
     */
    private var dropdownEnabled = false

    /** False unless the field is in email mode, whose dropdown lists mail domains. */
    val isDropdownDisabled: Boolean
        get() = !dropdownEnabled

    /**
     * Never null: it is empty when nothing has been typed.
     */
    val text: String
        get() = inputEditText.text.toString()

    init {
        orientation = VERTICAL
        val row = FrameLayout(context)
        inputEditText.setSingleLine()
        // A threshold of 1 lets the field ask for suggestions after one typed character instead of
        // the default two.
        inputEditText.threshold = 1
        row.addView(inputEditText, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Both the check mark and the spinner sit at the end, centred vertically, so they overlap
        // at the same spot. This is why setShowProgress hides the check.
        val end = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.END or android.view.Gravity.CENTER_VERTICAL)
        checkView.visibility = View.GONE
        row.addView(checkView, end)
        progressView.visibility = View.GONE
        // A copy of the params, so the two views do not share one LayoutParams object.
        row.addView(progressView, FrameLayout.LayoutParams(end))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        warningView.visibility = View.GONE
        addView(warningView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Runs after every change, including setText from code. A programmatic set therefore also
        // hides a non-sticky warning and reaches the listener.
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (!warningSticky) {
                    warningView.visibility = View.GONE
                }
                textChangeListener?.onTextChanged(s?.toString())
            }
        })
    }

    fun setInputMode(mode: InputMode) {
        inputEditText.inputType = mode.inputType
        dropdownEnabled = mode.suggestsEmail
        // Any mode other than email sets a null adapter, so switching away from email stops the
        // suggestions.
        inputEditText.setAdapter(if (mode.suggestsEmail)
            EmailSuggestionAdapter(context, android.R.layout.simple_dropdown_item_1line, MAIL_DOMAINS) else null)
    }

    fun setTextChangeListener(listener: TextChangeListener?) {
        textChangeListener = listener
    }

    fun setText(text: CharSequence?) {
        inputEditText.setText(text)
        // Moves the cursor after the last character. Without this line, setText would leave it at
        // the start.
        inputEditText.setSelection(inputEditText.text.length)
    }

    fun setHint(hint: CharSequence?) {
        inputEditText.hint = hint
    }

    fun setFocus(focus: Boolean) {
        if (focus) {
            // Focus comes first because showSoftInput acts on the focused view. The as? and ?.
            // chain skips the call when no InputMethodManager is returned.
            inputEditText.requestFocus()
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT)
        } else {
            inputEditText.clearFocus()
        }
    }

    /** A warning in red below the field; an empty one hides the line. */
    fun setWarning(warning: CharSequence?) {
        showLine(warning, WARNING_COLOR)
    }

    /** A warning whose [link] part can be tapped. */
    fun setWarningWithLink(warning: String, link: String, linkColorRes: Int, span: ClickableSpan) {
        val text = SpannableString(warning)
        // indexOf finds only the first occurrence of link. If the link is absent, the warning is
        // shown without spans.
        val start = warning.indexOf(link)
        if (start >= 0) {
            // Both spans cover the same range. For example, warning "Email taken. Log in" with
            // link "Log in" gives start 13 and end 19.
            text.setSpan(span, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, linkColorRes)), start,
                    start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without LinkMovementMethod the ClickableSpan does not react to taps. It stays set on the
        // line after later setWarning or setTip calls.
        warningView.movementMethod = LinkMovementMethod.getInstance()
        showLine(text, WARNING_COLOR)
    }

    /** A hint in grey below the field. */
    fun setTip(tip: CharSequence?) {
        showLine(tip, TIP_COLOR)
    }

    /** Keeps the warning shown while the user types (it is hidden on typing otherwise). */
    fun setWarningSticky(sticky: Boolean) {
        warningSticky = sticky
    }

    fun setShowProgress(show: Boolean) {
        progressView.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            // Hiding the spinner does not bring the check mark back; checkView has to be shown
            // separately.
            checkView.visibility = View.GONE
        }
    }

    /** Keeps the domain dropdown above a keyboard of the given height. */
    fun setDropdownListHeight(keyboardHeight: Int) {
        val location = IntArray(2)
        // getLocationOnScreen fills in x and y, and only y, the view's top edge, is used below.
        getLocationOnScreen(location)
        // Space left between the field's bottom and the keyboard. For example, a 2000 px screen,
        // an 800 px keyboard and a 100 px view at y 900 give 2000-800-900-100 = 200. Before
        // layout, height is 0.
        val below = resources.displayMetrics.heightPixels - keyboardHeight - location[1] - height
        // When no space is left (0 or less), the dropdown falls back to WRAP_CONTENT.
        inputEditText.dropDownHeight = if (below > 0) below else LayoutParams.WRAP_CONTENT
    }

    private fun showLine(text: CharSequence?, color: Int) {
        warningView.text = text
        warningView.setTextColor(color)
        // Null or empty text hides the line, though the text and colour are still applied.
        warningView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private companion object {
        val WARNING_COLOR = Color.rgb(0xE5, 0x39, 0x35)
        val TIP_COLOR = Color.rgb(0x75, 0x75, 0x75)
        /**
         * Passed to EmailSuggestionAdapter by setInputMode in email mode.
         */
        val MAIL_DOMAINS = arrayOf("gmail.com", "yahoo.com", "hotmail.com", "outlook.com", "icloud.com")
    }
}
