/*
 * Runs a family profile edit page. Taps on the cover, name, slogan and announcement rows open an
 * image picker or an EditTextFragment placed in the stb_fragment container, but only when the
 * subclass's matching is…Editable switch returns true. Each text editor reports to an
 * EditDialogCallback. On confirm, the callback checks the length limit and saves through the
 * update/on…Changed methods. On back, it either closes the editor or shows a save/back dialog
 * whose clicks come back to the same callback. A cover change goes through onActivityResult: a
 * gallery pick or camera shot is sent to a square crop, and the crop's file path reaches
 * onBackgroundPicked.
 */
package com.lorrenia.quasato.familylib.ui

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.theartofdev.edmodo.cropper.CropImage
import com.lorrenia.common.view.dialog.ActionDialog
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.countCodePoints
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.view.EnhancedImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familyinterface.bean.FamilyBoardBean
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.base.FamilyBuildPresenter
import com.lorrenia.quasato.familylib.base.FamilyBuildView
import com.lorrenia.quasato.familylib.presenter.FamilyManagePresenter
import com.lorrenia.quasato.general.fragment.EditTextFragment
import com.lorrenia.quasato.general.utils.DialogUtils

/**
 * 基类，配合继承的Fragment来切换显示可以编辑的内容。
 */
abstract class FamilyEditBaseFragment :
    MvpPageFragment<FamilyBuildPresenter, FamilyBuildView>(),
    FamilyBuildView {

    /**
     * Delegates to the open newPresenter, so a subclass can substitute its own presenter.
     */
    override fun createPresenter(): FamilyBuildPresenter = newPresenter()

    open fun newPresenter(): FamilyBuildPresenter {
        val presenter = FamilyManagePresenter()
        // Passes the host activity's intent to the presenter, or null if the fragment has no
        // activity at this point.
        presenter.mIntent = activity?.intent
        return presenter
    }

    protected val mImgCover: EnhancedImageView by bindView(R.id.img_cover)
    private val mLytCover: View by bindView(R.id.lyt_cover)

    protected val mTxtName: TextView by bindView(R.id.txt_name)
    private val mLyName: View by bindView(R.id.lyt_name)

    protected val mTxtSlogan: TextView by bindView(R.id.txt_slogan)
    private val mLySlogan: View by bindView(R.id.lyt_slogan)
    protected val mTxtAnnouncement: TextView by bindView(R.id.txt_announcement)
    protected val mLyAnnouncementn: View by bindView(R.id.lyt_announcement)

    protected val mImgBackward: ImageView by bindView(R.id.back_iv)
    private val mImgSearch: ImageView by bindView(R.id.search_iv)
    protected val mTxtTitle: TextView by bindView(R.id.title_tv)

    /**
     * Subclass switches: each open…Editor method and showCoverPicker returns immediately when its
     * switch is false.
     */
    abstract fun isNameEditable(): Boolean

    abstract fun isSloganEditable(): Boolean

    abstract fun isAnnouncementEditable(): Boolean

    abstract fun isCoverEditable(): Boolean

    protected fun onReset() {}

    /**
     * Kept so hideLoading can dismiss the same dialog that showLoading created.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Last committed values. The hasChanged checks compare editor text against these, not against
     * the text currently shown.
     */
    protected var name: String? = null
    protected var slogan: String? = null
    protected var announcement: String? = null
    /**
     * File path returned when the camera is launched, read again when request code 2 comes back.
     */
    protected var cameraPath: String? = null
    protected var coverPath: String? = null

    // 编辑过公告后，不再用提示文本作为编辑的初始内容
    private var announcementEdited: Boolean = false
    /**
     * The editor currently open, or null. Only one is tracked, and each open…Editor call
     * overwrites it.
     */
    private var editFragment: EditTextFragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // INVISIBLE rather than GONE, so the icon still takes up its space in the toolbar layout.
        mImgSearch.visibility = View.INVISIBLE
        mLytCover.setOnClickListener { showCoverPicker() }
        // With the image not clickable, it does not consume taps, so they reach the cover row's
        // listener.
        mImgCover.isClickable = false
        mLyName.setOnClickListener { openNameEditor() }
        mLySlogan.setOnClickListener { openSloganEditor() }
        mLyAnnouncementn.setOnClickListener { openAnnouncementEditor() }
        if (ResourceUtils.isRtl()) {
            mTxtAnnouncement.textDirection = View.TEXT_DIRECTION_RTL
        } else {
            mTxtAnnouncement.textDirection = View.TEXT_DIRECTION_LTR
        }
    }

    override fun showName(name: String) {
    }

    /**
     * The presenter's hint, also used to prefill the announcement editor until the announcement
     * has been saved once.
     */
    private var fallbackAnnouncement = ""
    override fun setAnnouncementHint(hint: String) {
        mTxtAnnouncement.hint = hint
        fallbackAnnouncement = hint
    }

    override fun showFamilyBoard(model: FamilyBoardBean) {
    }

    open fun updateName(content: String) {
        name = content
        mTxtName.text = name
        dismissEditFragment()
    }

    /**
     * Sets announcementEdited, which stops openAnnouncementEditor from falling back to
     * fallbackAnnouncement.
     */
    open fun updateAnnouncement(content: String) {
        announcement = content
        announcementEdited = true
        showAnnouncement(announcement)
        dismissEditFragment()
    }

    open fun updateSlogan(content: String) {
        slogan = content
        showSlogan(slogan)
        dismissEditFragment()
    }

    /** An edited slogan, description or cover; the edit page sends it to the server first. */
    open fun onSloganChanged(content: String) = updateSlogan(content)

    open fun onDescriptionChanged(content: String) = updateAnnouncement(content)

    /**
     * Receives the cropped image's file path from onActivityResult; by default the cover is only
     * displayed.
     */
    open fun onBackgroundPicked(path: String) = showCover(path)

    fun currentSlogan() = slogan

    fun currentDescription() = announcement

    private fun showSlogan(text: String?) {
        mTxtSlogan.text = text
    }

    private fun showAnnouncement(text: String?) {
        mTxtAnnouncement.text = text
        // Replaces the hint set by setAnnouncementHint with getAnnouncementHint, which subclasses
        // may override.
        mTxtAnnouncement.hint = getAnnouncementHint()
    }

    /**
     * Both buttons share one listener, and EditDialogCallback.onClick tells them apart by
     * BUTTON_POSITIVE (save) and BUTTON_NEGATIVE (back). The dialog is shown only if it was
     * created and the captured context is still valid.
     */
    private fun showDiscardDialog(listener: DialogInterface.OnClickListener) {
        val hostContext = context
        DialogUtils.showConfirmDialog(hostContext,
                null,
                getString(R.string.family_build_edit_not_saving),
                getString(R.string.save),
                listener,
                getString(R.string.back),
                listener,
                null)?.run {
            if (ActivityHelper.isContextValid(hostContext)) {
                show()
            }
        }
    }

    /**
     * Removes the editor with the slide-right exit animation and detaches its listener.
     * editFragment is cleared even when the fragment was never added.
     */
    private fun dismissEditFragment() {
        editFragment?.run {
            if (isAdded) {
                this@FamilyEditBaseFragment.childFragmentManager.beginTransaction().apply {
                    setCustomAnimations(0, R.anim.slide_right_exit)
                    remove(this@run)
                    commit()
                }
                setOnEditListener(null)
            }
        }
        editFragment = null
    }

    private fun openNameEditor() {
        if (!isNameEditable()) {
            return
        }
        val title: String = getString(R.string.family_build_name)
        // Prefills the editor with the text shown in the view, not with the stored name field.
        val content: String = mTxtName.text.toString()
        val hint: String = getString(R.string.family_build_can_t_be_modified_again)
        val fragment = EditTextFragment.newInstance(title, content, hint, 20)
        fragment.setOnEditListener(nameCallback)
        // The transaction is committed asynchronously, but editFragment is assigned at once, so
        // submit and dismissEditFragment can find it right away.
        childFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.slide_left_enter, 0)
            replace(R.id.stb_fragment, fragment, "name")
            commit()
        }
        editFragment = fragment
    }

    private fun openSloganEditor() {
        if (!isSloganEditable()) {
            return
        }
        val title: String = getString(R.string.family_build_slogan)
        val content: String = mTxtSlogan.text.toString()
        val hint: String = getString(R.string.family_build_the_slogan_hit)
        val fragment = EditTextFragment.newInstance(title, content, hint, 7)
        fragment.setOnEditListener(sloganCallback)
        childFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.slide_left_enter, 0)
            replace(R.id.stb_fragment, fragment, "name")
            commit()
        }
        editFragment = fragment
    }

    private fun openAnnouncementEditor() {
        if (!isAnnouncementEditable()) {
            return
        }
        val title: String = getString(R.string.family_announcement)
        // Example: with the hint "Welcome", no text shown and no save yet, the editor opens with
        // "Welcome". After any save, even of an empty string, announcementEdited is true and the
        // shown text is used instead.
        val content: String = if (!announcementEdited && mTxtAnnouncement.length() == 0) fallbackAnnouncement else mTxtAnnouncement.text.toString()
        val hint: String = getString(R.string.family_announcement_hint)
        val fragment = EditTextFragment.newInstance(title, content, hint, 500)
        fragment.setOnEditListener(announcementCallback)
        childFragmentManager.beginTransaction().apply {
            setCustomAnimations(R.anim.slide_left_enter, 0)
            replace(R.id.stb_fragment, fragment, "name")
            commit()
        }
        editFragment = fragment
    }

    /**
     * Open so a subclass can change the hint restored after each announcement update.
     */
    open fun getAnnouncementHint(): String {
        return getString(R.string.family_announcement_hint)
    }

    private fun showCoverPicker() {
        if (!isCoverEditable()) {
            return
        }
        val title: String = ResourceUtils.getString(R.string.change_my_cover)
        // The camera branch keeps the returned path in cameraPath for the request-code-2 result.
        // The gallery branch needs no state, because its URI arrives in the result intent.
        ActionDialog(activity, title, object : ActionDialog.ActionDialogListener {
            override fun onTakePhoto() {
                cameraPath = ImagePickUtils.takePhotoFromFragment(this@FamilyEditBaseFragment)
            }

            override fun onPickImage() {
                ImagePickUtils.pickImageFromFragment(this@FamilyEditBaseFragment)
            }

            override fun onCancel() {}
            override fun onRemovePhoto() {}
            override fun onDismiss() {}
        })
    }

    /**
     * The dialog cannot be cancelled, so it stays until the presenter calls hideLoading.
     */
    override fun showLoading() {
        loadingDialog = LoadingDialog(requireContext())
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
    }

    override fun hideLoading() {
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    override fun showError(errorMsg: String) {
        showToast(errorMsg)
    }

    override fun showErrorMessage(errorMsg: String) {
        showToast(errorMsg)
    }

    override fun showContinueDialog(message: String) {
        val hostActivity = activity
        // Continue opens the diamonds page through AppRouter and then dismisses; cancel only
        // dismisses. The dialog is shown only if it was created and the captured activity is still
        // valid.
        DialogUtils.showDialog(
                hostActivity,
                null,
                message,
                getString(R.string.recording_dialog_continue),
                DialogInterface.OnClickListener { di, _ ->
                    AppRouter.jumpToDiamonds(context, 8)
                    di.dismiss()
                },
                getString(R.string.cancle),
                DismissClickListener,
                null)?.run {
            if (ActivityHelper.isActivityValid(hostActivity)) {
                show()
            }
        }
    }

    override fun finishActivity() {
        activity?.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK ends here, so a cancelled pick or crop leaves the cover
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // 1: 选图，2: 拍照，203: 裁剪
        when (requestCode) {
            1 -> {
                if (data != null) {
                    startCrop(data.data)
                }
            }
            2 -> {
                // The photo is found through cameraPath, not through the result intent. If no path
                // was stored, nothing is cropped.
                if (!TextUtils.isEmpty(cameraPath)) {
                    startCrop(FileUtils.getUriFromPath(cameraPath))
                }
            }
            203 -> {
                // A null at any step (crop result, URI, file path) drops the pick without any
                // message.
                val result = CropImage.getActivityResult(data)
                if (result == null) {
                    return
                }
                val resultUri: Uri? = result.uri
                if (resultUri == null) {
                    return
                }
                val path: String? = resultUri.path
                if (path == null) {
                    return
                }
                onBackgroundPicked(path)
            }
        }
    }

    /**
     * Stores the path in coverPath and loads it into the cover view.
     */
    open fun showCover(path: String) {
        coverPath = path
        ImageLoader2.with(this).load(coverPath).into(mImgCover)
    }

    private fun startCrop(uri: Uri?) {
        val hostActivity = activity
        // Does nothing when the fragment has no activity or there is no source URI.
        if (hostActivity == null || uri == null) {
            return
        }
        // Crops to a 1:1 ratio at a requested 640×640. Because this fragment is passed to start,
        // the crop result comes back to its onActivityResult under code 203.
        CropImage.activity(uri)
            .setAspectRatio(1, 1)
            .setRequestedSize(640, 640)
            .start(hostActivity, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Created once per fragment, each holding it as owner, and reused for every editor opened on
     * that field.
     */
    private val nameCallback = NameEditCallback(this)

    private val sloganCallback = SloganEditCallback(this)

    private val announcementCallback = AnnouncementEditCallback(this)

    /**
     * Implements both the editor's result listener and the discard dialog's click listener, so one
     * object handles confirm, back and both dialog buttons.
     */
    abstract class EditDialogCallback(protected val owner: FamilyEditBaseFragment) : DialogInterface.OnClickListener, EditTextFragment.OnEditListener {
        override fun onResult(fragment: EditTextFragment, resultCode: Int) {
            // The keyboard is hidden for every result code. Codes other than 1 and 0 do nothing
            // more.
            KeyboardUtils.hideKeyboard(owner.activity)
            // 1: 确认，0: 返回
            when (resultCode) {
                1 -> {
                    submit()
                }
                0 -> {
                    // Example: stored name "Ann" and editor text "Ann" closes at once, while
                    // "Anna" shows the discard dialog. While the stored value is null, any text,
                    // even empty, counts as changed.
                    if (hasChanged(fragment.text)) {
                        owner.showDiscardDialog(this)
                    } else {
                        owner.dismissEditFragment()
                    }
                }
            }
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    submit()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    owner.dismissEditFragment()
                }
            }
        }

        // Reads text from the tracked editFragment, not from the fragment that reported. It saves
        // only when the text fits maxCount code points, where 0 means no limit. Example: with a
        // limit of 7, "😀" counts as 1 even though it is 2 UTF-16 chars. Text over the limit saves
        // nothing, and the editor stays open.
        private fun submit() {
            owner.editFragment?.run {
                if (maxCount == 0 || text.countCodePoints() <= maxCount) {
                    save(text)
                }
            }
        }

        abstract fun hasChanged(content: String): Boolean
        abstract fun save(content: String)
    }

    class AnnouncementEditCallback(owner: FamilyEditBaseFragment) : EditDialogCallback(owner) {
        override fun hasChanged(content: String): Boolean {
            return owner.announcement != content
        }

        override fun save(content: String) {
            owner.onDescriptionChanged(content)
        }
    }

    /**
     * Saves straight through updateName, unlike the slogan and announcement callbacks, which go
     * through their on…Changed methods.
     */
    class NameEditCallback(owner: FamilyEditBaseFragment) : EditDialogCallback(owner) {
        override fun hasChanged(content: String): Boolean {
            return owner.name != content
        }

        override fun save(content: String) {
            owner.updateName(content)
        }
    }

    class SloganEditCallback(owner: FamilyEditBaseFragment) : EditDialogCallback(owner) {
        override fun hasChanged(content: String): Boolean {
            return owner.slogan != content
        }

        override fun save(content: String) {
            owner.onSloganChanged(content)
        }
    }
}
