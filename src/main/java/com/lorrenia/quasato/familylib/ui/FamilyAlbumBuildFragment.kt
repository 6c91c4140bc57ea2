/*
 * Shows a form for creating a family album, or for editing one when the hosting activity's intent
 * carries an album_info parcelable, in which case the fields are prefilled from it. Text watchers
 * recount the title and description in code points, recolor the counters and dim or enable the
 * submit button through isInputInvalid. The visibility choice lives in selectedVisibility, set
 * from a radio dialog, and resolveVisibility falls back to the album's stored value or to
 * everyone. Submitting calls the presenter's create or edit. The AlbumView2 overrides show and
 * hide a loading dialog and, on success, open the album detail screen and finish. Leaving with
 * changed input asks for confirmation first.
 */
package com.lorrenia.quasato.familylib.ui

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.countCodePoints
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.quasato.familylib.FamilyAlbumDetailActivity
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.base.AlbumBasePresenter
import com.lorrenia.quasato.familylib.base.AlbumView2
import com.lorrenia.quasato.familylib.bean.FamilyAlbumEditBean
import com.lorrenia.quasato.familylib.bean.FamilyAlbumInfo
import com.lorrenia.quasato.familylib.presenter.FamilyAlbumPresenter
import com.lorrenia.quasato.general.utils.DialogUtils

