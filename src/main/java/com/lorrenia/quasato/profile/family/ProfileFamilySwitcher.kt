/*
 * A ViewSwitcher that keeps a reference to a generic Adapter set through setAdapter. The Adapter
 * holds its models in a private list that is created only on first access.
 */
package com.lorrenia.quasato.profile.family

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewSwitcher

class ProfileFamilySwitcher<M, H> : ViewSwitcher {

    private var adapter: Adapter<M, H>? = null

    constructor(context: Context) : this(context, null)
    /**
     * The one-argument constructor delegates here with null attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    fun setAdapter(adapter: Adapter<M, H>?) {
        this.adapter = adapter
    }

    abstract class Adapter<M, H> {
        private val mSwitcherModels: MutableList<M> by lazy { ArrayList<M>() }
    }
}
