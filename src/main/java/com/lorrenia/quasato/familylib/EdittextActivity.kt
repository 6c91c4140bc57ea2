/*
 * Hosts an EditTextFragment for editing either a family title or a family announcement, chosen by
 * the type extra, and returns the text as a RESULT_OK extra under resultKey. onContentChanged
 * builds the fragment and gives it ConfirmCallback as its listener. The fragment reports cancel
 * (0) or confirm (1) through onResult, which may pass through a not-saving or empty-text dialog
 * before reaching submitContent. submitContent finishes at once when the text is unchanged;
 * otherwise it goes through the presenter and finishes in its completion block.
 */
package com.lorrenia.quasato.familylib

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.framework.fragment.BackHandlingFragment
import com.lorrenia.framework.fragment.FragmentHost
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.countCodePoints
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.familylib.base.FamilyEditView
import com.lorrenia.quasato.familylib.presenter.FamilyEditPresenter
import com.lorrenia.quasato.general.fragment.EditTextFragment
import com.lorrenia.quasato.general.utils.DialogUtils
import java.lang.ref.WeakReference

class EdittextActivity : BaseMvpActivity<FamilyEditPresenter, FamilyEditView>(), FragmentHost, FamilyEditView {
    /**
     * Weak references, so registered fragments are not kept alive; onBackPressed drops entries
     * that are cleared or no longer added.
     */
    private val fragments: MutableList<WeakReference<BackHandlingFragment>> = mutableListOf()
    private var loadingDialog: LoadingDialog? = null
    private var editFragment: EditTextFragment? = null
    /**
     * Baseline for change detection, taken from the content extra ("" when absent) and replaced by
     * the submitted text in finishWithResult.
     */
    private var currentText: String? = null
    private var editType: String? = null

    /**
     * Last result from onResult. saveText checks it so the empty-text prompt appears only on the
     * direct confirm path: after cancel, then Save in the not-saving dialog, it is still 0 and the
     * text is submitted without the prompt.
     */
    private var resultCode: Int? = null
    /**
     * One instance serves both as the fragment's edit listener and as the not-saving dialog's
     * click listener.
     */
    private val callback = ConfirmCallback()

    override fun createPresenter(): FamilyEditPresenter {
        return this.createEditPresenter()
    }

