/*
 * Lets the user edit or add one education or career entry of a profile, chosen by the intent's
 * type string and entry id. On create it picks the matching entry from the list passed in the
 * intent, or a blank one, fills two text inputs and two year-month labels from it, and wires date
 * pickers that write straight into that entry. Saving checks both inputs, writes them into the
 * entry, updates or appends it in the list, and hands the whole list to the presenter inside an
 * EditProfileModel. The presenter's onProfileSaved callback closes with RESULT_OK, while every
 * other close goes through the overridden finish, which asks for confirmation first.
 */
package com.lorrenia.quasato.user.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.model.EditProfileModel
import com.lorrenia.quasato.user.view.InputEditText

class EditDetailInfoActivity : BaseMvpActivity<EditProfileContract.EditProfilePresenter, EditProfileContract.EditProfileView>(), EditProfileContract.EditProfileView {

    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mBtnSave: TextView by bindView(R.id.btn_save)
    private val mEdtPrimary: InputEditText by bindView(R.id.edt_primary)
    private val mEdtSecondary: InputEditText by bindView(R.id.edt_secondary)
    private val mTvFrom: TextView by bindView(R.id.tv_from)
    private val mTvTo: TextView by bindView(R.id.tv_to)
    private val mLayoutFrom: LinearLayout by bindView(R.id.layout_from)
    private val mLayoutTo: LinearLayout by bindView(R.id.layout_to)
    private val mSTProgress: STProgress by lazy { STProgress(this) }

    // common
    private val mType: String? by lazy { intent.getStringExtra("type_profile") }
    /**
     * -1 is the "no id" value; save() treats it as adding a new entry rather than modifying one.
     */
    private val mInfoID: Int by lazy { intent.getIntExtra("detail_info_id", -1) }

    // Education
    private val mEducationList by lazy { intent.getParcelableArrayListExtra<EducationInfoModel>("detail_info") }
    /**
     * The entry being edited; it stays null when mType is neither "education" nor "career", and
     * then the dates and save do nothing for it.
     */
    private var educationInfo: EducationInfoModel? = null

    // Career
    private val mCareerList by lazy { intent.getParcelableArrayListExtra<CareerInfoModel>("detail_info") }
    private var careerInfo: CareerInfoModel? = null

    /**
     * Gate for finish(): false means closing shows the exit dialog, and only that dialog's OK
     * button sets it true.
     */
    private var canFinish: Boolean = false

    override fun createPresenter(): EditProfileContract.EditProfilePresenter {
        return EditProfilePresenterImpl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_edit_detail_info)
        setupToolbar()
        setupView()
        setupClickListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupView() {
        // Hints and the chosen entry must be set before fillData(), which reads educationInfo or
        // careerInfo.
        when (mType) {
            "education" -> setupEducationHints()
            "career" -> setupCareerHints()
        }
        fillData()
    }

    private fun setupEducationHints() {
        mEdtPrimary.setHint(getString(R.string.user_info_concentrations))
        mEdtSecondary.setHint(getString(R.string.user_info_school))
        // When no entry has mInfoID (a new one), educationInfo is a new entry with blank fields,
        // which save() appends.
        educationInfo = mEducationList.find { it.infoId == mInfoID } ?: EducationInfoModel()
    }

    private fun setupCareerHints() {
        mEdtPrimary.setHint(getString(R.string.user_info_position))
        mEdtSecondary.setHint(getString(R.string.user_info_company))
        // When no entry has mInfoID, careerInfo is a new entry with blank fields.
        careerInfo = mCareerList.find { it.infoId == mInfoID } ?: CareerInfoModel()
    }

    /**
     * Only non-null fields are copied into the views, so a blank new entry leaves the text and
     * date views as the layout defines them.
     */
    private fun fillData() {
        when (mType) {
            "education" -> {
                educationInfo?.concentrations?.let {
                    mEdtPrimary.setText(it)
                    // The hint is set again after the text, so it stays the same whether or not a
                    // value was filled in.
                    mEdtPrimary.setHint(getString(R.string.user_info_concentrations))
                }
                educationInfo?.school?.let {
                    mEdtSecondary.setText(it)
                    mEdtSecondary.setHint(getString(R.string.user_info_school))
                }
                educationInfo?.startTime?.let {
                    mTvFrom.setText(formatDate(it))
                }
                educationInfo?.endTime?.let {
                    mTvTo.setText(formatDate(it))
                }
            }
            "career" -> {
                careerInfo?.careerPosition?.let {
                    mEdtPrimary.setText(it)
                    mEdtPrimary.setHint(getString(R.string.user_info_position))
                }
                careerInfo?.careerCompany?.let {
                    mEdtSecondary.setText(it)
                    mEdtSecondary.setHint(getString(R.string.user_info_company))
                }
                careerInfo?.startTime?.let {
                    mTvFrom.setText(formatDate(it))
                }
                careerInfo?.endTime?.let {
                    mTvTo.setText(formatDate(it))
                }
            }
        }
    }

