/*
 * Robolectric tests of FilterPresenter against a fake FilterView that records every list shown and
 * every error. Setup points App.INSTANCE at the test application and swaps the io and main
 * schedulers for trampoline. Any work on those schedulers therefore finishes before a load call
 * returns, and the results can be checked straight after it. The tests cover marking the chosen
 * filter, using a caller's list with an unknown choice, and opening facelift sub-filters for one
 * theme only.
 */
package com.lorrenia.baserecord.presenter

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.lorrenia.baserecord.component.FilterComponent.FilterItem
import com.lorrenia.baserecord.contract.FilterView
import com.lorrenia.framework.App
import com.lorrenia.quasato.video.model.RecordFilterBean
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FilterPresenterTest {

    /**
     * Each call is appended in order, so single() asserts that exactly one list was shown.
     */
    private class ShownFilters : FilterView {
        val filters = mutableListOf<List<Any>>()
        val subFilters = mutableListOf<List<Any>>()
        val errors = mutableListOf<Throwable>()

        override fun showFilters(data: List<Any>, isLevelUpdateRequired: Boolean) {
            filters.add(data)
        }

        override fun showSubFilters(data: List<Any>, isLevelUpdateRequired: Boolean) {
            subFilters.add(data)
        }

        override fun showError(e: Throwable) {
            errors.add(e)
        }
    }

    private val view = ShownFilters()
    private val presenter = FilterPresenter()

    @Before
    fun setUp() {
        App.INSTANCE = RuntimeEnvironment.getApplication()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        presenter.attachView(view)
    }

    @After
    fun tearDown() {
        // Reset so that later tests get the real schedulers back.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /**
     * Lists the filterType of each selected FilterItem. Entries of other types in the shown list
     * are skipped.
     */
    private fun selected(data: List<Any>) = data.filterIsInstance<FilterItem>().filter { it.selected }.map { it.filterType }

    @Test
    fun offersTheFiltersWithTheChosenOneSelectedAndSwitchesTheChoice() {
        // With no list given, the presenter builds its own six filters, in the order asserted
        // below.
        presenter.loadFilters(null, 30013)

        val shown = view.filters.single()
        assertEquals(listOf(30020, 30011, 30012, 30013, 30014, 30015), shown.filterIsInstance<FilterItem>().map { it.filterType })
        assertEquals(listOf(30013), selected(shown))
        assertEquals(30013, presenter.selectedFilter?.filterType)

        // Passing the shown list back with a new choice moves the selection: exactly one item,
        // 30011, is marked.
        presenter.loadFilters(shown, 30011)

        assertEquals(listOf(30011), selected(view.filters.last()))
        assertEquals(30011, presenter.selectedFilter?.filterType)
    }

    @Test
    fun aListPassedInIsUsedAndAnUnknownChoiceSelectsNothing() {
        // Starts with levels 0.2 and 0.9, so the reset to 0.7 checked below is visible.
        val given = arrayListOf(RecordFilterBean(30011, level = 0.2f), RecordFilterBean(30012, level = 0.9f))

        // The dialog hands its list on as ArrayList<RecordFilterBean>? (read from its arguments).
        val handedOn: ArrayList<RecordFilterBean>? = given
        // 99999 matches no item, so nothing is selected and selectedFilter stays null.
        presenter.loadFilters(handedOn, 99999)

        assertEquals(listOf(30011, 30012), view.filters.single().filterIsInstance<FilterItem>().map { it.filterType })
        assertEquals(emptyList<Int>(), selected(view.filters.single()))
        assertNull(presenter.selectedFilter)
        // Levels are reset to the default on the caller's own list.
        assertEquals(listOf(0.7f, 0.7f), given.map { it.level })
    }

    @Test
    fun onlyTheFaceThemeOpensItsFaceliftFilters() {
        // Shows the theme list through showFilters.
        presenter.loadSubFilters(null, 20201)
        val themes = view.filters.single()
        // Choosing theme 20201 shows no sub-filters at all.
        presenter.loadFilters(themes, 20201)
        assertEquals(emptyList<List<Any>>(), view.subFilters)

        // Theme 20204 opens five facelift filters through showSubFilters.
        presenter.loadFilters(themes, 20204)
        val sub = view.subFilters.single()
        assertEquals(listOf(10001, 10002, 10005, 10009, 10011), sub.filterIsInstance<FilterItem>().map { it.filterType })
        // The first facelift filter is chosen until the user picks another.
        assertEquals(listOf(10001), selected(sub))

        // The level given for the selected sub-filter 10001 becomes its level.
        presenter.updateFilterLevel(10001, 0.4f, true)
        assertEquals(0.4f, presenter.selectedSubFilter?.level)
        // No step of the flow reported an error.
        assertEquals(emptyList<Throwable>(), view.errors)
    }
}
