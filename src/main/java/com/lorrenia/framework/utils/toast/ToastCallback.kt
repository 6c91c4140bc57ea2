/*
 * Declares a single callback that is handed a Toast.
 */
package com.lorrenia.framework.utils.toast

import android.widget.Toast

interface ToastCallback {

    fun onToast(toast: Toast)
}
