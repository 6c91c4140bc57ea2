/*
 * Hosts the main tab screen: it inflates the layout whose main_fragment container may hold a
 * MainTabFragment, hands each new intent to that fragment, and turns the back key into sending the
 * task to the background.
 */
package com.lorrenia.voicex.activity

import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.quasato.R
import com.lorrenia.voicex.fragment.MainTabFragment

class MainTabActivity : BaseActivity() {

    fun initBackground() {
        // 不做处理
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tab)
    }

    override fun onBackPressed() {
        // super is not called, so the activity is not finished and the whole task stays alive
        // behind the launcher.
        moveToBackground()
    }

    override fun getPageName(): String? {
        return "main_page"
    }

    /**
     * 回到后台
     */
    private fun moveToBackground() {
        try {
            moveTaskToBack(true)
        } catch (e: Exception) {
            Logger2.e(e.localizedMessage)
        } finally {
            // Logged in finally, so the background event is recorded even when moveTaskToBack
            // throws.
            EventLogger.getInstance().logEvent("app", "background")
        }
    }

    override fun onNewIntent(intent: Intent) {
        supportFragmentManager.findFragmentById(R.id.main_fragment)?.let {
            if (it is MainTabFragment) {
                it.handleIntent(intent)
            }
        }
        super.onNewIntent(intent)
    }
}
