package com.lorrenia.quasato.test

import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.quasato.lorrenia.capturelib.capture.ui.CaptureActivity

/**
 * Developer entry: opens the video capture with background music, then leaves.
 */
class TestCaptureRecordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, CaptureActivity::class.java))
        finish()
    }
}
