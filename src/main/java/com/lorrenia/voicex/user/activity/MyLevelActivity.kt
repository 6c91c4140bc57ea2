/*
 * Shows the level page: onCreate sets its layout after the base setup, then logs a level_page
 * event each time the activity is created.
 */
package com.lorrenia.voicex.user.activity

import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.quasato.user.R

class MyLevelActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_level)
        EventLogger.getInstance().logEvent("level_page", "", "", null)
    }
}
