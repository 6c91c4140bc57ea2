/*
 * Two NumberPickers side by side, month then day, each taking half the width. Changing the month
 * sets the day picker's upper bound from daysIn, and a change in either picker reports both
 * current values to the listener, if one is set; getMonth and getDayOfMonth read the same values
 * at any time.
 */
package com.lorrenia.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * A picker of a month and a day of the month (a birthday without its year). It starts at today's date;
 * the month is counted from 0 like Calendar's, and the day follows the month's length (February has 29).
 */
class DatePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    interface OnDateChangedListener {
        fun onDateChanged(view: DatePicker, monthOfYear: Int, dayOfMonth: Int)
    }

    private val monthPicker = NumberPicker(context)
    private val dayPicker = NumberPicker(context)
    private var listener: OnDateChangedListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val today = Calendar.getInstance()
        monthPicker.minValue = 0
        monthPicker.maxValue = 11
        // The month names are cut or padded to exactly 12 so they match the 0..11 range; a missing
        // name shows as empty text.
        monthPicker.displayedValues = DateFormatSymbols.getInstance().shortMonths.copyOf(12).map { it ?: "" }.toTypedArray()
        monthPicker.value = today.get(Calendar.MONTH)
        dayPicker.minValue = 1
        dayPicker.maxValue = daysIn(monthPicker.value)
        dayPicker.value = today.get(Calendar.DAY_OF_MONTH).coerceAtMost(dayPicker.maxValue)
        monthPicker.setOnValueChangedListener { _, _, month ->
            dayPicker.maxValue = daysIn(month)
            notifyChanged()
        }
        dayPicker.setOnValueChangedListener { _, _, _ -> notifyChanged() }
        addView(monthPicker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(dayPicker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun getMonth(): Int = monthPicker.value

    fun getDayOfMonth(): Int = dayPicker.value

    fun setOnDateChangedListener(listener: OnDateChangedListener?) {
        this.listener = listener
    }

    private fun notifyChanged() {
        listener?.onDateChanged(this, monthPicker.value, dayPicker.value)
    }

    private fun daysIn(month: Int): Int = when (month) {
        // Fixed at 29 so that February 29 can be picked, since no year is chosen.
        Calendar.FEBRUARY -> 29
        Calendar.APRIL, Calendar.JUNE, Calendar.SEPTEMBER, Calendar.NOVEMBER -> 30
        else -> 31
    }
}
