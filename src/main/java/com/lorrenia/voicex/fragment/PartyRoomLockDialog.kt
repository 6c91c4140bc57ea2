/*
 * Shows a centered password dialog for a voice room, either to enter a room password (mode 0, the
 * layout's own texts) or to set one (mode 1, with a different title, a visible hint and a submit
 * label). A VerifyCodeView collects the code, and the confirm button is enabled only while its
 * input is complete. Confirm hands the code to passwordListener and leaves the dialog open. A
 * keyboard-visibility listener on the activity's decor view is bound in onCreate and removed in
 * onDestroy; it records whether the soft keyboard is up, so onDismiss hides the keyboard only in
 * that case.
 */
package com.lorrenia.voicex.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.user.login.phone.view.VerifyCodeView

/**
 * 语音房密码弹窗
 */
class PartyRoomLockDialog : BaseFragment(), View.OnClickListener {
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var tvCancel: TextView
    private lateinit var verifyCodeView: VerifyCodeView
    /**
     * Dialog variant read from the arguments in onCreate; only the value 1 changes the UI, and any
     * other value keeps the layout's password-entry texts.
     */
    private var mode = 0
    /**
     * Set true when the decor-view listener sees the keyboard shown and false when it sees it
     * hidden; it starts true, so a dismiss before any layout callback still hides the keyboard.
     */
    private var toggleInputOnDismiss = true
    private var keyboardLayoutListener: KeyboardUtils.KeyboardVisibilityListener? = null
    /**
     * Receives the confirmed code; onDestroy also tells it about cancellation and then clears it,
     * so onPasswordCancelled reaches it at most once.
     */
    var passwordListener: OnPasswordListener? = null

    interface OnPasswordListener {
        /**
         * 密码确认回调
         * @param password 密码
         */
        fun onPasswordConfirmed(password: String)

        /**
         * 密码取消回调
         */
        fun onPasswordCancelled()
    }

