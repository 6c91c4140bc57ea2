/*
 * Hosts a full-screen text editor with a title, a Done button and a live character counter.
 * newInstance packs the title, initial text, hint and limit into arguments, onCreate copies them
 * into properties, and onViewCreated pushes those values into the views it finds. Each property
 * setter also updates its view when the view already exists, so values can be set before or after
 * the view is created. The back press and the back icon report result 0 to OnEditListener, Done
 * reports 1, and the caller reads text itself.
 */
package com.lorrenia.quasato.general.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.lorrenia.framework.fragment.BackHandlingFragment
import com.lorrenia.framework.utils.ext.countCodePoints
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.quasato.general.R

class EditTextFragment : BackHandlingFragment(), TextWatcher, View.OnClickListener {

    private var titleView: TextView? = null
    private var doneView: TextView? = null
    private var countView: TextView? = null
    private var editText: EditText? = null

    var title: String = ""
        set(value) {
            field = value
            titleView?.text = value
        }
    /**
     * Holds a copy of initialContent that fills the EditText once it is created in onViewCreated.
     */
    private var originalContent: String = ""
    var initialContent: String = ""
        set(value) {
            field = value
            originalContent = value
            editText?.run {
                setText(value)
                setSelection(value.length)
            }
        }
    val text: String
        get() = editText?.text.toString()
    var hint: String = ""
        set(value) {
            field = value
            editText?.hint = value
        }

    /**
     * Zero means no limit. Setting the limit re-runs afterTextChanged so the counter and colors
     * match the new value at once.
     */
    var maxCount: Int = 0
        set(value) {
            field = value
            editText?.let { afterTextChanged(it.text) }
        }

    private var onEditListener: OnEditListener? = null

    interface OnEditListener {
        fun onResult(editText: EditTextFragment, result: Int)

        companion object
    }

    fun setOnEditListener(listener: OnEditListener?) {
        onEditListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // These setters run before the view exists, so only the fields change here;
            // onViewCreated applies them to the views.
            title = getString(Intent.EXTRA_TITLE, "")
            initialContent = getString("edit_content", "")
            hint = getString("edit_hittext", "")
            maxCount = getInt("edit_maximum", 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edittext, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView = view.findViewById<View>(R.id.title_tv) as TextView
        titleView?.text = title
        view.findViewById<View>(R.id.back_iv).setOnClickListener(this)
        view.findViewById<View>(R.id.search_iv).visibility = View.INVISIBLE

        doneView = view.findViewById<View>(R.id.right_tv) as TextView
        doneView?.setOnClickListener(this)
        doneView?.visibility = View.VISIBLE
        doneView?.setText(R.string.DONE)

        countView = view.findViewById<View>(R.id.txt_count) as TextView

        editText = (view.findViewById<View>(R.id.edt_text) as EditText).apply {
            addTextChangedListener(this@EditTextFragment)
            setText(originalContent)
            hint = this@EditTextFragment.hint
            // Places the caret at the end of the initial text.
            setSelection(text?.length ?: 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // The keyboard opens on every resume and is hidden in onPause.
        KeyboardUtils.showKeyboard(editText)
    }

    override fun onPause() {
        KeyboardUtils.hideKeyboard(activity)
        super.onPause()
    }


    override fun onBackPressed(): Boolean {
        onEditListener?.onResult(this, 0)
        // Returns true, so the back press is consumed here and the listener alone decides what
        // happens next.
        return true
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.back_iv -> {
                onEditListener?.onResult(this, 0)
            }
            R.id.right_tv -> {
                onEditListener?.onResult(this, 1)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(editable: Editable) {
        // Counts code points rather than chars, so an emoji stored as a surrogate pair counts as 1
        // toward the limit.
        val charCount = editable.toString().countCodePoints()
        countView?.text = if (maxCount > 0) {
            getString(R.string.proportion, charCount, maxCount)
        } else {
            getString(R.string.numeric, charCount)
        }
        // Over the limit, Done takes the _50 color and the counter takes the base color, the
        // reverse of the normal state. For example, with maxCount 10 and 12 code points the
        // over-limit colors apply, while with maxCount 0 this check never trips.
        if (maxCount != 0 && charCount > maxCount) {
            doneView?.setTextColor(resources.getColor(R.color.common_voicex_base_color_50))
            countView?.setTextColor(resources.getColor(R.color.common_voicex_base_color))
        } else {
            doneView?.setTextColor(resources.getColor(R.color.common_voicex_base_color))
            countView?.setTextColor(resources.getColor(R.color.common_voicex_base_color_50))
        }
    }

    fun onSoftKeyboardChanged(showing: Boolean) {
    }

    companion object {

        fun newInstance(title: String, content: String, hittext: String, maximum: Int): EditTextFragment {
            return EditTextFragment().apply {
                arguments = Bundle().apply {
                    putString(Intent.EXTRA_TITLE, title)
                    putString("edit_content", content)
                    putString("edit_hittext", hittext)
                    putInt("edit_maximum", maximum)
                }
            }
        }
    }

}
