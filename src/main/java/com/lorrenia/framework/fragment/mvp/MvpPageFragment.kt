/*
 * Ties a lazily created presenter to the fragment's lifecycle. The fragment, which must implement
 * the view type, is attached once its view exists and detached before the view is destroyed.
 * Resume and pause, then hide and show, are passed to the presenter's resume, pause, stop and
 * start4.
 */
package com.lorrenia.framework.fragment.mvp

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import com.lorrenia.framework.fragment.BaseFragment3

/**
 * MVP Fragment
 */
abstract class MvpPageFragment<P : BasePresenter<V>, V : MvpView> : BaseFragment3() {
    private val presenterLazy = lazy { createPresenter() }

    private val mPresenter: P
        get() = presenterLazy.value

    /**
     * Open so subclasses can expose a different presenter; the lifecycle calls in this class
     * always use the lazily created one.
     */
    open val presenter: P
        get() = mPresenter

    abstract fun createPresenter(): P

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (this as? V)?.run { mPresenter.attachView(this) }
                ?: throw IllegalStateException("Viewer not implemented")
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        mPresenter.resume()
    }

    @CallSuper
    override fun onPause() {
        mPresenter.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        mPresenter.detachView(false)
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            mPresenter.stop()
        } else {
            mPresenter.start4()
        }
    }
}
