package com.lorrenia.quasato.test

import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.quasato.lorrenia.capturelib.SMMediaBridgeActivity

/**
 * Developer entry: opens the media library, where a background music is picked and edited,
 * then leaves.
 */
class TestBgmActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, SMMediaBridgeActivity::class.java))
        finish()
    }
}
