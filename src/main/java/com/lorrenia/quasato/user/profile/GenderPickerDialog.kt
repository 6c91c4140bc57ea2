/*
 * Shows a modal dialog where the user scrolls a NumberPicker through gender labels and then
 * confirms or cancels. onCreate sets the layout, then bindData fills the picker from a
 * string-array resource and preselects the current user's gender, and bindListeners wires the two
 * buttons and the picker's change callback. The picker's integer value is the gender code itself,
 * so the array's order must match the 0 to 3 codes that genderText turns into labels. The dialog
 * dismisses itself on either button and then reports the chosen code, or the cancel, through the
 * optional listener.
 */
package com.lorrenia.quasato.user.profile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.NumberPicker
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserManager

class GenderPickerDialog(val mContext: Context) : Dialog(mContext) {

    /**
     * Views from bindView come from the content view, so none of them may be touched before
     * setContentView runs in onCreate.
     */
    private val mGenderPicker: NumberPicker by bindView(R.id.gender_picker)

    private val mTvPositive: TextView by bindView(R.id.tv_ok)

    private val mTvNegative: TextView by bindView(R.id.tv_cancel)

    private val mTvGender: TextView by bindView(R.id.tv_gender)

    /**
     * The array is read once, on first use in bindData; an entry's index is the gender code the
     * picker reports for it.
     */
    private val mGenderArray: Array<String> by lazy {
        mContext.resources.getStringArray(R.array.user_gender_info)
    }

    /**
     * Reads and writes go straight to the picker, so there is no second copy of the selection to
     * keep in sync.
     */
    private var pickerValue: Int
        get() {
            return mGenderPicker.value
        }
        set(value) {
            mGenderPicker.value = value
        }

    /**
     * Optional: if it is null, both buttons still dismiss the dialog but nothing is reported.
     */
    var listener: OnGenderPickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.user_dialog_gender_picker)
        // bindData and bindListeners both rely on the views that setContentView just made
        // available.
        bindData()
        bindListeners()
    }

    private fun bindData() {
        mGenderPicker.displayedValues = mGenderArray
        mGenderPicker.minValue = 0
        // The range follows the array size; for example, four entries give values 0 to 3, one per
        // label.
        mGenderPicker.maxValue = mGenderArray.size - 1
        // Preselect the current user's gender, falling back to the first entry
        val user = UserManager.getCurrentUser()
        pickerValue = user?.gender ?: 0
        // Set by hand here because the change listener below only reacts to later scrolling.
        mTvGender.text = genderText(pickerValue)
    }

    private fun bindListeners() {
        mTvPositive.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                // pickerValue still reads the picker after dismiss, so the confirmed code is the
                // last one shown.
                listener?.onGenderSelected(pickerValue)
            }
        })
        mTvNegative.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                listener?.onCancel()
            }
        })
        mGenderPicker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                mTvGender.text = genderText(newVal)
            }

        })
    }

    /**
     * Uses the same code-to-label mapping as ProfilePresenterImpl.getGenderLabel, so both must
     * change together; codes outside 0 to 3 give null and leave the label blank.
     */
    private fun genderText(gender: Int): String? {
        return when (gender) {
            0 -> ResourceUtils.getString(R.string.user_gender_not_specified)
            1 -> ResourceUtils.getString(R.string.user_gender_male)
            2 -> ResourceUtils.getString(R.string.user_gender_female)
            3 -> ResourceUtils.getString(R.string.user_gender_other)
            else -> null
        }
    }

    interface OnGenderPickListener {

        fun onGenderSelected(gender: Int)

        fun onCancel()
    }
}
