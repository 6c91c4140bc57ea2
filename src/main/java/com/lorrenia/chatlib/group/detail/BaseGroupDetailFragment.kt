/*
 * Base screen for group details, where subclasses choose through the four canEdit checks which of
 * cover, name, slogan and announcement the user may change. Tapping a row opens an
 * EditTextFragment in the stb_fragment container. Its result goes through an EditDialogListener
 * subclass, which either saves through the open update methods or asks whether to discard the
 * changes. The update methods and the cancel paths all end in removeEditFragment. A cover change
 * runs from camera or gallery to the image cropper and then to updateCover, all routed through
 * onActivityResult, while the FamilyBoardView callbacks drive toasts, a loading dialog, a
 * clear-history prompt and closing the activity.
 */
package com.lorrenia.chatlib.group.detail

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.theartofdev.edmodo.cropper.CropImage
import com.lorrenia.chatlib.FeatureFlags
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.chat.function.FamilyBoardPresenter
import com.lorrenia.chatlib.chat.function.FamilyBoardView
import com.lorrenia.common.view.dialog.ActionDialog
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.countCodePoints
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.view.EnhancedImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familyinterface.bean.FamilyBoardBean
import com.lorrenia.quasato.general.fragment.EditTextFragment
import com.lorrenia.quasato.general.utils.DialogUtils

abstract class BaseGroupDetailFragment: MvpPageFragment<FamilyBoardPresenter, FamilyBoardView>(), FamilyBoardView {
    protected val mImgCover by bindView<EnhancedImageView>(R.id.img_cover)
    protected val mLytCover by bindView<View>(R.id.lyt_cover)

    protected val mTxtName by bindView<TextView>(R.id.txt_name)
    protected val mLyName by bindView<View>(R.id.lyt_name)

    protected val mTxtSlogan by bindView<TextView>(R.id.txt_slogan)
    protected val mLySlogan by bindView<View>(R.id.lyt_slogan)

    protected val mTvGroupDescription by bindView<TextView>(R.id.tv_group_description)
    protected val mLytDesc by bindView<LinearLayout>(R.id.lyt_desc)

    protected val mTvCleanHistory by bindView<TextView>(R.id.tv_clean_history)

    abstract fun canEditCover(): Boolean
    abstract fun canEditName(): Boolean
    abstract fun canEditSlogan(): Boolean
    abstract fun canEditAnnouncement(): Boolean

    /**
     * Last saved values that the edit callbacks compare against in isChanged. They start null, so
     * while still null any entered text, even empty, counts as changed.
     */
    protected var name: String? = null
    protected var slogan: String? = null
    protected var announcement: String? = null

    /**
     * Holds the path returned by takePhotoFromFragment; onActivityResult reads it back on request
     * code 2 to crop the captured photo.
     */
    protected var imageUrl: String? = null

    private var coverPath: String? = null
    /**
     * The edit screen now shown, or null; submitEdit reads its text and maxCount, and
     * removeEditFragment clears it.
     */
    private var editFragment: EditTextFragment? = null
    private var loadingDialog: LoadingDialog? = null

    override fun createPresenter(): FamilyBoardPresenter {
        // the groups on imsdk; RongCloud's GroupDetailPresenter2, which has no server here, is not in the build
        val presenter: FamilyBoardPresenter = GroupDetailPresenter4()
        // activity may be null if the fragment is detached, in which case a null intent is passed
        // on.
        presenter.setIntent(activity?.intent)
        return presenter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLytCover.setOnClickListener {
            showCoverDialog()
        }
        // With the image not clickable, taps on it are not consumed there and reach the click
        // listener on mLytCover instead.
        mImgCover.isClickable = false
        mLyName.setOnClickListener {
            showNameEditor()
        }

        mLySlogan.setOnClickListener {
            showSloganEditor()
        }

        mLytDesc.setOnClickListener {
            showAnnouncementEditor()
        }
        mTvCleanHistory.setOnClickListener {
            // The clean-history row only calls presenter.onStop(); the confirmation dialog is
            // built later in hideLoading.
            presenter.onStop()
        }

        // The announcement text follows the app's layout direction, not the direction guessed from
        // its content.
        if (ResourceUtils.isRtl()) {
            //RTL
            mTvGroupDescription.textDirection = View.TEXT_DIRECTION_RTL
        } else {
            mTvGroupDescription.textDirection = View.TEXT_DIRECTION_LTR
        }
    }

    private fun showCoverDialog() {
        if (!canEditCover()) {
            return
        }
        val title = ResourceUtils.getString(R.string.change_my_cover)
        ActionDialog(
            activity, title,
            object : ActionDialog.ActionDialogListener {
                // The returned path is kept so the camera result can be cropped once the capture
                // activity reports RESULT_OK.
                override fun onTakePhoto() {
                    imageUrl =
                        ImagePickUtils.takePhotoFromFragment(this@BaseGroupDetailFragment)
                }

                override fun onPickImage() {
                    ImagePickUtils.pickImageFromFragment(
                        this@BaseGroupDetailFragment
                    )
                }

                override fun onViewPhoto() {
                }

                override fun onCancel() {
                }

                override fun onRemovePhoto() {
                }
            })
    }

