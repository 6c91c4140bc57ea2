/*
 * Wraps an AlertDialog around an inflated layout that holds a title and a single InputEditText,
 * and reports the user's choice through an optional listener. The constructor inflates the view
 * and wires both buttons. Callers fill the title and starting text with setTitle and setInputText,
 * then call show. Each button dismisses the dialog before calling the listener, and nothing is
 * called when no listener is set.
 */
package com.lorrenia.quasato.user.profile

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.view.InputEditText

class InfoInputDialog(context: Context) {

    /**
     * Lazy, so the builder is created on its first use inside init.
     */
    private val dialogBuilder by lazy {
        AlertDialog.Builder(context)
    }

    private val editText: InputEditText
    private val titleView: TextView

    var listener: InfoInputListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.user_dialog_info_input, null)
        editText = view.findViewById(R.id.edt_info)
        titleView = view.findViewById(R.id.tv_title)
        editText.setInputMode(InputEditText.InputMode.stageName());
        dialogBuilder.setView(view)
        dialogBuilder.setPositiveButton(R.string.user_text_ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                if (listener != null) {
                    // The text is read when OK is tapped, so whatever the user typed is passed on,
                    // not the value given to setInputText.
                    listener?.onConfirm(editText.text)
                }
            }
        })
        dialogBuilder.setNegativeButton(R.string.user_text_cancel, object :DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                if (listener != null) {
                    listener?.onCancel()
                }
            }
        })
    }

    fun setTitle(str: String) {
        titleView.text = str
    }

    /**
     * Prefills the field, and the user can edit it before confirming.
     */
    fun setInputText(str: String) {
        editText.setText(str)
    }

    fun show() {
        // Builds and shows a dialog from the builder set up in init.
        dialogBuilder.show()
    }

    interface InfoInputListener {
        fun onConfirm(text: String)
        fun onCancel()
    }
}
