/*
 * Exposes the root View of an item, which ItemBinder and bindView search for child views.
 */
package com.lorrenia.quasato.view.presenter

import android.view.View

interface HasItemView {
    fun getItemView(): View
}
