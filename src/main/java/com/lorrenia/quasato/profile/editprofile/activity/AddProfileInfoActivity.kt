/*
 * Provides a form for adding or editing one education or career entry: a name, a position field
 * for career types, and start and end months picked from a bottom-sheet date picker with the day
 * column hidden. The launching intent carries a title and a numeric type, and the type decides
 * hints, field visibility and which presenter save call runs. The presenter is given the intent
 * and started in initViews, and it hands over the entry bean through showProfileInfo. On save, the
 * form is checked, copied into the bean and sent to the presenter. The presenter's later view
 * callbacks close the loading dialog, and showInputError also sets the activity result and
 * finishes. Leaving with unsaved edits asks for confirmation unless a save was already started.
 */
package com.lorrenia.quasato.profile.editprofile.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.AddProfileInfoBean
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.profile.contract.AddProfileContract
import com.lorrenia.quasato.profile.editprofile.presenter.AddProfileInfoPresenter
import com.lorrenia.quasato.user.profile.CareerInfoModel
import com.lorrenia.quasato.user.profile.EducationInfoModel
import java.util.Calendar

/**
 *类似添加学校，添加公司的页面
 */
class AddProfileInfoActivity : BaseMvpActivity<AddProfileContract.AddProfilePresenter, AddProfileContract.AddProfileView>(), DatePicker.OnDateChangedListener, AddProfileContract.AddProfileView {

    /**
     * Views looked up by id in activity_add_profile_info; they are only read after setContentView
     * in onCreate has run.
     */
    private val backIcon: ImageView by bindView(R.id.back_iv)
    private val titleView: TextView by bindView(R.id.title_tv)
    private val saveView: TextView by bindView(R.id.save)
    private val nameInput: AppCompatEditText by bindView(R.id.name)
    private val positionInput: AppCompatEditText by bindView(R.id.position)
    private val startTimeView: AppCompatTextView by bindView(R.id.time_start)
    private val endTimeView: AppCompatTextView by bindView(R.id.time_end)
    private val positionCountView: AppCompatTextView by bindView(R.id.position_text_count)
    private val nameCountView: AppCompatTextView by bindView(R.id.name_text_count)

    /**
     * Kept so that onDestroy can detach the same keyboard listener that initViews attached.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Cached so that createPresenter returns one instance on repeated calls and the activity can
     * call the concrete presenter's own methods.
     */
    private var presenter: AddProfileInfoPresenter? = null
    private var title: String? = null
    /**
     * One of the TYPE_ constants read from the intent. The default 0 matches none of them, so the
     * form gets career hints and a visible position field, but a save click calls no presenter
     * method.
     */
    private var type: Int? = 0
    /**
     * Set only by showProfileInfo. saveToBean writes the form into it and hands it back to the
     * presenter.
     */
    private var addInfoBean: AddProfileInfoBean? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Which time field the open picker edits, PICKER_TYPE_START or PICKER_TYPE_END; each time
     * field's click listener sets it before opening the picker.
     */
    private var pickerType: Int? = 0
    private var datePicker: DatePicker? = null
    private var ensureView: AppCompatTextView? = null
    private var tillNowView: AppCompatTextView? = null
    //选择中的时间
    private var pickerTimeString: String = ""
    //选择框日历
    private var calendar: Calendar = Calendar.getInstance()
    /**
     * The year and the 1-based month are read once, when the activity is created. They set the
     * picker default of one year back and decide when the till-now option may show.
     */
    private var currentYear = calendar.get(Calendar.YEAR)
    private var currentMonth = calendar.get(Calendar.MONTH) + 1

    /**
     * A new sheet is built on each showDatePicker call. It is dismissed when the name field gains
     * focus or the keyboard appears, so the sheet and the keyboard are not open together.
     */
    private var bottomSheet: BottomSheetDialog? = null

    private var careerModel = CareerInfoModel()
    private var educationModel = EducationInfoModel()
    /**
     * Stays true until a save click passes validation; finish reads it to decide whether to ask
     * before closing.
     */
    private var confirmOnExit = true

