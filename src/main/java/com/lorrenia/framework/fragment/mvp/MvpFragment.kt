/*
 * Binds a lazily created presenter to the fragment's view lifecycle. The fragment itself must
 * implement the view type: it is attached to the presenter once its view exists, and detached from
 * it before the view is destroyed. Hiding the fragment calls the presenter's stop, and showing it
 * calls start4. Pager visibility changes are reported through onPrimaryChanged.
 */
package com.lorrenia.framework.fragment.mvp

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import com.lorrenia.framework.fragment.BaseFragment2

abstract class MvpFragment<P: BasePresenter<V>, V: MvpView> : BaseFragment2() {
    private val presenterLazy = lazy { createPresenter() }

    val presenter: P
        get() = presenterLazy.value

    abstract fun createPresenter(): P

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (this as? V)?.run { presenter.attachView(this) } ?: throw IllegalStateException("Viewer not implemented")
    }

    @CallSuper
    override fun onDestroyView() {
        presenter.detachView(false)
        super.onDestroyView()
    }

    /**
     * The pager made this page its primary page (true) or another one (false).
     */
    open fun onPrimaryChanged(primary: Boolean) {
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Read before super updates userVisibleHint, so a repeated call with the same value does
        // not fire onPrimaryChanged.
        val changed = userVisibleHint != isVisibleToUser
        super.setUserVisibleHint(isVisibleToUser)
        if (changed) {
            onPrimaryChanged(isVisibleToUser)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            presenter.stop()
        } else {
            presenter.start4()
        }
    }
}
