package com.quasato.lorrenia.capturelib.trimmer

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.framework.fragment.BaseFragment

/**
 * Asks for a cover sticker's text: an input at the bottom of the screen, filled with the sticker's
 * text, that hands the written text back with the sticker's style (the request code) when done.
 */
class ChatRequestHolder : BaseFragment() {

    interface Listener {
        fun onTextChanged(requestCode: Int, text: String)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.capturelib_dialog_sticker_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = view.findViewById<EditText>(R.id.et_sticker_input)
        val text = arguments?.getString(KEY_TEXT)
        input.setText(text)
        input.setSelection(input.text.length)
        input.requestFocus()
        view.findViewById<TextView>(R.id.tv_sticker_input_done).setOnClickListener {
            listener?.onTextChanged(arguments?.getInt(KEY_REQUEST_CODE, -1) ?: -1, input.text.toString())
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.setGravity(Gravity.BOTTOM)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
    }

    companion object {
        private const val KEY_TEXT = "sticker_text"
        private const val KEY_REQUEST_CODE = "sticker_style"

        /** An input for a sticker of style styleId holding text; its answers come with styleId (-1 without one). */
        fun request(text: String?, styleId: Int?): ChatRequestHolder {
            return ChatRequestHolder().apply {
                arguments = Bundle().apply {
                    putString(KEY_TEXT, text)
                    putInt(KEY_REQUEST_CODE, styleId ?: -1)
                }
            }
        }
    }
}
