package com.lorrenia.quasato.detail.ui.comment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.comment.input.CommentInputContract

/**
 * The comment input of a page whose presenter (CommentInputContract.Presenter) does the posting:
 * the presenter asks for the input by setting a hint, the typed text goes to the OnInputListener,
 * and an unsent text is kept as the presenter's draft.
 */
class CommentInputDialogFragment : DialogFragment(), CommentInputContract.View {

    private var fragmentManager2: FragmentManager? = null
    private var presenter: CommentInputContract.Presenter? = null
    private var inputListener: OnInputListener? = null
    private var hint: CharSequence? = null
    private var pendingText: CharSequence? = null
    private var edtInput: EditText? = null

    private val defaultHint: String
        get() = ResourceUtils.getString(R.string.detail_input_hint_username, arguments?.getString(KEY_NAME) ?: "")

    override fun setPresenter(presenter: CommentInputContract.Presenter?) {
        this.presenter = presenter
    }

    fun setOnInputListener(listener: OnInputListener?) {
        inputListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_comment_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        edtInput = view.findViewById(R.id.edt_comment_input)
        edtInput?.hint = hint ?: defaultHint
        // A draft kept for this target comes back when the input opens again.
        val text = pendingText ?: presenter?.draft
        pendingText = null
        if (!text.isNullOrEmpty()) {
            edtInput?.setText(text)
            edtInput?.setSelection(text.length)
        }
        view.findViewById<TextView>(R.id.txt_comment_send).setOnClickListener {
            val content = edtInput?.text?.toString()
            if (!content.isNullOrBlank()) inputListener?.onInput(content)
        }
    }

    override fun onDestroyView() {
        presenter?.saveDraft()
        edtInput = null
        super.onDestroyView()
    }

    private fun open() {
        val manager = fragmentManager2 ?: return
        if (!isAdded) showAllowingStateLoss(manager, CommentInputDialogFragment::class.java.simpleName)
    }

    override fun setHint(hint: String?) {
        this.hint = hint
        edtInput?.hint = hint
        open()
    }

    /** Opens the input with the reply's "@name " written in. */
    override fun showReplyHint(replyUsername: String?, parentId: String?) {
        val prefix = listOf(replyUsername, parentId).firstOrNull { !it.isNullOrEmpty() }
        if (edtInput != null) {
            edtInput?.setText(prefix)
            edtInput?.setSelection(edtInput?.text?.length ?: 0)
        } else {
            pendingText = prefix
        }
        open()
    }

    override fun clearInput() {
        edtInput?.setText("")
    }

    override fun resetState() {
        hint = null
        edtInput?.hint = defaultHint
    }

    override fun showError(message: String?) {
        showToast(message)
    }

    override fun onPostSuccess() {
        if (isAdded) dismissAllowingStateLoss()
    }

    override fun getInputContent(): CharSequence = edtInput?.text ?: ""

    companion object {
        private const val KEY_NAME = "name"

        /**
         * @param name    the name shown in the default hint
         * @param manager where the input shows itself when its presenter asks for it
         */
        fun newInstance(name: String?, manager: FragmentManager): CommentInputDialogFragment {
            val fragment = CommentInputDialogFragment()
            fragment.arguments = Bundle().apply { putString(KEY_NAME, name) }
            fragment.fragmentManager2 = manager
            return fragment
        }
    }
}
