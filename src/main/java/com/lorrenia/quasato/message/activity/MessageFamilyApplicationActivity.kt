/*
 * Hosts the family application screen: it inflates its layout, sets the toolbar title and routes
 * the toolbar's back arrow to the normal back action. Other code opens it through start.
 */
package com.lorrenia.quasato.message.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class MessageFamilyApplicationActivity : BaseActivity() {

    val mToolbar: androidx.appcompat.widget.Toolbar by bindView(R.id.toolbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_family_application)

        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        mToolbar.title = this.getString(R.string.tab_name_family_application)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MessageFamilyApplicationActivity::class.java)
            // A context that is not an activity, such as the application context, has no task to
            // launch into, so Android requires FLAG_ACTIVITY_NEW_TASK there.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
