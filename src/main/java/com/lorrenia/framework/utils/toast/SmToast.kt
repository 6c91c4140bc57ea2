/*
 * Builds Toasts that show their message in a custom inflated layout in place of the default toast
 * view. The companion makeText methods build an SmToast only to hand back its configured Toast,
 * and callers still have to call show on it.
 */
package com.lorrenia.framework.utils.toast

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.lorrenia.quasato.framework.R

/**
 * toast 样式统一
 */
class SmToast {
    private val toast: Toast

    /**
     * Resolves the string resource, then delegates to the text constructor.
     */
    private constructor(context: Context, resid: Int, duration: Int) : this(context, context.resources.getString(resid), duration)

    private constructor(context: Context, charSequence: CharSequence?, duration: Int) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.framework_view_smtoast, null)
        val tv = view?.findViewById<TextView>(R.id.tv_message_frawork_view_smtoast)
        // A null message is shown as empty text.
        tv?.text = charSequence ?: ""
        toast = Toast(context)
        toast.duration = duration
        toast.view = view
    }

    companion object {
        @JvmStatic
        @SuppressLint("ShowToast")
        fun makeText(context: Context, text: CharSequence?, duration: Int): Toast {
            return SmToast(context, text, duration).toast
        }

        @SuppressLint("ShowToast")
        fun makeText(context: Context, resid: Int, duration: Int): Toast {
            return SmToast(context, resid, duration).toast
        }
    }
}
