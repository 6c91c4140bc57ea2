/*
 * Provides a developer screen that hosts a web page fragment. onCreate inflates
 * activity_webpage_test and puts the fragment AppRouter builds for a fixed URL into its
 * web_page_test container. The companion start opens it with no extras.
 */
package com.lorrenia.quasato.test.develop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.quasato.R

class TestWebPageFragmentActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent()
            intent.setClass(context, TestWebPageFragmentActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webpage_test)

        val fragment: Fragment = AppRouter.getWebPageFragment("https://www.baidu.com")
        // replace() drops any fragment already in the container, and commit() runs the transaction
        // asynchronously, after onCreate returns.
        supportFragmentManager.beginTransaction().replace(R.id.web_page_test, fragment).commit()
    }

}
