/*
 * Settings screen where the user picks one of three auto-play options. On open, the stored
 * UserPreferences.autoPlayType decides which check mark shows. Tapping a row moves the check mark
 * and saves the matching UserLoginConfig constant as the new autoPlayType. The view state and the
 * saved preference always get the same constant, so they stay in step.
 */
package com.lorrenia.quasato.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.UserPreferences

class AutoPlayControlActivity : BaseActivity() {

    /**
     * These delegates are read only after setContentView in onCreate has inflated the layout that
     * holds the ids.
     */
    private val mBack by bindView<ImageView>(R.id.back_iv)
    private val mSelectedView_1 by bindView<ImageView>(R.id.auto_play_control_select_1)
    private val mSelectedView_2 by bindView<ImageView>(R.id.auto_play_control_select_2)
    private val mSelectedView_3 by bindView<ImageView>(R.id.auto_play_control_select_3)
    private val mSelectedLayout_1 by bindView<RelativeLayout>(R.id.auto_play_control_select_layout_1)
    private val mSelectedLayout_2 by bindView<RelativeLayout>(R.id.auto_play_control_select_layout_2)
    private val mSelectedLayout_3 by bindView<RelativeLayout>(R.id.auto_play_control_select_layout_3)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_play_control)

        mBack.setOnClickListener {
            finish()
        }

        // If the stored value matches none of the three constants, no check mark changes and the
        // layout's default visibility stays.
        updateSelectionViews(UserPreferences.instance.autoPlayType)

        /// click layout
        mSelectedLayout_1.setOnClickListener {
            // The view is updated first and the same constant is then persisted, so the screen and
            // the stored choice agree.
            updateSelectionViews(UserLoginConfig.loginTipKindOne)
            UserPreferences.instance.autoPlayType = UserLoginConfig.loginTipKindOne
        }

        mSelectedLayout_2.setOnClickListener {
            updateSelectionViews(UserLoginConfig.loginTipKindTwo)
            UserPreferences.instance.autoPlayType = UserLoginConfig.loginTipKindTwo
        }

        mSelectedLayout_3.setOnClickListener {
            updateSelectionViews(UserLoginConfig.loginTipKindThree)
            UserPreferences.instance.autoPlayType = UserLoginConfig.loginTipKindThree
        }

    }

    /**
     * For a known value exactly one marker is VISIBLE; INVISIBLE keeps the others' space so the
     * rows do not shift. Unknown values change nothing.
     */
    private fun updateSelectionViews(page: Int) {
        if (page == UserLoginConfig.loginTipKindOne) {
            mSelectedView_1.visibility = View.VISIBLE
            mSelectedView_2.visibility = View.INVISIBLE
            mSelectedView_3.visibility = View.INVISIBLE
        } else if (page == UserLoginConfig.loginTipKindTwo) {
            mSelectedView_1.visibility = View.INVISIBLE
            mSelectedView_2.visibility = View.VISIBLE
            mSelectedView_3.visibility = View.INVISIBLE
        } else if (page == UserLoginConfig.loginTipKindThree) {
            mSelectedView_1.visibility = View.INVISIBLE
            mSelectedView_2.visibility = View.INVISIBLE
            mSelectedView_3.visibility = View.VISIBLE
        }
    }
}
