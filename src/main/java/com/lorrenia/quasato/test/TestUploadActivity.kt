/*
 * Adds a listener to UploadManager in onCreate and removes it in onDestroy. Each progress,
 * completion or failure event appends one line to a text view. So the page logs only upload events
 * reported while it exists.
 */
package com.lorrenia.quasato.test

import android.os.Bundle
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.quasato.R
import com.lorrenia.quasato.uploader.UploadManager

/**
 * Developer page: the uploads that run while it is open, with their progress and outcome.
 */
class TestUploadActivity : BaseActivity() {

    private lateinit var info: TextView

    /**
     * One object for the page's life, so removeListener gets the same instance that addListener
     * got.
     */
    private val listener = object : UploadManager.ProgressListener {
        override fun onProgress(jobId: Long, progress: Int) = show("job $jobId: $progress%")

        override fun onComplete(jobId: Long) = show("job $jobId: done")

        override fun onFail(jobId: Long, errorCode: Int, errorMessage: String?) =
                show("job $jobId: failed $errorCode $errorMessage")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_test_info)
        info = findViewById(R.id.tv_test_info)
        // info is assigned just above, so no callback can reach show before the view exists.
        UploadManager.addListener(listener)
    }

    override fun onDestroy() {
        // Removed before super.onDestroy, so the manager no longer holds the finished page through
        // the listener.
        UploadManager.removeListener(listener)
        super.onDestroy()
    }

    private fun show(line: String) {
        // Goes through runOnUiThread, so the text changes on the main thread whatever thread the
        // callback came on. For example, job 7 at 40 appends "job 7: 40%".
        runOnUiThread { info.append(line + "\n") }
    }
}
