package com.lorrenia.common.view.floatingButtonView

import android.content.Context
import android.util.AttributeSet

/**
 * One action of a [FloatingActionsMenu]: the floating action button of the getbase library.
 */
class FloatingActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.getbase.floatingactionbutton.FloatingActionButton(context, attrs)
