/*
 * Checks how the record fragment reports a publish result to its listener. Each test attaches the
 * fragment to a bare activity, logs every listener call as a string in told, and then compares
 * that list. A successful result hands on the given text as the saved recording's id. A failed one
 * is reported with the fragment's publish error code and the text as the message.
 */
package com.lorrenia.recorderinterfacelib

import android.app.Application
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CreateRecordFragmentTest {

    /**
     * Listener calls in arrival order, written as "saved <id>" or "error <code> <message>".
     */
    private val told = mutableListOf<String>()
    private val fragment = CreateRecordFragment()

    @Before
    fun setUp() {
        fragment.setListener(object : CreateRecordFragment.RecordListener {
            override fun onRecordingSaved(id: String) {
                told.add("saved $id")
            }

            override fun onRecordError(code: Int, message: String) {
                told.add("error $code $message")
            }
        })
        // commitNow adds the fragment synchronously, so it is attached to the activity before any
        // test calls it.
        val page = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        page.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    @Test
    fun aPostedRecordingHandsOnItsId() {
        fragment.showPublishResult("rec-42", true)

        assertEquals(listOf("saved rec-42"), told)
    }

    @Test
    fun aFailedPostIsReportedAndBackIsHeldMeanwhile() {
        // Before any result has arrived, the fragment reports a back press as handled.
        assertTrue(fragment.onBackPressed())

        fragment.showPublishResult("network down", false)

        assertEquals(listOf("error ${CreateRecordFragment.ERROR_PUBLISH} network down"), told)
    }
}
