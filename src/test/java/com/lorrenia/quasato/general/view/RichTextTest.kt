/*
 * Checks the round trip between the rich edit text and the markup that a post is sent with.
 * Mentions become at-tag markup, topics stay plain "#" text, and decoding the markup shows the
 * same text again. Edits treat a mention as one unit and an edited topic as plain text. Rx
 * schedulers are swapped for trampoline before each test, so setHashTagTextAsync has filled the
 * field by the time subscribe() returns.
 */
package com.lorrenia.quasato.general.view

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RichTextTest {

    private fun newEditText() = RichEditText(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // Reset after each test so the swapped schedulers don't carry into other classes in the
        // same run.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** A post typed with a mention and a topic is sent with the mention's markup and reopens the same. */
    @Test
    fun composedTextKeepsMentionsThroughDraft() {
        val editText = newEditText()
        editText.setText("hi ")
        // Caret placed after "hi " so the mention goes at the end.
        editText.setSelection(3)
        RichTextUtils.insertMention(editText, "Ann", "42")
        // A "#" is typed first; the expected "hi @Ann #music " has a single hash, so insertTopic
        // adds only the name after the typed one.
        editText.append("#")
        editText.setSelection(editText.length())
        RichTextUtils.insertTopic(editText, "music")
        assertEquals("hi @Ann #music ", editText.text.toString())

        val sent = HashTagUtils.toPlainText(editText.text!!)
        // Only the mention turns into markup, with its id and stage_name; the topic is sent as
        // plain "#music".
        assertEquals("hi <a type=\"at\" id=\"42\" stage_name=\"Ann\"/> #music ", sent)

        val reopened = newEditText()
        HashTagUtils.setHashTagTextAsync(HashTagUtils.decodeText(sent), reopened).subscribe()
        assertEquals("hi @Ann #music ", reopened.text.toString())
        // Reopening re-encodes to the identical markup, so the mention's data survives the round
        // trip.
        assertEquals(sent, HashTagUtils.toPlainText(reopened.text!!))
    }

    /** Deleting into a mention removes it whole; an edited topic stays as plain typed text. */
    @Test
    fun editsInsideMentionsAndTopics() {
        val editText = newEditText()
        HashTagUtils.setHashTagTextAsync("<a type=\"at\" id=\"7\" stage_name=\"Bo\"/> #pop", editText).subscribe()
        assertEquals("@Bo #pop", editText.text.toString())

        // Deleting one character inside "@Bo" (index 2) removes the whole mention, leaving "
        // #pop".
        editText.text!!.delete(2, 3)
        assertEquals(" #pop", editText.text.toString())

        // Removing the last "p" of the topic leaves " #po", and no TopicSpan remains anywhere in
        // it.
        editText.text!!.delete(4, 5)
        assertEquals(" #po", editText.text.toString())
        assertEquals(0, editText.text!!.getSpans(0, 4, RichTextUtils.TopicSpan::class.java).size)
    }

    @Test
    fun decodeTurnsHashtagMarkupIntoTopicText() {
        // Hashtag markup decodes to "#" plus its tagname; the url attribute leaves no trace in the
        // text.
        assertEquals("go #music now", HashTagUtils.decodeText("go <ht type=\"hashtag\" tagname=\"music\" url=\"x\"/> now"))
    }
}
