package com.lorrenia.framework.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatDialogFragment
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.framework.utils.DeviceUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.StatusBarUtils
import com.lorrenia.framework.utils.performance.PerformanceMonitor
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Lifecycle base that can log each callback and disposes every subscription registered through
 * addDisposable when the fragment is destroyed. It tells the event logs the page and the source it
 * was opened as (the "PAGE" and "SOURCE" arguments).
 */
open class BaseFragment : AppCompatDialogFragment(), LogSource {

    private var logEnabled = false
    private var disposables: CompositeDisposable? = null

    protected open val logTag: String
        get() = javaClass.simpleName

    var source: String? = ""
        private set
    var page: String? = ""
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs on every attach, before any subclass code, so DeviceUtils has a context from here
        // on.
        DeviceUtils.init(context)
        // Without arguments, source and page keep their empty-string defaults. A bundle that lacks
        // the keys sets them to null.
        arguments?.run {
            source = getString("SOURCE")
            page = getString("PAGE")
            if (!TextUtils.isEmpty(source)) {
                TextUtils.isEmpty(page)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (logEnabled) {
            Logger2.log(logTag, "onCreate")
        }
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (logEnabled) {
            Logger2.log(logTag, "onViewCreated")
        }
    }

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (logEnabled) {
            Logger2.log(logTag, "onActivityCreated")
        }
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        if (logEnabled) {
            Logger2.log(logTag, "onStart")
        }
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        if (logEnabled) {
            Logger2.log(logTag, "onResume")
        }
    }

    @CallSuper
    override fun onPause() {
        if (logEnabled) {
            Logger2.log(logTag, "onPause")
        }
        super.onPause()
    }

    @CallSuper
    override fun onStop() {
        if (logEnabled) {
            Logger2.log(logTag, "onStop")
        }
        super.onStop()
    }

    @CallSuper
    override fun onDestroyView() {
        if (logEnabled) {
            Logger2.log(logTag, "onDestroyView")
        }
        super.onDestroyView()
        // Called after super.onDestroyView, so the monitor sees the fragment once its view
        // teardown has run.
        PerformanceMonitor.getInstance().track(this)
    }

    @CallSuper
    override fun onDestroy() {
        if (logEnabled) {
            Logger2.log(logTag, "onDestroy")
        }
        // Runs before super.onDestroy, so subscriptions stop before the fragment finishes
        // destroying.
        disposeAll()
        super.onDestroy()
    }

    @CallSuper
    override fun onDetach() {
        if (logEnabled) {
            Logger2.log(logTag, "onDetach")
        }
        super.onDetach()
    }

    @CallSuper
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (logEnabled) {
            Logger2.log(logTag, "onHiddenChanged $hidden")
        }
    }

    /**
     * The page this fragment was opened as (the "PAGE" argument).
     */
    override fun getPageName(): String? = page

    override fun getSourceName(): String? = source ?: ""

    /**
     * The composite is created on first use. Once disposeAll has run, later additions are disposed
     * at once by CompositeDisposable.
     */
    /**
     * Closes the fragment shown as a dialog, even after its state was saved; does nothing once it
     * is no longer added.
     */
    fun dismissSafely() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Takes this fragment off its manager (not as a dialog: a fragment added without a view); does
     * nothing once it is no longer added. The AllowingStateLoss form also works after the state was saved.
     */
    fun removeSelf() {
        if (isAdded) fragmentManager?.beginTransaction()?.remove(this)?.commit()
    }

    fun removeSelfAllowingStateLoss() {
        if (isAdded) fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    protected fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    /**
     * A page that draws its own header under the status bar (true) gets light bar icons over it; over
     * a plain bar (false) the icons are dark again.
     */
    protected fun setImmersiveStatusBar(immersive: Boolean) {
        activity?.window?.let { StatusBarUtils.setLightStatusBar(it, !immersive) }
    }

    /**
     * Null when nothing was ever added. The isDisposed check makes repeated calls harmless.
     */
    private fun disposeAll() {
        disposables?.run {
            if (!isDisposed) {
                dispose()
            }
        }
    }

}
