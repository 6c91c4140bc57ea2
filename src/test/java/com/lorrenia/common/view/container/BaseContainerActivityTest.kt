/*
 * Drives a BaseContainerActivity through its state views using a presenter whose answers are
 * scripted per load. A null answer leaves the screen loading, "error" shows the error view,
 * "content" hides the loading, and any other text is shown as a message. The script lives in the
 * companion object because Robolectric builds the activity, and the activity creates its own
 * presenter; open therefore sets the script before building. The helpers read the
 * ContentContainer's children to find which state view is visible and what texts it shows.
 */
package com.lorrenia.common.view.container

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorrenia.common.R
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.common.view.loading2.RetryContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseContainerActivityTest {

    /** What the screen's presenter answers on each load: null keeps the screen loading. */
    class ScriptedPresenter : RetryContract.RetryPresenter<RetryContract.View2>() {
        /**
         * Answers are indexed by the load count, so the first load gets the first answer.
         */
        val answers = ArrayList<String?>()
        var loads = 0

        override fun getViewClass(): Class<*> = RetryContract.View2::class.java

        override fun loadData() {
            // loads counts every call, including calls beyond the script. getOrNull returns null
            // past the end of the list, so an extra load acts like a null answer and leaves the
            // screen loading.
            val answer = answers.getOrNull(loads++)
            when (answer) {
                null -> {}
                "error" -> view?.showErrorView()
                "content" -> view?.hideLoading()
                else -> view?.showMessage(answer)
            }
        }
    }

    class ScreenActivity : BaseContainerActivity<ScriptedPresenter, RetryContract.View2>() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is applied before super.onCreate, so it is in force for everything the
            // base class sets up there.
            setTheme(R.style.photoalbum_AlbumTheme)
            super.onCreate(savedInstanceState)
        }

        /**
         * addAll copies the script's entries at the moment the presenter is created.
         */
        override fun createPresenter() = ScriptedPresenter().apply { answers.addAll(script) }
        override fun getContentLayoutRes() = R.layout.common_item_text
        override fun getTitleLayoutRes() = R.layout.common_item_text
        override fun showEmptyView() {}
        override fun showNoMoreView() {}
    }

    private fun open(vararg answers: String?): ScreenActivity {
        // script is shared by all tests, so each test sets its own before the activity is built.
        script = answers.toList()
        return Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
    }

    private fun stateViews(activity: ScreenActivity): List<View> {
        val container = activity.findViewById<ContentContainer>(R.id.contentContainer)
        return (0 until container.childCount).map { container.getChildAt(it) }
    }

    /**
     * Only visible ViewGroup children other than the loading view are searched, and only their
     * direct, visible TextView children; text nested deeper is not seen.
     */
    private fun visibleTexts(activity: ScreenActivity): List<String> =
        stateViews(activity).filter { it.visibility == View.VISIBLE && it is ViewGroup && it !is STLoadingView }
            .flatMap { group -> (0 until (group as ViewGroup).childCount).map { group.getChildAt(it) } }
            .filter { it is TextView && it.visibility == View.VISIBLE }.map { (it as TextView).text.toString() }

    @Test
    fun screenOpensLoadingUntilThePresenterAnswers() {
        // The single load answers null, so the loading view stays visible and the content stays
        // INVISIBLE.
        val activity = open(null)
        val loading = stateViews(activity).first { it is STLoadingView }
        assertEquals(View.VISIBLE, loading.visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.contentcontainer_content).visibility)
    }

    @Test
    fun anEmptyAnswerShowsItsMessageInPlaceOfTheContent() {
        val activity = open("Nobody here")
        assertTrue(visibleTexts(activity).contains("Nobody here"))
        // A message answer hides the loading view as GONE, unlike the content's INVISIBLE in the
        // loading case.
        assertEquals(View.GONE, stateViews(activity).first { it is STLoadingView }.visibility)
    }

    @Test
    fun anErrorOffersReloadAndReloadingShowsTheContent() {
        val activity = open("error", "content")
        val reload = activity.getString(R.string.common_reload)
        assertTrue(visibleTexts(activity).contains(reload))
        // The reload button is found as a direct TextView child of a visible state view whose text
        // equals the reload string.
        val button = stateViews(activity).filterIsInstance<ViewGroup>().filter { it.visibility == View.VISIBLE }
            .flatMap { g -> (0 until g.childCount).map { g.getChildAt(it) } }
            .first { it is TextView && it.text == reload }
        button.performClick()
        // Two loads: one when the screen opens and one from the click. The second answer,
        // "content", makes the content visible.
        assertEquals(2, activity.presenter.loads)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.contentcontainer_content).visibility)
    }

    companion object {
        var script: List<String?> = emptyList()
    }
}
