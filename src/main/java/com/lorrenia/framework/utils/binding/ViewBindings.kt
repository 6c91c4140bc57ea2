package com.lorrenia.framework.utils.binding

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView as lazyView

/** The lazy view lookups of utils.ext, under the package that part of the app imports them from. */
fun <V : View> View.bindView(@IdRes id: Int) = lazyView<V>(id)
fun <V : View> Activity.bindView(@IdRes id: Int) = lazyView<V>(id)
fun <V : View> Dialog.bindView(@IdRes id: Int) = lazyView<V>(id)
fun <V : View> Fragment.bindView(@IdRes id: Int) = lazyView<V>(id)
fun <V : View> RecyclerView.ViewHolder.bindView(@IdRes id: Int) = lazyView<V>(id)
