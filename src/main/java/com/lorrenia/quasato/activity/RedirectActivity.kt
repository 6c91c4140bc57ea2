/*
 * Redirects with no screen of its own: it reads the host of the URL passed in key_full_url, opens
 * the matching page or marks a push as opened, then always finishes.
 */
package com.lorrenia.quasato.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lorrenia.quasato.discover.CollabChartActivity
import com.lorrenia.quasato.discover.UserChartActivity
import com.lorrenia.quasato.growth.purse.RewardTaskManager
import com.lorrenia.quasato.util.ProfileNavigator

class RedirectActivity : Activity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        if (intent != null) {
            val uri = Uri.parse(intent.getStringExtra("key_full_url"))
            when (uri?.host) {
                "tophits" -> {
                    ProfileNavigator.open(this, 1)
                }
                "userranking" -> {
                    // Clones the intent so its extras reach the chart screen; rank_type "1" opens
                    // the collab chart, "2" the user chart, and other values open nothing.
                    val intent = intent.clone() as Intent
                    when (getIntent().getStringExtra("rank_type")) {
                        "1" -> {
                            intent.setClass(this, CollabChartActivity::class.java);
                            startActivity(intent)
                        }
                        "2" -> {
                            intent.setClass(this, UserChartActivity::class.java);
                            startActivity(intent)
                        }
                    }
                }
                "reward_task_push" -> {
                    RewardTaskManager.markPushOpened()
                }
            }
        }


        // Finishes in every case, even for an unknown host or no intent.
        finish()
    }
}