    private fun showNameEditor() {
        if (!canEditName()) {
            return
        }
        // The last argument is the maximum length that submitEdit checks in code points: 20 for
        // the name, 7 for the slogan and 500 for the announcement.
        val fragment = EditTextFragment.newInstance(
            getString(R.string.chatlib_build_name),
            mTxtName.text.toString(),
            getString(R.string.chatlib_build_can_t_be_modified_again), 20
        )
        fragment.setOnEditListener(
            nameCallback
        )
        childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_left_enter, 0)
            .replace(R.id.stb_fragment, fragment, "name")
            .commit()
        // Stored so that submitEdit and removeEditFragment act on this same instance.
        editFragment = fragment
    }

    private fun showSloganEditor() {
        if (!canEditSlogan()) {
            return
        }
        val fragment = EditTextFragment.newInstance(
            getString(R.string.chatlib_build_slogan),
            mTxtSlogan.text.toString(),
            getString(R.string.chatlib_build_the_slogan_hit), 7
        )
        fragment.setOnEditListener(
            sloganCallback
        )
        childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_left_enter, 0)
            .replace(R.id.stb_fragment, fragment, "name")
            .commit()
        editFragment = fragment
    }

    private fun showAnnouncementEditor() {
        if (!canEditAnnouncement()) {
            return
        }
        val fragment = EditTextFragment.newInstance(
            getString(R.string.chatlib_family_announcement),
            mTvGroupDescription.text.toString(),
            "", 500
        )
        fragment.setOnEditListener(
            announcementCallback
        )
        childFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_left_enter, 0)
            .replace(R.id.stb_fragment, fragment, "description")
            .commit()
        editFragment = fragment
    }

    private val nameCallback = NameEditCallback()

    private inner class NameEditCallback : EditDialogListener() {
        override fun isChanged(newValue: String): Boolean {
            return name != newValue
        }

        override fun saveValue(newValue: String) {
            updateName(newValue)
        }

    }

    /**
     * Subclasses may override this to persist the name, but removeEditFragment must still run to
     * close the editor.
     */
    open fun updateName(content: String) {
        name = content
        mTxtName.text = name
        removeEditFragment()
    }

    private val sloganCallback = SloganEditCallback()

    private inner class SloganEditCallback : EditDialogListener() {
        override fun isChanged(newValue: String): Boolean {
            return slogan != newValue
        }

        override fun saveValue(newValue: String) {
            updateSlogan(newValue)
        }

    }

    open fun updateSlogan(content: String) {
        slogan = content
        setSloganText(slogan)
        removeEditFragment()
    }

    fun setSloganText(value: String?) {
        mTxtSlogan.text = value
    }

    private val announcementCallback = AnnouncementEditCallback()

    private inner class AnnouncementEditCallback : EditDialogListener() {
        override fun isChanged(newValue: String): Boolean {
            return announcement != newValue
        }

        override fun saveValue(newValue: String) {
            updateAnnouncement(newValue)
        }
    }

    open fun updateAnnouncement(content: String) {
        announcement = content
        mTvGroupDescription.text = announcement
        // The hint shows only when the announcement is empty, for example after the user saves a
        // blank announcement.
        mTvGroupDescription.hint = getAnnouncementHint()
        removeEditFragment()
    }

    open fun getAnnouncementHint(): String {
        return ResourceUtils.getString(R.string.chatlib_family_announcement_none)
    }

    override fun hideLoading() {
        // buildClearHistoryDialog returns null without an activity, so nothing is shown then.
        buildClearHistoryDialog()?.show()
    }

    private fun buildClearHistoryDialog(): AlertDialog? {
        return activity?.let { act ->
            val builder = AlertDialog.Builder(
                act
            )
            // Confirming calls presenter.onResume(); cancelling only dismisses, through the shared
            // DismissClickListener.
            builder.setPositiveButton(ResourceUtils.getString(R.string.chatlib_YES), object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    presenter.onResume()
                }
            })
            builder.setNegativeButton(
                ResourceUtils.getString(R.string.chatlib_CANCEL),
                DismissClickListener
            )
            builder.setMessage(ResourceUtils.getString(R.string.chatlib_privatemessage_chat_setting_clear_dialog_content))
            builder.create()
        }
    }

    override fun dismissBoard() {
        activity?.finish()
    }

    override fun showNotice(errorMsg: String) {
        errorMsg.showToast()
    }

    override fun showBoardCode(code: Int, errorMsg: String) {
        errorMsg.showToast()
    }

    override fun showEmpty() {
        // Dismisses and drops the dialog created by showLoading, so a later showLoading starts
        // from a fresh instance.
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    override fun showBoard(model: FamilyBoardBean) {
    }

    override fun showLoading() {
        // Not cancelable, so the user cannot dismiss it with back; only showEmpty removes it.
        loadingDialog = LoadingDialog(requireContext()).apply {
            setCancelable(false)
        }
        loadingDialog?.show()
    }

    private fun showDiscardDialog(listener: DialogInterface.OnClickListener) {
        val context = context
        // Both buttons get the same listener, which tells them apart by the `which` value in
        // EditDialogListener.onClick.
        val dialog = DialogUtils.createConfirmDialog(
            context,
            null,
            getString(R.string.chatlib_build_edit_not_saving),
            getString(R.string.save),
            listener,
            getString(R.string.back),
            listener,
            null
        )
        // Shown only when a dialog was created and the host activity is still valid, so a detached
        // or finishing screen gets no dialog.
        if (dialog != null && ActivityHelper.isActivityValid(context)) {
            dialog.show()
        }
    }

    private fun removeEditFragment() {
        // The remove transaction runs only if the fragment is still added, but the reference is
        // cleared in every case. Detaching the listener stops late results from reaching a
        // callback after the editor is gone.
        editFragment?.takeIf {
            it.isAdded
        }?.let {
            childFragmentManager.beginTransaction()
                .setCustomAnimations(0, R.anim.slide_right_exit)
                .remove(it)
                .commit()
            it.setOnEditListener(null)
        }
        editFragment = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results from the camera, the gallery or the cropper are all ignored.
        if (resultCode != Activity.RESULT_OK) return
        //判断请求码
        when (requestCode) {
            2 -> {
                // 拍照返回
                if (!TextUtils.isEmpty(imageUrl)) {
                    startCrop(FileUtils.getUriFromPath(imageUrl))
                }
            }
            1 -> {
                // 相册选图返回
                if (data != null) {
                    startCrop(data.data)
                }
            }
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                // 裁剪结果
                val resultUri = CropImage.getActivityResult(data)?.uri
                if (resultUri != null) {
                    if (resultUri.path != null) {
                        updateCover(resultUri.path!!)
                    }
                }
            }
        }
    }

    open fun updateCover(path: String) {
        // Loads the local cropped file. gray5 fills the view while loading and when the file
        // cannot be decoded.
        coverPath = path
        ImageLoader2.with(this)
            .load(coverPath)
            .placeholder(R.color.gray5)
            .error(R.color.gray5)
            .into(mImgCover)
    }

    private fun startCrop(uri: Uri?) {
        // Does nothing if the fragment has no activity or the uri is null. Both ratio values are
        // the same, so the crop is always square, and the output is requested at 640 by 640 as
        // JPEG at quality 90.
        activity?.let { act ->
            uri?.let {
                CropImage.activity(it)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setOutputCompressQuality(90)
                    .setAspectRatio(CoverSize.getCoverSize(), CoverSize.getCoverSize())
                    .setRequestedSize(640, 640)
                    .start(act, this)
            }
        }

    }

    /**
     * A single stateless listener shared by every dialog that only needs closing.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * One instance per editable field; it handles both the editor's result and the buttons of the
     * discard dialog.
     */
    abstract inner class EditDialogListener : EditTextFragment.OnEditListener, DialogInterface.OnClickListener {
        /**
         * 检查内容是否变化
         * @return 没变化返回[false]，否则返回[true]
         */
        abstract fun isChanged(newValue: String): Boolean

        /**
         * 保存内容值
         */
        abstract fun saveValue(newValue: String)

        /**
         * Result 1 submits. Result 0 asks to discard only if the text differs from the saved
         * value, and otherwise just closes. Any other result is ignored, apart from the keyboard
         * being hidden.
         */
        override fun onResult(fragment: EditTextFragment, result: Int) {
            KeyboardUtils.hideKeyboard(activity)
            when (result) {
                1 -> {
                    submitEdit()
                }
                0 -> {
                    if (isChanged(fragment.text)) {
                        showDiscardDialog(this)
                    } else {
                        removeEditFragment()
                    }
                }
            }
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> submitEdit()
                DialogInterface.BUTTON_NEGATIVE -> removeEditFragment()
            }
        }

        /**
         * Saves only when there is no limit (maxCount 0) or the text fits. For example, a 21 code
         * point name against the limit of 20 is not saved, and the editor stays open. An emoji
         * made of a surrogate pair counts as one.
         */
        private fun submitEdit() {
            editFragment.run {
                if (this != null && (this.maxCount == 0 || this.text.countCodePoints() <= this.maxCount)) {
                    saveValue(this.text)
                }
            }
        }
    }

}
