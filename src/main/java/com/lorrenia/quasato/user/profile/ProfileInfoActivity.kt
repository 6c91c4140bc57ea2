/*
 * Shows one user's profile as a single list of mixed rows: avatar, basic info, education, career
 * and signature. When the profile is the logged-in user's, tapping a row opens an editor: a
 * picker, an input dialog, another editing screen or a photo chooser. Each edit is written at once
 * to the user stored by UserManager and also queued in editProfileModel, which the save button
 * sends to the server. Deleting an education or career entry is sent on its own straight away.
 * refreshItems rebuilds every row from the stored user after list-level changes, while
 * single-field edits patch the existing row models in place. finish() asks for confirmation while
 * queued edits exist.
 */
package com.lorrenia.quasato.user.profile

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.theartofdev.edmodo.cropper.CropImage
import com.lorrenia.common.component.TitleComponent
import com.lorrenia.common.view.STProgress
import com.lorrenia.common.view.dialog.ActionDialog
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.FileUtils
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.EditProfileModel
import com.lorrenia.quasato.user.model.UserModel
import java.text.DecimalFormat
import java.util.Calendar

class ProfileInfoActivity : BaseMvpActivity<ProfileContract.ProfilePresenter, ProfileContract.ProfileView>(),
    ProfileContract.ProfileView {

    companion object {
        /**
         * Request codes for the two editing screens. onActivityResult also branches on 1, 2 and
         * the crop code, so these values must stay distinct from those.
         */
        private const val REQUEST_MODIFY_CAREER = 10201
        private const val REQUEST_MODIFY_EDUCATION = 10202
    }

    /**
     * Nullable because the extra may be missing. refreshItems finishes the page in that case.
     */
    private val userModel by lazy { intent.getParcelableExtra<UserModel>("profile_user") }
    /**
     * True only when the shown profile belongs to the logged-in user (false with none, when the
     * page closes at once). Every edit listener and the save button are gated on this.
     */
    private val isEditMode by lazy { UserManager.isCurrentUser(userModel?.userID) }
    /**
     * Shown only by the save button and dismissed in saveCallback.onFinish.
     */
    private val progressDialog by lazy { STProgress(this) }
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val recyclerView: androidx.recyclerview.widget.RecyclerView by bindView(R.id.rv_profile)
    private val btnSave: TextView by bindView(R.id.btn_save)
    private val profileAdapter by lazy { ProfileEditAdapter() }
    /**
     * Collects the edits not yet sent. While it is non-empty the save button sends it and finish()
     * asks before leaving.
     */
    private val editProfileModel by lazy { EditProfileModel() }

    /**
     * The five row fields are replaced on every refreshItems. The update methods mutate these same
     * objects, so a field edit reaches the adapter without rebuilding the list.
     */
    private var basicInfo = AvatarItemDelegate.AvatarItemModel()
    private var profileItems = ArrayList<UserInfoItemBinder.UserInfoModel>()
    private var educationItems = ArrayList<EducationInfoItemDelegate.EducationInfoItemModel>()
    private var careerItems = ArrayList<CareerInfoAdapter.CareerInfoItem>()
    private var signatureItem = SignatureAdapter.SignatureModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because the bindView properties read their
        // views from it.
        setContentView(R.layout.user_activity_profile_info)
        initViews()
    }

    override fun createPresenter(): ProfileContract.ProfilePresenter {
        return ProfilePresenterImpl()
    }

    override fun getContext(): Context = this

    override fun getPageName(): String {
        return "profile_info"
    }

    private fun initViews() {
        setupViews()
        setupListeners()
    }

    /**
     * If refreshItems finishes the page because there is no user, it only returns from itself. The
     * save button visibility below is still set.
     */
    private fun setupViews() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = profileAdapter
        refreshItems()
        if (isEditMode) {
            btnSave.visibility = View.VISIBLE
        } else {
            btnSave.visibility = View.GONE
        }
    }

    /**
     * Rows are added in a fixed order: avatar, info title and rows, education title, rows and an
     * add row, career title, rows and an add row, then signature title and signature. The add rows
     * appear in edit mode only. For example, with 3 info rows, 2 educations and 1 career in edit
     * mode, the list holds 14 items.
     */
    private fun refreshItems() {
        if (userModel == null) {
            showToast(R.string.tip_unknown_error)
            finish()
            return
        }
        val items = ArrayList<Any>()
        // In edit mode the stored current user holds the latest edits, so rows are built from it.
        val shownUser = (if (isEditMode) UserManager.getCurrentUser() else null) ?: userModel
        // The presenter turns the chosen user into row models, and each field keeps its list for
        // later in-place updates.
        basicInfo = presenter.buildAvatarInfo(shownUser)
        profileItems = presenter.buildInfoList(shownUser)
        educationItems = presenter.buildEducationList(shownUser)
        careerItems = presenter.buildCareerList(shownUser)
        signatureItem = presenter.buildSignature(shownUser)
        // avatar
        items.add(basicInfo)
        // text_info
        items.add(TitleComponent.TitleModel(getString(R.string.user_text_info), R.color.background_activity,
            ResourceUtils.dpToPx(8f),
            ResourceUtils.dpToPx(10f)))
        items.addAll(profileItems)
        // text_education
        items.add(TitleComponent.TitleModel(getString(R.string.user_text_education), R.color.background_activity,
            ResourceUtils.dpToPx(8f),
            ResourceUtils.dpToPx(10f)))
        items.addAll(educationItems)
        if (isEditMode) {
            items.add(PlusInfoAdapter.Model("education"))
        }
        // text_career
        items.add(TitleComponent.TitleModel(getString(R.string.user_text_career), R.color.background_activity,
            ResourceUtils.dpToPx(8f),
            ResourceUtils.dpToPx(10f)))
        items.addAll(careerItems)
        if (isEditMode) {
            items.add(PlusInfoAdapter.Model("career"))
        }
        // text_signature
        items.add(TitleComponent.TitleModel(getString(R.string.user_text_signature), R.color.background_activity,
            ResourceUtils.dpToPx(8f),
            ResourceUtils.dpToPx(10f)))
        items.add(signatureItem)
        profileAdapter.b(items)
    }

    /**
     * Deletion only happens from the OK button. The dialog is not shown if the activity is no
     * longer alive.
     */
    private fun showDeleteDialog(type: String, id: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.user_tip_delete_dialog_content)
        builder.setPositiveButton(R.string.user_text_ok) { dialog, _ ->
            dialog.dismiss()
            deleteDetailInfo(type, id)
        }
        builder.setNegativeButton(R.string.user_text_cancel) { dialog, _ -> dialog.dismiss() }
        if (ActivityHelper.checker.isActivityAlive(this)) {
            builder.show()
        }
    }

    /**
     * Works on the stored current user, falling back to the intent's user, and removes every entry
     * whose infoId equals id. For example, ids 3, 5 and 7 with id 5 leave 3 and 7. The filtered
     * list is copied separately into a fresh EditProfileModel and into source. That way the
     * request carries only this deletion and does not wait for the save button. If the list is
     * null or the type is unknown, nothing is removed, but the user is still saved and the request
     * still sent.
     */
    private fun deleteDetailInfo(type: String, id: Int) {
        val candidate = EditProfileModel()
        val source = UserManager.getCurrentUser() ?: userModel
        when(type) {
            "education" -> {
                val list =
                        source.education?.filter { it.infoId != id }
                list?.let {
                    candidate.education = ArrayList(it)
                    source.education = ArrayList(it)
                }
            }
            "career" -> {
                val list =
                        source.career?.filter { it.infoId != id }
                list?.let {
                    candidate.career = ArrayList(it)
                    source.career = ArrayList(it)
                }
            }
        }
        // Saving locally before refreshItems matters because refreshItems rebuilds the rows from
        // the stored current user in edit mode.
        UserManager.saveUser(source)
        refreshItems()
        presenter.editProfile(candidate)
            .subscribe(saveCallback)
        addDisposable(saveCallback.disposable)
    }

    private fun setupListeners() {
        // With no queued edits the tap does nothing. Otherwise the progress dialog stays up until
        // saveCallback.onFinish.
        btnSave.setOnClickListener {
            if (editProfileModel.isEmpty()) {
                return@setOnClickListener
            }
            progressDialog.show()
            presenter.editProfile(editProfileModel)
                .subscribe(saveCallback)
            addDisposable(saveCallback.disposable)
        }
        // Every callback first returns when the profile is not the logged-in user's. This makes
        // other users' profiles read-only even though their rows are clickable.
        profileAdapter.listener = object : ProfileEditAdapter.ProfileEditListener {

            // Despite the name, tapping an education entry here offers deletion rather than
            // opening the editor.
            override fun onEducationClick(id: Int) {
                if (!isEditMode) return
                showDeleteDialog("education", id)
            }

            override fun onCareerEditClick(id: Int) {
                if (!isEditMode) return
                showDeleteDialog("career", id)
            }

            // Opens the education editor on the entry with this id and passes the full education
            // list of the intent's user.
            override fun onItemTypeClick(id: Int) {
                if (!isEditMode) return
                val intent = Intent(this@ProfileInfoActivity, EditDetailInfoActivity::class.java)
                intent.putExtra("type_profile", "education")
                intent.putExtra("detail_info_id", id)
                intent.putParcelableArrayListExtra("detail_info", ArrayList(userModel?.education.orEmpty()))
                startActivityForResult(intent, REQUEST_MODIFY_EDUCATION)
            }

            override fun onCareerClick(id: Int) {
                if (!isEditMode) return
                val intent =
                    Intent(this@ProfileInfoActivity, EditDetailInfoActivity::class.java)
                intent.putExtra("type_profile", "career")
                intent.putExtra("detail_info_id", id)
                intent.putParcelableArrayListExtra(
                    "detail_info",
                    ArrayList(userModel.career.orEmpty())
                )
                startActivityForResult(intent, REQUEST_MODIFY_CAREER)
            }

            // The id -1 marks a new entry. Only career and education receive the existing list as
            // detail_info; any other type gets no list.
            override fun onInfoClick(type: String) {
                if (!isEditMode) return
                val intent =
                    Intent(this@ProfileInfoActivity, EditDetailInfoActivity::class.java)
                intent.putExtra("type_profile", type)
                intent.putExtra("detail_info_id", -1)
                when (type) {
                    "career" -> intent.putParcelableArrayListExtra(
                        "detail_info",
                        ArrayList(userModel.career.orEmpty())
                    )
                    "education" -> intent.putParcelableArrayListExtra(
                        "detail_info",
                        ArrayList(userModel.education.orEmpty())
                    )
                }
                // A career opened from here comes back through the REQUEST_MODIFY_CAREER branch,
                // every other type through the REQUEST_MODIFY_EDUCATION branch.
                startActivityForResult(intent, if (type == "career") REQUEST_MODIFY_CAREER else REQUEST_MODIFY_EDUCATION)
            }

            override fun onAvatarClick() {
                if (!isEditMode) return
                showPhotoChooser()
            }

            override fun onSignatureClick() {
                if (!isEditMode) return
                val intent = Intent(this@ProfileInfoActivity, EditMainBodyActivity::class.java)
                intent.putExtra("profile_signature", userModel.signature)
                // Like an added education, this result is handled by the REQUEST_MODIFY_EDUCATION branch.
                startActivityForResult(intent, REQUEST_MODIFY_EDUCATION)
            }

            // Dispatches on the row key. Gender and birthday use pickers, user_id and email do
            // nothing, and every other key gets a free-text dialog prefilled with the row's title
            // and current text.
            override fun onEditInfo(type: String, title: String, content: String) {
                if (!isEditMode) return
                when (type) {
                    "gender" -> showNumberPicker(type)
                    // user id and email are not editable here
                    "user_id", "email" -> {
                    }
                    "birthday" -> showDatePicker(type)
                    else -> showInputDialog(
                        type,
                        title,
                        content
                    )
                }
            }

        }
    }

    /**
     * The picker opens on today's date. The chosen date becomes one integer of year, month and day
     * digits. The zero-based month gets +1, and both month and day are padded to two digits. For
     * example, month index 0 and day 9 become 01 and 09, so the value ends in 0109.
     */
    private fun showDatePicker(type: String) {
        val mYear: Int
        val mMonth: Int
        val mDay: Int
        val c = Calendar.getInstance()
        mYear = c.get(Calendar.YEAR)
        mMonth = c.get(Calendar.MONTH)
        mDay = c.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, day ->
            val df = DecimalFormat("00")
            val input = String.format("%s%s%s", year.toString(), df.format(month + 1), df.format(day)).toInt()
            updateGenderOrBirthday(type, input)
        }, mYear, mMonth, mDay)
        if (ActivityHelper.checker.isActivityAlive(this)) {
            dialog.show()
        }
    }

    /**
     * Despite the name, this opens the gender dialog. Cancelling leaves everything unchanged.
     */
    private fun showNumberPicker(type: String) {
        val genderPickerDialog = GenderPickerDialog(this)
        genderPickerDialog.listener = object : GenderPickerDialog.OnGenderPickListener {
            override fun onGenderSelected(gender: Int) {
                updateGenderOrBirthday(type, gender)
            }

            override fun onCancel() {

            }
        }
        if (ActivityHelper.checker.isActivityAlive(this)) {
            genderPickerDialog.show()
        }
    }

    /**
     * The title puts the lower-cased row title into a format string. Confirming hands the typed
     * text to updateTextField with the same key.
     */
    private fun showInputDialog(type: String, title: String, content: String) {
        val inputDialog = InfoInputDialog(this)
        inputDialog.setTitle(ResourceUtils.getString(R.string.user_text_input_info, title.lowercase()))
        inputDialog.setInputText(content)
        inputDialog.listener = object : InfoInputDialog.InfoInputListener {
            override fun onConfirm(text: String) {
                updateTextField(type, text)
            }

            override fun onCancel() {
            }

        }
        if (ActivityHelper.checker.isActivityAlive(this)) {
            inputDialog.show()
        }
    }

    /**
     * The local userModel is the stored current user and shadows the intent's field. If there is
     * none, nothing changes. stagename, hometown and fullname are saved locally at once. For any
     * other key only the matching row's text is changed, and nothing is stored or queued.
     */
    private fun updateTextField(type: String, text: String) {
        val userModel = UserManager.getCurrentUser() ?: return
        when (type) {
            "stagename" -> {
                userModel.stageName = text
                UserManager.saveUser(userModel)
            }
            "hometown" -> {
                userModel.hometown = text
                UserManager.saveUser(userModel)
            }
            "fullname" -> {
                userModel.fullName = text
                UserManager.saveUser(userModel)
            }
        }
        updateProfileItem(type, text)
    }

    /**
     * Same pattern as updateTextField. Birthday is stored as the string form of the integer built
     * in showDatePicker.
     */
    private fun updateGenderOrBirthday(type: String, value: Int) {
        val userModel = UserManager.getCurrentUser() ?: return
        when (type) {
            "gender" -> {
                userModel.gender = value
                UserManager.saveUser(userModel)
            }
            "birthday" -> {
                userModel.birthday = value.toString()
                UserManager.saveUser(userModel)
            }
        }
        updateProfileIntItem(type, value)
    }

    /**
     * Only the first row whose key matches is updated. If no row matches, the edit is not queued
     * in editProfileModel either, even though the stored user was already saved.
     */
    private fun updateProfileItem(type: String, text: String) {
        val target = profileItems.firstOrNull { it.key == type }
        target?.let { model ->
            model.content = text
            profileAdapter.notifyDataSetChanged()
            when (type) {
                "stagename" -> editProfileModel.stageName = text
                "hometown" -> editProfileModel.setHometown(text)
                "fullname" -> editProfileModel.setFullName(text)
            }
        }
    }

    /**
     * Gender rows show the presenter's label for the number, while the number itself is queued.
     * Birthday is shown and queued as the integer's string.
     */
    private fun updateProfileIntItem(type: String, input: Int) {
        val target = profileItems.firstOrNull { it.key == type }
        target?.let { model ->
            when (model.key) {
                "gender" -> {
                    model.content = presenter.getGenderLabel(input)
                    editProfileModel.setGender(input)
                }
                "birthday" -> {
                    model.content = input.toString()
                    editProfileModel.birthday = input.toString()
                }
            }
            profileAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Holds the file path returned by takePhoto. The request-code-2 branch of onActivityResult
     * reads it to find the photo to crop.
     */
    private var photoPath: String = ""

    private fun showPhotoChooser() {
        val title = resources.getString(R.string.change_my_profile_photo)
        ActionDialog(this,
                title,
                object : ActionDialog.ActionDialogListener {
                    // The path is kept in a field so it is still available when the camera result
                    // arrives.
                    override fun onTakePhoto() {
                        photoPath = ImagePickUtils.takePhoto(this@ProfileInfoActivity)
                    }

                    override fun onPickImage() {
                        ImagePickUtils.pickImage(this@ProfileInfoActivity)
                    }

                    override fun onCancel() {
                    }

                    override fun onDismiss() {

                    }

                    override fun onShow() {
                    }
                })
    }

    /**
     * Handles the avatar upload. Only after the server accepts it does the avatar row switch to
     * the cropped bitmap and drop its text.
     */
    private val photoCallback = object : ApiSubscriber<EmptyResponse>() {
        override fun onData(model: EmptyResponse) {
            basicInfo.text = null
            basicInfo.avatarBitmap = photoBitmap
            this@ProfileInfoActivity.profileAdapter.notifyDataSetChanged()
        }

        override fun showError(code: Int, msg: String?) {
            showToast(
                msg
                    ?: this@ProfileInfoActivity.getString(R.string.failed_to_upload)
            )
        }

        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error))
        }

        override fun onFinish() {
        }

    }

    /**
     * Set from the crop result before uploading, and read by photoCallback.onData to show the new
     * avatar.
     */
    private var photoBitmap: Bitmap? = null

    /**
     * Shared by the save button and deleteDetailInfo. onFinish dismisses the progress dialog even
     * when, as after a deletion, it was never shown. A successful save does not clear
     * editProfileModel.
     */
    private val saveCallback = object : ApiSubscriber<EmptyResponse>() {
        override fun onData(t: EmptyResponse?) {
            showToast(ResourceUtils.getString(R.string.user_tip_edit_profile_success))
        }

        override fun onFinish() {
            progressDialog.dismiss()
        }

        override fun showError(code: Int, msg: String?) {
            showToast(msg ?: getString(R.string.tip_unknown_error))
        }

        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error))
        }
    }

    /**
     * Cancelled or failed results are ignored for every request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // picked from gallery
            1 -> {
                if (data != null) {
                    val uri = data.data
                    if (uri != null) {
                        // Both gallery and camera images go through the cropper with a 1:1 ratio
                        // at a requested 640 by 640 pixels. The crop result comes back under
                        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        CropImage.activity(uri)
                            .setAspectRatio(1, 1)
                            .setRequestedSize(640, 640)
                            .start(this)
                    }
                } else {
                    Logger2.d("get gallery photo failed")
                }
            }
            // taken with camera
            2 -> {
                Logger2.d("get photo result")
                // Nothing happens if no Uri can be made from the stored path.
                FileUtils.getUriFromPath(photoPath)?.let { file ->
                    CropImage.activity(file)
                        .setAspectRatio(1, 1)
                        .setRequestedSize(640, 640)
                        .start(this)
                }
            }
            // crop result
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                data?.let {
                    // The upload starts only when the presenter yields a bitmap from the crop
                    // data.
                    photoBitmap = presenter.cropAvatarResult(data)
                    photoBitmap?.let { bitmap ->
                        presenter.uploadAvatar(bitmap).subscribe(photoCallback)
                        addDisposable(photoCallback.disposable)}
                }
            }
            // The career list is taken from the stored current user, not from the result Intent.
            // It is queued as a pending edit and the rows are rebuilt from that user.
            REQUEST_MODIFY_CAREER -> {
                val model = UserManager.getCurrentUser()
                model?.career?.let { data ->
                    editProfileModel.career = data as ArrayList<CareerInfoModel>
                    refreshItems()
                }
            }
            // Also reached for signature edits and for added entries of any type other than
            // career, as the comments in setupListeners note.
            REQUEST_MODIFY_EDUCATION -> {
                val model = UserManager.getCurrentUser()
                model?.education?.let { data ->
                    editProfileModel.education = data as ArrayList<EducationInfoModel>
                    refreshItems()
                }
            }
        }
    }

    /**
     * Set by the exit dialog's OK button so that the repeated finish() call skips the prompt.
     */
    private var forceFinish = false

    /**
     * Every finish call passes through here, including the toolbar's back arrow and the no-user
     * case in refreshItems. With queued edits, the first call only shows the dialog. Leaving
     * anyway drops the queued server request, while the locally saved changes in UserManager
     * remain.
     */
    override fun finish() {
        if (!editProfileModel.isEmpty() && !forceFinish) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.user_tip_exit_dialog_content)
            builder.setPositiveButton(R.string.user_text_ok) { dialog, _ ->
                dialog.dismiss()
                forceFinish = true
                this@ProfileInfoActivity.finish()
            }
            builder.setNegativeButton(R.string.user_text_cancel) { dialog, _ -> dialog.dismiss() }
            if (ActivityHelper.checker.isActivityAlive(this)) {
                builder.show()
            }
        } else {
            super.finish()
        }
    }

}
