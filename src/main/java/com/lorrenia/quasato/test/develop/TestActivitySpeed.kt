/*
 * Builds its layout in code with Anko: a full-size vertical layout holding a button and a result
 * text view. measure runs once on create and again on each tap. It sends the hot room request on
 * the io scheduler, handles the outcome on the main thread and writes the elapsed milliseconds,
 * plus the error message on failure. Only the latest request stays live; onDestroy disposes it.
 */
package com.lorrenia.quasato.test.develop

import android.os.Bundle
import android.os.SystemClock
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.button
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Developer page "KTV speed test": times a request to the party (KTV) server, the hot room list,
 * and shows how long the answer took, or the error.
 */
class TestActivitySpeed : BaseActivity() {

    private var result: TextView? = null
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verticalLayout {
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
            button("KTV 测速") {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                setOnClickListener { measure() }
            }
            result = textView {
                textSize = 14f
            }
        }
        // Measures once right away, so the page shows a time without a tap.
        measure()
    }

    private fun measure() {
        // Disposing the earlier request keeps its late answer from overwriting this run's result.
        request?.dispose()
        result?.text = "…"
        // elapsedRealtime does not jump with wall clock changes. Timing starts before
        // subscription, so thread switches count too: start 1000 and an answer at 1250 show 250
        // ms.
        val start = SystemClock.elapsedRealtime()
        request = KtvHttpClient.instance.api.getKtvHotRoom()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The answer's content is not read; only the time is shown.
                    result?.text = "${SystemClock.elapsedRealtime() - start} ms"
                }, { e ->
                    result?.text = "${SystemClock.elapsedRealtime() - start} ms: ${e.message}"
                })
    }

    override fun onDestroy() {
        // Stops a pending callback from writing to the views of a destroyed page.
        request?.dispose()
        super.onDestroy()
    }
}
