package com.lorrenia.common.view.dialog

import android.content.Context

/**
 * The loading dialog of screens that wait for a longer task (clearing the cache, say).
 */
class ProgressLoadingDialog(context: Context) : LoadingDialog(context)
