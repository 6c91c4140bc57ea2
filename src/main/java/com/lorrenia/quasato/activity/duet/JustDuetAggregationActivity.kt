/*
 * Hosts the just-duet aggregation page. It sets the layout and makes the toolbar's navigation icon
 * act like the back button.
 */
package com.lorrenia.quasato.activity.duet

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

class JustDuetAggregationActivity : BaseActivity() {

    val mToolbar: Toolbar by bindView(R.id.toolbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_just_duet_aggregation)

        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }


}