    private fun setupClickListeners() {
        mLayoutFrom.setOnClickListener {
            // A new dialog per click; it is seeded with the stored date, if any, so it opens on
            // the current value.
            val dialog = YearMonthPickerDialog(this)
            when (mType) {
                "education" -> {
                    educationInfo?.startTime?.let { dialog.setDate(it) }
                    dialog.listener = object : YearMonthPickerDialog.DateSelectListener {
                        override fun onDateSelected(date: Int) {
                            // The picked Int is stored as its decimal string, e.g. 201709 becomes
                            // "201709", which formatDate shows as "2017.09".
                            educationInfo?.startTime = date.toString()
                            mTvFrom.setText(formatDate(date.toString()))
                        }
                    }
                }
                "career" -> {
                    careerInfo?.startTime?.let { dialog.setDate(it) }
                    dialog.listener = object : YearMonthPickerDialog.DateSelectListener {
                        override fun onDateSelected(date: Int) {
                            careerInfo?.startTime = date.toString()
                            mTvFrom.setText(formatDate(date.toString()))
                        }
                    }
                }
            }
            dialog.show()
        }
        mLayoutTo.setOnClickListener {
            val dialog = YearMonthPickerDialog(this)
            when (mType) {
                "education" -> {
                    educationInfo?.endTime?.let { dialog.setDate(it) }
                    dialog.listener = object : YearMonthPickerDialog.DateSelectListener {
                        override fun onDateSelected(date: Int) {
                            educationInfo?.endTime = date.toString()
                            mTvTo.setText(formatDate(date.toString()))
                        }
                    }
                }
                "career" -> {
                    careerInfo?.endTime?.let { dialog.setDate(it) }
                    dialog.listener = object : YearMonthPickerDialog.DateSelectListener {
                        override fun onDateSelected(date: Int) {
                            careerInfo?.endTime = date.toString()
                            mTvTo.setText(formatDate(date.toString()))
                        }
                    }
                }
            }
            dialog.show()
        }
        // Inputs are checked in order and only the first empty one gets a warning; save() runs
        // only when both have text.
        mBtnSave.setOnClickListener {
            when {
                mEdtPrimary.text.isEmpty() -> mEdtPrimary.setWarning(getString(R.string.user_warning_empty))
                mEdtSecondary.text.isEmpty() -> mEdtSecondary.setWarning(getString(R.string.user_warning_empty))
                else -> save()
            }
        }
    }

    private fun save() {
        val model = EditProfileModel()
        when (mType) {
            "education" -> {
                educationInfo?.let {
                    // The entered text is copied into educationInfo first, so both branches below
                    // read the values from it.
                    it.concentrations = mEdtPrimary.text
                    it.school = mEdtSecondary.text
                }

                if (mInfoID != -1) { // Modify an existed EducationInfo.
                    // For an existing id, educationInfo is this same list element found during
                    // setup, so this mainly turns null dates into "0"; if no element matches, the
                    // list is left unchanged.
                    mEducationList.find { it.infoId == mInfoID }?.let {
                        it.concentrations = educationInfo?.concentrations
                        it.school = educationInfo?.school
                        it.startTime = educationInfo?.startTime ?: "0"
                        it.endTime = educationInfo?.endTime ?: "0"
                    }
                } else { // Add a new EducationInfo.
                    // The new entry is appended as built, keeping whatever dates the pickers set,
                    // possibly none.
                    mEducationList.add(educationInfo)
                }

                // The whole list, not just the edited entry, is what gets sent to the presenter.
                model.education = mEducationList
            }
            "career" -> {
                careerInfo?.let {
                    it.careerPosition = mEdtPrimary.text
                    it.careerCompany = mEdtSecondary.text
                }

                if (mInfoID != -1) { // Modify an existed CareerInfo.
                    // As with education, the found element is the careerInfo object itself, so
                    // null dates become "0" ("unknown").
                    mCareerList.find { it.infoId == mInfoID }?.let {
                        it.careerPosition = careerInfo?.careerPosition
                        it.careerCompany = careerInfo?.careerCompany
                        it.startTime = careerInfo?.startTime ?: "0"
                        it.endTime = careerInfo?.endTime ?: "0"
                    }
                } else { // Add a new CareerInfo.
                    mCareerList.add(careerInfo)
                }

                model.career = mCareerList
            }
        }

        // The model's own isEmpty check decides whether anything is sent; for an unrecognised
        // mType nothing was set and nothing is saved.
        if (model.isEmpty().not()) {
            // Shows the progress indicator while the presenter saves; onProfileSaved hides it
            // again.
            setSaveEnabled(true)
            presenter.saveProfile(model)
        }
    }

    override fun finish() {
        // Toolbar navigation and other calls to finish() go through here, so the screen closes
        // only after the user confirms.
        if (canFinish) super.finish() else showExitDialog()
    }

    private fun formatDate(date: String): String {
        // "1" means current, "0" means unknown, otherwise yyyyMM is shown as yyyy.MM
        return if (date == "1")
            getString(R.string.user_text_current)
        else if (date == "0")
            getString(R.string.user_text_unknown)
        else
            String.format("%s.%s", date.substring(0, 4), date.substring(4, 6))
    }

    private fun showExitDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.user_tip_exit_dialog_content)
        builder.setPositiveButton(R.string.user_text_ok, { dialog: DialogInterface, _ ->
            dialog.dismiss()
            // Set before calling finish() again so the override passes through to super.finish()
            // instead of reopening this dialog.
            canFinish = true
            finish()
        })
        builder.setNegativeButton(R.string.user_text_cancel, { dialog: DialogInterface, _ ->
            dialog.dismiss()
        })
        // The dialog is only shown while the activity is still alive.
        if (ActivityHelper.isActivityAlive(this)) builder.show()
    }

    override fun setSaveEnabled(enabled: Boolean) {
        // Despite the name, this only shows or dismisses the progress indicator.
        if (enabled) mSTProgress.show() else mSTProgress.dismiss()
    }

    override fun onProfileSaved() {
        setSaveEnabled(false)
        setResult(Activity.RESULT_OK)
        // Calls super.finish() directly, skipping the exit dialog, because the data has already
        // been saved.
        super.finish()
    }
}
