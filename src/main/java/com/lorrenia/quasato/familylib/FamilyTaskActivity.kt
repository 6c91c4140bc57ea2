/*
 * start opens this page from any Context, and onCreate only inflates the layout that holds the
 * task content.
 */
package com.lorrenia.quasato.familylib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity

/** The family task page (FamilyTaskFragment): the user's daily check-in and family tasks. */
class FamilyTaskActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, FamilyTaskActivity::class.java)
            // Android requires a new task when an activity is started from a non-Activity context,
            // such as the application.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getPageName(): String = "family_task"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_task)
    }
}