class FamilyAlbumBuildFragment : MvpPageFragment<AlbumBasePresenter, AlbumView2>(),
    AlbumView2 {
    /**
     * Limits are counted in code points and are not enforced on typing: going over only recolors
     * the counter and dims the submit button.
     */
    private val titleMaxLength = 20
    private val descMaxLength = 120

    // Marks that the user has not picked a visibility in the dialog yet
    private val UNSET_VISIBILITY = "-1"
    /**
     * Stays at UNSET_VISIBILITY until the radio dialog's listener stores a choice, so
     * resolveVisibility can tell "not chosen" from a real value.
     */
    private var selectedVisibility = UNSET_VISIBILITY

    private val titleView by bindView<TextView>(R.id.title_tv)
    private val backImageView by bindView<ImageView>(R.id.back_iv)
    private val createButton by bindView<TextView>(R.id.create_button)
    private val albumTitleEditView by bindView<EditText>(R.id.album_title)
    private val titleCountView by bindView<TextView>(R.id.title_count)
    private val albumDescEditView by bindView<EditText>(R.id.album_description)
    private val descCountView by bindView<TextView>(R.id.desc_count)
    private val visibleIconView by bindView<ImageView>(R.id.ic_visible)
    private val visibleTextView by bindView<TextView>(R.id.tv_visible)
    private val visibleLayout by bindView<LinearLayout>(R.id.visible_lyt)

    /**
     * Null selects create mode, non-null selects edit mode; isCreating is derived from it in
     * setupListeners.
     */
    private var albumInfo: FamilyAlbumInfo? = null
    private var isCreating = false
    private var loadingDialog: LoadingDialog? = null
    /**
     * Holds the open visibility dialog so the radio listener can dismiss it through
     * dismissVisibilityDialog.
     */
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read from the activity's intent, not from the fragment arguments, so it must be present
        // in the launching intent to enter edit mode.
        albumInfo = activity?.intent?.extras?.getParcelable("album_info")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_family_album_build, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    /**
     * Sets isCreating, fills the form for the current mode, wires watchers and focus listeners,
     * and attaches the submit logic; it must run before any watcher fires, since they rely on
     * isCreating and albumInfo.
     */
    private fun setupListeners() {
        backImageView.setOnClickListener {
            handleBackOrSubmit()
        }
        isCreating = albumInfo == null
        albumTitleEditView.hint = ResourceUtils.getString(R.string.familylib_family_album_build_title_hint)
        albumDescEditView.hint = ResourceUtils.getString(R.string.familylib_family_album_build_description_hint)
        if (isCreating) {
            titleView.text = ResourceUtils.getString(R.string.familylib_create_album_title)
            albumTitleEditView.setSelection(0)
            showTitleCount(0, titleMaxLength)
            showDescCount(0, descMaxLength)
            showVisibilityIcon(FamilyAlbumInfo.VISIBLE_TO_EVERYONE)
        } else {
            titleView.text = ResourceUtils.getString(R.string.familylib_family_album_edit_title)
            albumTitleEditView.setText(albumInfo?.name)
            if (albumInfo?.name.isNullOrEmpty()) {
                showTitleCount(0, titleMaxLength)
                albumTitleEditView.setSelection(0)
            } else {
                // Counters use code points while the cursor is placed by String length in UTF-16
                // units, so a title with an emoji of two chars counts 1 but moves the cursor 2.
                showTitleCount((albumInfo?.name!!).countCodePoints(), titleMaxLength)
                albumTitleEditView.setSelection(albumInfo?.name!!.length)
            }
            albumDescEditView.setText(albumInfo?.desc)

            if (albumInfo?.desc.isNullOrEmpty()) {
                showDescCount(0, descMaxLength)
            } else {
                showDescCount((albumInfo?.desc!!).countCodePoints(), descMaxLength)
            }
            showVisibilityIcon(albumInfo?.visibility)
        }
        // Runs before the watchers are attached, so the prefilled text from setText does not reach
        // them and the initial button state is computed here.
        updateSubmitButton()
        albumTitleEditView.addTextChangedListener(titleWatcher)
        albumDescEditView.addTextChangedListener(descWatcher)

        albumTitleEditView.setOnFocusChangeListener { v, hasFocus ->
            titleCountView.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
        }
        // Only the description counter starts hidden; the title counter follows focus once the
        // title field gains or loses it.
        descCountView.visibility = View.INVISIBLE
        albumDescEditView.setOnFocusChangeListener { v, hasFocus ->
            descCountView.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
        }

        visibleLayout.setOnClickListener {
            showVisibilityDialog()
        }

        createButton.setOnClickListener {
            KeyboardUtils.hideKeyboard(activity)
            if (albumTitleEditView.text.isNullOrEmpty()) {
                return@setOnClickListener
            }
            // Computed before branching so create and edit both send the same resolved value, even
            // if the dialog was never opened.
            val visibleToEveryone = resolveVisibility()
            if (isCreating) {
                presenter.createAlbum(albumTitleEditView.text.toString(), albumDescEditView.text.toString(), visibleToEveryone)
            } else if (hasUnsavedChanges()) {
                finishActivity()
                return@setOnClickListener
            } else {
                // A null stored description counts as unchanged only while the field is empty;
                // e.g. stored null and field "" gives true, field "a" gives false.
                val isDescEquals = if (albumInfo?.desc != null) {
                    albumDescEditView.text.toString() == albumInfo?.desc
                } else {
                    albumDescEditView.text.toString() == "" && albumInfo?.desc == null
                }
                // Each EditItem pairs a changed flag with the current value, so the presenter
                // receives all three fields along with which ones differ from albumInfo.
                presenter.editAlbum(
                    albumInfo?.albumId,
                    FamilyAlbumEditBean.EditItem(albumInfo?.name !=
                        albumTitleEditView.text.toString(),
                        albumTitleEditView.text.toString()),
                    FamilyAlbumEditBean.EditItem(!isDescEquals, albumDescEditView.text.toString()),
                    FamilyAlbumEditBean.EditItem(albumInfo?.visibility != visibleToEveryone, visibleToEveryone))
            }
        }
        // setOnClickListener marks the view clickable again, so the button state is applied once more.
        updateSubmitButton()
    }

    override fun onResume() {
        super.onResume()
        // Requests the keyboard on the title field each time the fragment resumes.
        KeyboardUtils.showKeyboard(albumTitleEditView)
    }

    /**
     * Invalid means a blank title, such as only spaces, or a title over 20 or description over 120
     * code points; an empty description alone is allowed.
     */
    private fun isInputInvalid(): Boolean {
        albumTitleEditView.text.let {
            if (it.isBlank())
                return true
        }
        albumTitleEditView.text?.let {
            if (!it.isNullOrEmpty() && (albumTitleEditView.text.toString()).countCodePoints() > titleMaxLength)
                return true
        }
        albumDescEditView.text?.let {
            if (!it.isNullOrEmpty() && (albumDescEditView.text.toString()).countCodePoints() > descMaxLength)
                return true
        }
        return false
    }

    /**
     * The only place the submit button's state is set; both watchers and setupListeners call it
     * after each change.
     */
    private fun updateSubmitButton() {
        if (isInputInvalid()) {
            createButton.alpha = 0.5f
            createButton.isClickable = false
        } else {
            createButton.alpha = 1f
            createButton.isClickable = true
        }
    }

    private fun showTitleCount(count: Int, maxCount: Int) {
        titleCountView.text = getString(com.lorrenia.quasato.general.R.string.proportion, count, maxCount)
    }

    private fun showDescCount(count: Int, maxCount: Int) {
        descCountView.text = getString(com.lorrenia.quasato.general.R.string.proportion, count, maxCount)
    }

    /**
     * Any value other than the members constant, including null or an unknown string, shows the
     * everyone icon and label.
     */
    private fun showVisibilityIcon(visibility: String?) {
        if (visibility == FamilyAlbumInfo.VISIBLE_TO_EVERYONE) {
            visibleIconView.setImageResource(R.drawable.icon_visible_everyone)
            visibleTextView.text = ResourceUtils.getString(R.string.familylib_family_album_visible_to_everyone)
        } else if (visibility == FamilyAlbumInfo.VISIBLE_TO_MEMBERS) {
            visibleIconView.setImageResource(R.drawable.icon_visible_members)
            visibleTextView.text = ResourceUtils.getString(R.string.familylib_family_album_visible_to_members)
        } else {
            visibleIconView.setImageResource(R.drawable.icon_visible_everyone)
            visibleTextView.text = ResourceUtils.getString(R.string.familylib_family_album_visible_to_everyone)
        }
    }

    /**
     * True when title equals albumInfo's name, the description matches (an empty field matching a
     * null description), and resolveVisibility equals the stored visibility; any difference
     * returns false.
     */
    private fun hasUnsavedChanges(): Boolean {
        val isDescEquals: Boolean
        if (albumInfo?.desc != null) {
            isDescEquals = albumDescEditView.text.toString() == albumInfo?.desc
        } else {
            isDescEquals = albumDescEditView.text.toString() == "" && albumInfo?.desc == null
        }
        return if (albumTitleEditView.text.toString() == albumInfo?.name && isDescEquals) {
            albumInfo?.visibility == resolveVisibility()
        } else {
            false
        }
    }

    /**
     * Always returns true; it either finishes the activity at once or opens the discard dialog,
     * which finishes only if the user picks discard.
     */
    fun handleBackOrSubmit(): Boolean {
        KeyboardUtils.hideKeyboard(activity)
        if (isCreating) {
            // In create mode the form counts as untouched only with an empty title, empty
            // description and visibility still resolving to everyone.
            if (albumTitleEditView.text.isNullOrEmpty() && (albumDescEditView.text.isNullOrEmpty() && resolveVisibility() == FamilyAlbumInfo.VISIBLE_TO_EVERYONE)) {
                finishActivity()
                return true
            } else {
                showDiscardDialog()
            }
        } else {
            if (hasUnsavedChanges()) {
                finishActivity()
            } else {
                showDiscardDialog()
            }
        }
        return true
    }

    private fun showDiscardDialog() {
        // Without an attached context no dialog can be built, so the call silently does nothing.
        val mContext = context ?: return
        val titlePopup = getString(R.string.familylib_family_album_build_back_dialog_title)
        val dialog = DialogUtils.showDialog(
            mContext,
            null,
            titlePopup,
            getString(R.string.familylib_family_album_build_back_dialog_discard),
            DialogInterface.OnClickListener { d, _ ->
                d.dismiss()
                finishActivity()
            },
            getString(R.string.cancle),
            DismissListener,
            null
        )
        // The dialog is shown only while its context is not destroyed.
        dialog?.let { it ->
            if (!ActivityHelper.checker.isContextDestroyed(mContext)) {
                it.show()
            }
        }
    }

    /**
     * Order of preference: explicit dialog choice, then everyone in create mode, then the album's
     * visibility, then everyone when that is null.
     */
    private fun resolveVisibility(): String {
        if (selectedVisibility != UNSET_VISIBILITY) {
            return selectedVisibility
        }
        return if (isCreating) {
            FamilyAlbumInfo.VISIBLE_TO_EVERYONE
        } else {
            albumInfo?.visibility ?: FamilyAlbumInfo.VISIBLE_TO_EVERYONE
        }
    }

    private fun showVisibilityDialog() {

        val mContext = context ?: return
        val dialogView = layoutInflater.inflate(R.layout.family_album_visible_permission_dialog, null)
        val radioGroup = dialogView.findViewById<RadioGroup>(R.id.radio_group)
        val visibleEveryone = dialogView.findViewById<RadioButton>(R.id.visible_to_everyone)
        val visibleMembers = dialogView.findViewById<RadioButton>(R.id.visible_to_members)
        // The preselection happens before the change listener is attached, so checking it here
        // does not store a choice or close the dialog.
        if (resolveVisibility() == FamilyAlbumInfo.VISIBLE_TO_MEMBERS) {
            radioGroup.check(R.id.visible_to_members)
        } else {
            radioGroup.check(R.id.visible_to_everyone)
        }
        // Picking either option stores it in selectedVisibility, closes the dialog and updates the
        // icon; resolveVisibility then returns this value from then on.
        radioGroup.setOnCheckedChangeListener { _, checkId ->
            if (checkId == R.id.visible_to_everyone) {
                visibleEveryone.isChecked = true
                visibleMembers.isChecked = false
                selectedVisibility = FamilyAlbumInfo.VISIBLE_TO_EVERYONE
                dismissVisibilityDialog()
                showVisibilityIcon(FamilyAlbumInfo.VISIBLE_TO_EVERYONE)
            } else if (checkId == R.id.visible_to_members) {
                visibleEveryone.isChecked = false
                visibleMembers.isChecked = true
                selectedVisibility = FamilyAlbumInfo.VISIBLE_TO_MEMBERS
                dismissVisibilityDialog()
                showVisibilityIcon(FamilyAlbumInfo.VISIBLE_TO_MEMBERS)
            }
        }
        val showDialog = DialogUtils.showCustomDialog(mContext, dialogView, true)
        dialog = showDialog
        showDialog?.let {
            // The dialog is kept in the field even when the activity is not alive and it is not
            // shown.
            if (ActivityHelper.checker.isActivityAlive(activity)) {
                it.setCanceledOnTouchOutside(true)
                it.show()
            }
        }
    }

    private fun dismissVisibilityDialog() {
        dialog?.dismiss()
        dialog = null
    }

    override fun showLoading() {
        // A new non-cancelable dialog is created on each call; hideLoading dismisses the current
        // one and clears the field.
        loadingDialog = LoadingDialog(requireActivity())
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
    }

    override fun hideLoading() {
        loadingDialog?.let {
            it.dismiss()
            loadingDialog = null
        }
    }

    /**
     * The detail screen opens only for a non-empty album id; the form activity finishes either
     * way.
     */
    override fun onSaveSuccess(albumId: String?) {
        if (!albumId.isNullOrEmpty()) {
            activity?.let { FamilyAlbumDetailActivity.start(it, albumId) }
        }
        finishActivity()
    }

    override fun finishActivity() {
        activity?.finish()
    }

    override fun createPresenter(): AlbumBasePresenter {
        return FamilyAlbumPresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Single shared listener for the discard dialog's cancel button, which only closes the dialog.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Counts the title after each edit; e.g. 21 code points shows 21 over 20 in the over-limit
     * color and dims the button.
     */
    private val titleWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val numTitle = (s.toString()).countCodePoints()
            showTitleCount(numTitle, titleMaxLength)
            if (numTitle <= titleMaxLength) {
                titleCountView.setTextColor(ResourceUtils.getColor(com.lorrenia.quasato.general.R.color.c_FF9197A3))
            } else {
                titleCountView.setTextColor(ResourceUtils.getColor(R.color.family_album_edit_count_color))
            }
            updateSubmitButton()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    private val descWatcher = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            // Collapse runs of three or more line breaks down to two
            var currentStr = s?.toString() ?: ""
            // Repeats because replace works on non-overlapping runs: five newlines become four,
            // then three, then two.
            while (currentStr.contains("\n\n\n")) {
                currentStr = currentStr.replace("\n\n\n", "\n\n")
            }
            // The counter and button state use the collapsed text, so a run of extra newlines
            // about to be removed does not count.
            val numDesc = (currentStr).countCodePoints()
            showDescCount(numDesc, descMaxLength)
            if (numDesc <= descMaxLength) {
                descCountView.setTextColor(ResourceUtils.getColor(com.lorrenia.quasato.general.R.color.c_FF9197A3))
            } else {
                descCountView.setTextColor(ResourceUtils.getColor(R.color.family_album_edit_count_color))
            }
            updateSubmitButton()

            val editStr = s?.toString() ?: ""
            // Writing the collapsed text back fires this watcher again, but the second pass finds
            // nothing to collapse and stops here.
            if (currentStr != editStr) {
                // Assumes one newline was removed just before the cursor; e.g. cursor at 5 after
                // typing a third newline goes to 4, clamped to the new length.
                val index = albumDescEditView.selectionStart - 1
                albumDescEditView.setText(currentStr)
                albumDescEditView.setSelection(minOf(index, currentStr.length))
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    companion object {
        /**
         * Stores the album under the same album_info key that onCreate reads, but in the fragment
         * arguments.
         */
        fun newInstance(albumInfo: FamilyAlbumInfo?): FamilyAlbumBuildFragment {
            val args = Bundle()
            args.putParcelable("album_info", albumInfo)
            val fragment = FamilyAlbumBuildFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
