/*
 * Shows an AlertDialog for the activity this object holds, with content and window settings
 * supplied by subclass hooks, and tracks Rx subscriptions for the dialog's lifetime. show() builds
 * the dialog, sets it up and calls onShown. Dismissal goes through onDismiss, which disposes
 * subscriptions and clears the dialog and activity references. After that, a show() call on the
 * same instance does nothing.
 */
package com.lorrenia.livelib.room.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 对话框基类，内容布局和窗口设置由子类提供
 */
abstract class BaseDialog(open var activity: Activity?) : DialogInterface.OnDismissListener {
    /**
     * Assigned only in show() and cleared in onDismiss, so non-null means a created dialog whose
     * dismiss callback has not yet run.
     */
    private var dialog: AlertDialog? = null
    /**
     * Created lazily by addDisposable and set to null by disposeAll, so subscriptions added after
     * a dismiss go into a fresh container.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * Zero selects the builder's default theme; any other value is passed to AlertDialog.Builder
     * as the theme resource.
     */
    open fun getThemeResId() = 0

    fun show() {
        activity?.run {
            // Nothing happens when activity is null, which is the case after any dismiss, or when
            // the activity is already destroyed.
            if (!ActivityHelper.isActivityDestroyed(this)) {
                try {
                    val themeResId = getThemeResId()
                    dialog = if (themeResId == 0) {
                        AlertDialog.Builder(this).create()
                    } else {
                        AlertDialog.Builder(this, themeResId).create()
                    }
                    // The dialog is shown before the listener, cancel flags and content are
                    // applied, so its window already exists when setContentView runs below.
                    dialog?.show()
                    dialog?.setOnDismissListener(this@BaseDialog)
                    dialog?.setCanceledOnTouchOutside(isCanceledOnTouchOutside())
                    dialog?.setCancelable(isCancelable())

                    dialog?.window?.run {
                        val inflater = layoutInflater
                        val view = createContentView(inflater)
                        // A non-null view from createContentView wins; getLayoutId is only used
                        // when it returns null.
                        if (view != null) {
                            setContentView(view)
                        } else {
                            setContentView(getLayoutId())
                        }
                        initWindow(this)
                        // Added after initWindow and before configureWindow, so configureWindow
                        // sees the fullscreen flag already set.
                        if (!ScreenUtils2.hasStatusBar(activity)) {
                            this.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                        }
                        configureWindow(this)
                        onShown()
                    } ?: dismiss()
                } catch (ignored: java.lang.Exception) {
                    // A failure anywhere in setup dismisses whatever dialog was built; if it was
                    // showing, onDismiss then runs the usual cleanup.
                    this@BaseDialog.dialog?.dismiss()
                }
            }
        }
    }

    open fun onShown() {
        KeyboardUtils.hideKeyboard(activity)
    }

    /**
     * Also reached when the user cancels, so cleanup here covers every dismissal that happens
     * while the dialog is showing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        disposeAll()

        activity?.run {
            activity = null
        }
        this.dialog = null
    }

    fun dismiss() {
        dialog?.run {
            // For a showing dialog the listener's onDismiss does the cleanup, hence the early
            // return; otherwise only activity is cleared and the dialog reference is left
            // unchanged.
            if (isShowing) {
                dismiss()
                return
            }
        }
        activity?.run {
            activity = null
        }
    }

    /**
     * False when no dialog has been created or after onDismiss cleared it.
     */
    fun isShowing() = dialog?.run {
        return@run isShowing
    } ?: false

    protected fun addDisposable(disposable: Disposable) {
        if (disposables == null) {
            disposables = CompositeDisposable()
        }
        disposables?.add(disposable)
    }

    private fun disposeAll() {
        disposables?.run {
            // Disposes only a container not yet disposed; the reference is dropped in both cases.
            if (!isDisposed) {
                disposables?.dispose()
            }
        }
        disposables = null
    }

    abstract fun createContentView(inflater: LayoutInflater): View?

    abstract fun initWindow(window: Window)

    abstract fun getLayoutId(): Int

    abstract fun configureWindow(window: Window?)

    open fun isCanceledOnTouchOutside() = true

    open fun isCancelable() = true
}
