/*
 * Bottom-sheet dialog with a year wheel and a month wheel that reports the choice as an Int. The
 * year wheel starts with a "current" entry, followed by this year and then each year back for 30
 * years. The month wheel runs from 12 down to 01. init inflates the layout, hides the month wheel,
 * fills both wheels and wires the listeners, and setDate can preselect a value afterwards. Picking
 * "current" yields 1. Otherwise the year text and the two-digit month are joined, so month 03 of a
 * listed year y gives y*100+3.
 */
package com.lorrenia.quasato.user.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.user.R
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar

class YearMonthPickerDialog(context: Context) : com.google.android.material.bottomsheet.BottomSheetDialog(context) {
    private val saveButton: TextView
    private val monthPicker: NumberPicker
    private val yearPicker: NumberPicker
    private var calendar: Calendar = Calendar.getInstance()
    private var minYear: Int
    private var minMonth: Int
    private var maxMonth: Int
    private var currentYear: Int
    private val yearRange = 30
    private val mYearList: ArrayList<String> by lazy { ArrayList<String>() }
    private val mMonthList: ArrayList<String> by lazy { ArrayList<String>() }

    var listener: DateSelectListener? = null

    init {

        currentYear = calendar.get(Calendar.YEAR)
        minYear = currentYear - yearRange
        maxMonth = 12
        minMonth = 1
        val view = LayoutInflater.from(context).inflate(R.layout.user_dialog_date, null)
        saveButton = view.findViewById(R.id.tv_save)
        monthPicker = view.findViewById(R.id.month_picker)
        yearPicker = view.findViewById(R.id.year_picker)
        setContentView(view)
        hideMonthPicker()
        initPickers()
        setupListeners()
    }

    /**
     * @param date 格式 yyyyMM
     */
    fun setDate(date: String) {
        // "1" selects the leading "current" entry and "0" leaves the wheels untouched. Any other
        // value needs at least six leading digits, or substring and toInt throw.
        if (date == "1")
            yearPicker.value = 0
        else if (date == "0") {

        } else
        {
            val authTime_year = date.substring(0, 4).toInt()
            val authTime_month = date.substring(4, 6).toInt()
            setYearMonth(authTime_year, authTime_month)
        }
    }

    private fun setYearMonth(year: Int, month: Int)
    {
        calendar.set(Calendar.YEAR,year)
        calendar.set(Calendar.MONTH,month)

        // A year outside the listed range matches nothing, which leaves the year wheel where it
        // was and the month wheel hidden.
        var setYear: String? = mYearList.firstOrNull {
            it == "$year"
        }
        setYear?.let {
            // The index counts the leading "current" entry, so this year sits at index 1.
            yearPicker.value = mYearList.indexOf(it)
            monthPicker.visibility = View.VISIBLE
        }
        // month entries are zero-padded to two digits
        var setMonth: String? = mMonthList.firstOrNull {
            // Padding to two digits matches the list entries. For example, 3 becomes "03", which
            // is at index 9 because the list runs from 12 at index 0 down to 01.
            it == DecimalFormat("00").format(month)
        }
        setMonth?.let {
            // The month is set even when the year was not found.
            monthPicker.value = mMonthList.indexOf(setMonth)
        }
    }
    private fun hideMonthPicker()
    {
        monthPicker.visibility = View.INVISIBLE
    }

    private fun initPickers()
    {
        mYearList.clear()
        mMonthList.clear()

        for (i in currentYear downTo minYear) {
            mYearList.add("$i")
        }
        // Inserting after the loop shifts every year up by one, which gives 31 years at indexes 1
        // to 31 and 32 entries in all.
        mYearList.add(0, ResourceUtils.getString(R.string.user_text_current))

        var yearArray = Array(mYearList.size, {i -> mYearList.get(i)})
        yearPicker.setDisplayedValues(yearArray)

        val decimalFormat = DecimalFormat("00")
        for (i in maxMonth downTo minMonth) {
            val month = decimalFormat.format(i)
            mMonthList.add(month)
        }
        var monthArray = Array(mMonthList.size, {i -> mMonthList.get(i)})
        monthPicker.setDisplayedValues(monthArray)

        // Each wheel's range is 0 to size minus 1, so a wheel's value is always an index into its
        // list.
        yearPicker.minValue = 0
        yearPicker.maxValue = mYearList.size - 1
        monthPicker.minValue = 0
        monthPicker.maxValue = mMonthList.size - 1
    }
    private fun setupListeners()
    {
        yearPicker.setOnValueChangedListener { numberPicker, oldVal, newVal ->
            if (newVal == 0) {
                monthPicker.visibility = View.INVISIBLE
            } else {
                monthPicker.visibility = View.VISIBLE
            }
        }
        saveButton.setOnClickListener {
            try {
                val time: Int = if (yearPicker.value == 0) {
                    "1".toInt()
                } else {
                    String.format("%s%s",
                            mYearList.get(yearPicker.value),
                            mMonthList.get(monthPicker.value))
                            .toInt()
                }
                listener?.onDateSelected(time)
                dismiss()
            } catch (e: Exception) {
                Logger.e(e.toString())
            }
        }
    }
    interface DateSelectListener {
        fun onDateSelected(date: Int)
    }
}
