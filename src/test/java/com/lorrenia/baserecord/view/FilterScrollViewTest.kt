/*
 * Builds a FilterScrollView inside a Robolectric activity, gives it the filter list from
 * RecordFilterConfig and registers a listener that records each bean it is handed. It then turns
 * the view to a bean of type 30013 and runs the main looper's queued work. Finally it checks that
 * exactly one bean of that type reached the listener, at level 0.7, and that the name label shows
 * FilterUtils' name for that type.
 */
package com.lorrenia.baserecord.view

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import com.lorrenia.baserecord.R
import com.lorrenia.baserecord.RecordFilterConfig
import com.lorrenia.framework.App
import com.lorrenia.quasato.general.filter.utils.FilterUtils
import com.lorrenia.quasato.video.model.RecordFilterBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FilterScrollViewTest {

    @Test
    fun turningToAFilterHandsItOnAndShowsItsName() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The shared application field is filled before the view is constructed, so anything the
        // view reads through it while being built or given filters finds this activity's
        // application.
        App.INSTANCE = activity.application
        val view = FilterScrollView(activity)
        activity.setContentView(view)
        val filters = RecordFilterConfig.filterList()
        val picked = mutableListOf<RecordFilterBean?>()
        view.setFilters(filters)
        view.setFilterSelectListener(object : FilterScrollView.FilterSelectListener {
            override fun onFilterSelected(position: Int, name: String?, bean: RecordFilterBean?) {
                picked.add(bean)
            }
        })

        view.setCurrentItem(RecordFilterBean(30013))
        // Runs whatever is queued on the main looper, so a selection delivered by a posted task
        // reaches the listener before the asserts read picked.
        shadowOf(Looper.getMainLooper()).idle()

        // Mapping to filterType checks the count and the type together: a repeated callback would
        // give [30013, 30013] and fail.
        assertEquals(listOf(30013), picked.map { it?.filterType })
        // The record pages start each filter at the filter dialog's level.
        assertEquals(0.7f, picked.single()?.level)
        assertEquals(FilterUtils.getFilterName(30013), view.findViewById<TextView>(R.id.tv_name_baserecord_view_filter_scroll).text)
    }
}
