package com.lorrenia.quasato.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The page's load-error state: shown when a load fails, a tap on it loads again. */
class ErrorLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
