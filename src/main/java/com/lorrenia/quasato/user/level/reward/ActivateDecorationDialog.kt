/*
 * A confirmation dialog with a title, an action button and a cancel button, used to switch a
 * decoration on or off. Callers set the message, the action text and the listeners, and then call
 * show(). onCreate wires the buttons, and show() fills in the texts afterwards. Each button runs
 * its listener and then dismisses the dialog.
 */
package com.lorrenia.quasato.user.level.reward

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lorrenia.quasato.user.R

class ActivateDecorationDialog(context: Context) : androidx.appcompat.app.AppCompatDialog(context) {
    /**
     * These lookups are lazy, so they must first run after setContentView; an earlier call would
     * cache null for good.
     */
    private val mTvTitle by lazy { findViewById<TextView?>(R.id.tv_title) }
    private val mTvAction by lazy { findViewById<TextView?>(R.id.tv_activate) }
    private val mTvCancel by lazy { findViewById<TextView?>(R.id.tv_cancel) }

    private var message: CharSequence? = ""
    private var activateText: CharSequence? = ""
    private var activateListener: View.OnClickListener? = null
    private var cancelListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_layout_activate_decoration_dialog)
        // Only taps outside the dialog are blocked. The back key can still cancel it, and then
        // the cancel listener runs.
        setCanceledOnTouchOutside(false)
        // The back key sends the cancel view to the same cancel listener. dismiss() does not fire
        // OnCancelListener, so a tap on the cancel button runs the listener once.
        setOnCancelListener { mTvCancel?.let { v -> cancelListener?.onClick(v) } }

        mTvAction?.setOnClickListener {
            activateListener?.onClick(it)
            dismiss()
        }
        mTvCancel?.setOnClickListener {
            cancelListener?.onClick(it)
            dismiss()
        }
    }

    fun setMessage(message: CharSequence?): ActivateDecorationDialog {
        this.message = message
        return this
    }

    fun setActivateText(text: CharSequence?): ActivateDecorationDialog {
        this.activateText = text
        return this
    }

    fun setActivateListener(listener: View.OnClickListener?): ActivateDecorationDialog {
        this.activateListener = listener
        return this
    }

    fun setCancelListener(listener: View.OnClickListener?): ActivateDecorationDialog {
        this.cancelListener = listener
        return this
    }

    override fun show() {
        super.show()
        // This runs after super.show() because the first show triggers onCreate, which inflates
        // the layout these views come from.
        mTvTitle?.text = message ?: ""
        mTvAction?.text = activateText ?: ""
    }
}
