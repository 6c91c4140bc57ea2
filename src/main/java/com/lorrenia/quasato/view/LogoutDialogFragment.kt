/*
 * Shows a logout choice sheet pinned to the bottom of the screen and stretched to the display
 * width. The two logout buttons hand the host activity and an all-or-single flag to
 * LogoutPresenter, then dismiss the dialog and finish that activity. Cancel only dismisses.
 * Callers open it through the companion show, which tags the fragment with the class's simple
 * name.
 */
package com.lorrenia.quasato.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.R

class LogoutDialogFragment : MvpFragment<LogoutPresenter, MvpView>(), MvpView {

    override fun createPresenter(): LogoutPresenter {
        return createLogoutPresenter()
    }

    override fun onStart() {
        // If the fragment has no activity, the metrics are never filled and keep their default
        // values.
        val metrics = DisplayMetrics().also {
            activity?.windowManager?.defaultDisplay?.getMetrics(it)
        }
        // Only the width changes, to the full display width; the height keeps whatever the window
        // attributes already hold.
        dialog?.window?.let { it.setLayout(metrics.widthPixels, it.attributes.height) }
        super.onStart()
    }

    fun createLogoutPresenter(): LogoutPresenter {
        return LogoutPresenter()
    }

    private lateinit var tv_logout_all: TextView
    private lateinit var tv_logout: TextView
    private lateinit var tv_cancel: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The window is styled before inflating: a transparent background so only the layout's own
        // shapes show, the alpha animation style for entry and exit, and bottom gravity so it sits
        // like a sheet.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setWindowAnimations(R.style.FragmentDialogAlphaAnimation)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        return inflater.inflate(R.layout.dialog_logout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tv_logout_all = view.findViewById(R.id.tv_logout_all)
        tv_logout = view.findViewById(R.id.tv_logout)
        tv_cancel = view.findViewById(R.id.tv_cancel)

        tv_logout_all.setOnClickListener {
            // Nothing happens, not even a dismiss, once the fragment is detached. The order is
            // logout, then dismiss, then finish the activity, because the activity is still needed
            // as the presenter's context.
            activity?.let {
                // True is passed only from the "all" button; the plain logout button below passes
                // false.
                presenter.logout(it, true)
                dismiss()
                it.finish()
            }
        }

        tv_logout.setOnClickListener {
            activity?.let {
                presenter.logout(it, false)
                dismiss()
                it.finish()
            }
        }

        tv_cancel.setOnClickListener { dismiss() }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): LogoutDialogFragment {
            return LogoutDialogFragment()
        }

        @JvmStatic
        fun show(context: AppCompatActivity) {
            // The framework's showAllowingStateLoss extension is used, with the tag
            // "LogoutDialogFragment" taken from the class name.
            newInstance().showAllowingStateLoss(context.supportFragmentManager, LogoutDialogFragment::class.java.simpleName)
        }
    }
}
