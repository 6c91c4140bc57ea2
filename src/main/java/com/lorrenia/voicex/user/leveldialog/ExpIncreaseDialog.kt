/*
 * Shows a full-screen dialog with a transparent status bar that announces an experience gain as "
 * +level". It closes on a tap on its root view, or by itself three seconds after show(). onCreate
 * sets up the window and inflates the layout. show() fills the text and starts the timer.
 * dismiss() disposes the timer before closing, so a pending timer cannot dismiss the dialog again
 * later.
 */
package com.lorrenia.voicex.user.leveldialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class ExpIncreaseDialog(ctx: Context, private val level: Int) :
    Dialog(ctx, R.style.levelDialogStyle) {

    private val tvExp by bindView<TextView>(R.id.exp_increase_number)
    private val lyRoot by bindView<View>(R.id.root_view)
    /**
     * Holds the auto-close timer so that dismiss() can cancel it.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        setupWindow()
        setContentView(R.layout.user_dialog_level_exp_increase)
    }

    override fun show() {
        super.show()
        lyRoot.setOnClickListener {
            dismiss()
        }
        // For level 15 the text reads " +15", keeping the leading space.
        tvExp.text = " +$level"
        // Observable.timer emits on a background scheduler by default, so observeOn moves the
        // dismiss() call to the main thread.
        disposables.add(Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            dismiss()
        })

    }

    /**
     * On API 21+ it drops translucent status, draws the system bar backgrounds and makes the
     * status bar transparent, then stretches the dialog to fill the screen; it runs before
     * setContentView.
     */
    private fun setupWindow() {
        if (Build.VERSION.SDK_INT >= 21) {
            window?.let {
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                it.statusBarColor = Color.TRANSPARENT
            }
        }
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun dismiss() {
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
        super.dismiss()
    }
}
