/*
 * Lets the user edit one text value in a single-line or multi-line field and hands the result back
 * to the caller. The companion's launch puts the group id, starting text and mode into the intent.
 * onCreate rejects unknown modes, wires the views, then passes the intent to the presenter, which
 * calls back through setTitle, setMaxLength, setContent, setProgressVisible and finishWithResult.
 * A text watcher keeps the save button, clear icon and length counter in step with the field,
 * measured against the first content the presenter supplied.
 */
package com.lorrenia.chatlib.group.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lorrenia.chatlib.R
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ResourceUtils

class ChatEditTextActivity : BaseMvpActivity<ChatEditContract.ChatEditPresenter, ChatEditContract.ChatEditView>(), ChatEditContract.ChatEditView {

    /**
     * Baseline captured on the first setContent call; while the field matches it, save stays
     * disabled.
     */
    private var originalContent: String? = null

    private var editMode = 0

    /**
     * Shown as the counter's limit until the presenter calls setMaxLength.
     */
    private var maxLength = 32


    private val mToolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    private val mTvSave: TextView by lazy { findViewById<TextView>(R.id.tv_save) }

    private val mTextContent: EditText by lazy { findViewById<EditText>(R.id.input_text) }

    private val mClearContent: ImageView by lazy { findViewById<ImageView>(R.id.img_close) }

    private val mTvLengthLimit: TextView by lazy { findViewById<TextView>(R.id.content_length_limit) }

    private val mProgressBarUtil by lazy { STProgress(this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chatlib_activity_chat_edit_text)
        editMode = intent.getIntExtra("edit_mode", 0)
        // 只支持单行(9961)和多行(9962)两种编辑模式
        if ((editMode != 9961) && (editMode != 9962)) {
            finish()
            return
        }

        initViews()
        // Must come after initViews: the presenter's setContent call fires the text watcher, which
        // needs the save button and counter already wired.
        presenter.setIntent(intent)
    }

    private fun initViews() {
        mTextContent.inputType = InputType.TYPE_CLASS_TEXT

        when (editMode) {
            9962 -> { // 多行编辑
                mTextContent.isSingleLine = false
                mTextContent.setPadding(ResourceUtils.dpToPx(10f), 0, ResourceUtils.dpToPx(10f), 0)
                mClearContent.visibility = View.GONE
            }
            9961 -> { // 单行编辑
                mTextContent.isSingleLine = true
                mClearContent.visibility = View.VISIBLE
                // Wider right padding keeps typed text clear of the clear icon, which is only
                // shown in this mode.
                mTextContent.setPadding(ResourceUtils.dpToPx(10f), 0, ResourceUtils.dpToPx(40f), 0)
            }
        }

        mClearContent.setOnClickListener {
            mTextContent.setText("")
        }
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        mTextContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs on user typing and on setContent alike, so the initial text also updates the
            // button and counter.
            override fun afterTextChanged(s: Editable?) {
                if (editMode == 9961) {
                    mClearContent.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
                updateSaveButton(s)
                updateLengthCount(s)
            }
        })

        mTvSave.setOnClickListener {
            val content = mTextContent.text
            // Whitespace-only text leaves the button enabled, since updateSaveButton checks only
            // for emptiness, but the click returns without calling the presenter.
            if (content.isNullOrBlank()) {
                return@setOnClickListener
            }
            presenter.saveContent(content.toString())
        }
    }

    private fun updateSaveButton(s: Editable?) {
        // Example: with original "Team", typing "Teams" enables save, and deleting back to "Team"
        // disables it again.
        if (s.isNullOrEmpty() || s.toString() == originalContent) {
            mTvSave.isEnabled = false
            mTvSave.setTextColor(ResourceUtils.getColor(R.color.common_gray_secondary))
        } else {
            mTvSave.isEnabled = true
            mTvSave.setTextColor(ResourceUtils.getColor(R.color.common_base_color))
        }
    }

    private fun updateLengthCount(s: Editable?) {
        val length = s?.length ?: 0

        mTvLengthLimit.text = ResourceUtils.getString(R.string.chatlib_count_template, length, maxLength)
    }

    override fun createPresenter(): ChatEditContract.ChatEditPresenter = ChatEditPresenterImpl()


    override fun setTitle(title: String) {
        mToolbar.title = title
    }

    override fun setMaxLength(length: Int) {
        maxLength = length
        // Replaces any existing filters with a single length filter, so typing and pasting stop at
        // the new limit.
        mTextContent.filters = arrayOf(InputFilter.LengthFilter(length))
    }


    override fun setContent(content: String) {
        // Only the first call sets the baseline; later calls change the text but keep comparing
        // against the original.
        if (originalContent == null) {
            originalContent = content
        }
        mTextContent.setText(content)
        val length = mTextContent.text?.length ?: 0
        // Places the cursor after the last character.
        mTextContent.setSelection(length)
    }

    override fun finishWithResult(result: String) {
        val intent = Intent()
        intent.putExtra("edit_result", result)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun setProgressVisible(visible: Boolean) {
        if (visible) {
            mProgressBarUtil.show()
        } else {
            mProgressBarUtil.hide()
        }
    }

    companion object {

        fun startSingleLine(ctx: Context, groupId: String, string: String?) {
            launch(ctx, groupId, 9961, string)
        }

        fun startMultiLine(ctx: Context, groupId: String, string: String?) {
            launch(ctx, groupId, 9962, string)
        }

        private fun launch(context: Context, groupId: String, mode: Int, string: String?) {
            val intent = Intent(context, ChatEditTextActivity::class.java)
            intent.putExtra("group_id", groupId)
            intent.putExtra("edit_content", string ?: "")
            intent.putExtra("edit_mode", mode)
            if (context is Activity) {
                // The mode doubles as the request code, letting the caller's onActivityResult tell
                // single-line from multi-line edits.
                context.startActivityForResult(intent, mode)
            } else {
                // A non-Activity context has no task to join, so a new one is required, and no
                // result comes back to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

}
