/*
 * Shows this build's version name and version code, as ScreenUtils2 reports them, on two lines of
 * the shared test info text view.
 */
package com.lorrenia.quasato.test

import android.os.Bundle
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.quasato.R

/**
 * Developer page: the version of this build.
 */
class TestVersionCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_test_info)
        findViewById<TextView>(R.id.tv_test_info).text =
                "Version name: ${ScreenUtils2.getVersionName()}\nVersion code: ${ScreenUtils2.getVersionCode()}"
    }
}
