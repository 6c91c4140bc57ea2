/*
 * Shows a family announcement passed in through the intent and, when the caller allows editing,
 * lets the user change it in an EditTextFragment laid over the screen. Tapping the edit label
 * opens the fragment with the current text. Its AnnouncementDialogListener then decides, on
 * confirm or back, whether to save, warn about unsaved changes or just close. Saving goes through
 * saveAnnouncement, which on success closes the fragment, redraws the text and posts the new
 * content on RxBus. Back presses reach registered BackHandlingFragments, newest first, before the
 * activity's default handling.
 */
package com.lorrenia.quasato.familylib

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.framework.fragment.BackHandlingFragment
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.FragmentHost
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.countCodePoints
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.quasato.familyinterface.data.FamilyAnnouncementHolder
import com.lorrenia.quasato.familylib.bean.FamilyCreateBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.fragment.EditTextFragment
import com.lorrenia.quasato.user.prompt.LoginPromptManager
import java.lang.ref.WeakReference

class FamilyAnnoucementActivity : BaseActivity(), View.OnClickListener, FragmentHost {

    private var familyId: String? = null
    private var announcement: String? = null
    private var scrollView: ScrollView? = null
    private var contentContainer: ContentContainer? = null
    private var editText: TextView? = null
    private var canEdit = false
    private var titleView: TextView? = null
    private var rightView: TextView? = null
    /**
     * Weak references keep the activity from holding registered fragments alive; entries whose
     * fragment is gone or no longer added are pruned during back handling.
     */
    private val fragmentRefs = mutableListOf<WeakReference<BackHandlingFragment>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_annoucement)
        familyId = intent.getStringExtra("familyId")
        announcement = intent.getStringExtra("announcement")
        // Trimming turns a whitespace-only announcement such as "   " into "", so
        // setAnnouncementText shows the empty state for it.
        announcement?.let {
            announcement = it.trim()
        }
        // Accepts either a boolean extra or the string "true". When the extra is a string,
        // getBooleanExtra falls back to false, so only the second check catches it.
        canEdit = intent.getBooleanExtra("can_edit", false) || intent.getStringExtra("can_edit") == "true"
        editText = findViewById(R.id.edt_text)
        scrollView = findViewById(R.id.scroll_View)
        contentContainer = findViewById(R.id.container)
        titleView = findViewById<View>(R.id.title_tv) as TextView
        rightView = findViewById<View>(R.id.right_tv) as TextView
        setAnnouncementText(announcement)
        titleView?.text = ResourceUtils.getString(R.string.family_announcement)
        // Only editors see the edit label, and that label is the only way into showEditDialog.
        if (canEdit) {
            rightView?.visibility = View.VISIBLE
        } else {
            rightView?.visibility = View.GONE
        }

        rightView?.run {
            textSize = 15f
            setTextColor(ResourceUtils.getColor(R.color.family_album_edit_count_color))
            text = ResourceUtils.getString(R.string.annoucement_edit)
            setPadding(0, ResourceUtils.dpToPx(12f), 0, ResourceUtils.dpToPx(12f))
            setOnClickListener(this@FamilyAnnoucementActivity)
        }
        findViewById<View>(R.id.back_iv).setOnClickListener(this)
        findViewById<View>(R.id.search_iv).apply { visibility = View.INVISIBLE }
    }

    /**
     * Walks from the last registered fragment to the first; the first live, added one whose
     * onBackPressed returns true consumes the press. Removing a stale entry while counting down
     * leaves the lower indices still to be visited unchanged.
     */
    override fun onBackPressed() {
        (fragmentRefs.size - 1 downTo 0).forEach { i ->
            val reference = fragmentRefs[i]
            val r = reference.get()
            if (r != null && r.isAdded) {
                if (r.onBackPressed()) return
            } else {
                fragmentRefs.remove(reference)
            }
        }
        super.onBackPressed()
    }

    override fun registerFragment(fragment: BackHandlingFragment) {
        fragmentRefs.add(WeakReference(fragment))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back_iv -> {
                onBackPressed()
            }
            R.id.right_tv -> {
                // Opens the editor with the text currently displayed, which is "" in the empty
                // state.
                editText?.text?.let {
                    showEditDialog(this, it.toString())
                }
            }
        }
    }

    /**
     * Null or empty text switches the container to its empty view and hides the scroll view; any
     * other text is shown in the scrolling view.
     */
    private fun setAnnouncementText(text: String?) {
        if (text.isNullOrEmpty()) {
            contentContainer?.showEmpty()
            editText?.text = ""
            scrollView?.visibility = View.GONE
        } else {
            contentContainer?.showContent()
            editText?.text = text
            scrollView?.visibility = View.VISIBLE
        }
    }

    private fun showEditDialog(context: Context, content: String) {
        val activity = ActivityUtils.findActivity(context) as? AppCompatActivity
        activity ?: return
        val title = ResourceUtils.getString(R.string.family_announcement)
        val hint = ResourceUtils.getString(R.string.family_announcement_hint)
        val fragment = EditTextFragment.newInstance(title, content, hint, 500)

        // The same listener object also serves as the button listener of the unsaved-changes
        // dialog and receives the original text so it can detect edits.
        fragment.setOnEditListener(AnnouncementDialogListener(fragment, activity, this@FamilyAnnoucementActivity, content, context))
        // Added on top of android.R.id.content with only an enter animation; the matching exit
        // animation is set when hideEditFragment removes it.
        activity.supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.slide_left_enter, 0)
            add(android.R.id.content, fragment, "name")
        }.commit()
    }

    fun saveAnnouncement(content: String, context: Context, onNext: () -> Unit) {
        // The loading dialog is dismissed in onFinish, whatever the request's outcome.
        val progress = LoadingDialog(context).apply {
            show()
        }

        val observer = object : ApiSubscriber<EmptyResponse>() {
            // onNext runs before the new content is posted on RxBus, so the editor is closed and
            // the text redrawn first.
            override fun onSuccess(data: EmptyResponse) {
                onNext()
                RxBus.getInstance().post(FamilyAnnouncementHolder(content))
            }

            override fun onFinish() {
                progress.dismiss()
            }

            // On a server or network error only a toast appears and onNext is not called, so the
            // editor stays open with the user's text.
            override fun showError(code: Int, msg: String?) {
                showToast(msg ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }

        FamilyApiClient.API
                .modifyFamily(FamilyCreateBean(announcement = content))
                .compose(RxCache.passThroughTransformer())
                .subscribe(observer)

        LoginPromptManager.addDisposable(observer.disposable)
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument. The dialog
     * appears only if it was created and the context is still alive.
     */
    private fun showUnsavedDialog(context: Context, listener: DialogInterface.OnClickListener) {
        val dialog = DialogUtils.createConfirmDialog(
                context,
                null,
                context.getString(R.string.family_build_edit_not_saving),
                context.getString(R.string.save),
                listener,
                context.getString(R.string.back),
                listener,
                null
        )
        dialog?.takeIf {
            ActivityHelper.checker.isContextAlive(context) }
                ?.show()
    }

    /**
     * Does nothing unless the fragment is still added, so a second call has no effect. Clearing
     * the edit listener after removal stops further results from reaching
     * AnnouncementDialogListener.
     */
    private fun hideEditFragment(activity: AppCompatActivity, fragment: EditTextFragment?) {
        fragment?.takeIf { it.isAdded }?.let {
            activity.supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(0, R.anim.slide_right_exit)
                remove(it)
            }.commit()
            it.setOnEditListener(null)
        }
    }

    /**
     * Handles both the editor's result codes and the unsaved-changes dialog buttons, comparing the
     * text against originalContent to decide whether a network save is needed.
     */
    class AnnouncementDialogListener(val editFragment: EditTextFragment,
                                     val activity: AppCompatActivity,
                                     val announcementActivity: FamilyAnnoucementActivity,
                                     val originalContent: String, val context: Context) :
            DialogInterface.OnClickListener, EditTextFragment.OnEditListener {
        override fun onResult(fragment: EditTextFragment, result: Int) {
            KeyboardUtils.hideKeyboard(activity)
            when (result) {
                // confirmed
                1 -> {
                    // A maxCount of 0 means no limit. Otherwise, text over the limit, e.g. 501
                    // code points against a limit of 500, is neither saved nor closed, so the
                    // editor stays open.
                    if (editFragment.maxCount == 0 || editFragment.text.countCodePoints() <= editFragment.maxCount) {
                        saveIfChanged(editFragment.text)
                    }
                }
                // going back
                0 -> {
                    // Leaving with edits asks whether to save them; leaving without edits just
                    // closes the editor.
                    if (isContentChanged(fragment.text)) {
                        announcementActivity.showUnsavedDialog(context, this)
                    } else {
                        announcementActivity.hideEditFragment(activity, editFragment)
                    }
                }
            }
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            when (which) {
                // Saving from the dialog goes through the same length check as confirming in the
                // editor.
                DialogInterface.BUTTON_POSITIVE -> {
                    if (editFragment.maxCount == 0 || editFragment.text.countCodePoints() <= editFragment.maxCount) {
                        saveIfChanged(editFragment.text)
                    }
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    // Choosing back in the dialog discards the edits and closes the editor.
                    announcementActivity.hideEditFragment(activity, editFragment)
                }
            }
        }

        /**
         * Exact string comparison, so even added spaces count as a change.
         */
        fun isContentChanged(content: String) = originalContent != content

        /**
         * Unchanged text closes the editor without any request; changed text closes it only after
         * the save succeeds.
         */
        fun saveIfChanged(content: String) {
            if (isContentChanged(content)) {
                announcementActivity.saveAnnouncement(content, activity, {
                    announcementActivity.hideEditFragment(activity, editFragment)
                    announcementActivity.setAnnouncementText(content)
                })
            } else {
                announcementActivity.hideEditFragment(activity, editFragment)
            }
        }
    }
}
