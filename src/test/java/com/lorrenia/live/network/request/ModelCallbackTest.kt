/*
 * Checks how ModelCallback turns a stream of BaseResponse answers into ResponseCallback calls.
 * Recorder logs each onSuccess as "ok" and each showError as "code:message", so each test compares
 * that log. A dm_error of 0 reaches onSuccess. Code 11001 reaches showError with its own message.
 * Code 10712 reaches showError with a message that starts with "{". A stream error reaches
 * showError as -5 with "onNetError".
 */
package com.lorrenia.live.network.request

import com.lorrenia.live.model.response.BaseResponse
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ModelCallbackTest {

    /**
     * Records calls in arrival order, so one Recorder can serve several subscriptions in a row.
     */
    private class Recorder : ResponseCallback<BaseResponse>() {
        val events = ArrayList<String>()
        override fun onSuccess(response: BaseResponse?) {
            events.add("ok")
        }

        override fun showError(errorCode: Int, errorMessage: String?) {
            events.add("$errorCode:$errorMessage")
        }
    }

    /**
     * The message defaults to null, so answer(0) carries only the code.
     */
    private fun answer(code: Int, message: String? = null) = BaseResponse().apply { dm_error = code; error_msg = message }

    @Test
    fun onlyCodeZeroSucceeds() {
        val recorder = Recorder()
        // Observable.just emits both answers in order to the same ModelCallback, so the log is
        // ["ok", "11001:vip only"].
        Observable.just(answer(0), answer(11001, "vip only")).subscribe(ModelCallback(recorder))
        assertEquals(listOf("ok", "11001:vip only"), recorder.events)
    }

    @Test
    fun code10712HandsOnTheWholeAnswerAndNetworkFailuresAreMinus5() {
        val recorder = Recorder()
        Observable.just(answer(10712, "x")).subscribe(ModelCallback(recorder))
        Observable.error<BaseResponse>(IOException("down")).subscribe(ModelCallback(recorder))
        // The message for 10712 is not the plain "x" set on the answer; only its opening "{" is
        // checked.
        assertTrue(recorder.events[0].startsWith("10712:{"))
        assertEquals("-5:onNetError", recorder.events[1])
    }
}