    companion object {
        /**
         * MODE 设置
         */
        fun newInstance(mode: Int): PartyRoomLockDialog {
            // The mode is stored in the arguments bundle so it survives fragment re-creation;
            // onCreate reads it back under the same "mode" key.
            val bundle = Bundle()
            bundle.putInt("mode", mode)
            val fragment = PartyRoomLockDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //默认
        mode = arguments?.getInt("mode") ?: 0
        // Bound here and removed in onDestroy, so the keyboard flag is tracked for the whole life
        // of the fragment.
        bindKeyboardListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_party_room_lock, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvTitle = view.findViewById(R.id.tv_title)
        tvContent = view.findViewById(R.id.tv_content)
        tvConfirm = view.findViewById(R.id.tv_confirm)
        tvCancel = view.findViewById(R.id.tv_cancel)
        verifyCodeView = view.findViewById(R.id.verify_code_view)
        tvConfirm.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        verifyCodeView.setInputCompleteListener(object : VerifyCodeView.InputCompleteListener {
            override fun onInputComplete() {
                updateConfirmState(true)
            }

            override fun onInputIncomplete() {
                updateConfirmState(false)
            }

        })
        // Starts disabled; the VerifyCodeView callbacks above switch the button as the input
        // becomes complete or incomplete.
        updateConfirmState(false)
        // Mode 1 is the set-password variant: it replaces the title and the confirm label and
        // shows tvContent, which otherwise keeps its layout visibility.
        if (1 == mode) {
            tvTitle.text = ResourceUtils.getString(R.string.ktvlib_multi_room_set_pwd_title)
            tvContent.visibility = View.VISIBLE
            tvConfirm.text = ResourceUtils.getString(R.string.Sumit)
        }
    }

    override fun onResume() {
        super.onResume()
        // The keyboard is requested 100 ms after resume rather than at once, and the request is
        // skipped if the activity is no longer active by then.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (!ActivityUtils.isActivityActive(activity)) {
                    return
                }
                KeyboardUtils.showKeyboard(verifyCodeView.editText)
            }
        }, 100)
    }

    override fun onPause() {
        // Clears focus and hides the keyboard before pausing, so the keyboard does not stay up
        // once the dialog leaves the foreground.
        KeyboardUtils.clearFocusAndHideKeyboard(verifyCodeView.editText)
        super.onPause()
    }

    /**
     * While the code is incomplete the confirm button is drawn at 60% opacity and disabled; once
     * complete it is drawn at full opacity and enabled.
     */
    private fun updateConfirmState(enable: Boolean) {
        if (enable) {
            tvConfirm.alpha = 1.0f
        } else {
            tvConfirm.alpha = 0.6f
        }
        tvConfirm.isEnabled = enable
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The width is fixed at 310 dp (930 px on a 3x screen), the height wraps the content and
        // the window is centered; the transparent background lets the layout's own shape show
        // instead of the default dialog frame.
        val dialog = super.onCreateDialog(savedInstanceState)
        //set transparent background
        dialog.window?.run {
            val layoutParams = attributes
            layoutParams.width = DensityUtils.dp2px(310f)
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.CENTER
            attributes = layoutParams
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val d = dialog
        val window: Window? = d?.window
        // Size is applied again after super.onStart, and the dim behind the dialog is set to 40%.
        if (window != null) {
            val layoutParams = window.attributes
            layoutParams.dimAmount = 0.4f
            window.attributes = layoutParams
            window.setLayout(DensityUtils.dp2px(310f), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_confirm -> {
                // The button is enabled only for complete input, but a null or empty code is still
                // dropped here; the dialog stays open, so the caller decides whether to dismiss it
                // after checking the password.
                val password = verifyCodeView.editContent
                if (password?.isNotEmpty() == true) {
                    passwordListener?.onPasswordConfirmed(password)
                }
            }
            R.id.tv_cancel -> {
                // Cancel only dismisses; the cancellation callback itself fires later, from
                // onDestroy.
                dismiss()
            }
        }
    }

    /**
     * 绑定键盘监听
     */
    private fun bindKeyboardListener() {
        activity?.window?.run {
            val rootView = decorView
            rootView?.run {
                // The listener is created only when none exists; unbindKeyboardListener resets the
                // field so the next bind creates a new one.
                if (keyboardLayoutListener == null) {
                    keyboardLayoutListener = KeyboardUtils.KeyboardVisibilityListener(rootView, object : KeyboardUtils.KeyboardHeightListener {
                        override fun onKeyboardShown(keyboardHeight: Int) {
                            // Keyboard is up, so onDismiss should hide it.
                            toggleInputOnDismiss = true
                        }

                        override fun onKeyboardHidden(keyboardHeight: Int) {
                            // Keyboard is already down, so onDismiss must not toggle, because
                            // toggling would bring it back up.
                            toggleInputOnDismiss = false
                        }
                    })
                }
                viewTreeObserver?.addOnGlobalLayoutListener(keyboardLayoutListener)
            }
        }
    }

    /**
     * 解绑键盘监听
     */
    private fun unbindKeyboardListener() {
        activity?.window?.run {
            val rootView = decorView
            rootView?.run {
                viewTreeObserver?.removeOnGlobalLayoutListener(keyboardLayoutListener)
            }
        }
        // Reset so that a later bind creates a fresh listener.
        keyboardLayoutListener = null
    }

    override fun onDismiss(di: DialogInterface) {
        // toggleSoftInput flips the keyboard state, so it is called only when the keyboard was
        // last seen shown; HIDE_NOT_ALWAYS leaves the keyboard up if it was forced open.
        if (toggleInputOnDismiss) {
            val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputManager?.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        }
        super.onDismiss(di)
    }

    override fun onDestroy() {
        // Runs on every destroy for any listener still attached, including after a confirmed
        // password; clearing it afterwards drops the reference to the caller.
        passwordListener?.onPasswordCancelled()
        passwordListener = null
        unbindKeyboardListener()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
