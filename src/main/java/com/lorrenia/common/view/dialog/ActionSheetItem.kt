package com.lorrenia.common.view.dialog

/** One row of an [ActionSheetDialog]: [id] is what its listener is told, [title] what it shows. */
class ActionSheetItem(val id: Int, val title: String?)
