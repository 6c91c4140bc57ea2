/*
 * Shows one settings fragment chosen by an integer extra. Launcher.start puts "setting_type" into
 * the intent, and onCreate reads it. showSetting maps 101 to 105 to a title string and a fragment,
 * then commits that fragment into sub_setting_container. Any other value closes the activity. The
 * finish override saves notification settings when the current fragment is a
 * NotificationSetFragment, then drops the reference.
 */
package com.lorrenia.quasato.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.fragment.CustomerSettingFragment
import com.lorrenia.quasato.fragment.NotificationSetFragment
import com.lorrenia.quasato.fragment.NotificationSettingFragment
import com.lorrenia.quasato.fragment.PrivacySettingFragment
import com.lorrenia.quasato.fragment.SubSettingFragment

class SubSettingActivity : BaseActivity() {

    private val backIv by bindView<ImageView>(R.id.back_iv)
    private val titleTv by bindView<TextView>(R.id.title_tv)
    private val searchIv by bindView<ImageView>(R.id.search_iv)

    private var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_sub_setting)
        ButterKnife.bind(this)
        // INVISIBLE hides the search icon but keeps its space in the layout.
        searchIv.visibility = View.INVISIBLE
        backIv.setOnClickListener { finish() }

        // A missing extra gives -1 and a null intent gives -100; both reach the else branch and
        // close the activity. For example, 104 sets the notify title and shows
        // NotificationSettingFragment.
        val settingInt = intent?.getIntExtra("setting_type", -1) ?: -100
        showSetting(settingInt)
    }

    private fun showSetting(settingInt: Int) {
        when (settingInt) {
            101 -> {
                titleTv.text = ResourceUtils.getString(R.string.setting_account)
                currentFragment = PrivacySettingFragment()
                showFragment()
            }
            102 -> {
                titleTv.text = ResourceUtils.getString(R.string.general_setting)
                currentFragment = SubSettingFragment()
                showFragment()
            }
            103 -> {
                titleTv.text = ResourceUtils.getString(R.string.setting_customer)
                currentFragment = CustomerSettingFragment()
                showFragment()
            }
            104 -> {
                titleTv.text = ResourceUtils.getString(R.string.setting_notify)
                currentFragment = NotificationSettingFragment()
                showFragment()
            }
            105 -> {
                titleTv.text = ResourceUtils.getString(R.string.setting_notification)
                currentFragment = NotificationSetFragment()
                showFragment()
            }
            else -> {
                finish()
            }
        }
    }

    /**
     * replace swaps out any fragment already in the container; if no fragment was chosen, the
     * activity closes instead.
     */
    private fun showFragment() {
        currentFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.sub_setting_container, it).commit()
        } ?: finish()
    }

    /**
     * Every call to finish passes through here, including the back icon click and an unknown
     * setting type, so NotificationSetFragment settings are saved on each of those exits.
     */
    override fun finish() {
        currentFragment?.also { fragment ->
            if (fragment is NotificationSetFragment) {
                fragment.saveNotificationSettings()
            }
        }
        super.finish()
        // Cleared after super.finish, so a repeated finish call neither saves again nor touches
        // the old fragment.
        currentFragment = null
    }

    companion object Launcher {
        /**
         * settingType should be 101 to 105; any other value opens the activity, which then closes
         * right away.
         */
        fun start(context: Context, settingType: Int) {
            context.startActivity(Intent(context, SubSettingActivity::class.java).apply {
                putExtra("setting_type", settingType)
            })
        }
    }
}
