/*
 * Wraps one numeric EditText, capped at four characters, in a FrameLayout and tells a single
 * listener after every text change whether the typed length equals that cap. The listener is set
 * after construction through setInputCompleteListener; edits made before then reach nobody, and
 * passing null stops the reports.
 */
package com.lorrenia.quasato.user.login.phone.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout

/**
 * The input of a short numeric code (4 digits): tells its listener when the code is whole and when
 * it is not any more.
 */
class VerifyCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface InputCompleteListener {
        fun onInputComplete()

        fun onInputIncomplete()
    }

    private val codeLength = 4

    val editText: EditText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        // The LengthFilter keeps the text at most codeLength characters long, so the check in
        // afterTextChanged only has to test for equality.
        filters = arrayOf(InputFilter.LengthFilter(codeLength))
        gravity = Gravity.CENTER
        letterSpacing = 1f
    }

    private var listener: InputCompleteListener? = null

    /** The code typed so far. */
    val editContent: String?
        get() = editText.text?.toString()

    init {
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, not only when the length crosses four. Typing the fourth
                // digit calls onInputComplete, and replacing a digit while four remain calls it
                // again. Deleting back to three calls onInputIncomplete, and null text counts as
                // length 0.
                if ((s?.length ?: 0) == codeLength) listener?.onInputComplete() else listener?.onInputIncomplete()
            }
        })
    }

    fun setInputCompleteListener(listener: InputCompleteListener?) {
        this.listener = listener
    }
}