    override fun createPresenter(): AddProfileContract.AddProfilePresenter {
        if (presenter == null) {
            presenter = AddProfileInfoPresenter()
        }
        return presenter as AddProfileInfoPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_profile_info)
        initViews()
    }

    private fun initViews() {
        title = intent.getStringExtra("add_info_title")
        type = intent.getIntExtra("add_info_type", 0)
        titleView.text = title

        // Focus starts on the name field, and the focus listener below opens the keyboard and
        // closes any open picker sheet.
        nameInput.requestFocus()
        nameInput.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                KeyboardUtils.showKeyboard(nameInput)
                bottomSheet?.dismiss()
            }
        }
        layoutListener = KeyboardUtils.attachKeyboardListener(this, object : KeyboardUtils.KeyboardHeightListener {
            override fun onKeyboardShown(height: Int) {
                bottomSheet?.dismiss()
            }

            override fun onKeyboardHidden(height: Int) {
            }
        })
        // Every type other than the two education types gets company wording, so unknown types
        // fall into the career layout.
        if (type != TYPE_ADD_EDUCATION && type != TYPE_EDIT_EDUCATION) {
            nameInput.hint = getString(R.string.user_info_hint_company_name)
            startTimeView.hint = getString(R.string.user_info_hint_career_start_time)
            endTimeView.hint = getString(R.string.user_info_hint_career_end_time)
        } else {
            nameInput.hint = getString(R.string.user_info_hint_school_name)
            startTimeView.hint = getString(R.string.user_info_hint_education_start_time)
            endTimeView.hint = getString(R.string.user_info_hint_school_time)
        }

        backIcon.setOnClickListener { view -> finish() }
        // The prefill block below reads addInfoBean, so it only finds values if the presenter
        // calls showProfileInfo during start().
        presenter?.setIntent(intent)
        presenter?.start()
        if (type == TYPE_ADD_EDUCATION || type == TYPE_EDIT_EDUCATION) {
            positionInput.visibility = View.GONE
            positionCountView.visibility = View.GONE
        } else {
            positionInput.visibility = View.VISIBLE
            positionCountView.visibility = View.VISIBLE
        }

        if (StringUtils.isEmpty(addInfoBean?.name).not()) {
            nameInput.setText(addInfoBean?.name)
            // The counter counts trimmed characters; for example, "abc " shows "3/50".
            nameCountView.text = nameInput.text.toString().trim().length.toString() + "/50"
        }
        if (StringUtils.isEmpty(addInfoBean?.position).not()) {
            positionInput.setText(addInfoBean?.position)
            positionCountView.text = positionInput.text.toString().trim().length.toString() + "/50"
        }
        if (StringUtils.isEmpty(addInfoBean?.date_start).not()) {
            startTimeView.text = StringUtils.formatDisplayDate(addInfoBean?.date_start)
        }
        if (StringUtils.isEmpty(addInfoBean?.date_end).not()) {
            endTimeView.text = StringUtils.formatDisplayDate(addInfoBean?.date_end)
        }
        // A save needs a name, a start time and an end time for every type, and career types also
        // need a position.
        saveView.setOnClickListener { view ->
            //验证数据输入完整性
            if (StringUtils.isEmpty(getTrimmedText(nameInput)) || StringUtils.isEmpty(startTimeView.text.toString()) || StringUtils.isEmpty(endTimeView.text.toString())) {
                CommonUtils.showToast(this, getString(R.string.user_text_incompleted_information))
                return@setOnClickListener
            }
            //验证相关数据输入完整性
            if (type == TYPE_EDIT_CAREER || type == TYPE_ADD_CAREER) {
                if (StringUtils.isEmpty(getTrimmedText(positionInput))) {
                    CommonUtils.showToast(this, getString(R.string.user_text_incompleted_information))
                    return@setOnClickListener
                }
            }
            //点击的时候设不确认就不进行弹框询问
            confirmOnExit = false
            // The dialog was created in initViews before any click can happen; the presenter's
            // next view callback (showErrorCode, showToast, showHint, showTip or showInputError)
            // dismisses it.
            loadingDialog?.show()
            saveToBean()
            addInfoBean?.let {
                // Each of the four type constants picks one presenter call with the updated bean;
                // any other type matches no branch, so no save request is made.
                when (type) {
                    TYPE_ADD_EDUCATION -> presenter?.saveSchool(it)
                    TYPE_EDIT_CAREER -> presenter?.saveSchoolTime(it)
                    TYPE_EDIT_EDUCATION -> presenter?.saveCompany(it)
                    TYPE_ADD_CAREER -> presenter?.saveCareerPosition(it)
                }
            }

        }
        startTimeView.setOnClickListener { v ->
            pickerType = PICKER_TYPE_START
            showDatePicker()
        }
        endTimeView.setOnClickListener { v ->
            pickerType = PICKER_TYPE_END
            showDatePicker()
        }
        loadingDialog = LoadingDialog(this)
        // The filter caps the raw text at 50 characters, but the counter counts trimmed text. For
        // example, 49 letters and a trailing space reach the cap yet show "49/50" in the secondary
        // color.
        nameInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        nameInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                nameCountView.text = nameInput.text.toString().trim().length.toString() + "/50"
                if (nameInput.text.toString().trim().length == 50) {
                    nameCountView.setTextColor(resources.getColor(R.color.primary_classify_selected_color))
                } else {
                    nameCountView.setTextColor(resources.getColor(R.color.text_title_color_secondary))
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {
            }
        })
        positionInput.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        positionInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                positionCountView.text = positionInput.text.toString().trim().length.toString() + "/50"
                if (positionInput.text.toString().trim().length == 50) {
                    positionCountView.setTextColor(resources.getColor(R.color.primary_classify_selected_color))
                } else {
                    positionCountView.setTextColor(resources.getColor(R.color.text_title_color_secondary))
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    /**
     * Applies the picker's pending value to the field chosen by pickerType. An empty
     * pickerTimeString means till-now was pressed, which writes the till-now text into the end
     * field and does nothing for the start field. A picked start value is taken as is when the end
     * field reads till-now; otherwise, a value on the wrong side of the other field's existing
     * value is rejected with a toast and the field keeps its old text.
     */
    private fun refreshPickerText() {
        bottomSheet?.dismiss()
        if (StringUtils.isEmpty(pickerTimeString).not()) {
            when (pickerType) {
                PICKER_TYPE_START -> {
                    //验证开始时间是否大于结束时间
                    if (endTimeView.text == getString(R.string.user_text_till_now)) {
                        startTimeView.text = StringUtils.formatDisplayDate(pickerTimeString)
                        return
                    }
                    if (endTimeView.text.isNotEmpty()) {
                        if (isPickerTimeInvalid(true)) {
                            showToastResId(R.string.user_text_incompleted_information)
                            return
                        }
                    }
                    startTimeView.text = StringUtils.formatDisplayDate(pickerTimeString)
                }
                PICKER_TYPE_END -> {
                    if (startTimeView.text.isNotEmpty()) {
                        if (isPickerTimeInvalid(false)) {
                            showToastResId(R.string.user_text_incompleted_information)
                            return
                        }
                    }
                    endTimeView.text = StringUtils.formatDisplayDate(pickerTimeString)
                }
            }
        } else {
            if (pickerType == PICKER_TYPE_END) {
                endTimeView.text = getString(R.string.user_text_till_now)
            }
        }
    }

    /**
     * Both the checks and the saves use trimmed text, so input made only of spaces counts as
     * empty.
     */
    private fun getTrimmedText(text: AppCompatEditText): String {
        return text.text.toString().trim()
    }

    /**
     * Builds a fresh sheet each time and wires its confirm and till-now buttons to
     * refreshPickerText. It then resets the pending value so that confirming without scrolling
     * applies the default; for example, with currentMonth 3 the default is "<currentYear - 1>.3".
     */
    private fun showDatePicker() {
        KeyboardUtils.hideKeyboard(this)
        try {
            bottomSheet = BottomSheetDialog(this)
            bottomSheet?.setContentView(R.layout.dialog_add_time_choose)
            bottomSheet?.show()
            datePicker = bottomSheet?.findViewById(R.id.date_picker)
            ensureView = bottomSheet?.findViewById(R.id.tv_time_picker_ensure)
            tillNowView = bottomSheet?.findViewById(R.id.till_now)
            ensureView?.setOnClickListener {
                refreshPickerText()
            }
            tillNowView?.setOnClickListener {
                pickerTimeString = ""
                refreshPickerText()
            }
            pickerTimeString = "${currentYear - 1}.$currentMonth"

            // The till-now option is shown only when the end time is being picked.
            if (pickerType == PICKER_TYPE_END) {
                tillNowView?.visibility = View.VISIBLE
            } else {
                tillNowView?.visibility = View.GONE
            }
            datePicker?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            datePicker?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            // Nothing later than the moment the calendar was created can be picked.
            datePicker?.maxDate = calendar.timeInMillis
            // Registers this activity as the date-change listener, so each scroll rewrites
            // pickerTimeString through onDateChanged.
            datePicker?.init(currentYear - 1, currentMonth, 0, this)
            datePicker?.let { hideDayField(it) }

        } catch (e: Exception) {
            // If building the sheet fails, the year and month are logged and the sheet stays as
            // far as it got.
            Logger2.e("AddProfileInfoActivity", "currentYear:$currentYear   currentMonth:$currentMonth\r\n Exception:${e.message}")
        }

    }

    /**
     * 隐藏掉日期选择器的日 只显示年月算法
     *
     * @param picker 选择器
     */
    private fun hideDayField(picker: DatePicker) {
        // On API 21 and higher, it looks up the platform's "day" view id through system resources
        // and hides that view if the id exists. Older versions find the day spinner through
        // reflection. Any exception is printed and ignored, so the day column may stay visible.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android")
                if (daySpinnerId != 0) {
                    val daySpinner = picker.findViewById<View>(daySpinnerId)
                    daySpinner?.visibility = View.GONE
                }
            } else {
                // Scans the picker's runtime class for the private field names used for the day
                // spinner.
                for (f in picker.javaClass.declaredFields) {
                    if ("mDaySpinner" == f.name || "mDayPicker" == f.name) {
                        f.isAccessible = true
                        var dayPicker: Any? = Object()
                        try {
                            dayPicker = f.get(picker)
                        } catch (e: IllegalAccessException) {
                            e.printStackTrace()
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()
                        }

                        (dayPicker as View).visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every close path, including the back icon and showHint, comes here. When hasChanges reports
     * edits and no save has been started, it shows the discard dialog instead of closing.
     */
    override fun finish() {
        //修改了部分信息，需要再次确认
        if (hasChanges(type == TYPE_EDIT_CAREER || type == TYPE_ADD_CAREER).not() || !confirmOnExit) {
            super.finish()
        } else {
            showExitDialog()
        }
    }

    override fun onDestroy() {
        // Detaches the listener stored in initViews.
        KeyboardUtils.detachKeyboardListener(this, layoutListener)
        KeyboardUtils.hideKeyboard(this)
        super.onDestroy()
    }

    /**
     * The discard button calls the superclass finish directly, so it skips this class's check and
     * the dialog does not open again; cancel only dismisses. The dialog is shown only if it is not
     * null and the activity is still alive.
     */
    private fun showExitDialog() {
        val content =  resources.getString(R.string.user_tip_edit_profile_exit_dialog_content)
        val confirmText = resources.getString(R.string.user_text_discard)
        val cancelText = resources.getString(R.string.user_text_cancel)
        val dialog = DialogUtils.createConfirmDialog(this, null, content, confirmText, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                di.dismiss()
                super@AddProfileInfoActivity.finish()
            }
        }, cancelText, DismissClickListener, null)

        if (dialog != null && ActivityHelper.isActivityAlive(this)) {
            dialog.show()
        }
    }

    /**
     * Passes whether this is a career type, the trimmed name and position, and the time texts as
     * displayed (including the till-now text) to the presenter, and returns the presenter's answer
     * as-is.
     */
    private fun hasChanges(careerType: Boolean): Boolean {
        return presenter!!.saveProfile(careerType, getTrimmedText(nameInput), getTrimmedText(positionInput), startTimeView.text.toString().trim(), endTimeView.text.toString().trim())
    }

    override fun showProfileInfo(addProfileInfoBean: AddProfileInfoBean) {
        // Only stores the bean; the form is not refilled here.
        addInfoBean = addProfileInfoBean
    }

    override fun showErrorCode(stringId: Int) {
        Logger2.log("fail msg=" + resources.getString(stringId))
        loadingDialog?.dismiss()
        CommonUtils.showToast(this, stringId)
    }

    override fun showToast(msg: String) {
        loadingDialog?.dismiss()
        CommonUtils.showToast(this, msg)
    }

    /**
     * Closes after dismissing the loader; finish may still ask before closing if no save was
     * started.
     */
    override fun showHint(error: String) {
        loadingDialog?.dismiss()
        finish()
    }

    override fun showTip(msg: String) {
        loadingDialog?.dismiss()
    }

    /**
     * Sets the result model for the type, then finishes. When this follows a save click,
     * confirmOnExit is already false, so the screen closes without asking.
     */
    override fun showInputError(msg: String) {
        loadingDialog?.dismiss()
        when (type) {
            TYPE_ADD_EDUCATION, TYPE_EDIT_EDUCATION -> setEducationResult()
            TYPE_EDIT_CAREER, TYPE_ADD_CAREER -> setCareerResult()
        }
        finish()
    }

    /**
     * The start is stored in its displayed form, and the till-now text becomes an empty date_end.
     */
    private fun saveToBean() {
        addInfoBean?.name = getTrimmedText(nameInput)
        addInfoBean?.position = getTrimmedText(positionInput)
        addInfoBean?.date_start = startTimeView.text.toString().trim()
        if (endTimeView.text.toString().trim() == getString(R.string.user_text_till_now)) {
            addInfoBean?.date_end = ""
        } else {
            addInfoBean?.date_end = endTimeView.text.toString().trim()

        }
        presenter?.setInfoBean(addInfoBean)
    }

    private fun setCareerResult() {
        // The string index is parsed with Integer.valueOf, so a non-numeric index throws
        // NumberFormatException. An empty index leaves infoId as it is.
        if (StringUtils.isEmpty(addInfoBean?.index).not()) {
            careerModel.infoId = Integer.valueOf(addInfoBean?.index)
        }
        careerModel.careerCompany = getTrimmedText(nameInput)
        careerModel.careerPosition = getTrimmedText(positionInput)
        careerModel.startTime = StringUtils.formatDisplayDate(startTimeView.text.toString().trim())
        careerModel.endTime = StringUtils.formatDisplayDate(endTimeView.text.toString().trim())

        val intent = Intent()
        // The caller reads this model from the "result_data_career" extra.
        intent.putExtra("result_data_career", careerModel)
        setResult(Activity.RESULT_OK, intent)
    }

    private fun setEducationResult() {
        if (StringUtils.isEmpty(addInfoBean?.index).not()) {
            educationModel.infoId = Integer.valueOf(addInfoBean?.index)
        }
        educationModel.school = getTrimmedText(nameInput)
        educationModel.startTime = StringUtils.formatDisplayDate(startTimeView.text.toString().trim())
        educationModel.endTime = StringUtils.formatDisplayDate(endTimeView.text.toString().trim())

        val intent = Intent()
        // The caller reads this model from the "result_data_education" extra.
        intent.putExtra("result_data_education", educationModel)
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * The picker's month is 0-based, so it is stored as month + 1; for example, year Y with
     * monthOfYear 0 becomes "Y.1". Till-now shows only while the end time is being picked and the
     * current year and month are selected.
     */
    override fun onDateChanged(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        pickerTimeString = "$year.${monthOfYear + 1}"
        if (year == currentYear && monthOfYear + 1 == currentMonth && pickerType == PICKER_TYPE_END) {
            tillNowView?.visibility = View.VISIBLE
        } else {
            tillNowView?.visibility = View.GONE
        }
    }

    /**
     * 验证选择的时间与已有的开始/结束时间是否冲突
     * @param isEnd true:与结束时间比较； false:与开始时间比较
     * @Return true 无效
     */
    private fun isPickerTimeInvalid(isEnd: Boolean): Boolean {
        // Each side goes through getDateParam, is parsed with Integer.valueOf, and is compared.
        // For isEnd, a picked start later than the current end is invalid; otherwise, a picked end
        // earlier than the current start is invalid. Equal values pass, and any parse failure
        // counts as invalid, which blocks the pick.
        try {
            if (isEnd) {
                if (Integer.valueOf(StringUtils.getDateParam(endTimeView.text.toString()))
                        .compareTo(Integer.valueOf(StringUtils.getDateParam(pickerTimeString))) < 0) {
                    return true
                }
            } else {
                if (Integer.valueOf(StringUtils.getDateParam(startTimeView.text.toString()))
                        .compareTo(Integer.valueOf(StringUtils.getDateParam(pickerTimeString))) > 0) {
                    return true
                }
            }
            return false
        } catch (e: Exception) {
            return true
        }
    }

    /**
     * The four type values come from the launch intent; the two picker values are used only inside
     * this activity.
     */
    companion object {
        private const val TYPE_ADD_EDUCATION = 1
        private const val TYPE_ADD_CAREER = 2
        private const val TYPE_EDIT_EDUCATION = 3
        private const val TYPE_EDIT_CAREER = 4
        private const val PICKER_TYPE_START = 5
        private const val PICKER_TYPE_END = 6

        /**
         * Launches for a result under requestCode, passing the title, the type and the bean in the
         * extras that initViews and the presenter read.
         */
        fun start(context: Activity, title: String, type: Int, addProfileInfoBean: AddProfileInfoBean, requestCode: Int) {
            val intent = Intent(context, AddProfileInfoActivity::class.java)
            intent.putExtra("add_info_title", title)
            intent.putExtra("add_info_type", type)
            intent.putExtra("key_add_profile_info", addProfileInfoBean)
            context.startActivityForResult(intent, requestCode)
        }
        /**
         * The shared cancel listener for the exit dialog; it only dismisses, so the screen stays
         * open.
         */
        private object DismissClickListener : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                di.dismiss()
            }
        }
    }
}
