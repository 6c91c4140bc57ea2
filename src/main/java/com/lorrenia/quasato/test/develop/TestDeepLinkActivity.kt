/*
 * Provides a developer screen where a URL is typed and opened through UrlRouter. The last URL
 * submitted is kept in AppPreferences.cachedDeeplink and fills the field again on the next visit.
 * The skip button saves the field, routes it for a result and closes this screen.
 */
package com.lorrenia.quasato.test.develop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.R

class TestDeepLinkActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, TestDeepLinkActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * These views are looked up in onCreate; the ?. calls below skip a view missing from the
     * layout, leaving it without a listener.
     */
    private var inputField: EditText? = null
    private var skipButton: Button? = null
    private var backButton: ImageView? = null
    private var clear: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deeplink_test)
        inputField = findViewById(R.id.edit_deep)
        skipButton = findViewById(R.id.bt_skip)
        backButton = findViewById(R.id.back_iv)
        clear = findViewById(R.id.bt_clear)

        clear?.setOnClickListener {
            inputField?.setText("")
        }
        backButton?.setOnClickListener {
            finish()
        }
        // Restores the field only when something was saved before, so an empty cache leaves the
        // field as the layout defines it.
        if (AppPreferences.cachedDeeplink.isNotEmpty())
            inputField?.setText(AppPreferences.cachedDeeplink)
        skipButton?.setOnClickListener {
            AppPreferences.cachedDeeplink = inputField?.text?.toString() ?: "imy://"
            UrlRouter.openUrlForResult(this@TestDeepLinkActivity, inputField?.text.toString())
            finish()
        }
    }
}