    fun createEditPresenter(): FamilyEditPresenter {
        return FamilyEditPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edittext)
        currentText = intent.getStringExtra(contentKey) ?: ""
        editType = intent.getStringExtra(typeKey)
    }

    override fun showLoading() {
        // Not cancelable, so the user can't dismiss it while the presenter call runs; hideLoading
        // dismisses it.
        loadingDialog = LoadingDialog(this)
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * This callback runs inside setContentView in onCreate, before editType is assigned there, so
     * the type is read again here. An unknown or missing type builds no fragment and leaves the
     * screen empty.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        editType = intent.getStringExtra(typeKey)
        when (editType) {
            titleKey -> {
                val title = intent.getStringExtra(Intent.EXTRA_TITLE) ?: ""
                val text = intent.getStringExtra(contentKey) ?: ""
                val hint = intent.getStringExtra(hintKey) ?: ""

                // The maximum defaults to 0 when absent, which confirmSelection treats as no
                // limit.
                editFragment = EditTextFragment.newInstance(title,
                        text,
                        hint,
                        intent.getIntExtra(maximumKey, 0))
            }

            announcementKey -> {
                // The announcement type ignores the title, hint and maximum extras and always uses
                // fixed strings and a 500 code-point cap.
                editFragment = EditTextFragment.newInstance(ResourceUtils.getString(R.string.family_announcement),
                        intent.getStringExtra(contentKey) ?: "",
                        ResourceUtils.getString(R.string.family_announcement_hint),
                        500)
            }
        }
        editFragment?.apply {
            setOnEditListener(callback)
            supportFragmentManager.beginTransaction().replace(R.id.stb_edittext, this).commit()
        }
    }

    override fun onBackPressed() {
        // Walks from the newest entry. Removing entry i only shifts entries already visited. The
        // first fragment that returns true consumes the press.
        var i = fragments.size
        while (--i >= 0) {
            val reference = fragments[i]
            val fragment = reference.get()
            if (fragment?.isAdded == true) {
                if (fragment.onBackPressed()) {
                    // 如果分段已经处理了Back操作，则直接返回
                    return
                }
            } else {
                // 如果Fragment已销毁或不存在，清除他们的引用
                fragments.remove(reference)
            }
        }
        super.onBackPressed()
    }

    override fun registerFragment(fragment: BackHandlingFragment) {
        fragments.add(WeakReference(fragment))
    }

    /**
     * Example: currentText "abc" and text "abc" finish at once. Text "abd" calls the presenter:
     * title type uses updateAnnouncement plus a saved toast, announcement type uses
     * updateDescription. An unknown type does nothing.
     */
    fun submitContent(text: String) {
        if (currentText == text) {
            finishWithResult(text)
        } else {
            when (editType) {
                titleKey -> {
                    this.presenter.updateAnnouncement(text) {
                        showToastResId(R.string.family_saved)
                        finishWithResult(text)
                    }
                }
                announcementKey -> {
                    this.presenter.updateDescription(text) {
                        finishWithResult(text)
                    }
                }
            }
        }
    }

    /**
     * Clears the fragment's listener so no further edit events reach callback while the activity
     * finishes.
     */
    private fun finishWithResult(text: String) {
        currentText = text
        val data = Intent()
        data.putExtra(resultKey, text)
        setResult(Activity.RESULT_OK, data)
        editFragment?.setOnEditListener(null)
        finish()
    }

    /**
     * Both buttons share the listener. EditDialogListener.onClick tells them apart by which:
     * positive saves, negative finishes without saving. The dialog is shown only if it was created
     * and the context is still valid.
     */
    private fun showNotSavingDialog(listener: DialogInterface.OnClickListener) {
        val dialog = DialogUtils.createConfirmDialog(this, null,
                getString(R.string.familylib_build_edit_not_saving),
                getString(R.string.save),
                listener,
                getString(R.string.back),
                listener, null)

        if (dialog != null && ActivityHelper.checker.isContextValid(this)) {
            dialog.show()
        }
    }

    /**
     * OK submits the empty text through SaveClickListener; cancel only dismisses, leaving the user
     * in the editor.
     */
    private fun showEmptyDialog(listener: DialogInterface.OnClickListener) {
        val dialog = DialogUtils.createConfirmDialog(this, null,
                getString(R.string.familylib_build_edit_empty_msg),
                getString(R.string.OK),
                listener,
                getString(R.string.cancle),
                listener, null)

        if (dialog != null && ActivityHelper.checker.isContextValid(this)) {
            dialog.show()
        }
    }

    private fun finishWithoutSaving() {
        editFragment?.setOnEditListener(null)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Handles fragment results and dialog clicks in one object; subclasses decide what counts as
     * changed and how to save.
     */
    abstract inner class EditDialogListener : DialogInterface.OnClickListener, EditTextFragment.OnEditListener {
        override fun onResult(fragment: EditTextFragment, result: Int) {
            resultCode = result
            KeyboardUtils.hideKeyboard(this@EdittextActivity)
            when (result) {
                0 -> { // 取消编辑
                    // A cancel with unsaved changes asks first; an unchanged cancel finishes with
                    // RESULT_CANCELED.
                    if (isChanged(fragment.text)) {
                        showNotSavingDialog(this)
                    } else {
                        finishWithoutSaving()
                    }
                }
                1 -> { // 确认保存
                    confirmSelection()
                }
            }
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    confirmSelection()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    finishWithoutSaving()
                }
            }
        }

        private fun confirmSelection() {
            editFragment?.apply {
                // Counts code points, so a surrogate-pair emoji counts as one. Over the limit
                // nothing is saved and no message is shown: 501 code points against 500 does
                // nothing.
                if (this.maxCount == 0 || this.text.countCodePoints() <= this.maxCount) {
                    saveText(this.text)
                }
            }
        }

        abstract fun isChanged(text: String): Boolean

        abstract fun saveText(text: String)
    }

    inner class ConfirmCallback : EditDialogListener() {
        override fun isChanged(text: String): Boolean {
            val b = currentText != text
            return b
        }

        override fun saveText(text: String) {
            // Example: currentText "abc", the user clears the field and confirms, so the empty
            // dialog appears. If currentText was already "", isChanged is false and submitContent
            // finishes at once.
            if (resultCode == 1 && isChanged(text) && text.isEmpty()) {
                showEmptyDialog(SaveClickListener(text))
            } else {
                submitContent(text)
            }
        }

        /**
         * Holds the text captured when the empty dialog was built, so OK submits that exact value.
         */
        inner class SaveClickListener(private val text: String) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        submitContent(text)
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog.dismiss()
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Extra keys shared with callers through the getters below; startEdit and onCreate must
         * agree on them.
         */
        private var contentKey = "edit_content"
        private var maximumKey = "edit_maximum"
        private var hintKey = "edit_hittext"
        private var typeKey = "edit_type"
        private var resultKey = "result"
        private var titleKey = "family_title"
        private var announcementKey = "family_announcement"

        fun getContentKey(): String {
            return contentKey
        }

        fun getMaximumKey(): String {
            return maximumKey
        }

        fun getHintKey(): String {
            return hintKey
        }

        fun getTypeKey(): String {
            return typeKey
        }

        fun getResultKey(): String {
            return resultKey
        }

        fun getTitleKey(): String {
            return titleKey
        }

        /**
         * Returns silently when the fragment has no activity. The result comes back to that
         * fragment's onActivityResult, with the text under getResultKey().
         */
        fun startEdit(fragment: Fragment, requestCode: Int, title: String?, content: String?, limit: Int, hintText: String?, type: String) {
            if (fragment.activity == null)
                return
            val intent = Intent(fragment.activity, EdittextActivity::class.java)
            intent.putExtra(Intent.EXTRA_TITLE, title)
            intent.putExtra(getContentKey(), content)
            intent.putExtra(getMaximumKey(), limit)
            intent.putExtra(getHintKey(), hintText)
            intent.putExtra(getTypeKey(), type)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
